package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Option dialog for the note in Globals.CurrentVerseData: open, edit, move, delete, and the
 * margin-note toggle.
 */
public class NoteOptions extends Activity 
{
	private static Cursor TheBook;
	private static Button ToggleMargineNotes;
	private static Button CancelFinish;
	private static Context context;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.noteoptions);
	      context = this;
	      if(!GlobalUtils.stateCheck(context)) { return; }
	      
	      TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
	      // Relies on BOOKS row order matching BookIndex, so the row position doubles as the
	      // index; column 3 supplies the displayed name.
	      TheBook.moveToPosition(Globals.CurrentVerseData.BookIndex);
	      ((TextView)findViewById(R.id.NoteText)).setText("Verse Note: " + TheBook.getString(3) + " " + Globals.CurrentVerseData.ChapterNumber + ":" + Globals.CurrentVerseData.VerseNumber);
	      TheBook.close();
	      
	      GlobalUtils.setImmersionOptions(context);
	      ToggleMargineNotes = (Button)findViewById(R.id.ToggleMargineNotes);
	      CancelFinish = (Button)findViewById(R.id.CancelFinish);
	      setToggleMargineNotesContextState();
	}
	
	/**
	 * Opens the verse of the currently selected note.
	 * References to the event should be "open".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void open(View currentView)
	{
		Globals.CurrentBookIndex = Globals.CurrentVerseData.BookIndex;
		Globals.CurrentChapterNumber = Globals.CurrentVerseData.ChapterNumber;
		Globals.CurrentVerseNumber = Globals.CurrentVerseData.VerseNumber;
		// Globals must hold the target verse before Page reloads from them.
		Page.setDataAndList();
		((Activity)context).finish();
	}
	
	/**
	 * Calls up the NoteEditor activity and modifies text based off the notes selected value.
	 * Sets up a node to follow in the case that the note needs to be moved.
	 * References to the event should be "edit".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void edit(View currentView)
	{
		// The NOTES folder type and the INSERTNOTE action are set before the editor opens so that a
		// later folder choice files the note by that path.
		Globals.FolderType = Globals.NOTES;
		Actions.CurrentActionType = Actions.INSERTNOTE;
		Intent theIntent = new Intent(context, com.brivibex.holybible.NoteEditor.class);
		context.startActivity(theIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Calls up the FolderSelector activity to move the selected note to another folder.
	 * References to the event should be "move".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void move(View currentView)
	{
		// MOVENOTE tells FolderSelector and NewName to move the verse note rather than add one.
		Actions.CurrentActionType = Actions.MOVENOTE;
		Intent theIntent = new Intent(context, com.brivibex.holybible.FolderSelector.class);
		context.startActivity(theIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Delete the verse note currently selected.
	 * References to the event should be "delete".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void delete(View currentView)
	{
		GlobalUtils.clearVerseNote(Globals.CurrentVerseData.BookIndex, Globals.CurrentVerseData.ChapterNumber, Globals.CurrentVerseData.VerseNumber);
		// The page is refreshed before the list reopens so removed margin notes disappear at once.
		Page.setAndNotify();
		Intent theIntent = new Intent(context, com.brivibex.holybible.NoteSelector.class);
		context.startActivity(theIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Toggles display of all margin notes and saves the setting.
	 * References to the event should be "onToggleMargineNotes".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void onToggleMargineNotes(View currentView)
	{
		Globals.ShowNotes = !Globals.ShowNotes;
		// The setting is stored as 1 or 0 in the Settings table so it persists across launches.
		int theBoolVals = (Globals.ShowNotes) ? 1 : 0;
		String theUpdate = "UPDATE Settings SET SettingValue=" + theBoolVals + " WHERE SettingName='ShowNotes'";
		Globals.DB.doQuery(theUpdate);
		Page.PageAdapter.notifyDataSetChanged();
		setToggleMargineNotesContextState();
		// After a toggle the change is already saved, so the cancel button is relabelled "Finish".
		CancelFinish.setText("Finish");
	}
	
	/**
	 * Modifies the context state of the "Toggle Margine notes" button.
	 */
	private static void setToggleMargineNotesContextState()
	{
		if(Globals.ShowNotes) { ToggleMargineNotes.setText("Hide all margin notes!"); }
		else { ToggleMargineNotes.setText("Show all margin notes!"); }
	}
	
	/**
	 * Closes the view.
	 * References to the event should be "cancel".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void cancel(View currentView) { ((Activity)context).finish(); }
}
