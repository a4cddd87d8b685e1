package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Bookmarks: file a verse in a folder, then open, move and delete it from the folder's list; the options screen after a lost process. */
public class BookmarksTest extends VerseToolsTestCase
{
	@Test
	public void bookmarkOpenMoveAndDelete() throws Exception
	{
		// Verses are counted from zero on the page, so verse 2 is Genesis 1:3.
		Page page = startApp();
		press(verseOptions(page, 2), "Bookmark Verse");
		FolderSelector destination = next(FolderSelector.class);
		assertEquals("Select or Create a Destination!", text(destination, R.id.FolderTypeText));
		tap(destination, R.id.FolderSelectorsList, "Salvation");
		assertEquals("Bookmark was added to selected folder!", toast());

		tap(folders(page, "Bookmark Folders"), R.id.FolderSelectorsList, "Salvation");
		BookmarkSelector salvation = next(BookmarkSelector.class);
		// Salvation already holds the seeded John 3:16, which lists after the new Genesis 1:3.
		assertEquals(Arrays.asList("Genesis 1:3", "John 3:16"), rows(salvation, R.id.BookmarkList));
		tap(salvation, R.id.BookmarkList, "John 3:16");
		assertEquals("John 3", text(page, R.id.CurrentBook));

		tap(folders(page, "Bookmark Folders"), R.id.FolderSelectorsList, "Salvation");
		longPress(next(BookmarkSelector.class), R.id.BookmarkList, "Genesis 1:3");
		press(next(BookmarkOptions.class), "Move");
		press(next(FolderSelector.class), "New Folder");
		name("Creation");
		BookmarkSelector creation = next(BookmarkSelector.class);
		assertEquals("Creation", text(creation, R.id.FolderName));
		assertEquals(Arrays.asList("Genesis 1:3"), rows(creation, R.id.BookmarkList));
		// BookIndex 42 is John. A count of 1 shows the seeded bookmark stayed behind while Genesis
		// 1:3 moved.
		assertEquals("1", db("SELECT COUNT(*) FROM Bookmarks WHERE BookIndex=42"));

		longPress(creation, R.id.BookmarkList, "Genesis 1:3");
		press(next(BookmarkOptions.class), "Delete");
		assertEquals(Collections.emptyList(), rows(next(BookmarkSelector.class), R.id.BookmarkList));
		// Only the seeded John 3:16 is left.
		assertEquals("1", db("SELECT COUNT(*) FROM Bookmarks"));

		// Recreated in a new process, with no bookmark current, the options screen sends the user to the splash.
		nextProcess();
		// setup runs create through resume in a process where no bookmark was chosen.
		Robolectric.buildActivity(BookmarkOptions.class).setup();
		next(Initializer.class);
	}
}
