package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NoteEditor extends Activity 
{
	/**
	 * True when the verse already has a note, so accepting saves in place instead of asking for a
	 * folder.
	 */
	private static boolean EditNoteFlag;
	private static EditText VerseNote;
	private static Context context;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.noteeditor);
	      context = this;
	      if(!GlobalUtils.stateCheck(context)) { return; }
	      
	      ((TextView)findViewById(R.id.VerseInfo)).setText(Globals.CurrentBookName + " " + Globals.CurrentChapterNumber + ":" + Globals.SelectedVerseNumber);
	      VerseNote = (EditText)findViewById(R.id.VerseNote);
	      EditNoteFlag = false;
	      String theNote = GlobalUtils.getVerseNote(Globals.CurrentVerseData.BookIndex, Globals.CurrentVerseData.ChapterNumber, Globals.CurrentVerseData.VerseNumber);
	      if(theNote != null) { VerseNote.setText(theNote); EditNoteFlag = true; }
	      
	      GlobalUtils.setImmersionOptions(context);
	      GlobalUtils.setOrientationLock(context);
	}
	
	/**
	 * When user presses accept button. References to the event should be "onAccept".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void onAccept(View currentView)
	{
		// The text goes into Globals so GlobalUtils.addNoteToVerse or the FolderSelector flow can
		// read it.
		Globals.CurrentVerseNote = VerseNote.getText().toString();
		// An empty note is refused with a toast and the editor stays open.
		if(Globals.CurrentVerseNote.length() > 0)
		{
			if(EditNoteFlag) 
			{ 
				// An edited note stays in its own folder, which addNoteToVerse reads as the current one.
				Globals.CurrentFolderKeyID = Globals.CurrentVerseData.FolderKeyID;
				GlobalUtils.addNoteToVerse(); 
			}
			else
			{
				// A new note needs a folder first; the FolderSelector carries on with the text
				// held in Globals.
				Intent theIntent = new Intent(context, com.brivibex.holybible.FolderSelector.class);
				context.startActivity(theIntent);
			}
			((Activity)context).finish();
		}
		else { GlobalUtils.makeToastShort(context, "Please add a note to continue!"); }
	}
	/**
	 * When user presses cancel button. Closes the dialog with no effect.
	 * References to the event should be "onCancel".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void onCancel(View currentView) { ((Activity)context).finish(); }
	
	public void onPause()
	{
		super.onPause();
	}	
}
