/*
 * Tests the data page's clear, delete, back-up, restore and reset buttons, checking the database
 * after each one. The first test presses each clear and delete button in turn. It shows that a No
 * answer changes nothing and that each button touches only its own kind of data, so the order of
 * steps sets what is left for the next check. The second test changes every table, resets, and
 * compares each table with its first-run contents.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The data page: Menu -> Data Options. */
public class DataTest extends AppTestCase
{
	@Test
	public void eachClearWaitsForItsYes()
	{
		More data = openData(startApp());
		// A note is inserted directly so the test can show that clearing highlights keeps notes
		// and that clearing notes removes them.
		Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, FolderKeyID, NoteContent) VALUES (0,1,1,1,'A note')");
		String folders = "SELECT FolderName, FolderType FROM Folders ORDER BY KeyID";
		// A NoteBook row counts as a highlight while its HintColor is above -1.
		String highlights = "SELECT BookIndex, ChapterNum, VerseNum FROM NoteBook WHERE HintColor>-1";
		String notes = "SELECT NoteContent FROM NoteBook WHERE NoteContent<>''";

		press(data, "Clear All Highlights");
		// Answering No must leave the highlight where it was.
		answer("Clear Highlights?", false);
		assertEquals("42,3,16;", rows(highlights));
		press(data, "Clear All Highlights");
		answer("Clear Highlights?", true);
		assertEquals("", rows(highlights));
		assertEquals("A note;", rows(notes));

		press(data, "Clear All Bookmarks");
		answer("Clear Bookmarks?", true);
		assertEquals("", rows("SELECT * FROM Bookmarks"));
		// Clearing bookmarks keeps every folder, including the type 1 Salvation folder the
		// bookmark was in.
		assertEquals("Old Testament,0;New Testament,0;Salvation,1;", rows(folders));

		press(data, "Delete Bookmark Folders");
		answer("Delete Folders?", true);
		// Only the type 1 folder goes here; the two type 0 folders are removed by the later Delete
		// Note Folders.
		assertEquals("Old Testament,0;New Testament,0;", rows(folders));

		press(data, "Clear All Notes");
		answer("Delete Notes?", true);
		assertEquals("", rows(notes));
		// The highlight was cleared earlier, so once the notes go no NoteBook row is left at all.
		assertEquals("", rows("SELECT * FROM NoteBook"));

		press(data, "Delete Note Folders");
		answer("Delete Folders?", true);
		assertEquals("", rows(folders));

		// Back up and Restore need a login first.
		press(data, "Back Up");
		assertEquals("Login Required!", prompt());
		press(data, "Restore");
		assertEquals("Login Required!", prompt());
	}

	/** Reset all data, from the data page, where the settings page's buttons are not bound. */
	@Test
	public void resetAllDataRestoresTheFirstRun()
	{
		// The controller is kept so the same Page can be paused and resumed at the end.
		ActivityController<Page> controller = openPage();
		answer("Legal Agreement", true);
		answer("KJV Holy Bible", true);
		// FirstTime is 0 once both prompts are accepted, so the reset below has something to
		// restore.
		assertEquals("0;", rows("SELECT SettingValue FROM Settings WHERE SettingName='FirstTime'"));

		Page page = controller.get();
		More data = openData(page);
		// Each table is changed before the reset so the reset's effect on each one can be seen.
		Globals.DB.doQuery("DELETE FROM Folders");
		Globals.DB.doQuery("DELETE FROM Bookmarks");
		Globals.DB.doQuery("UPDATE NoteBook SET HintColor=3");
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=5 WHERE SettingName='FontSizeMod'");
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=42, ChapterNum=3");

		press(data, "Reset All Data");
		answer("Delete all Data?", true);

		assertEquals("Old Testament,0;New Testament,0;Salvation,1;", rows("SELECT FolderName, FolderType FROM Folders"));
		assertEquals("42,3,16,Salvation;", rows("SELECT b.BookIndex, b.ChapterNum, b.VerseNum, f.FolderName FROM Bookmarks b JOIN Folders f ON f.KeyID=b.FolderKeyID"));
		assertEquals("42,3,16,1;", rows("SELECT BookIndex, ChapterNum, VerseNum, HintColor FROM NoteBook"));
		assertEquals("1,0,1,1;", rows("SELECT * FROM PlaceHolder"));
		assertEquals("FullScreen,1;DimNavigation,1;ShowNotes,1;FontSizeMod,0;Orientation,0;InverColors,0;HintColorSet,0;FirstTime,1;RedLetter,0;AlphaOmega,1;",
				rows("SELECT SettingName, SettingValue FROM Settings ORDER BY KeyID"));
		assertEquals("Genesis 1", text(page, R.id.CurrentBook));

		// Back on Page, the licence prompt shows again.
		press(data, "Back");
		// The reset set FirstTime back to 1, and this pause and resume of the same Page shows the
		// licence prompt again.
		controller.pause().resume();
		assertEquals("Legal Agreement", prompt());
	}
}
