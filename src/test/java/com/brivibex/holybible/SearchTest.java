package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Search: the Search button opens SearchBook; every word must match, a quoted phrase is one term,
 * the scopes limit the books, matched terms are bold, and a result opens Page there.
 */
public class SearchTest extends AppTestCase
{
	private static SearchBook openSearch()
	{
		startApp().findViewById(R.id.ButtonSearch).performClick();
		SearchBook screen = next(SearchBook.class);
		// The field holds the focus (Robolectric reports an activity's focus only when told).
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.SearchText));
		return screen;
	}

	/** Runs what a tap does (a scope button, or the keyboard's Search key) and waits for the results. */
	private static ListView results(SearchBook screen, Runnable tap)
	{
		ListView list = (ListView) screen.findViewById(R.id.SearchResult);
		// A search installs a new adapter. Waiting for the adapter to change, not for a count,
		// also works when two searches find the same number.
		ListAdapter before = list.getAdapter();
		tap.run();
		waitFor(() -> list.getAdapter() != before);
		return list;
	}

	private static ListView search(SearchBook screen, String typed)
	{
		EditText field = (EditText) screen.findViewById(R.id.SearchText);
		field.setText(typed);
		return results(screen, () -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
	}

	/** The bold parts of a result row's verse, lower-cased. */
	private static String bold(View row)
	{
		Spanned verse = (Spanned) ((TextView) row.findViewById(R.id.verse)).getText();
		StringBuilder s = new StringBuilder();
		for (StyleSpan span : verse.getSpans(0, verse.length(), StyleSpan.class))
			if (span.getStyle() == Typeface.BOLD) s.append(verse.subSequence(verse.getSpanStart(span), verse.getSpanEnd(span))).append('|');
		return s.toString().toLowerCase();
	}

	@Test
	public void searchFindsEveryWordAndOpensTheResult()
	{
		SearchBook screen = openSearch();
		// Leading, trailing and repeated spaces are dropped from the field, as the next line
		// checks. The quoted phrase stays one term.
		ListView list = search(screen, "  love   \"one another\" ");
		assertEquals("love \"one another\"", text(screen, R.id.SearchText));
		assertEquals(16, list.getAdapter().getCount());
		for (int i = 0; i < 16; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			assertTrue(text(row, R.id.verse).contains("love") && text(row, R.id.verse).contains("one another"));
		}
		// Result row 1 is John 15:12. Every occurrence of a term is bold, so "love" shows twice.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("John 15:12", text(row, R.id.versen));
		assertEquals("love|one another|love|", bold(row));

		// Opening John 15:12 scrolls the page to position 11, which is verse 12.
		list.performItemClick(row, 1, 1);
		Page page = next(Page.class);
		assertEquals("John 15", text(page, R.id.CurrentBook));
		idle();
		assertEquals(11, ((ListView) page.findViewById(R.id.TheTruth)).getFirstVisiblePosition());
	}

	@Test
	public void phrasesApostrophesAndNothingFound()
	{
		SearchBook screen = openSearch();
		// As one term the phrase finds 19 verses; its three words apart find many more.
		ListView list = search(screen, "\"in the beginning\"");
		assertEquals(19, list.getAdapter().getCount());
		assertEquals("Genesis 1:1", text(list.getAdapter().getView(0, null, list), R.id.versen));
		assertEquals("in the beginning|", bold(list.getAdapter().getView(0, null, list)));
		// Unquoted, the three words are separate terms that need not be adjacent, so more verses
		// match.
		assertTrue(search(screen, "in the beginning").getAdapter().getCount() > 19);

		list = search(screen, "Lord's");
		assertEquals(131, list.getAdapter().getCount());
		assertEquals("lord\u2019s|", bold(list.getAdapter().getView(0, null, list)));

		assertEquals(0, search(screen, "xyzzy").getAdapter().getCount());
	}

	@Test
	public void scopesLimitTheBooks()
	{
		// Reading John, where an earlier session left off.
		Robolectric.buildActivity(Initializer.class).setup();
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=42, ChapterNum=3, VerseNum=1");
		SearchBook screen = openSearch();
		assertEquals("John", text(screen, R.id.ButtonCurrent));

		// The scopes split the 338 verses found in all books: 280 in the New Testament and 58 in
		// the Old (280 + 58 = 338). Only 1 is in John.
		assertEquals(338, search(screen, "faith").getAdapter().getCount());
		ListView list = results(screen, () -> screen.findViewById(R.id.ButtonNew).performClick());
		assertEquals(280, list.getAdapter().getCount());
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.versen).startsWith("Matthew"));
		list = results(screen, () -> screen.findViewById(R.id.ButtonOld).performClick());
		assertEquals(58, list.getAdapter().getCount());
		// Row 57 is the last of the 58 Old Testament results.
		assertTrue(text(list.getAdapter().getView(57, null, list), R.id.versen).startsWith("Habakkuk"));
		list = results(screen, () -> screen.findViewById(R.id.ButtonCurrent).performClick());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("John", text(list.getAdapter().getView(0, null, list), R.id.versen).split(" ")[0]);
	}
}
