package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Highlighting: a long-press on a verse opens VerseOptions, a colour recolours the row, Clear
 * removes it, and the Highlighted Verses list (from the Menu) shows each one and opens Page there.
 */
public class HighlightTest extends AppTestCase
{
	private static VerseOptions longPress(ListView list, int index)
	{
		list.getOnItemLongClickListener().onItemLongClick(list, null, index, index);
		return next(VerseOptions.class);
	}

	/** The drawable a row shows behind it, 0 for none. */
	private static int background(ListView list, int index)
	{
		View row = list.getAdapter().getView(index, null, list);
		return row.getBackground() == null ? 0 : shadowOf(row.getBackground()).getCreatedFromResId();
	}

	private static String hints()
	{
		StringBuilder s = new StringBuilder();
		Cursor c = Globals.DB.doQuery("SELECT BookIndex, ChapterNum, VerseNum, HintColor FROM NoteBook ORDER BY KeyID");
		while (c.moveToNext()) s.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(':').append(c.getInt(2)).append('=').append(c.getInt(3)).append(';');
		c.close();
		return s.toString();
	}

	@Test
	public void versesAreHighlightedRecolouredClearedAndListed()
	{
		Page page = startApp();
		ListView verses = (ListView) page.findViewById(R.id.TheTruth);
		VerseOptions options = longPress(verses, 0);
		assertEquals("Genesis 1:1", ((TextView) options.findViewById(R.id.CurrentVerse)).getText().toString());
		assertEquals(View.GONE, options.findViewById(R.id.ButtonClearHighlight).getVisibility());
		options.findViewById(R.id.HL3).performClick();
		assertEquals(R.drawable.listselectorhl3, background(verses, 0));
		assertEquals("42 3:16=1;0 1:1=3;", hints());

		options = longPress(verses, 0);
		assertEquals(View.VISIBLE, options.findViewById(R.id.ButtonClearHighlight).getVisibility());
		options.findViewById(R.id.HL0).performClick();
		assertEquals(R.drawable.listselectorhl0, background(verses, 0));
		assertEquals("42 3:16=1;0 1:1=0;", hints());

		options = longPress(verses, 1);
		options.findViewById(R.id.HL4).performClick();
		options = longPress(verses, 1);
		options.findViewById(R.id.ButtonClearHighlight).performClick();
		assertEquals(0, background(verses, 1));
		assertEquals("42 3:16=1;0 1:1=0;", hints());

		page.findViewById(R.id.ButtonNet).performClick();
		Menu menu = next(Menu.class);
		ListView menuList = (ListView) menu.findViewById(R.id.OptionsList);
		menuList.performItemClick(null, 11, 11);
		HighlightedVerses list = next(HighlightedVerses.class);
		ListView rows = (ListView) list.findViewById(R.id.Verses);
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Genesis 1:1", ((TextView) first.findViewById(R.id.versen)).getText().toString());
		assertEquals(R.drawable.listselectorhl0, background(rows, 0));
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("John 3:16", ((TextView) second.findViewById(R.id.versen)).getText().toString());
		assertEquals(true, ((TextView) second.findViewById(R.id.verse)).getText().toString().startsWith("For God so loved"));
		assertEquals(R.drawable.listselectorhl1, background(rows, 1));

		// Clearing from the list's own long-press refreshes the list.
		options = longPress(rows, 0);
		assertEquals(View.GONE, options.findViewById(R.id.OptionsToggle).getVisibility());
		options.findViewById(R.id.ButtonClearHighlight).performClick();
		assertEquals(1, rows.getAdapter().getCount());

		rows.performItemClick(null, 0, 0);
		page = next(Page.class);
		assertEquals("John 3", ((TextView) page.findViewById(R.id.CurrentBook)).getText().toString());
		idle();
		assertEquals(15, ((ListView) page.findViewById(R.id.TheTruth)).getFirstVisiblePosition());
		assertEquals(true, list.isFinishing());
	}
}
