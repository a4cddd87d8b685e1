package com.brivibex.holybible;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Ways a user works the verse tools (verse options, folders, bookmarks, notes, studies): tap or
 * long-press a list row by what it shows, and read a list as shown.
 */
public abstract class VerseToolsTestCase extends AppTestCase
{
	/** Long-presses the verse at this list position on Page, which opens VerseOptions. */
	protected static VerseOptions verseOptions(Page page, int position)
	{
		ListView verses = page.findViewById(R.id.TheTruth);
		// The listener is called directly with a null view, so it must not use its view argument.
		// The position is also passed as the id.
		verses.getOnItemLongClickListener().onItemLongClick(verses, null, position, position);
		return next(VerseOptions.class);
	}

	/** Long-presses the verse at this list position on Page and presses a button of VerseOptions' secondary options. */
	protected static void secondaryOption(Page page, int position, String label)
	{
		VerseOptions options = verseOptions(page, position);
		press(options, "Seconday Options");
		press(options, label);
	}

	/** Page's Folders button -> the folders of this type ("Bookmark Folders", "Note Folders", "Study Folders"). */
	protected static FolderSelector folders(Page page, String type)
	{
		page.findViewById(R.id.ButtonFolders).performClick();
		choose(type);
		return next(FolderSelector.class);
	}

	/** Presses a button of the dialogue screen that opens next. */
	protected static void choose(String label)
	{
		press(next(BrivibexDialogueActivity.class), label);
	}

	/** Types a folder name into the NewName screen that opens next and accepts it. */
	protected static void name(String folderName)
	{
		NewName screen = next(NewName.class);
		type(screen, R.id.FolderName, folderName);
		press(screen, "Accept");
	}

	/** Long-presses the verse at this list position on Page -> Add Note, writes the note and files it in "Old Testament". */
	protected static void addNote(Page page, int position, String note)
	{
		press(verseOptions(page, position), "Add Note");
		write(next(NoteEditor.class), note);
		tap(next(FolderSelector.class), R.id.FolderSelectorsList, "Old Testament");
	}

	/** Types into the editor (NoteEditor or StudyNote) and accepts. */
	protected static void write(Activity editor, String text)
	{
		type(editor, R.id.VerseNote, text);
		press(editor, "Accept");
	}

	/** A study folder's Add Text: writes the entry and brings the folder back to the front. */
	protected static void addText(StudySelector study, String text)
	{
		press(study, "Add Text");
		write(next(StudyNote.class), text);
		returnTo(study);
	}

	/** Brings a screen back to the front after the dialogue screen over it has closed. */
	protected static void returnTo(Activity screen)
	{
		// The screen is paused and then resumed, as if the dialogue had covered and uncovered it.
		// Anything it fills on resume is filled again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	/** The text each row of the list shows, its shown text views joined by " | ". */
	protected static List<String> rows(Activity activity, int listId)
	{
		ListView list = activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		// A list with no adapter reads as having no rows rather than failing.
		if (list.getAdapter() == null) return rows;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			List<String> texts = new ArrayList<String>();
			// A null convertView builds a fresh view for each row, so the text comes from the
			// adapter's data, not from what is drawn on screen.
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static void collect(View view, List<String> texts)
	{
		// Hidden views and everything inside them are skipped. Blank text views add nothing, so a
		// row of only blank texts reads as "".
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) texts.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static int row(Activity activity, int listId, String shown)
	{
		List<String> rows = rows(activity, listId);
		// This is a prefix match, and the earliest row wins. "Genesis 1:1" matches "Genesis 1:1 |
		// In the beginning…", and "a" would also match a row "ab" that comes before it.
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(shown)) return i;
		throw new AssertionError("no row " + shown + " in " + rows);
	}

	/** Taps the list row that begins with this text. */
	protected static void tap(Activity activity, int listId, String shown)
	{
		int position = row(activity, listId, shown);
		ListView list = activity.findViewById(listId);
		// performItemClick returns false when nothing handled the click, so a row without a
		// handler fails here.
		assertTrue(list.performItemClick(null, position, position));
	}

	/** Long-presses the list row that begins with this text. */
	protected static void longPress(Activity activity, int listId, String shown)
	{
		int position = row(activity, listId, shown);
		ListView list = activity.findViewById(listId);
		// Unlike tap, the listener's result is not checked. A list without a long-click listener
		// throws a NullPointerException here.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}
}
