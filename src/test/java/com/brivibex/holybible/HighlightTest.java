package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/**
 * Highlighting: a long-press on a verse opens VerseOptions, a colour recolours the row, Clear
 * removes it, and the Highlighted Verses list (from the Menu) shows each one and opens Page there.
 */
public class HighlightTest extends VerseToolsTestCase
{
	/**
	 * Rows come back in insertion order. The John 3:16 row with colour 1 is already there before
	 * the test touches anything, so it always comes first.
	 */
	private static final String HINTS = "SELECT BookIndex, ChapterNum, VerseNum, HintColor FROM NoteBook ORDER BY KeyID";

	/** The drawable a row shows behind it, 0 for none. */
	private static int background(ListView list, int index)
	{
		// A null convertView builds a fresh row, so its background shows the highlight as it is
		// now.
		View row = list.getAdapter().getView(index, null, list);
		return row.getBackground() == null ? 0 : shadowOf(row.getBackground()).getCreatedFromResId();
	}

	@Test
	public void versesAreHighlightedRecolouredClearedAndListed()
	{
		Page page = startApp();
		ListView verses = (ListView) page.findViewById(R.id.TheTruth);
		VerseOptions options = verseOptions(page, 0);
		assertEquals("Genesis 1:1", text(options, R.id.CurrentVerse));
		// Clear is hidden while the verse has no highlight.
		assertEquals(View.GONE, options.findViewById(R.id.ButtonClearHighlight).getVisibility());
		options.findViewById(R.id.HL3).performClick();
		assertEquals(R.drawable.listselectorhl3, background(verses, 0));
		assertEquals("42,3,16,1;0,1,1,3;", rows(HINTS));

		options = verseOptions(page, 0);
		assertEquals(View.VISIBLE, options.findViewById(R.id.ButtonClearHighlight).getVisibility());
		// HL0 is a colour of its own, so the row is recoloured to 0, not removed.
		options.findViewById(R.id.HL0).performClick();
		assertEquals(R.drawable.listselectorhl0, background(verses, 0));
		assertEquals("42,3,16,1;0,1,1,0;", rows(HINTS));

		options = verseOptions(page, 1);
		options.findViewById(R.id.HL4).performClick();
		options = verseOptions(page, 1);
		// Clearing deletes verse 2's row, so the table is back to what the HL0 step left.
		options.findViewById(R.id.ButtonClearHighlight).performClick();
		assertEquals(0, background(verses, 1));
		assertEquals("42,3,16,1;0,1,1,0;", rows(HINTS));

		// Row 11 of the main menu is Highlighted Verses.
		click(openMenu(page), 11);
		HighlightedVerses list = next(HighlightedVerses.class);
		ListView rows = (ListView) list.findViewById(R.id.Verses);
		// Genesis is listed before John, so this list does not follow KeyID order.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Genesis 1:1", text(first, R.id.versen));
		assertEquals(R.drawable.listselectorhl0, background(rows, 0));
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("John 3:16", text(second, R.id.versen));
		assertEquals(true, text(second, R.id.verse).startsWith("For God so loved"));
		assertEquals(R.drawable.listselectorhl1, background(rows, 1));

		// Clearing from the list's own long-press refreshes the list.
		longPress(list, R.id.Verses, "Genesis 1:1");
		options = next(VerseOptions.class);
		// Opened from this list, VerseOptions hides its options toggle.
		assertEquals(View.GONE, options.findViewById(R.id.OptionsToggle).getVisibility());
		options.findViewById(R.id.ButtonClearHighlight).performClick();
		assertEquals(1, rows.getAdapter().getCount());

		rows.performItemClick(null, 0, 0);
		page = next(Page.class);
		assertEquals("John 3", text(page, R.id.CurrentBook));
		idle();
		// John 3:16 is verse 16, which is position 15 counting from 0.
		assertEquals(15, ((ListView) page.findViewById(R.id.TheTruth)).getFirstVisiblePosition());
		assertEquals(true, list.isFinishing());
	}

	/** A book picked and backed out of leaves Page a chapter of another length; a highlight still refreshes every row the list counts. */
	@Test
	public void highlightAfterLeavingThePickerDrawsEveryRow()
	{
		Page page = startApp();
		page.findViewById(R.id.ButtonBible).performClick();
		BookSelect books = next(BookSelect.class);
		press(books, "Psalms");
		next(ChapterSelect.class).onBackPressed();
		books.onBackPressed();
		verseOptions(page, 0).findViewById(R.id.HL3).performClick();
		ListView verses = (ListView) page.findViewById(R.id.TheTruth);
		int count = verses.getAdapter().getCount();
		// The last row's verse number equals the count, so every row up to the count is drawn.
		assertEquals(String.valueOf(count), text(verses.getAdapter().getView(count - 1, null, verses), R.id.versen));
	}
}
