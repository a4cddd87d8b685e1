/*
 * Backs up and restores the six user tables through the backend stubs and compares full dumps of
 * them before and after. Each test logs ann in, subscribes her through Billing when the feature
 * must be open, and reaches More through Menu row 13. Because the subscription check runs in the
 * background, dataPage waits until Globals.Subcribed matches the expected value. The restore list
 * shows the newest backup first and ends with a Cancel button. restore() waits for its
 * ProcessShield to finish before any data is read.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.Backend;
import backend.Billing;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Server backups through the backend replacement: Menu -> Data Options -> Back Up and Restore. */
public class BackupTest extends ServerTestCase
{
	/**
	 * userData() orders each table by KeyID, so two dumps compare equal only when the rows match.
	 */
	private static final String[] TABLES = { "NoteBook", "Folders", "Bookmarks", "StudyEntry", "PlaceHolder", "Settings" };

	@Test
	public void backUpListAndRestoreReplaceAllUserData() throws Exception
	{
		Page page = firstRun();
		Menu menu = loggedIn(page);
		Billing.subscribe("ann", LocalDate.now().plusDays(30));
		More data = dataPage(menu, true);
		// The doubled quote checks that a folder name containing an apostrophe survives the round
		// trip.
		Globals.DB.doQuery("INSERT INTO Folders (KeyID, FolderType, FolderName) VALUES (9, 2, 'Psalm''s study')");
		Globals.DB.doQuery("INSERT INTO StudyEntry (EntryIndex, BookIndex, ChapterNum, VerseNum, EntryType, FolderKeyID) VALUES (1, 18, 23, 1, 0, 9)");
		Globals.DB.doQuery("INSERT INTO StudyEntry (EntryIndex, EntryType, EntryContent, FolderKeyID) VALUES (2, 1, 'The Lord is my shepherd', 9)");
		Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, FolderKeyID, NoteContent, VerseNote) VALUES (18, 23, 1, 1, 'A note', 1)");
		Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, VerseNote) VALUES (0, 1, 2, '')");
		// The restored setting must take effect on screen, as the list background check below
		// shows.
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=1 WHERE SettingName='InverColors'");
		// Moving the place holder to Psalms 23:4 lets the restore be seen in the header.
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=18, ChapterNum=23, VerseNum=4");
		String saved = userData();

		backUp(data);
		// After a reset the header returns to Genesis 1.
		press(data, "Reset All Data");
		answer("Delete all Data?", true);
		assertEquals("Genesis 1", text(page, R.id.CurrentBook));

		List<Button> backups = restoreList(data);
		// Two buttons means one backup plus Cancel.
		assertEquals(2, backups.size());
		assertTrue(backups.get(0).getText().toString().startsWith("1: "));
		restore(backups.get(0));
		assertEquals(saved, userData());
		assertEquals("Psalms 23", text(page, R.id.CurrentBook));
		ListView verses = (ListView) page.findViewById(R.id.TheTruth);
		// Psalm 23 has six verses. Row 0 must carry the restored note.
		assertEquals(6, verses.getAdapter().getCount());
		assertEquals("A note", text(verses.getAdapter().getView(0, null, verses), R.id.note));
		assertEquals(0xFF111111, ((ColorDrawable) verses.getBackground()).getColor());
	}

	@Test
	public void aSixthBackupDropsTheOldest() throws Exception
	{
		Menu menu = loggedIn(firstRun());
		Billing.subscribe("ann", LocalDate.now().plusDays(30));
		More data = dataPage(menu, true);
		backUp(data);
		Globals.DB.doQuery("DELETE FROM Bookmarks");
		String later = userData();
		// Six backups are made in all, but the list below holds five plus Cancel, so the first
		// backup, the one that still had bookmarks, has been dropped.
		for (int i = 0; i < 5; i++) backUp(data);

		List<Button> backups = restoreList(data);
		assertEquals(6, backups.size());
		// Index 0 is the newest backup, the one made after the bookmarks were deleted.
		restore(backups.get(0));
		assertEquals(later, userData());
	}

	@Test
	public void subscriptionGateNoAndServerRefusals() throws Exception
	{
		Menu menu = loggedIn(firstRun());
		// Without a subscription, both buttons refuse with a Not Subscribed alert before asking
		// for any confirmation.
		More data = dataPage(menu, false);
		press(data, "Back Up");
		assertTrue(accept().startsWith("Not Subscribed!: "));
		press(data, "Restore");
		assertTrue(accept().startsWith("Not Subscribed!: "));

		Billing.subscribe("ann", LocalDate.now().plusDays(30));
		data = dataPage(menu, true);
		press(data, "Back Up");
		// Declining the confirmation sends nothing, so the list holds only Cancel, which is tapped
		// to close it.
		answer("Backup Data?", false);
		List<Button> backups = restoreList(data);
		assertEquals(1, backups.size());
		backups.get(0).performClick();

		backUp(data);
		String saved = userData();
		Button backup = restoreList(data).get(0);
		// Resetting the backend forgets the session. The restore is then refused and the local
		// data stays as it was, and Back Up and Restore are refused too.
		Backend.reset();
		restore(backup);
		assertEquals("KJV Holy Bible: Not Logged In", accept());
		assertEquals(saved, userData());
		press(data, "Back Up");
		answer("Backup Data?", true);
		assertEquals("KJV Holy Bible: Not Logged In", accept());
		press(data, "Restore");
		assertEquals("KJV Holy Bible: Not Logged In", accept());
	}

	/** Creates ann and logs her in: the Menu, back at its root list. */
	private static Menu loggedIn(Page page) throws Exception
	{
		accounts("ann");
		Menu menu = accountOptions(page);
		logIn(menu, "ann@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		// Back returns the Menu from the account options to its root list, where row 13 opens Data
		// Options.
		menu.onBackPressed();
		return menu;
	}

	/** Menu -> Data Options, once the subscription check has given the expected answer. */
	private static More dataPage(Menu menu, boolean subscribed)
	{
		click(menu, 13);
		More data = next(More.class);
		waitFor(() -> Globals.Subcribed == subscribed);
		return data;
	}

	/** Taps Back Up and confirms; returns once the server has answered. */
	private static void backUp(More data)
	{
		press(data, "Back Up");
		answer("Backup Data?", true);
		assertEquals("Success: Your data has been backed up!", accept());
	}

	/** Taps Restore; the buttons of the backup list that opens, Cancel last. */
	private static List<Button> restoreList(More data)
	{
		press(data, "Restore");
		BrivibexDialogueActivity list = next(BrivibexDialogueActivity.class);
		assertEquals("Select a Backup", text(list, R.id.DialogueTitleText));
		LinearLayout set = (LinearLayout) list.findViewById(R.id.DialogueContentSet);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < set.getChildCount(); i++) buttons.add((Button) set.getChildAt(i));
		assertEquals("Cancel", buttons.get(buttons.size() - 1).getText().toString());
		return buttons;
	}

	/** Taps a backup of the list and confirms; returns once the restore has run. */
	private static void restore(Button backup)
	{
		backup.performClick();
		answer("Restore Data?", true);
		ProcessShield shield = next(ProcessShield.class);
		waitFor(shield::isFinishing);
	}

	/** Every row of the six tables a backup holds. */
	private static String userData()
	{
		StringBuilder out = new StringBuilder();
		for (String table : TABLES) out.append(rows("SELECT * FROM " + table + " ORDER BY KeyID")).append('\n');
		return out.toString();
	}
}
