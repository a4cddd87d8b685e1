/*
 * Static helpers that tie the app's shared state in Globals to its local database, a remote
 * server, and its prompts and toasts. Database helpers build SQL from Globals fields such as
 * CurrentVerseData, CurrentFolderKeyID and CurrentVerseNote, so a caller sets those fields first
 * and then calls the helper. Folder, bookmark, margin-note and study-entry rows are linked by
 * FolderKeyID. Session helpers keep SessionID and SessionEX in the DynamicSets table and send them
 * as POST data through NetGate, whose ResultSetter callbacks update Globals flags from the split
 * server reply. initUtilities must run after Globals.BaseContext is set and before isOnline or
 * getPXFromDP is relied on; display helpers need loadUserPreferences to have filled RedLetterColor
 * and HintColorSet.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state: every member is static, and the working data lives in Globals and in
 * the database reached through Globals.DB.
 */
public class GlobalUtils {

	/**
	 * Reassigned by every getPXFromDP call to the resources' current display metrics, so the
	 * conversion always uses the live density.
	 */
	private static DisplayMetrics displaymetrics = new DisplayMetrics();
	/**
	 * Set by initUtilities from Globals.BaseContext; getPXFromDP dereferences it, so calling that
	 * method first throws a NullPointerException.
	 */
	private static Resources ContextResources;
	/**
	 * Set by initUtilities; while it is null, isOnline's call fails inside the try block and the
	 * method reports false.
	 */
	private static ConnectivityManager CM;
	/**
	 * The toast most recently shown; specialToast cancels it before creating the next one, so a
	 * new message replaces the old one instead of queueing behind it.
	 */
	private static Toast toast;

	/**
	 * Caches the resources and connectivity service from the base context so later helpers need no
	 * Context argument.
	 */
	public static void initUtilities() {
		ContextResources = Globals.BaseContext.getResources();
		CM = (ConnectivityManager) Globals.BaseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns false and starts the Initializer activity when the cached state is missing, so a
	 * caller can return early on false; when the state is cached it just returns true.
	 */
	public static boolean stateCheck(Context context) {
		if (!Globals.StateCached) {
			Intent init = new Intent(context, Initializer.class);
			context.startActivity(init);
		}

		return Globals.StateCached;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network, and CM is null before
	 * initUtilities; either case throws here and is mapped to false, so this method never throws.
	 */
	public static boolean isOnline() {
		boolean flag;
		try {
			flag = CM.getActiveNetworkInfo().isConnected();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean validateEmail(String email) {
		String pattern = "^[a-zA-Z0-9.\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,})$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Persists both session values in DynamicSets so loadSessionData can restore the login on the
	 * next start; SessionFlag gates every network helper below.
	 */
	public static void logUserIn() {
		Globals.DB.doQuery("INSERT INTO DynamicSets (ParamName, ParamValue) VALUES ('SessionID', '" + Globals.SessionID + "')");
		Globals.DB.doQuery("INSERT INTO DynamicSets (ParamName, ParamValue) VALUES ('SessionEX', '" + Globals.SessionEX + "')");
		Globals.SessionFlag = true;
	}

	/**
	 * Sets localStudiesFlag to true only when StudyEntry holds at least one row in any folder.
	 */
	public static void setStudyFlags() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM StudyEntry");
		c.moveToFirst();
		int studyCount = c.getInt(0);
		Globals.localStudiesFlag = (studyCount > 0) ? true : false;
		c.close();
	}

	/**
	 * Runs the group check at most once per login: ActiveGroupsChecked stays true until logUserOut
	 * clears it.
	 */
	public static void setActiveGroupStatus() {
		if (Globals.SessionFlag && !Globals.ActiveGroupsChecked) {
			NetGate server = new NetGate();
			HashMap<String, String> Post = new HashMap<String, String>();
			Post.put("SessionID", Globals.SessionID);
			Post.put("SessionEX", Globals.SessionEX);
			server.setPostData(Post);
			server.setResultSetter(new ResultSetter() {

				@Override
				public void setResult(String result) {
					ArrayList<ArrayList<String>> pieces = ReturnSpliter.SplitReturn(result);
					// A first cell of "0" leaves ActiveGroupsChecked false, so the next call sends
					// the request again; otherwise the second row's first cell "0" means no active
					// groups, and any other value means active groups.
					if (!pieces.get(0).get(0).equals("0")) {
						if (pieces.get(1).get(0).equals("0")) {
							Globals.ActiveGroupsChecked = true;
							Globals.ActiveGroupsStatus = false;
						} else {
							Globals.ActiveGroupsChecked = true;
							Globals.ActiveGroupsStatus = true;
						}
					}
				}
			});
			server.execute("https://bible-server.example/KJV/mobile_GroupsActive.php?");
		}
	}

	/**
	 * Undoes logUserIn and clears the group flags, so the next login checks group status again.
	 */
	public static void logUserOut() {
		Globals.DB.doQuery("DELETE FROM DynamicSets WHERE (ParamName='SessionID')");
		Globals.DB.doQuery("DELETE FROM DynamicSets WHERE (ParamName='SessionEX')");
		Globals.SessionFlag = false;
		Globals.ActiveGroupsChecked = false;
		Globals.ActiveGroupsStatus = false;
	}

	public static void checkNewMessages() {
		// Asks the server only when logged in and when either no check has succeeded yet (stamp 0)
		// or more than 86,400,000 ms, that is 24 hours, have passed since the last success.
		if (Globals.SessionFlag && (Globals.NewMessagesStamp == 0 || System.currentTimeMillis() - Globals.NewMessagesStamp > 86400000)) {
			NetGate server = new NetGate();
			HashMap<String, String> Post = new HashMap<String, String>();
			Post.put("SessionID", Globals.SessionID);
			Post.put("SessionEX", Globals.SessionEX);
			server.setPostData(Post);
			server.setResultSetter(new ResultSetter() {

				@Override
				public void setResult(String result) {
					ArrayList<ArrayList<String>> pieces = ReturnSpliter.SplitReturn(result);
					if (!pieces.get(0).get(0).equals("0")) {
						// The stamp is set only when the reply's first cell is not "0", so a
						// failed reply leaves the throttle open and the next call retries.
						Globals.NewMessagesStamp = System.currentTimeMillis();
						int messageCount = Integer.parseInt(pieces.get(1).get(0));
						if (messageCount > 0) {
							ResultSetter setter = new ResultSetter() {
								public void setResult(String Data) {
									if (Data.equals("AFFIRMATIVE")) {
										MessageInbox.setDefaults();
										Intent messageInbox = new Intent(Globals.BaseContext, MessageInbox.class);
										Globals.BaseContext.startActivity(messageInbox);
									}
								}
							};
							// Builds the prompt text with a singular or plural noun: a count of 1
							// gives "You have 1 message in your inbox", and 3 gives "You have 3
							// messages in your inbox".
							String messageDialog = "You have ";
							messageDialog += messageCount;
							messageDialog += (messageCount == 1) ? " message" : " messages";
							messageDialog += " in your inbox";
							// Choosing "Inbox" delivers AFFIRMATIVE to the setter above, which
							// resets the inbox defaults and opens MessageInbox; "Cancel" does
							// nothing here.
							GlobalUtils.postAdvancedAlertPromt(Globals.BaseContext, "New Messages", messageDialog, setter, AlertPrompt.INFOICON, AlertPrompt.TWOBUTTON, "Cancel",
									"Inbox");
						}
					}
				}
			});
			server.execute("https://bible-server.example/KJV/mobile_MessageCount.php?");
		}
	}

	/**
	 * Restores a saved login: the count query only checks that a SessionID row exists before both
	 * session rows are read.
	 */
	public static void loadSessionData() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM DynamicSets WHERE (ParamName='SessionID')");
		c.moveToFirst();
		if (c.getInt(0) > 0) {
			Cursor sessionSet = Globals.DB.doQuery("SELECT * FROM DynamicSets WHERE (ParamName='SessionID' OR ParamName='SessionEX')");
			if (sessionSet.moveToFirst()) {
				int nameColumn = sessionSet.getColumnIndex("ParamName");
				int valueColumn = sessionSet.getColumnIndex("ParamValue");
				// If duplicate rows exist, later rows overwrite earlier ones, so the last row
				// returned for each name wins.
				do {
					String name = sessionSet.getString(nameColumn);
					String value = sessionSet.getString(valueColumn);
					if (name.equals("SessionID")) {
						Globals.SessionID = value;
					} else if (name.equals("SessionEX")) {
						Globals.SessionEX = value;
					}
				} while (sessionSet.moveToNext());
				// SessionFlag becomes true once the row loop has run, even if only the SessionID
				// row was found.
				Globals.SessionFlag = true;
			}
			sessionSet.close();
		}
		c.close();
	}

	/**
	 * Does nothing when not logged in; otherwise the reply's first row, fourth cell decides the
	 * subscription flag.
	 */
	public static void checkSubsription() {
		if (Globals.SessionFlag) {
			NetGate server = new NetGate();
			HashMap<String, String> Post = new HashMap<String, String>();
			Post.put("SessionID", Globals.SessionID);
			Post.put("SessionEX", Globals.SessionEX);
			server.setPostData(Post);
			server.setResultSetter(new ResultSetter() {
				@Override
				public void setResult(String result) {
					ArrayList<ArrayList<String>> pieces = ReturnSpliter.SplitReturn(result);
					// "0" marks the account unsubscribed and, if the raw reply says "Not Logged
					// In", also clears the stored session; "1" marks it subscribed; any other
					// value leaves Subcribed as it was.
					if (pieces.get(0).get(3).equals("0")) {
						if (result.contains("Not Logged In")) {
							GlobalUtils.logUserOut();
						}
						Globals.Subcribed = false;
					} else if (pieces.get(0).get(3).equals("1")) {
						Globals.Subcribed = true;
					}
				}
			});
			server.execute("https://bible-server.example/KJV/mobile_Subscribed.php?");
		}
	}

	/**
	 * The order matters: each addNewFolder sets CurrentFolderKeyID, so the bookmark below goes
	 * into the last folder added, "Salvation" with type BOOKMARKS.
	 */
	public static void addDefaultData() {

		// A fresh VerseData gives the field writes below a target, so they do not touch whatever
		// verse was selected before.
		Globals.CurrentVerseData = new VerseData();

		// Insert Folders
		Globals.FolderType = Globals.NOTES;
		addNewFolder("Old Testament");
		addNewFolder("New Testament");

		Globals.FolderType = Globals.BOOKMARKS;
		addNewFolder("Salvation");

		// Insert Bookmarks
		Globals.CurrentVerseData.BookIndex = 42;
		// The current verse is set to the same book, chapter and verse written literally in the
		// bookmark and note inserts below.
		Globals.CurrentVerseData.ChapterNumber = 3;
		Globals.CurrentVerseData.VerseNumber = 16;

		// CurrentFolderKeyID still holds the key of the last folder created above.
		Globals.DB.doQuery("INSERT INTO Bookmarks (BookIndex, ChapterNum, VerseNum, FolderKeyID)" + " VALUES (42,3,16,"
				+ Globals.CurrentFolderKeyID + ")");

		// Insert Notes
		Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, HintColor)" + " VALUES (42,3,16,1)");
	}

	/**
	 * Inserts the folder, then reads its KeyID back by name and type and stores it in
	 * CurrentFolderKeyID for the next insert. Quotes are doubled for SQL, so a name like Mark's is
	 * written as 'Mark''s'. If several folders share the name and type, the first row returned is
	 * used.
	 */
	public static void addNewFolder(String folderName) {
		Globals.DB.doQuery("INSERT INTO Folders (FolderName, FolderType)" + " VALUES ('" + folderName.replace("'", "''") + "',"
				+ Globals.FolderType + ")");
		Cursor c = Globals.DB.doQuery("SELECT KeyID FROM Folders WHERE (FolderName='" + folderName.replace("'", "''") + "' AND FolderType="
				+ Globals.FolderType + ")");
		c.moveToFirst();
		Globals.CurrentFolderKeyID = c.getInt(0);
		c.close();
	}

	/**
	 * Returns the literal "undefined" when no folder has that key instead of returning null.
	 */
	public static String getFolderName(int keyID) {
		Cursor c = Globals.DB.doQuery("SELECT FolderName FROM Folders WHERE (KeyID=" + keyID + ")");
		String folderName = (c.moveToFirst()) ? c.getString(0) : "undefined";
		c.close();
		return folderName;
	}

	/**
	 * The new entry's EntryIndex is the folder's current entry count, so entries are numbered 0,
	 * 1, 2 and so on; a folder with 3 entries gets index 3. EntryType 1 marks a text note.
	 */
	public static void addStudyNote() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM StudyEntry WHERE FolderKeyID=" + Globals.CurrentFolderKeyID);
		c.moveToFirst();
		int nextIndex = c.getInt(0);
		Globals.DB.doQuery("INSERT INTO StudyEntry (EntryIndex,EntryType,EntryContent,FolderKeyID)" + " VALUES (" + nextIndex + ",1,'"
				+ Globals.CurrentStudyNote.replace("'", "''") + "'," + Globals.CurrentFolderKeyID + ")");
		c.close();
	}

	/**
	 * The note text is inlined with quotes doubled, while the folder key is bound as a parameter
	 * of execSQL.
	 */
	public static void updateStudyNote(int studyIndex) {
		// Only the current folder's entry with that index is changed.
		Globals.DB.getWritableDatabase().execSQL("UPDATE StudyEntry SET EntryContent='" + Globals.CurrentStudyNote.replace("'", "''") + "' WHERE EntryIndex="
				+ studyIndex + " AND FolderKeyID=?", new Object[] { Globals.CurrentFolderKeyID });
	}

	/**
	 * Uses the same count-based next index as addStudyNote but writes EntryType 0, meaning the
	 * entry refers to the verse in CurrentVerseData rather than holding text.
	 */
	public static void addVerseToStudy() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM StudyEntry WHERE FolderKeyID=" + Globals.CurrentFolderKeyID);
		c.moveToFirst();
		int nextIndex = c.getInt(0);
		Globals.DB
				.doQuery("INSERT INTO StudyEntry (EntryIndex,EntryType,BookIndex,ChapterNum,VerseNum,FolderKeyID)" + " VALUES (" + nextIndex
						+ ",0," + Globals.CurrentVerseData.BookIndex + "," + Globals.CurrentVerseData.ChapterNumber + ","
						+ Globals.CurrentVerseData.VerseNumber + "," + Globals.CurrentFolderKeyID + ")");
		c.close();
	}

	/**
	 * Builds the folder's entries in EntryIndex order; an empty folder yields an empty list. Notes
	 * carry their text; verse entries get a VerseData with the verse text loaded and rendered by
	 * getSpannedVerse.
	 */
	public static ArrayList<StudyEntry> getStudySet(int folderKeyID) {
		// The BOOKS table is opened once and reused for every verse entry, then closed with the
		// entry cursor at the end.
		Cursor bookTable = Globals.DB.doQuery("SELECT * FROM BOOKS");
		ArrayList<StudyEntry> studySet = new ArrayList<StudyEntry>();
		Cursor verseSet = Globals.DB.doQuery("SELECT * FROM StudyEntry WHERE FolderKeyID=" + folderKeyID + " ORDER BY EntryIndex");
		if (verseSet.moveToFirst()) {

			int bookColumn = verseSet.getColumnIndex("BookIndex");
			int chapterColumn = verseSet.getColumnIndex("ChapterNum");
			int verseColumn = verseSet.getColumnIndex("VerseNum");
			int contentColumn = verseSet.getColumnIndex("EntryContent");
			int typeColumn = verseSet.getColumnIndex("EntryType");
			int indexColumn = verseSet.getColumnIndex("EntryIndex");

			do {
				StudyEntry se = new StudyEntry();
				se.EntryType = verseSet.getInt(typeColumn);
				se.EntryIndex = verseSet.getInt(indexColumn);
				// Type 1 rows are text notes; every other type is treated as a verse reference.
				if (se.EntryType == 1) {
					se.EntryContent = verseSet.getString(contentColumn);
				} else {
					VerseData vd = new VerseData();
					vd.BookIndex = verseSet.getInt(bookColumn);
					vd.ChapterNumber = verseSet.getInt(chapterColumn);
					vd.VerseNumber = verseSet.getInt(verseColumn);
					vd.FolderKeyID = Globals.CurrentFolderKeyID;
					// BookIndex is used as a zero-based row position in BOOKS, and the third
					// column of that row completes the name of the table that holds the book's
					// verses.
					bookTable.moveToPosition(vd.BookIndex);
					String theBook = "BOOK" + bookTable.getString(2);
					// The verse is looked up by chapter and verse number in that per-book table;
					// the table name is quoted because it is built at run time.
					Cursor verseContent = Globals.DB.doQuery("SELECT VERSE FROM '" + theBook + "' WHERE (CHAPTER=" + vd.ChapterNumber
							+ " AND VNUMBER=" + vd.VerseNumber + ")");
					verseContent.moveToFirst();
					vd.VerseRaw = verseContent.getString(0);
					vd.VerseSpanned = getSpannedVerse(vd.VerseRaw);

					se.VData = vd;

					verseContent.close();
				}

				studySet.add(se);
			} while (verseSet.moveToNext());
		}
		verseSet.close();
		bookTable.close();

		return studySet;
	}

	/**
	 * Saves CurrentVerseNote for the current verse: a new NoteBook row when none exists, otherwise
	 * an update of the existing row's text and folder. A new row gets a seconds timestamp and
	 * VerseNote 1.
	 */
	public static void addNoteToVerse() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM NoteBook WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex
				+ " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber + ")");
		c.moveToFirst();

		if (c.getInt(0) == 0) {
			Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex,ChapterNum,VerseNum,FolderKeyID,NoteContent,TimeStamp,VerseNote)"
					+ " VALUES (" + Globals.CurrentVerseData.BookIndex + "," + Globals.CurrentVerseData.ChapterNumber + ","
					+ Globals.CurrentVerseData.VerseNumber + "," + (Globals.CurrentFolderKeyID) + ",'"
					+ Globals.CurrentVerseNote.replace("'", "''") + "'," + GlobalUtils.getTimeStamp() + ",1)");
		} else {
			Globals.DB.doQuery("UPDATE NoteBook SET NoteContent='" + Globals.CurrentVerseNote.replace("'", "''") + "', FolderKeyID="
					+ Globals.CurrentFolderKeyID + " WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex + " AND ChapterNum="
					+ Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber + ")");
		}

		// The pending note is cleared once written so it cannot be saved to another verse by
		// mistake.
		Globals.CurrentVerseNote = "";
		// The toast depends on CurrentVerseData.Note, the note the verse had before this save:
		// empty means added, otherwise updated.
		if (Globals.CurrentVerseData.Note.length() == 0) {
			makeToastShort(Globals.BaseContext, "Margin note was added to selected verse!");
		} else {
			makeToastShort(Globals.BaseContext, "Margin note was updated!");
		}
		// Refreshes the page so the new margin note shows without reopening it.
		Page.setAndNotify();
		// NOTIFYHIGHLIGHTEDVERSES means the highlighted-verses list is also showing and must be
		// refreshed with the page.
		if (Globals.CurrentNotifyFlag == Globals.NOTIFYHIGHLIGHTEDVERSES) {
			HighlightedVerses.setDataAndList();
		}
		c.close();
	}

	/**
	 * Blanks the verse's note text, then pruning removes the row only if it has no hint colour
	 * either; a highlighted verse keeps its row with an empty note.
	 */
	public static void clearVerseNote(int book, int chapter, int verse) {
		Globals.DB.doQuery("UPDATE NoteBook SET NoteContent='' WHERE (BookIndex=" + book + " AND ChapterNum=" + chapter + " AND VerseNum="
				+ verse + ")");
		pruneNoteBook();
	}

	/**
	 * Moves the note from the folder in CurrentVerseData.FolderKeyID to CurrentFolderKeyID, so the
	 * caller must set both before calling.
	 */
	public static void moveVerseNote() {
		Globals.DB.doQuery("UPDATE NoteBook SET FolderKeyID=" + Globals.CurrentFolderKeyID + " WHERE (BookIndex="
				+ Globals.CurrentVerseData.BookIndex + " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum="
				+ Globals.CurrentVerseData.VerseNumber + " AND FolderKeyID=" + Globals.CurrentVerseData.FolderKeyID + ")");
	}

	/**
	 * A row with HintColor -1 and empty text records neither a highlight nor a note, so it is
	 * deleted.
	 */
	public static void pruneNoteBook() {
		Globals.DB.doQuery("DELETE FROM NoteBook WHERE (HintColor=-1 AND NoteContent='')");
	}

	/**
	 * The duplicate check is per folder, so the same verse may be bookmarked in several folders
	 * but only once in each.
	 */
	public static void addBookMark() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM Bookmarks WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex
				+ " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber
				+ " AND FolderKeyID=" + Globals.CurrentFolderKeyID + ")");
		c.moveToFirst();
		if (c.getInt(0) == 0) {
			Globals.DB.doQuery("INSERT INTO Bookmarks (BookIndex,ChapterNum,VerseNum,FolderKeyID)" + " VALUES ("
					+ Globals.CurrentVerseData.BookIndex + "," + Globals.CurrentVerseData.ChapterNumber + ","
					+ Globals.CurrentVerseData.VerseNumber + "," + Globals.CurrentFolderKeyID + ")");
			makeToastShort(Globals.BaseContext, "Bookmark was added to selected folder!");
		} else {
			makeToastShort(Globals.BaseContext, "Bookmark already exists in selected folder!");
		}
		c.close();
	}

	/**
	 * Moves CurrentBookmark from its own folder to CurrentFolderKeyID, unless the target folder
	 * already holds that verse, in which case nothing changes and a toast explains why.
	 */
	public static void moveBookmark() {
		Cursor c = Globals.DB.doQuery("SELECT COUNT(*) AS TheCount FROM Bookmarks WHERE (BookIndex=" + Globals.CurrentBookmark.BookIndex
				+ " AND ChapterNum=" + Globals.CurrentBookmark.ChapterNumber + " AND VerseNum=" + Globals.CurrentBookmark.VerseNumber
				+ " AND FolderKeyID=" + Globals.CurrentFolderKeyID + ")");
		c.moveToFirst();
		if (c.getInt(0) == 0) {
			Globals.DB.doQuery("UPDATE Bookmarks SET FolderKeyID=" + Globals.CurrentFolderKeyID + " WHERE (BookIndex="
					+ Globals.CurrentBookmark.BookIndex + " AND ChapterNum=" + Globals.CurrentBookmark.ChapterNumber + " AND VerseNum="
					+ Globals.CurrentBookmark.VerseNumber + " AND FolderKeyID=" + Globals.CurrentBookmark.FolderKeyID + ")");
		} else {
			makeToastShort(Globals.BaseContext, "Bookmark already exists in selected folder!");
		}
		c.close();
	}

	/**
	 * Returns null both when the verse has no NoteBook row and when its note text is empty, so
	 * callers test only for null.
	 */
	public static String getVerseNote(int book, int chapter, int verse) {
		String note = null;
		Cursor c = Globals.DB.doQuery("SELECT NoteContent FROM NoteBook WHERE (BookIndex=" + book + " AND ChapterNum=" + chapter
				+ " AND VerseNum=" + verse + ")");
		if (c.moveToFirst()) {
			String data = c.getString(0);
			if (data.length() != 0) {
				note = data;
			}
		}
		c.close();
		return note;
	}

	public static Spanned getSpannedVerse(String rawVerse) {
		Spanned returnVerse = null;
		// Any other RedLetterColor returns null. RED, BLUE and GREEN wrap the quoted words in a
		// font colour; NONE just drops the <q> tags.
		switch (Globals.RedLetterColor) {
		// For example, with RED the raw text "He said <q>Go</q>" becomes "He said <font
		// color='red'>Go</font>" before HTML parsing.
		case Globals.RED:
			returnVerse = Html.fromHtml(rawVerse.replace("<q>", "<font color='red'>").replace("</q>", "</font>"));
			break;
		case Globals.BLUE:
			returnVerse = Html.fromHtml(rawVerse.replace("<q>", "<font color='blue'>").replace("</q>", "</font>"));
			break;
		case Globals.GREEN:
			returnVerse = Html.fromHtml(rawVerse.replace("<q>", "<font color='green'>").replace("</q>", "</font>"));
			break;
		case Globals.NONE:
			returnVerse = Html.fromHtml(rawVerse.replace("<q>", "").replace("</q>", ""));
			break;
		}
		return returnVerse;
	}

	/**
	 * Seconds since the epoch, from milliseconds divided by 1000; addNoteToVerse stores it in
	 * NoteBook.
	 */
	public static int getTimeStamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Scales by densityDpi/160 and truncates toward zero: 15 dp on a 320 dpi screen is 30 px, and
	 * on a 240 dpi screen 22.5 truncates to 22 px.
	 */
	public static int getPXFromDP(int DP) {
		displaymetrics = ContextResources.getDisplayMetrics();
		return (int) (DP * (displaymetrics.densityDpi / 160f));
	}

	public static void loadUserPreferences() {
		// Each setting is read by a fixed KeyID from 1 to 10; a missing row makes getInt throw.
		Cursor c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=1");
		c.moveToFirst();
		// Boolean settings are true only for the value 1; any other stored number reads as false.
		Globals.FulleScreen = (c.getInt(0) == 1) ? true : false;
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=2");
		c.moveToFirst();
		Globals.DimNavigation = (c.getInt(0) == 1) ? true : false;
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=3");
		c.moveToFirst();
		Globals.ShowNotes = (c.getInt(0) == 1) ? true : false;
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=4");
		c.moveToFirst();
		Globals.FontSizeMod = c.getInt(0);
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=5");
		c.moveToFirst();
		Globals.Orientation = c.getInt(0);
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=6");
		c.moveToFirst();
		Globals.InvertColors = (c.getInt(0) == 1) ? true : false;
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=7");
		c.moveToFirst();
		Globals.HintColorSet = c.getInt(0);
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=8");
		c.moveToFirst();
		Globals.FirstTimeFlag = (c.getInt(0) == 1) ? true : false;
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=9");
		c.moveToFirst();
		// getSpannedVerse switches on this value, so verses rendered before this load use whatever
		// value it held then.
		Globals.RedLetterColor = c.getInt(0);
		c.close();

		c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE KeyID=10");
		c.moveToFirst();
		Globals.OrderFlag = (c.getInt(0) == 1) ? true : false;
		c.close();

		// Reached only if all ten reads succeed, so the flag shows that every preference has been
		// loaded.
		Globals.SettingsLoadedFlag = true;

	}

	/**
	 * HintColorSet picks the resource family (0 plain, 1 with an m suffix, 2 with a d suffix) and
	 * method picks one of five hues, 0 to 4. For example set 1 with method 3 gives
	 * listselectorhl3m; any value outside these ranges returns -1.
	 */
	public static int getHintSelector(int method) {
		int response = -1;
		switch (Globals.HintColorSet) {

		case 0:
			switch (method) {
			case 0:
				response = R.drawable.listselectorhl0;
				break;
			case 1:
				response = R.drawable.listselectorhl1;
				break;
			case 2:
				response = R.drawable.listselectorhl2;
				break;
			case 3:
				response = R.drawable.listselectorhl3;
				break;
			case 4:
				response = R.drawable.listselectorhl4;
				break;
			}
			break;

		case 1:
			switch (method) {
			case 0:
				response = R.drawable.listselectorhl0m;
				break;
			case 1:
				response = R.drawable.listselectorhl1m;
				break;
			case 2:
				response = R.drawable.listselectorhl2m;
				break;
			case 3:
				response = R.drawable.listselectorhl3m;
				break;
			case 4:
				response = R.drawable.listselectorhl4m;
				break;
			}
			break;
		case 2:
			switch (method) {
			case 0:
				response = R.drawable.listselectorhl0d;
				break;
			case 1:
				response = R.drawable.listselectorhl1d;
				break;
			case 2:
				response = R.drawable.listselectorhl2d;
				break;
			case 3:
				response = R.drawable.listselectorhl3d;
				break;
			case 4:
				response = R.drawable.listselectorhl4d;
				break;
			}
			break;
		}
		return response;
	}

	/**
	 * Uses the same HintColorSet and method table as getHintSelector but returns the highlight
	 * drawables; set 2 with method 0 gives hl0d, and out-of-range input returns -1.
	 */
	public static int getHintColorDrawable(int method) {
		int response = -1;
		switch (Globals.HintColorSet) {

		case 0:
			switch (method) {
			case 0:
				response = R.drawable.hl0;
				break;
			case 1:
				response = R.drawable.hl1;
				break;
			case 2:
				response = R.drawable.hl2;
				break;
			case 3:
				response = R.drawable.hl3;
				break;
			case 4:
				response = R.drawable.hl4;
				break;
			}
			break;

		case 1:
			switch (method) {
			case 0:
				response = R.drawable.hl0m;
				break;
			case 1:
				response = R.drawable.hl1m;
				break;
			case 2:
				response = R.drawable.hl2m;
				break;
			case 3:
				response = R.drawable.hl3m;
				break;
			case 4:
				response = R.drawable.hl4m;
				break;
			}
			break;
		case 2:
			switch (method) {
			case 0:
				response = R.drawable.hl0d;
				break;
			case 1:
				response = R.drawable.hl1d;
				break;
			case 2:
				response = R.drawable.hl2d;
				break;
			case 3:
				response = R.drawable.hl3d;
				break;
			case 4:
				response = R.drawable.hl4d;
				break;
			}
			break;
		}
		return response;
	}

	/**
	 * Returns a pair of colour resources for one hue: index 0 is the base colour and index 1 its T
	 * variant, from the same HintColorSet family. Both stay -1 when either input is out of range.
	 */
	public static int[] gerResourceSet(int method) {
		int[] response = new int[2];
		response[0] = -1;
		response[1] = -1;
		switch (Globals.HintColorSet) {

		case 0:
			switch (method) {
			case 0:
				response[0] = R.color.HL0;
				response[1] = R.color.HL0T;
				break;
			case 1:
				response[0] = R.color.HL1;
				response[1] = R.color.HL1T;
				break;
			case 2:
				response[0] = R.color.HL2;
				response[1] = R.color.HL2T;
				break;
			case 3:
				response[0] = R.color.HL3;
				response[1] = R.color.HL3T;
				break;
			case 4:
				response[0] = R.color.HL4;
				response[1] = R.color.HL4T;
				break;
			}
			break;

		case 1:
			switch (method) {
			case 0:
				response[0] = R.color.HL0M;
				response[1] = R.color.HL0TM;
				break;
			case 1:
				response[0] = R.color.HL1M;
				response[1] = R.color.HL1TM;
				break;
			case 2:
				response[0] = R.color.HL2M;
				response[1] = R.color.HL2TM;
				break;
			case 3:
				response[0] = R.color.HL3M;
				response[1] = R.color.HL3TM;
				break;
			case 4:
				response[0] = R.color.HL4M;
				response[1] = R.color.HL4TM;
				break;
			}
			break;
		case 2:
			switch (method) {
			case 0:
				response[0] = R.color.HL0D;
				response[1] = R.color.HL0TD;
				break;
			case 1:
				response[0] = R.color.HL1D;
				response[1] = R.color.HL1TD;
				break;
			case 2:
				response[0] = R.color.HL2D;
				response[1] = R.color.HL2TD;
				break;
			case 3:
				response[0] = R.color.HL3D;
				response[1] = R.color.HL3TD;
				break;
			case 4:
				response[0] = R.color.HL4D;
				response[1] = R.color.HL4TD;
				break;
			}
			break;
		}
		return response;

	}

	/**
	 * The context must be an Activity, since it is cast for window access. Each branch clears the
	 * opposite window flag, so switching the setting at run time takes effect.
	 */
	public static void setImmersionOptions(Context context) {

		// Immersion Options for fullscreen and navigation
		if (Globals.FulleScreen) {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		// setSystemUiVisibility exists only from API level 11, so older devices skip the
		// navigation dimming.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (Globals.DimNavigation) {
				((Activity) context).getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else {
				((Activity) context).getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}

	}

	/**
	 * The context must be an Activity. The sensor variants still rotate between the two landscape
	 * or two portrait directions; an Orientation value matching none of the three constants leaves
	 * the requested orientation unchanged.
	 */
	public static void setOrientationLock(Context context) {
		// Orientation Options
		if (Globals.Orientation == Globals.FREEORIENTATION) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (Globals.Orientation == Globals.LOCKLANDSCAPE) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (Globals.Orientation == Globals.LOCKPORTRAIT) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * Passes the prompt's text, callback and layout through static fields of AlertPrompt, which
	 * must be set before the activity is started.
	 */
	public static void postAlertPrompt(Context context, String HeaderText, String BodyText, ResultSetter RS, int UIType) {
		AlertPrompt.headerText = HeaderText;
		AlertPrompt.bodyText = BodyText;
		AlertPrompt.RS = RS;
		AlertPrompt.UIType = UIType;
		AlertPrompt.setDefautls();
		context.startActivity(new Intent(context, AlertPrompt.class));
	}

	/**
	 * Unlike postAlertPrompt this does not call setDefautls, and it also sets the icon and button
	 * labels.
	 */
	public static void postAdvancedAlertPromt(Context context, String HeaderText, String BodyText, ResultSetter RS, int IconType,
			int UIType, String Negative, String Affirmative) {
		AlertPrompt.headerText = HeaderText;
		AlertPrompt.bodyText = BodyText;
		AlertPrompt.RS = RS;
		AlertPrompt.UIType = UIType;
		AlertPrompt.IconType = IconType;
		// The affirmative label goes to both the info-layer and two-button fields, so it applies
		// whichever layout UIType selects.
		AlertPrompt.InfoLayerAfirmative = Affirmative;
		AlertPrompt.TwoButtonAfirmative = Affirmative;
		AlertPrompt.TwoButtonNegative = Negative;
		context.startActivity(new Intent(context, AlertPrompt.class));
	}

	/**
	 * Safe to call before any toast exists; it only acts when one has been shown.
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * A centred plain toast of short duration; it replaces any toast already showing.
	 */
	public static void makeToastShort(Context context, String message) {
		specialToast(context, message, Gravity.CENTER, Toast.LENGTH_SHORT, false);
	}

	public static void makeToastLong(Context context, String message) {
		specialToast(context, message, Gravity.CENTER, Toast.LENGTH_LONG, false);
	}

	/**
	 * Cancels the previous toast first. With styledView the message is parsed as HTML into a
	 * rounded dark TextView with 20 sp text and 15 dp padding; otherwise the platform's default
	 * view shows it as plain text.
	 */
	public static void specialToast(Context context, String message, int gravity, int duration, boolean styledView) {
		cancelToast();
		toast = Toast.makeText(context, message, duration);
		if (styledView) {
			TextView textView = new TextView(context);
			textView.setBackgroundResource(R.drawable.roundtextdarkback);
			textView.setTextColor(0xfffefcff);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			int px = getPXFromDP(15);
			textView.setPadding(px, px, px, px);
			textView.setText(Html.fromHtml(message));
			toast.setView(textView);
		}
		// The gravity is applied with zero x and y offsets.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * Maps known error strings to friendlier text: "Not Online!" must match exactly, while the two
	 * server errors match as substrings. Any other error is shown as is under the app's name.
	 */
	public static void handleError(String error, ResultSetter resultset) {
		String headerText = "KJV Holy Bible";
		String bodyText = error;

		if (error.equals("Not Online!")) {
			bodyText = "The action you have requestion requires an active data connection. Please ensure that you are online and try again.";
			headerText = error;
		} else if (error.contains("Server Unavailable")) {
			bodyText = "The server is temporally unavailable, please try again later.";
			headerText = "Server Error!";

		}

		else if (error.contains("Can't connect to server")) {
			bodyText = "The server is temporally unavailable, please try again later.";
			headerText = "Server Error!";
		}

		// A null negative label with UIType INFOLAYER gives a single-button notice.
		postAdvancedAlertPromt(Globals.BaseContext, headerText, bodyText, resultset, AlertPrompt.ALERTICO, AlertPrompt.INFOLAYER, null, "Accept!");

	}

	/**
	 * Shows a two-choice prompt; AFFIRMATIVE opens the subscription page in the browser, and any
	 * other result does nothing.
	 */
	public static void promptSubscribe() {
		ResultSetter RS = new ResultSetter() {
			@Override
			public void setResult(String Data) {
				if (Data.equals("AFFIRMATIVE")) {
					goSubscribe();
				}
			}
		};
		GlobalUtils
				.postAdvancedAlertPromt(
						Globals.BaseContext,
						"Not Subscribed!",
						"This feature requires a current account subscription. You account is either not subscribed or your account subscription has expired. Please touch the \"Subscribe\" button to continue.",
						RS, 1, 0, "Cancel", "Subscribe");
	}

	/**
	 * Sends the current session values as query parameters so the subscription page can identify
	 * the account.
	 */
	private static void goSubscribe() {
		String subURL = "https://secure.bible-server.example/KJV/subscription.php?";
		subURL += "SessionID=" + Globals.SessionID;
		subURL += "&SessionEX=" + Globals.SessionEX;
		Intent goSubscribe = new Intent(Intent.ACTION_VIEW, Uri.parse(subURL));
		Globals.BaseContext.startActivity(goSubscribe);
	}

	/**
	 * Opens the policy page in whatever app handles ACTION_VIEW for web links.
	 */
	public static void goPolicy() {
		Intent goPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/Products/HolyBible/policies.html"));
		Globals.BaseContext.startActivity(goPolicy);
	}

	/**
	 * The caller supplies the prompt's wording; choosing "Login" opens the Login activity, and
	 * "Cancel" does nothing.
	 */
	public static void initLoginSequence(String headerText, String bodyText) {
		ResultSetter RS = new ResultSetter() {
			@Override
			public void setResult(String Data) {
				if (Data.equals("AFFIRMATIVE")) {
					Intent login = new Intent(Globals.BaseContext, Login.class);
					Globals.BaseContext.startActivity(login);
				}
			}
		};
		GlobalUtils.postAdvancedAlertPromt(Globals.BaseContext, headerText, bodyText, RS, AlertPrompt.INFOICON, AlertPrompt.TWOBUTTON, "Cancel", "Login");
	}

	/**
	 * Maps a highlight toggle's view ID to hue index 0 to 4, the method argument of the hint
	 * resource lookups above; an unknown ID gives -1.
	 */
	public static int getHintColorIndex(int toggleID) {

		int index = -1;

		switch (toggleID) {
		case R.id.HL0:
			index = 0;
			break;
		case R.id.HL1:
			index = 1;
			break;
		case R.id.HL2:
			index = 2;
			break;
		case R.id.HL3:
			index = 3;
			break;
		case R.id.HL4:
			index = 4;
			break;
		}

		return index;
	}

}
