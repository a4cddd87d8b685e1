/*
 * Drives the app's study tools through the shared verse-tool helpers and checks what each list
 * shows. The first test adds Page's first verse to a new study folder, then adds, edits, moves and
 * deletes entries there, and checks that the Study screen lists the same folder's entries in the
 * same order. The second test checks reordering by moves and, through a database query, that an
 * edit in one folder leaves another folder's entries alone.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Local studies: a folder's verse and text entries, and the Study screen showing one. */
public class StudiesTest extends VerseToolsTestCase
{
	/**
	 * The row as rows() reports it: the entry's shown text views joined by " | ".
	 */
	private static final String VERSE = "Genesis 1:1 | In the beginning God created the heaven and the earth.";

	private static void edit(StudySelector study, String entry, String text)
	{
		tap(study, R.id.StudyArea, entry);
		choose("Edit Entry");
		StudyNote editor = next(StudyNote.class);
		// The editor must open holding the entry's current text before it is overwritten.
		assertEquals(entry, text(editor, R.id.VerseNote));
		write(editor, text);
		returnTo(study);
	}

	/** Taps an entry, chooses to move it, then taps the entry whose place it takes. */
	private static void move(StudySelector study, String entry, String place)
	{
		tap(study, R.id.StudyArea, entry);
		// Verse entries offer "Move Verse" and text entries "Move Entry", so only entries from
		// Genesis count as verses here.
		choose(entry.startsWith("Genesis") ? "Move Verse" : "Move Entry");
		assertEquals("Select the new position.", toast());
		tap(study, R.id.StudyArea, place);
	}

	private static StudySelector newStudyFolder(FolderSelector folders, String name)
	{
		press(folders, "New Folder");
		name(name);
		tap(next(FolderSelector.class), R.id.FolderSelectorsList, name);
		return next(StudySelector.class);
	}

	@Test
	public void studyEntriesAndTheStudyScreen()
	{
		Page page = startApp();
		press(verseOptions(page, 0), "Add to Study");
		press(next(FolderSelector.class), "New Folder");
		name("Creation");
		StudySelector study = next(StudySelector.class);
		assertEquals("Creation", text(study, R.id.FolderName));
		assertEquals(Arrays.asList(VERSE), rows(study, R.id.StudyArea));

		addText(study, "God made light");
		edit(study, "God made light", "God made the light");
		assertEquals(Arrays.asList(VERSE, "God made the light"), rows(study, R.id.StudyArea));
		// The text entry takes Genesis 1:1's place at the top, pushing the verse down one.
		move(study, "God made the light", "Genesis 1:1");
		assertEquals(Arrays.asList("God made the light", VERSE), rows(study, R.id.StudyArea));
		addText(study, "Evening and morning");
		tap(study, R.id.StudyArea, "Genesis 1:1");
		choose("Delete Verse");
		returnTo(study);
		assertEquals(Arrays.asList("God made the light", "Evening and morning"), rows(study, R.id.StudyArea));

		tap(openMenu(page), R.id.OptionsList, "Studies");
		Study screen = next(Study.class);
		press(screen, "Options");
		choose("Your Studies");
		tap(next(SelectStudy.class), R.id.List, "Creation");
		assertEquals(Arrays.asList("God made the light", "Evening and morning"), rows(screen, R.id.ListArea));
	}

	/** Moves up and down renumber the entries between; an edit changes only its own folder. */
	@Test
	public void entriesMoveAndChangeWithinTheirFolder()
	{
		Page page = startApp();
		StudySelector alpha = newStudyFolder(folders(page, "Study Folders"), "Alpha");
		addText(alpha, "a");
		addText(alpha, "b");
		addText(alpha, "c");
		// Starting from a, b, c: c takes a's place, giving c, a, b; then c takes b's place, the
		// last, giving a, b, c again.
		move(alpha, "c", "a");
		assertEquals(Arrays.asList("c", "a", "b"), rows(alpha, R.id.StudyArea));
		move(alpha, "c", "b");
		assertEquals(Arrays.asList("a", "b", "c"), rows(alpha, R.id.StudyArea));

		press(alpha, "Back");
		StudySelector beta = newStudyFolder(next(FolderSelector.class), "Beta");
		addText(beta, "x");
		edit(beta, "x", "y");
		assertEquals(Arrays.asList("y"), rows(beta, R.id.StudyArea));
		// After Beta was opened, CurrentFolderKeyID is Beta's, so this reads another folder's
		// first entry, expected to be Alpha's unedited "a".
		assertEquals("a", db("SELECT EntryContent FROM StudyEntry WHERE EntryIndex=0 AND FolderKeyID<>" + Globals.CurrentFolderKeyID));
	}
}
