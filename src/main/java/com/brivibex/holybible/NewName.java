package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog that names a new folder or renames the current one, depending on
 * Globals.FolderRenameFlag.
 */
public class NewName extends Activity 
{
	private static EditText FolderName;
	private static Context context;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.newname);
	      context = this;
	      // The activity stops before wiring the field if the global state check fails, so
	      // FolderName stays unset.
	      if(!GlobalUtils.stateCheck(context)) { return; }
	      
	      GlobalUtils.setImmersionOptions(context);
	      
	      FolderName = (EditText)findViewById(R.id.FolderName);
	      FolderName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				if (actionId == EditorInfo.IME_ACTION_GO) 
				{
					validateInput();
					return true;
				}
				return false;
			}
		});
	      
	    // In rename mode the field starts with the existing name.
	    if(Globals.FolderRenameFlag) { FolderName.setText(Globals.CurrentFolderName); }
	}
	
	/**
	 * Dismissal of view without applying any changes.
	 * References to the event should be "cancel".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void cancel(View currentView)
	{
		// Clearing the flag here keeps the next opening of this dialog from starting in rename
		// mode.
		Globals.FolderRenameFlag = false;
		((Activity)context).finish();
	}
	
	/**
	 * Apply changes to name and dismiss view.
	 * References to the event should be "accept".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void accept(View currentView) { validateInput(); Globals.FolderRenameFlag = false; ((Activity)context).finish(); }
	
	/**
	 * Creates a new folder, updates the current folder name in the Globals.
	 * 
	 * @param theInput The desired name to be used with folder.
	 */
	private static void createNewFolder(String theInput)
	{
	    // The folder is added before the pending action runs, so the action can file its item into
	    // the new current folder.
	    GlobalUtils.addNewFolder(theInput);
	    Globals.CurrentFolderName = theInput;
	    Intent theIntent = null;
	    // The GOBOOKMARKS, GONOTES and GOSTUDY actions keep CurrentActionType so the FolderSelector
	    // can resume that flow; other handled actions reset it to NONE.
	    switch(Actions.CurrentActionType)
	    {
	    	case Actions.INSERTBOOKMARK:
	    		GlobalUtils.addBookMark();
	    		Actions.CurrentActionType = Actions.NONE;
	    		break;
	    	
	    	case Actions.MOVEBOOKMARK:
	    		GlobalUtils.moveBookmark();
	    		Actions.CurrentActionType = Actions.NONE;
	    		theIntent = new Intent(context, com.brivibex.holybible.BookmarkSelector.class);
	    		break;
	    	
	    	case Actions.GOBOOKMARKS:
	    	case Actions.GONOTES:
	    	case Actions.GOSTUDY:
	    		theIntent = new Intent(context, com.brivibex.holybible.FolderSelector.class);
	    		break;
	    	
	    	case Actions.INSERTNOTE:
	    		GlobalUtils.addNoteToVerse();
	    		Actions.CurrentActionType = Actions.NONE;
	    		break;
	    	
	    	case Actions.MOVENOTE:
	    		GlobalUtils.moveVerseNote();
	    		Actions.CurrentActionType = Actions.NONE;
	    		theIntent = new Intent(context, com.brivibex.holybible.NoteSelector.class);
	    		break;
	    		
	    	case Actions.INSERTVERSE:
	    		GlobalUtils.addVerseToStudy();
	    		Actions.CurrentActionType = Actions.NONE;
	    		StudySelector.FreshStart = true;
	    		theIntent = new Intent(context, com.brivibex.holybible.StudySelector.class);
	    		break;
	    }
	    if(theIntent != null) { context.startActivity(theIntent); }
	    ((Activity)context).finish();
	}
	
	/**
	 * Changes the name of the current folder.
	 * 
	 * @param theInput String containing the new folder name.
	 */
	private static void renameFolder(String theInput)
	{
		// Single quotes are doubled so a name like O'Brien stays inside the SQL string literal.
		String theUpdate = "UPDATE Folders SET FolderName='" + theInput.replace("'", "''") + "' WHERE KeyID=" + Globals.CurrentFolderKeyID;
		Globals.DB.doQuery(theUpdate);
		Globals.FolderRenameFlag = false;
		Globals.CurrentFolderName = theInput;
	    Intent theIntent = null;
	    // Mirrors the routing in createNewFolder, but without adding or moving any item.
	    switch(Actions.CurrentActionType)
	    {
	    	case Actions.INSERTBOOKMARK:
	    		Actions.CurrentActionType = Actions.NONE;
	    		break;
	    	
	    	case Actions.MOVEBOOKMARK:
	    		Actions.CurrentActionType = Actions.NONE;
	    		theIntent = new Intent(context, com.brivibex.holybible.BookmarkSelector.class);
	    		break;
	    	
	    	case Actions.GOBOOKMARKS:
	    	case Actions.GONOTES:
	    	case Actions.GOSTUDY:
	    		theIntent = new Intent(context, com.brivibex.holybible.FolderSelector.class);
	    		break;
	    	
	    	case Actions.INSERTNOTE:
	    		Actions.CurrentActionType = Actions.NONE;
	    		break;
	    	
	    	case Actions.MOVENOTE:
	    		Actions.CurrentActionType = Actions.NONE;
	    		theIntent = new Intent(context, com.brivibex.holybible.NoteSelector.class);
	    		break;
	    		
	    	case Actions.INSERTVERSE:
	    		Actions.CurrentActionType = Actions.NONE;
	    		StudySelector.FreshStart = true;
	    		theIntent = new Intent(context, com.brivibex.holybible.StudySelector.class);
	    		break;
	    }
	    if(theIntent != null) { context.startActivity(theIntent); }
		((Activity)context).finish();
	}
	
	/**
	 * Checks whether the input was legal or not with the database.
	 * If legal, renames the current folder or creates a new one.
	 * Note that because we specify folder type (Books, Bookmarks, etc.,) it should be
	 * okay to have a folder by the same name for each different type.
	 */
	private static void validateInput() 
	{
		boolean doNotProceed = true;
		String theInput = FolderName.getText().toString();
		// Names are unique only within one FolderType, so the same name may exist under a
		// different type.
		String uQuery = "SELECT COUNT(*) AS TheCount FROM Folders WHERE (FolderName='"+ theInput.replace("'", "''") +"' AND FolderType="+ Globals.FolderType +")";
		Cursor theData = Globals.DB.doQuery(uQuery);
		theData.moveToFirst();
		int theCount = theData.getInt(0);
		theData.close();
		// An empty name or a taken name leaves doNotProceed true; a count above 1 is reported as
		// an empty name.
		if(theInput.length() > 0 && theCount == 0) { doNotProceed = false; } else if(theCount == 1) { doNotProceed = true; }
		
		if(!doNotProceed) 
		{  
			if(Globals.FolderRenameFlag) { renameFolder(theInput); }
			else { createNewFolder(theInput); }
		}
		else 
		{
			if(theCount == 1) {  GlobalUtils.makeToastShort(context, "A Folder by this already exists!"); }
			else { GlobalUtils.makeToastShort(context, "Please enter a folder name!"); }
		}
	}
}
