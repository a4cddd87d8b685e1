package com.brivibex.holybible;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Ways a user works the verse tools (verse options, folders, bookmarks, notes, studies): press a
 * button by its label, tap or long-press a list row by what it shows, and read a list as shown.
 */
public abstract class VerseToolsTestCase extends AppTestCase
{
	/** Long-presses the verse at this list position on Page, which opens VerseOptions. */
	protected static VerseOptions verseOptions(Page page, int position)
	{
		ListView verses = page.findViewById(R.id.TheTruth);
		verses.getOnItemLongClickListener().onItemLongClick(verses, null, position, position);
		return next(VerseOptions.class);
	}

	/** Presses the shown button that carries this label. */
	protected static void press(Activity activity, String label)
	{
		View button = find(activity.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, button);
		button.performClick();
	}

	private static View find(View view, String label)
	{
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(label)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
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
		((EditText) screen.findViewById(R.id.FolderName)).setText(folderName);
		press(screen, "Accept");
	}

	/** Types into the editor (NoteEditor or StudyNote) and accepts. */
	protected static void write(Activity editor, String text)
	{
		((EditText) editor.findViewById(R.id.VerseNote)).setText(text);
		press(editor, "Accept");
	}

	/** Brings a screen back to the front after the dialogue screen over it has closed. */
	protected static void returnTo(Activity screen)
	{
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	/** The text each row of the list shows, its shown text views joined by " | ". */
	protected static List<String> rows(Activity activity, int listId)
	{
		ListView list = activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		if (list.getAdapter() == null) return rows;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			List<String> texts = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) texts.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static int row(Activity activity, int listId, String shown)
	{
		List<String> rows = rows(activity, listId);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(shown)) return i;
		throw new AssertionError("no row " + shown + " in " + rows);
	}

	/** Taps the list row that begins with this text. */
	protected static void tap(Activity activity, int listId, String shown)
	{
		int position = row(activity, listId, shown);
		ListView list = activity.findViewById(listId);
		assertTrue(list.performItemClick(null, position, position));
	}

	/** Long-presses the list row that begins with this text. */
	protected static void longPress(Activity activity, int listId, String shown)
	{
		int position = row(activity, listId, shown);
		ListView list = activity.findViewById(listId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** The text of a view on the screen. */
	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first column of the first row the query gives, as the database holds it. */
	protected static String db(String query)
	{
		Cursor c = Globals.DB.doQuery(query);
		try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
	}
}
