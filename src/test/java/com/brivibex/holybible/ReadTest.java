/*
 * Opens Page over a place written straight into the PlaceHolder table once the Initializer has set
 * up the database, then checks the rows the list adapter builds and what the arrow buttons do.
 * Book indexes count from zero: 0 is Genesis, 1 Exodus, 42 John and 65 Revelation. The first test
 * also pauses the page and starts a new process, showing that the saved place is where the next
 * Page opens.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Reading: Page lists a chapter with verse numbers, highlights and margin notes, the arrows turn
 * chapters across book boundaries, and the place saved on pause is where the next start opens.
 */
public class ReadTest extends AppTestCase
{
	/**
	 * Builds a fresh row from the Page's static adapter with no recycled view, so each call
	 * reflects the current chapter; index 15 is verse 16.
	 */
	private static View row(int index)
	{
		return Page.PageAdapter.getView(index, null, Page.LV);
	}

	@Test
	public void pageShowsChapterTurnsItAndRestoresThePlace() throws Exception
	{
		// A place and a margin note left by an earlier session: John 3, where the default data
		// highlights verse 16.
		Robolectric.buildActivity(Initializer.class).setup();
		// This is written before Page opens, because Page takes its place from this row when it
		// starts.
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=42, ChapterNum=3, VerseNum=16");
		Globals.DB.doQuery("UPDATE NoteBook SET NoteContent='Gospel in a verse' WHERE BookIndex=42");

		ActivityController<Page> first = openPage();
		Page page = first.get();
		assertEquals("John 3", text(page, R.id.CurrentBook));
		assertEquals(36, Page.LV.getAdapter().getCount());
		View verse16 = row(15);
		assertEquals("16", text(verse16, R.id.versen));
		assertEquals(true, text(verse16, R.id.verse).startsWith("For God so loved the world"));
		assertEquals("Gospel in a verse", text(verse16, R.id.note));
		assertEquals(View.VISIBLE, verse16.findViewById(R.id.noteind).getVisibility());
		assertEquals(R.drawable.listselectorhl1, shadowOf(verse16.getBackground()).getCreatedFromResId());
		View verse15 = row(14);
		assertEquals(View.GONE, verse15.findViewById(R.id.note).getVisibility());
		// Verse 15 has no note and no highlight, so its note view is gone and it has no background
		// at all.
		assertEquals(null, verse15.getBackground());

		page.findViewById(R.id.arrowRight).performClick();
		assertEquals("John 4", text(page, R.id.CurrentBook));
		page.findViewById(R.id.arrowRight).performClick();
		page.findViewById(R.id.arrowleft).performClick();
		assertEquals("John 4", text(page, R.id.CurrentBook));
		// Right and then left lands back on John 4, at its first verse.
		assertEquals("1", text(row(0), R.id.versen));

		first.pause();
		// Pausing writes the current book and chapter back to PlaceHolder, so John 4 is stored as
		// 42 4.
		assertEquals("42 4", db("SELECT BookIndex || ' ' || ChapterNum FROM PlaceHolder"));
		// The next start, in a new process over the same database, opens there.
		nextProcess();
		assertEquals("John 4", text(openPage().get(), R.id.CurrentBook));
	}

	@Test
	public void arrowsCrossBookBoundariesAndStopAtTheEnds()
	{
		Robolectric.buildActivity(Initializer.class).setup();
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=1, ChapterNum=1, VerseNum=1");
		Page page = openPage().get();
		assertEquals("Exodus 1", text(page, R.id.CurrentBook));

		page.findViewById(R.id.arrowleft).performClick();
		// Left from Exodus 1 crosses into the last chapter of the previous book, Genesis 50, which
		// has 26 verses.
		assertEquals("Genesis 50", text(page, R.id.CurrentBook));
		assertEquals(26, Page.LV.getAdapter().getCount());
		page.findViewById(R.id.arrowRight).performClick();
		assertEquals("Exodus 1", text(page, R.id.CurrentBook));

		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=65, ChapterNum=22, VerseNum=1");
		page = openPage().get();
		assertEquals("Revelation 22", text(page, R.id.CurrentBook));
		// At the last chapter the right arrow is hidden but keeps its space; at Genesis 1 the left
		// arrow is hidden the same way.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.arrowRight).getVisibility());
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=0, ChapterNum=1, VerseNum=1");
		page = openPage().get();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.arrowleft).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.arrowRight).getVisibility());
	}
}
