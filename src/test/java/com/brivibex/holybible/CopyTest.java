/*
 * Checks the text Copy Verse puts on the clipboard for the verse at index 1, which is Genesis 1:2
 * in VERSE. A " Note [...]" suffix is added once the verse has a note, and it goes again when
 * margin notes are hidden, so the suffix follows the note display and not just whether a note
 * exists.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;

/** Copy: the clipboard gets the verse with its reference, and its margin note while notes are shown. */
public class CopyTest extends VerseToolsTestCase
{
	private static final String VERSE = "(Genesis 1:2 KJV) And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.";

	private static String copy(Page page)
	{
		secondaryOption(page, 1, "Copy Verse");
		// Returns the text of the first item in the primary clip, so it needs the Copy Verse press
		// just before it to have set a clip.
		return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void copyVerseWithItsNoteWhileNotesAreShown()
	{
		Page page = startApp();
		assertEquals(VERSE, copy(page));

		addNote(page, 1, "Creation began");
		assertEquals(VERSE + " Note [Creation began]", copy(page));

		secondaryOption(page, 1, "Hide all margin notes!");
		assertEquals(VERSE, copy(page));
	}
}
