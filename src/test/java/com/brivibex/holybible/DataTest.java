package com.brivibex.holybible;

import static com.brivibex.holybible.MenuTest.answer;
import static com.brivibex.holybible.MenuTest.button;
import static com.brivibex.holybible.MenuTest.click;
import static com.brivibex.holybible.MenuTest.openMenu;
import static com.brivibex.holybible.MenuTest.prompt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The data page: Menu -> Data Options. */
public class DataTest extends AppTestCase
{
	private static String rows(String sql)
	{
		StringBuilder out = new StringBuilder();
		Cursor c = Globals.DB.doQuery(sql);
		while (c.moveToNext())
		{
			for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
			out.append(";");
		}
		c.close();
		return out.toString();
	}

	private static More openData(Page page)
	{
		click(openMenu(page), 13);
		return next(More.class);
	}

	@Test
	public void eachClearWaitsForItsYes()
	{
		More data = openData(startApp());
		Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, FolderKeyID, NoteContent) VALUES (0,1,1,1,'A note')");
		String folders = "SELECT FolderName, FolderType FROM Folders ORDER BY KeyID";
		String highlights = "SELECT BookIndex, ChapterNum, VerseNum FROM NoteBook WHERE HintColor>-1";
		String notes = "SELECT NoteContent FROM NoteBook WHERE NoteContent<>''";

		button(data, "Clear All Highlights").performClick();
		answer("Clear Highlights?", false);
		assertEquals("42,3,16;", rows(highlights));
		button(data, "Clear All Highlights").performClick();
		answer("Clear Highlights?", true);
		assertEquals("", rows(highlights));
		assertEquals("A note;", rows(notes));

		button(data, "Clear All Bookmarks").performClick();
		answer("Clear Bookmarks?", true);
		assertEquals("", rows("SELECT * FROM Bookmarks"));
		assertEquals("Old Testament,0;New Testament,0;Salvation,1;", rows(folders));

		button(data, "Delete Bookmark Folders").performClick();
		answer("Delete Folders?", true);
		assertEquals("Old Testament,0;New Testament,0;", rows(folders));

		button(data, "Clear All Notes").performClick();
		answer("Delete Notes?", true);
		assertEquals("", rows(notes));
		assertEquals("", rows("SELECT * FROM NoteBook"));

		button(data, "Delete Note Folders").performClick();
		answer("Delete Folders?", true);
		assertEquals("", rows(folders));

		// Back up and Restore need a login first.
		button(data, "Back Up").performClick();
		assertEquals("Login Required!", prompt());
		button(data, "Restore").performClick();
		assertEquals("Login Required!", prompt());
	}

	/** Reset all data, from the data page, where the settings page's buttons are not bound. */
	@Test
	public void resetAllDataRestoresTheFirstRun()
	{
		Initializer splash = Robolectric.buildActivity(Initializer.class).setup().get();
		splash.onGoPage(null);
		idle();
		Intent toPage = shadowOf(app()).getNextStartedActivity();
		ActivityController<Page> controller = Robolectric.buildActivity(Page.class, toPage).setup();
		answer("Legal Agreement", true);
		answer("KJV Holy Bible", true);
		assertEquals("0;", rows("SELECT SettingValue FROM Settings WHERE SettingName='FirstTime'"));

		Page page = controller.get();
		More data = openData(page);
		Globals.DB.doQuery("DELETE FROM Folders");
		Globals.DB.doQuery("DELETE FROM Bookmarks");
		Globals.DB.doQuery("UPDATE NoteBook SET HintColor=3");
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=5 WHERE SettingName='FontSizeMod'");
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=42, ChapterNum=3");

		button(data, "Reset All Data").performClick();
		answer("Delete all Data?", true);

		assertEquals("Old Testament,0;New Testament,0;Salvation,1;", rows("SELECT FolderName, FolderType FROM Folders"));
		assertEquals("42,3,16,Salvation;", rows("SELECT b.BookIndex, b.ChapterNum, b.VerseNum, f.FolderName FROM Bookmarks b JOIN Folders f ON f.KeyID=b.FolderKeyID"));
		assertEquals("42,3,16,1;", rows("SELECT BookIndex, ChapterNum, VerseNum, HintColor FROM NoteBook"));
		assertEquals("1,0,1,1;", rows("SELECT * FROM PlaceHolder"));
		assertEquals("FullScreen,1;DimNavigation,1;ShowNotes,1;FontSizeMod,0;Orientation,0;InverColors,0;HintColorSet,0;FirstTime,1;RedLetter,0;AlphaOmega,1;",
				rows("SELECT SettingName, SettingValue FROM Settings ORDER BY KeyID"));
		assertEquals("Genesis 1", ((TextView) page.findViewById(R.id.CurrentBook)).getText().toString());

		// Back on Page, the licence prompt shows again.
		button(data, "Back").performClick();
		controller.pause().resume();
		assertEquals("Legal Agreement", prompt());
	}
}
