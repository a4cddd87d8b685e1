/*
 * Tests the folder screens for bookmark, note and study folders. The first test loops over the
 * three types using two parallel arrays: each folder type label is paired with the list screen its
 * folders open. The other tests check what a deletion takes, which is bookmarks and notes but not
 * a verse's highlight. They also check the name rules: empty and duplicate names are refused with
 * a toast, and the same name is still allowed under another type.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

/** Folders of each type: create, open, rename and delete with their contents; the name rules. */
public class FoldersTest extends VerseToolsTestCase
{
	/**
	 * Deletes through the folder's long-press options and a Yes! on the confirmation, and leaves
	 * the FolderSelector that follows for the caller to read.
	 */
	private static void delete(FolderSelector folders, String folder)
	{
		longPress(folders, R.id.FolderSelectorsList, folder);
		press(next(FolderOptions.class), "Delete");
		press(next(AlertPrompt.class), "Yes!");
	}

	@Test
	public void createOpenRenameAndDeleteEachType()
	{
		Page page = startApp();
		String[] types = { "Bookmark Folders", "Note Folders", "Study Folders" };
		// lists[i] is the screen that folders of types[i] open, so the two arrays must stay in the
		// same order.
		Class<?>[] lists = { BookmarkSelector.class, NoteSelector.class, StudySelector.class };
		for (int i = 0; i < types.length; i++)
		{
			press(folders(page, types[i]), "New Folder");
			name("Psalms");
			longPress(next(FolderSelector.class), R.id.FolderSelectorsList, "Psalms");
			press(next(FolderOptions.class), "Open");
			// asSubclass lets the Class<?> entry be passed where a class of Activity is needed.
			Activity list = next(lists[i].asSubclass(Activity.class));
			assertEquals("Psalms", text(list, R.id.FolderName));

			press(list, "Back");
			longPress(next(FolderSelector.class), R.id.FolderSelectorsList, "Psalms");
			press(next(FolderOptions.class), "Rename");
			name("Hymns");
			FolderSelector renamed = next(FolderSelector.class);
			// After the rename the selector still shows the header of its own type.
			assertEquals(types[i], text(renamed, R.id.FolderTypeText));
			assertTrue(rows(renamed, R.id.FolderSelectorsList).contains("Hymns"));
			assertFalse(rows(renamed, R.id.FolderSelectorsList).contains("Psalms"));

			delete(renamed, "Hymns");
			assertFalse(rows(next(FolderSelector.class), R.id.FolderSelectorsList).contains("Hymns"));
		}
	}

	/** A deleted folder takes its bookmarks and its notes; a verse keeps its highlight. */
	@Test
	public void deletingAFolderTakesItsContents()
	{
		Page page = startApp();
		addNote(page, 0, "Creation began");
		// The HL2 button highlights the first verse, and the HintColor of 2 checked below comes
		// from it.
		verseOptions(page, 0).findViewById(R.id.HL2).performClick();

		delete(folders(page, "Note Folders"), "Old Testament");
		assertEquals(Arrays.asList("New Testament"), rows(next(FolderSelector.class), R.id.FolderSelectorsList));
		// With its folder gone, the first verse row shows only its number and text and no note.
		assertEquals("1 | In the beginning God created the heaven and the earth.", rows(page, R.id.TheTruth).get(0));
		// The row with empty NoteContent holds the highlight, and it outlives the note folder.
		assertEquals("2", db("SELECT HintColor FROM NoteBook WHERE BookIndex=0 AND NoteContent=''"));

		delete(folders(page, "Bookmark Folders"), "Salvation");
		assertEquals("0", db("SELECT COUNT(*) FROM Bookmarks"));
	}

	/** A name must be given and be new among folders of its type; another type may share it. */
	@Test
	public void folderNamesAreNonEmptyAndUniqueWithinType()
	{
		Page page = startApp();
		press(folders(page, "Bookmark Folders"), "New Folder");
		name("");
		assertEquals("Please enter a folder name!", toast());
		press(folders(page, "Bookmark Folders"), "New Folder");
		name("Salvation");
		assertEquals("A Folder by this already exists!", toast());
		// The refused New Folder added nothing, so Salvation is still the only type 1 folder.
		assertEquals("1", db("SELECT COUNT(*) FROM Folders WHERE FolderType=1"));
		// A refused rename leaves rename mode, so the next New Folder makes a folder.
		longPress(folders(page, "Bookmark Folders"), R.id.FolderSelectorsList, "Salvation");
		press(next(FolderOptions.class), "Rename");
		name("");
		assertEquals("Please enter a folder name!", toast());
		press(folders(page, "Bookmark Folders"), "New Folder");
		name("Miracles");
		// Miracles is a new folder next to Salvation rather than Salvation renamed, which proves
		// the refused rename left rename mode.
		assertEquals(Arrays.asList("Miracles", "Salvation"), rows(next(FolderSelector.class), R.id.FolderSelectorsList));

		press(folders(page, "Note Folders"), "New Folder");
		name("Salvation");
		// The same name is accepted under the note type.
		assertTrue(rows(next(FolderSelector.class), R.id.FolderSelectorsList).contains("Salvation"));
	}
}
