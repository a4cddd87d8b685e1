/*
 * Shows the actions for the verse held in Globals.CurrentVerseData. The actions are split into two
 * sets: a primary set for highlight, bookmark, note and study, and a secondary set for scroll
 * speed, auto reader, margin notes and copy. Views and flags live in static fields that are bound
 * in onCreate, so the static click handlers reach the latest instance through context.
 * setOptionState picks the visible set. In primary mode it first queries NoteBook to set NewFlag,
 * which HighLightVerse and ClearHighLight use to choose between insert and update. Every handler
 * except onToggleOptions ends in exitOptions, which resets the static flags and finishes the
 * activity.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerseOptions extends Activity 
{
	/**
	 * Holds the most recently created instance, which the static handlers use to start activities
	 * and to finish.
	 */
	private static Context context;
	private static Button ClearHighlight, BookmarkPage, AddVerseNote, ClearVerseNote, AddVerseToStudy, OptionsToggle;
	private static Button AutoScroll1, AutoScroll2, AutoScroll3, AutoScroll4, AutoScroll5;
	private static Button StartAutoReader, CopyToClipboard, ToggleMargineNotes;
	private static LinearLayout HighLightSet, AutoScrollSet;
	private static Cursor VerseNote;
	private static boolean NewFlag;
	private static TextView AutoScrollText;
	/**
	 * Static, so it outlives the activity. exitOptions sets it back to true so that each new
	 * opening starts on the primary set.
	 */
	private static boolean PrimaryOptions = true;
	/**
	 * When true, primaryState hides the toggle, so the secondary set can't be reached. exitOptions
	 * clears it after every use.
	 */
	public static boolean BlockSecondary;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verseoptions);
		context= this;
		// On a failed state check, onCreate returns before any view is bound and before
		// setOptionState runs.
		if(GlobalUtils.stateCheck(context) == false)
		{
			return;
		}
		GlobalUtils.setImmersionOptions(context);
		
		// Declare Fields
		TextView CurrentVerse       = (TextView)findViewById(R.id.CurrentVerse);
		
		// Set Fields
		CurrentVerse.setText(Globals.CurrentVerseData.Book + " " + Globals.CurrentVerseData.ChapterNumber + ":" + Globals.CurrentVerseData.VerseNumber);
		
		
		// Initialize Fields
		ClearHighlight       = (Button)findViewById(R.id.ButtonClearHighlight);
		BookmarkPage        = (Button)findViewById(R.id.ButtonBookmarkPage);
		AddVerseNote        = (Button)findViewById(R.id.ButtonAddNote);
		ClearVerseNote        = (Button)findViewById(R.id.ButtonClearNote);
		AddVerseToStudy     = (Button)findViewById(R.id.AddToStudy);
		HighLightSet        = (LinearLayout)findViewById(R.id.HighLightSet);
		AutoScroll1         = (Button)findViewById(R.id.AS1);
		AutoScroll2         = (Button)findViewById(R.id.AS2);
		AutoScroll3         = (Button)findViewById(R.id.AS3);
		AutoScroll4         = (Button)findViewById(R.id.AS4);
		AutoScroll5         = (Button)findViewById(R.id.AS5);
		AutoScrollText      = (TextView)findViewById(R.id.AutoScrollText);
		AutoScrollSet       = (LinearLayout)findViewById(R.id.AutoScrollSet);
		StartAutoReader		= (Button)findViewById(R.id.StartAutoReader);
		ToggleMargineNotes  = (Button)findViewById(R.id.ButtonToggleMargineNotes);
		CopyToClipboard 	= (Button)findViewById(R.id.ButtonCopyToClipboard);
		OptionsToggle       = (Button)findViewById(R.id.OptionsToggle);
		
		// Must come after all views are bound, since the state methods touch every one of them.
		setOptionState();
	}
	
	/**
	 * Flips between the two sets and redraws. Unlike the other handlers, it leaves the activity
	 * open.
	 */
	public void onToggleOptions(View v)
	{
		PrimaryOptions = !PrimaryOptions;
		setOptionState();
	}
	
	
	/**
	 * setNewFlag must run before setContextUI, which reads NewFlag to decide on Clear Highlight.
	 * The scroll-speed and margin-note labels are set in both modes, although they are only
	 * visible in secondary mode.
	 */
	private static void setOptionState()
	{
		if(PrimaryOptions == true)
		{
			setNewFlag();
			primaryState();
			setContextUI();
		}
		else
		{
			secondaryState();
		}
		
		setAutoScrollContextState();
		setToggleMargineNotesContextState();
		
	}
	
	/**
	 * Makes the verse-editing controls visible. setContextUI may then hide Clear Highlight or
	 * Clear Note again.
	 */
	private static void primaryState()
	{
		HighLightSet.setVisibility(View.VISIBLE);
		ClearHighlight.setVisibility(View.VISIBLE);
		BookmarkPage.setVisibility(View.VISIBLE);
		AddVerseNote.setVisibility(View.VISIBLE);
		ClearVerseNote.setVisibility(View.VISIBLE);
		AddVerseToStudy.setVisibility(View.VISIBLE);
		AutoScrollText.setVisibility(View.GONE);
		AutoScrollSet.setVisibility(View.GONE);
		StartAutoReader.setVisibility(View.GONE);
		ToggleMargineNotes.setVisibility(View.GONE);
		CopyToClipboard.setVisibility(View.GONE);
		// The toggle's label names the set it leads to, not the one now shown.
		OptionsToggle.setText("Seconday Options");
		
		if(BlockSecondary == true)
		{
			OptionsToggle.setVisibility(View.GONE);
		}
		
	}
	
	private static void secondaryState()
	{
		HighLightSet.setVisibility(View.GONE);
		ClearHighlight.setVisibility(View.GONE);
		BookmarkPage.setVisibility(View.GONE);
		AddVerseNote.setVisibility(View.GONE);
		ClearVerseNote.setVisibility(View.GONE);
		AddVerseToStudy.setVisibility(View.GONE);
		AutoScrollText.setVisibility(View.VISIBLE);
		AutoScrollSet.setVisibility(View.VISIBLE);
		StartAutoReader.setVisibility(View.VISIBLE);
		ToggleMargineNotes.setVisibility(View.VISIBLE);
		CopyToClipboard.setVisibility(View.VISIBLE);
		OptionsToggle.setText("Primary Options");
	}
	
	
	
	private static void setAutoScrollContextState()
	{
		// Only the button matching the current speed gets the green background. A speed outside 1
		// to 5 matches no case, so no button is marked.
		switch(Globals.ScrollSpeed)
		{
			case 1:
				AutoScroll1.setBackgroundResource(R.drawable.button_green_1);
				break;
			case 2:
				AutoScroll2.setBackgroundResource(R.drawable.button_green_1);
				break;
			case 3:
				AutoScroll3.setBackgroundResource(R.drawable.button_green_1);
				break;
			case 4:
				AutoScroll4.setBackgroundResource(R.drawable.button_green_1);
				break;
			case 5:
				AutoScroll5.setBackgroundResource(R.drawable.button_green_1);
				break;
		}
	}
	
	/**
	 * Maps the tapped button's id to a speed from 1 to 5, turns auto-scroll on, starts it on Page
	 * and closes. An id matching no case leaves the old ScrollSpeed, but scrolling still starts.
	 */
	public static void onAutoScroll(View v)
	{
		// Set ScrollSpeed
		switch(v.getId())
		{
			case R.id.AS1:
				Globals.ScrollSpeed = 1;
				break;
			case R.id.AS2:
				Globals.ScrollSpeed = 2;
				break;
			case R.id.AS3:
				Globals.ScrollSpeed = 3;
				break;
			case R.id.AS4:
				Globals.ScrollSpeed = 4;
				break;
			case R.id.AS5:
				Globals.ScrollSpeed = 5;
				break;
		}
		
		//Start Scrolling
		Globals.AutoScroll = true;
		Page.startAutoScroll();
		exitOptions();
	}
	
	/**
	 * NewFlag is true when NoteBook has no row for this verse. HighLightVerse then inserts a row
	 * instead of updating one.
	 */
	private static void setNewFlag()
	{
		// The default assumes no row exists; it is cleared only if the query below returns one.
		NewFlag = true; 
		VerseNote = Globals.DB.doQuery("SELECT * FROM NoteBook WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex + " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber + ")");
		// moveToFirst is true when at least one row matches. The cursor is closed at once because
		// only whether a row exists matters.
		if(VerseNote.moveToFirst())
			NewFlag = false;
		VerseNote.close();
	}
	
	/**
	 * Clear Highlight is hidden when there is no NoteBook row or when SelectedVerseHintFlag is
	 * false. If a note exists, Add Note is relabelled Edit Note; if not, Clear Note is hidden.
	 */
	private static void setContextUI()
	{
		// Buttons
		if(NewFlag == true || Globals.SelectedVerseHintFlag == false)
		{
			ClearHighlight.setVisibility(View.GONE);
		}
		
		if(GlobalUtils.getVerseNote(Globals.CurrentVerseData.BookIndex, Globals.CurrentVerseData.ChapterNumber, Globals.CurrentVerseData.VerseNumber) == null)
		{
			ClearVerseNote.setVisibility(View.GONE);
		}
		else
		{
			AddVerseNote.setText("Edit Note");
		}
	}
	
	
		/**
		 * getHintColorIndex turns the tapped colour button's id into the stored index. NewFlag
		 * chooses between INSERT and UPDATE, so one verse keeps a single row. NewFlag was computed
		 * when the primary set was last shown.
		 */
		public static void HighLightVerse(View v)
		{
			int ColorIndex = GlobalUtils.getHintColorIndex(v.getId());
			
			if(NewFlag == true)
			{
				// new
				Globals.DB.doQuery("INSERT INTO NoteBook (BookIndex, ChapterNum, VerseNum, HintColor) VALUES (" + Globals.CurrentVerseData.BookIndex + "," + Globals.CurrentVerseData.ChapterNumber + "," + Globals.CurrentVerseData.VerseNumber + "," + ColorIndex + ")");
			}
			else
			{
				// update
				Globals.DB.doQuery("UPDATE NoteBook SET HintColor=" + ColorIndex + " WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex + " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber + ")");
				
				
			}
			
			notifyRelaventDataSets();
			exitOptions();
		}
		
		/**
		 * Sets HintColor to -1 rather than deleting the row, then calls pruneNoteBook. When
		 * NewFlag is true there is no row, so nothing is written, but the page is still refreshed
		 * and the activity closed.
		 */
		public static void ClearHighLight(View v)
		{
			if(NewFlag == false)
			{
				Globals.DB.doQuery("UPDATE NoteBook SET HintColor=-1 WHERE (BookIndex=" + Globals.CurrentVerseData.BookIndex + " AND ChapterNum=" + Globals.CurrentVerseData.ChapterNumber + " AND VerseNum=" + Globals.CurrentVerseData.VerseNumber + ")");
				GlobalUtils.pruneNoteBook();
			}	
			
			notifyRelaventDataSets();
			exitOptions();

		}
		
	
	public static void AddBookmark(View v)
	{
		// FolderType BOOKMARKS with action type INSERTBOOKMARK tells FolderSelector this is a
		// bookmark. AddVerseToStudy uses STUDY and INSERTVERSE, and AddVerseNote uses NOTES and
		// INSERTNOTE with NoteEditor.
		Globals.FolderType = Globals.BOOKMARKS;
		Actions.CurrentActionType = Actions.INSERTBOOKMARK;
		Intent intent = new Intent(context, FolderSelector.class);
		// The intent carries no extras; the choice reaches the selector only through the two
		// globals set above.
		context.startActivity(intent);
		exitOptions();
	}
	
	
	//
	// Add Verse Note Menu
	//
	
	
	public static void AddVerseNote(View v)
	{
		Globals.FolderType = Globals.NOTES;
		Actions.CurrentActionType = Actions.INSERTNOTE;
		// NoteEditor opens directly, with no folder-selection step in between.
		Intent intent = new Intent(context, NoteEditor.class);
		context.startActivity(intent);
		exitOptions();
	}
	
	public static void ClearVerseNote(View v)
	{
		// The note is cleared by book index, chapter and verse number, and the page is refreshed
		// before the activity closes.
		GlobalUtils.clearVerseNote(Globals.CurrentVerseData.BookIndex, Globals.CurrentVerseData.ChapterNumber, Globals.CurrentVerseData.VerseNumber);
		notifyRelaventDataSets();
		exitOptions();
	}
	
	
	public static void AddVerseToStudy(View v)
	{
		Globals.FolderType = Globals.STUDY;
		Actions.CurrentActionType = Actions.INSERTVERSE;
		Intent intent = new Intent(context, FolderSelector.class);
		context.startActivity(intent);
		exitOptions();
	}
	
	private static void notifyRelaventDataSets()
	{
		Page.setAndNotify();
		
		// The highlight list is rebuilt only when the notify flag is NOTIFYHIGHLIGHTEDVERSES. The
		// page is always refreshed.
		if(Globals.CurrentNotifyFlag == Globals.NOTIFYHIGHLIGHTEDVERSES)
		{HighlightedVerses.setDataAndList();}
		
		
	}
	
	/**
	 * Starts the auto reader on Page and closes the options.
	 */
	public static void onStartAutoReader(View v)
	{
		Page.startAutoReader();
		exitOptions();
	}
	
	public static void onToggleMargineNotes(View v)
	{
		// The new value is written to the Settings row named ShowNotes as 1 or 0, so it persists.
		// The page adapter is then told to redraw with or without notes.
		Globals.ShowNotes = !Globals.ShowNotes;
		int ShowNotes;
		if(Globals.ShowNotes == true)
		{
			ShowNotes = 1;
		}
		else
		{
			ShowNotes = 0;
		}
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + ShowNotes + " WHERE SettingName='ShowNotes'");
		Page.PageAdapter.notifyDataSetChanged();
		exitOptions();
	}
	
	
	/**
	 * The label describes what a tap will do: when notes are shown it offers to hide them, and the
	 * reverse.
	 */
	private static void setToggleMargineNotesContextState()
	{
		if(Globals.ShowNotes == true)
		{
			ToggleMargineNotes.setText("Hide all margin notes!");
		}
		else
		{
			ToggleMargineNotes.setText("Show all margin notes!");

		}
	}
	
	/**
	 * An instance method because it needs getSystemService. It builds a header plus the plain
	 * verse text; for example, Genesis chapter 1 verse 1 gives "(Genesis 1:1 KJV) In the
	 * beginning...". Below Honeycomb it uses the older text ClipboardManager, and from Honeycomb
	 * on it uses a ClipData labelled "Holy Bible, KJV".
	 */
	public void copyToClipboard(View v) 
    {
    	String VerseBody = "(" + Globals.CurrentVerseData.Book + " " + Globals.CurrentVerseData.ChapterNumber + ":" + Globals.CurrentVerseData.VerseNumber + " KJV) ";
    	VerseBody = VerseBody + getSelectVerseText();
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	{
    		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
    		clipboard.setText(VerseBody);
    	}
    	else
    	{
    		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
    		ClipData clip = ClipData.newPlainText("Holy Bible, KJV", VerseBody);
    		clipboard.setPrimaryClip(clip);
    	}
    	exitOptions();
	}
	
	/**
	 * Returns the verse with its markup removed. When ShowNotes is on and the note is non-empty,
	 * it appends the note; for example, raw "<i>And</i> God said" with note "x" gives "And God
	 * said Note [x]".
	 */
	public static String getSelectVerseText()
	{
		String VerseBody = stripFormatting(Globals.CurrentVerseData.VerseRaw);
		
		if(Globals.ShowNotes == false || Globals.CurrentVerseData.Note.length() <= 0)
		{return VerseBody;}

		
		return VerseBody + " Note [" + Globals.CurrentVerseData.Note + "]";
			
		
	}
	
	/**
	 * Removes only the literal tags <i>, </i>, <br>, <q> and </q>; any other tag stays in the
	 * text. <br> is dropped with nothing put in its place.
	 */
	private static String stripFormatting(String Text)
	{
		
		String Body = Text;
		
		Body = Body.replace("<i>","");
		Body = Body.replace("</i>","");
		Body = Body.replace("<br>","");
		
		Body = Body.replace("<q>","");
		Body = Body.replace("</q>","");
		
		return Body;
	}
	
	public static void cancel(View v)
	{
		exitOptions();
	}
	
	/**
	 * Back goes through exitOptions, so the static flags are reset as they are on every other
	 * exit.
	 */
	@Override
	public void onBackPressed()
	{
		exitOptions();
	}

	/**
	 * Clearing both flags here means the next VerseOptions opens on the primary set, with the
	 * toggle visible.
	 */
	private static void exitOptions()
	{
		PrimaryOptions = true;
		BlockSecondary = false;
		((Activity)context).finish();
	}
}
