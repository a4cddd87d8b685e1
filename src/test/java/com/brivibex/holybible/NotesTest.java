/*
 * Tests margin notes on a started Page, whose verse rows read "number | verse | note" while notes
 * are shown. Notes are written in NoteEditor and filed through FolderSelector. They are reached
 * again through the Note Folders list and NoteSelector, where a long-press opens NoteOptions. The
 * NoteBook table and the ShowNotes setting are queried directly to confirm what was stored.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Margin notes: write one, see it under the verse, and open, edit, move, hide, delete and clear it. */
public class NotesTest extends VerseToolsTestCase
{
	/**
	 * The text of Genesis 1:1, the first row startApp shows.
	 */
	private static final String VERSE = "In the beginning God created the heaven and the earth.";

	/**
	 * Taps the named folder in the Note Folders list and returns the NoteSelector that opens.
	 */
	private static NoteSelector noteFolder(Page page, String folder)
	{
		tap(folders(page, "Note Folders"), R.id.FolderSelectorsList, folder);
		return next(NoteSelector.class);
	}

	@Test
	public void marginNoteLifecycle()
	{
		Page page = startApp();
		press(verseOptions(page, 0), "Add Note");
		NoteEditor editor = next(NoteEditor.class);
		// Accepting an empty note only raises a toast. The note is filed once text is written and
		// a folder is picked.
		press(editor, "Accept");
		assertEquals("Please add a note to continue!", toast());
		write(editor, "Creation began");
		tap(next(FolderSelector.class), R.id.FolderSelectorsList, "Old Testament");
		assertEquals("Margin note was added to selected verse!", toast());
		assertEquals("1 | " + VERSE + " | Creation began", rows(page, R.id.TheTruth).get(0));

		page.findViewById(R.id.arrowRight).performClick();
		NoteSelector notes = noteFolder(page, "Old Testament");
		assertEquals(Arrays.asList("Genesis 1:1 | " + VERSE + " | Creation began"), rows(notes, R.id.NoteList));
		// Tapping a listed note brings Page to that verse's chapter.
		tap(notes, R.id.NoteList, "Genesis 1:1");
		assertEquals("Genesis 1", text(page, R.id.CurrentBook));

		longPress(noteFolder(page, "Old Testament"), R.id.NoteList, "Genesis 1:1");
		press(next(NoteOptions.class), "Edit");
		editor = next(NoteEditor.class);
		assertEquals("Creation began", text(editor, R.id.VerseNote));
		write(editor, "God created");
		assertEquals("Margin note was updated!", toast());

		longPress(noteFolder(page, "Old Testament"), R.id.NoteList, "Genesis 1:1");
		press(next(NoteOptions.class), "Move");
		// Moving a note reopens NoteSelector on the folder it moved into, where it keeps its
		// edited text.
		tap(next(FolderSelector.class), R.id.FolderSelectorsList, "New Testament");
		notes = next(NoteSelector.class);
		assertEquals(Arrays.asList("Genesis 1:1 | " + VERSE + " | God created"), rows(notes, R.id.NoteList));

		longPress(notes, R.id.NoteList, "Genesis 1:1");
		NoteOptions options = next(NoteOptions.class);
		// Both toggles are pressed on the same NoteOptions. Hiding writes ShowNotes 0 and drops
		// the note from the verse row, and showing puts it back.
		press(options, "Hide all margin notes!");
		assertEquals("1 | " + VERSE, rows(page, R.id.TheTruth).get(0));
		assertEquals("0", db("SELECT SettingValue FROM Settings WHERE SettingName='ShowNotes'"));
		press(options, "Show all margin notes!");
		assertEquals("1 | " + VERSE + " | God created", rows(page, R.id.TheTruth).get(0));
		press(options, "Delete");
		assertEquals(Collections.emptyList(), rows(next(NoteSelector.class), R.id.NoteList));
		assertEquals("1 | " + VERSE, rows(page, R.id.TheTruth).get(0));

		addNote(page, 0, "Again");
		press(verseOptions(page, 0), "Clear Note");
		assertEquals("1 | " + VERSE, rows(page, R.id.TheTruth).get(0));
		// Clear Note leaves no note text for Genesis in the table.
		assertNull(db("SELECT NoteContent FROM NoteBook WHERE BookIndex=0"));
	}

	/** Editing a note from the page keeps it in its own folder, not the folder last touched. */
	@Test
	public void editingANoteKeepsItsFolder()
	{
		// The bookmark into Salvation makes that the folder last touched. The edited note must
		// still be listed under Old Testament.
		Page page = startApp();
		addNote(page, 0, "Creation began");
		press(verseOptions(page, 2), "Bookmark Verse");
		tap(next(FolderSelector.class), R.id.FolderSelectorsList, "Salvation");

		press(verseOptions(page, 0), "Edit Note");
		write(next(NoteEditor.class), "God created");
		assertEquals(Arrays.asList("Genesis 1:1 | " + VERSE + " | God created"), rows(noteFolder(page, "Old Testament"), R.id.NoteList));
	}
}
