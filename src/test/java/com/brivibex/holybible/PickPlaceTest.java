package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Picking a place: Bible -> BookSelect -> ChapterSelect -> VerseSelect -> Page at that verse, the
 * A-Z/Ord order toggle, and the tabs between the pickers.
 */
public class PickPlaceTest extends AppTestCase
{
	/** The labels of the visible buttons of a picker's grid, in screen order. */
	private static String labels(Activity picker)
	{
		StringBuilder s = new StringBuilder();
		LinearLayout grid = (LinearLayout) picker.findViewById(R.id.List);
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			LinearLayout row = (LinearLayout) grid.getChildAt(r);
			for (int b = 0; b < row.getChildCount(); b++)
				if (row.getChildAt(b).getVisibility() == View.VISIBLE) s.append(((Button) row.getChildAt(b)).getText()).append(',');
		}
		return s.toString();
	}

	private static void tap(Activity picker, String label)
	{
		LinearLayout grid = (LinearLayout) picker.findViewById(R.id.List);
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			LinearLayout row = (LinearLayout) grid.getChildAt(r);
			for (int b = 0; b < row.getChildCount(); b++)
				if (((Button) row.getChildAt(b)).getText().toString().equals(label)) { row.getChildAt(b).performClick(); return; }
		}
		throw new AssertionError("no button " + label);
	}

	@Test
	public void bibleButtonPicksBookChapterAndVerse()
	{
		Page page = startApp();
		page.findViewById(R.id.ButtonBible).performClick();
		BookSelect books = next(BookSelect.class);
		assertEquals("Genesis", ((TextView) books.findViewById(R.id.CurrentBook)).getText().toString());
		String canonical = labels(books);
		assertEquals(66, canonical.split(",").length);
		assertEquals(true, canonical.startsWith("Genesis,Exodus,Leviticus,"));
		assertEquals(true, canonical.endsWith("Jude,Revelation,"));

		Button order = (Button) books.findViewById(R.id.AlphaOmega);
		order.performClick();
		assertEquals("Ord", order.getText().toString());
		assertEquals(true, labels(books).startsWith("Acts,Amos,1 Chronicles,2 Chronicles,Colossians,"));
		Cursor setting = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE SettingName='AlphaOmega'");
		setting.moveToFirst();
		assertEquals(0, setting.getInt(0));

		tap(books, "John");
		ChapterSelect chapters = next(ChapterSelect.class);
		assertEquals("John", ((TextView) chapters.findViewById(R.id.CurrentBook)).getText().toString());
		assertEquals(21, labels(chapters).split(",").length);
		tap(chapters, "3");
		VerseSelect verses = next(VerseSelect.class);
		assertEquals("John 3", ((TextView) verses.findViewById(R.id.CurrentBook)).getText().toString());
		assertEquals(36, labels(verses).split(",").length);
		tap(verses, "16");

		page = next(Page.class);
		assertEquals("John 3", ((TextView) page.findViewById(R.id.CurrentBook)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.TheTruth);
		idle();
		assertEquals(15, list.getFirstVisiblePosition());
	}

	@Test
	public void tabsLinkThePickersAndTheOrderIsRemembered() throws Exception
	{
		startApp().findViewById(R.id.ButtonBible).performClick();
		BookSelect books = next(BookSelect.class);
		books.findViewById(R.id.AlphaOmega).performClick();
		tap(books, "Exodus");
		ChapterSelect chapters = next(ChapterSelect.class);
		tap(chapters, "2");
		VerseSelect verses = next(VerseSelect.class);

		chapters = tab(verses, "Chapter", ChapterSelect.class);
		assertEquals(40, labels(chapters).split(",").length);
		books = tab(chapters, "Book", BookSelect.class);
		assertEquals("Ord", ((Button) books.findViewById(R.id.AlphaOmega)).getText().toString());
		verses = tab(books, "Verse", VerseSelect.class);
		assertEquals("Exodus 2", ((TextView) verses.findViewById(R.id.CurrentBook)).getText().toString());
		books = tab(verses, "Book", BookSelect.class);
		chapters = tab(books, "Chapter", ChapterSelect.class);
		assertEquals("Exodus", ((TextView) chapters.findViewById(R.id.CurrentBook)).getText().toString());
		verses = tab(chapters, "Verse", VerseSelect.class);
		books = tab(verses, "Book", BookSelect.class);
		assertEquals("Exodus 2", ((TextView) tab(books, "Read", Page.class).findViewById(R.id.CurrentBook)).getText().toString());

		// The next start, in a new process over the same database, reads the order back.
		nextProcess();
		startApp().findViewById(R.id.ButtonBible).performClick();
		assertEquals("Ord", ((Button) next(BookSelect.class).findViewById(R.id.AlphaOmega)).getText().toString());
	}

	/** Clicks the picker's tab that carries the label and opens the screen it starts. */
	private static <T extends Activity> T tab(Activity picker, String label, Class<T> opens)
	{
		ArrayList<View> found = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (((TextView) v).getText().toString().equals(label)) { v.performClick(); return next(opens); }
		throw new AssertionError("no tab " + label);
	}
}
