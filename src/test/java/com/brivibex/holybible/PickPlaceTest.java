/*
 * Walks the place pickers screen by screen, finding each next screen with the shared next helper
 * and reading each picker grid through labels. The first test goes from the Bible button through
 * book, chapter and verse to a Page scrolled to that verse, and checks that the order toggle
 * reorders the books and stores its choice. The second moves between pickers by their tabs, then
 * starts a new process over the same database to check that the stored order is read back.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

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
		// Each label is followed by a comma, so splitting the result on commas drops the trailing
		// empty piece and gives exactly the button count: 66 books give 66 pieces.
		StringBuilder s = new StringBuilder();
		LinearLayout grid = (LinearLayout) picker.findViewById(R.id.List);
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			LinearLayout row = (LinearLayout) grid.getChildAt(r);
			// Only visible buttons count, so a hidden button left in a row never adds a label.
			for (int b = 0; b < row.getChildCount(); b++)
				if (row.getChildAt(b).getVisibility() == View.VISIBLE) s.append(((Button) row.getChildAt(b)).getText()).append(',');
		}
		return s.toString();
	}

	@Test
	public void bibleButtonPicksBookChapterAndVerse()
	{
		Page page = startApp();
		page.findViewById(R.id.ButtonBible).performClick();
		BookSelect books = next(BookSelect.class);
		assertEquals("Genesis", text(books, R.id.CurrentBook));
		String canonical = labels(books);
		assertEquals(66, canonical.split(",").length);
		assertEquals(true, canonical.startsWith("Genesis,Exodus,Leviticus,"));
		assertEquals(true, canonical.endsWith("Jude,Revelation,"));

		Button order = (Button) books.findViewById(R.id.AlphaOmega);
		order.performClick();
		assertEquals("Ord", order.getText().toString());
		assertEquals(true, labels(books).startsWith("Acts,Amos,1 Chronicles,2 Chronicles,Colossians,"));
		// After the toggle the grid is alphabetical and AlphaOmega is stored as 0.
		assertEquals("0", db("SELECT SettingValue FROM Settings WHERE SettingName='AlphaOmega'"));

		press(books, "John");
		ChapterSelect chapters = next(ChapterSelect.class);
		assertEquals("John", text(chapters, R.id.CurrentBook));
		assertEquals(21, labels(chapters).split(",").length);
		press(chapters, "3");
		VerseSelect verses = next(VerseSelect.class);
		assertEquals("John 3", text(verses, R.id.CurrentBook));
		assertEquals(36, labels(verses).split(",").length);
		press(verses, "16");

		page = next(Page.class);
		assertEquals("John 3", text(page, R.id.CurrentBook));
		ListView list = (ListView) page.findViewById(R.id.TheTruth);
		// Pending work runs before the scroll position is read; verse 16 then sits first, at list
		// position 15, because rows are numbered from zero.
		idle();
		assertEquals(15, list.getFirstVisiblePosition());
	}

	@Test
	public void tabsLinkThePickersAndTheOrderIsRemembered() throws Exception
	{
		startApp().findViewById(R.id.ButtonBible).performClick();
		BookSelect books = next(BookSelect.class);
		// The order is switched to alphabetical first, so the test can later check that this
		// choice is kept across the tabs and across a restart.
		books.findViewById(R.id.AlphaOmega).performClick();
		press(books, "Exodus");
		ChapterSelect chapters = next(ChapterSelect.class);
		press(chapters, "2");
		VerseSelect verses = next(VerseSelect.class);

		// From the verse picker, the Chapter tab still lists the 40 chapters of Exodus, and later
		// tabs keep showing Exodus 2, so every tab move carries the picked place.
		chapters = tab(verses, "Chapter", ChapterSelect.class);
		assertEquals(40, labels(chapters).split(",").length);
		books = tab(chapters, "Book", BookSelect.class);
		assertEquals("Ord", text(books, R.id.AlphaOmega));
		verses = tab(books, "Verse", VerseSelect.class);
		assertEquals("Exodus 2", text(verses, R.id.CurrentBook));
		books = tab(verses, "Book", BookSelect.class);
		chapters = tab(books, "Chapter", ChapterSelect.class);
		assertEquals("Exodus", text(chapters, R.id.CurrentBook));
		verses = tab(chapters, "Verse", VerseSelect.class);
		books = tab(verses, "Book", BookSelect.class);
		assertEquals("Exodus 2", text(tab(books, "Read", Page.class), R.id.CurrentBook));

		// The next start, in a new process over the same database, reads the order back.
		nextProcess();
		startApp().findViewById(R.id.ButtonBible).performClick();
		assertEquals("Ord", text(next(BookSelect.class), R.id.AlphaOmega));
	}

	/** Clicks the picker's tab that carries the label and opens the screen it starts. */
	private static <T extends Activity> T tab(Activity picker, String label, Class<T> opens)
	{
		press(picker, label);
		return next(opens);
	}
}
