/*
 * Shows the study entries of the folder in Globals.CurrentFolderKeyID and lets the user edit,
 * delete or reorder them through an options dialogue, or open the note editor, the upload flow or
 * the folder list. All fields are static and shared across instances, and context is the most
 * recently created instance. onResume rebuilds the list through setStudyList, which restores the
 * scroll position that onPause saved. Moving an entry takes two steps: the Move option sets
 * MoveEntry, and the next tap on the list passes the tapped entry's index to insertEntry.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StudySelector extends Activity{
	
	/**
	 * When true, onCreate resets the saved scroll position so the list opens at the top; this
	 * class only reads it.
	 */
	public static boolean FreshStart;
	
	private static StudyAdapter adapter;
    private static Button Upload;
	private static ListView LV;
	/**
	 * returnIndex is the first visible row and returnPos is that row's top offset in pixels, both
	 * passed to setSelectionFromTop.
	 */
	private static int returnIndex;
	private static int returnPos;
	
	private static ArrayList<StudyEntry> StudyNotes;
	
	
	private static Context context;
	
	/**
	 * Holds the entry picked in the options dialogue, because the button callbacks run later and
	 * read it instead of taking a parameter.
	 */
	private static int CEntryIndex;
	/**
	 * While true, the next tap on the list is taken as the target position for a move rather than
	 * opening options.
	 */
	private static boolean MoveEntry;
	private static boolean inFocus;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.studyselector);
	    context = this;
	    
	    if( GlobalUtils.stateCheck(context) == false ){
	    	return;
	    }
	    
	    GlobalUtils.setImmersionOptions(context);
	    
	    Upload = (Button) findViewById(R.id.UploadStudy);
	    
	    TextView FolderName = (TextView) findViewById( R.id.FolderName );
	    	
	    FolderName.setText( Globals.CurrentFolderName );	    
	    
		if( FreshStart ){
			
			returnIndex = 0;
			returnPos = 0;
		}
	}
	
	/**
	 * Reloads the entries from the database each time, so changes made by the delete and move
	 * queries appear only after this runs.
	 */
	private static void setStudyList(){
		
		StudyNotes = GlobalUtils.getStudySet( Globals.CurrentFolderKeyID );

        if(StudyNotes.size() > 0){

            Upload.setVisibility(View.VISIBLE);
        }else{

            Upload.setVisibility(View.GONE);
        }

		// Now create a new list adapter bound to the study entries.
		LV = (ListView) ((Activity)context).findViewById(R.id.StudyArea);
		adapter = new StudyAdapter(context, R.layout.studyrow, StudyNotes);
		LV.setAdapter(adapter);
       
        // To set the list back to the place that it was...
		LV.setSelectionFromTop(returnIndex, returnPos);
        
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	
	        	// Both branches pass the tapped entry's EntryIndex, and entryOptions then looks
	        	// the entry up with it as a list position, so EntryIndex values must match list
	        	// order starting at 0.
	        	if( MoveEntry ){
	        		insertEntry( StudyNotes.get(position).EntryIndex );
	        	} else {
	        		entryOptions( StudyNotes.get(position).EntryIndex );
	        	}
	         }
        });

	}
	
	/**
	 * Builds the options for one entry: type 0 (verse) gets Move and Delete, other types also get
	 * Edit; Move is offered only when there are at least two entries.
	 */
	private static void entryOptions( int EntryIndex ){
		
		CEntryIndex = EntryIndex;
		// Opening options cancels any pending move.
		MoveEntry = false;
		
		BrivibexDialogue BD = new BrivibexDialogue( context, "Options");
		
		
		// Entry type 0 is a verse
		if( StudyNotes.get(EntryIndex).EntryType == 0 ) {
						
			if( StudyNotes.size() >= 2 ){
				BD.addButton(R.drawable.button_blue_1, "Move Verse", new ResultSetter() {
                    @Override
                    public void setResult(String result) {
                        moveEntry();
                    }
                });
			}
			
			BD.addButton(R.drawable.button_orange_1, "Delete Verse", new ResultSetter() {
                @Override
                public void setResult(String result) {
                    deleteEntry();
                }
            });
			
		} else {
			
			BD.addButton(R.drawable.button_green_1, "Edit Entry", new ResultSetter() {
                @Override
                public void setResult(String result) {
                    editEntry();
                }
            });
						
			if( StudyNotes.size() >= 2 ){
				BD.addButton(R.drawable.button_blue_1, "Move Entry", new ResultSetter() {
                    @Override
                    public void setResult(String result) {
                        moveEntry();
                    }
                });
			}
			
			BD.addButton(R.drawable.button_orange_1, "Delete Entry", new ResultSetter() {
                @Override
                public void setResult(String result) {
                    deleteEntry();
                }
            });
		}
		
		BD.setDialogue();
	}
	
	private static void editEntry(){
		
		int EntryIndex  = CEntryIndex;
		
		StudyEntry TheEntry = StudyNotes.get(EntryIndex);
		// Gives the editor the entry's index and current text before it starts, so it opens in
		// edit mode.
		StudyNote.primeForEdit( EntryIndex, TheEntry.EntryContent );
		
    	Intent intent = new Intent(context, StudyNote.class);
    	context.startActivity(intent);
	}
	
	private static void moveEntry(){
		
		MoveEntry = true;
		GlobalUtils.makeToastLong(context, "Select the new position.");
	}
	
	private static void deleteEntry(){
		
		// After the row is deleted, the later indices shift down by one to keep them contiguous:
		// deleting index 2 from 0..4 turns 3 and 4 into 2 and 3. No reload happens here; onResume
		// rebuilds the list.
		Globals.DB.doQuery("DELETE FROM StudyEntry WHERE EntryIndex = " + CEntryIndex + " AND FolderKeyID=" + Globals.CurrentFolderKeyID);		
		Globals.DB.doQuery("UPDATE StudyEntry SET EntryIndex = EntryIndex - 1 WHERE EntryIndex > " + CEntryIndex + " AND FolderKeyID=" + Globals.CurrentFolderKeyID);
	}
	
	private static void insertEntry( int NewIndex ){
		
		MoveEntry = false;
		GlobalUtils.cancelToast();
		
		// The moved row's KeyID is read before any renumbering, because afterwards another row may
		// share its old or new index.
		Cursor cursor = Globals.DB.doQuery("SELECT KeyID FROM StudyEntry" + " WHERE EntryIndex =\t" + CEntryIndex + " AND FolderKeyID=" + Globals.CurrentFolderKeyID);
        cursor.moveToFirst();

        int origID = cursor.getInt(0);
        cursor.close();
		
		// Tapping the entry's own position ends the move with no change; the flag was already
		// cleared above.
		if( CEntryIndex == NewIndex ) return;
		
		// Moving up from 4 to 1 shifts rows 1..3 to 2..4. Moving down from 1 to 4 shifts rows 2..4
		// to 1..3. In both cases the target slot is freed for the moved row.
		if( CEntryIndex > NewIndex ){
			Globals.DB.doQuery("UPDATE StudyEntry SET EntryIndex = EntryIndex + 1 WHERE EntryIndex >= " + NewIndex + " AND EntryIndex < " + CEntryIndex + " AND FolderKeyID=" + Globals.CurrentFolderKeyID);			
		} else {
			Globals.DB.doQuery("UPDATE StudyEntry SET EntryIndex = EntryIndex - 1 WHERE EntryIndex > " + CEntryIndex + " AND EntryIndex <= " + NewIndex + " AND FolderKeyID=" + Globals.CurrentFolderKeyID);
		}
		
		// The moved row is updated by KeyID, since its index now equals a neighbour's old value.
		Globals.DB.doQuery("UPDATE StudyEntry SET EntryIndex = " + NewIndex + " WHERE KeyID = " + origID);
		setStudyList();
	}
	
	public static void insertText( View v ){
		
		// Clears StudyNote.EditFlag before opening the editor, unlike editEntry, which goes
		// through primeForEdit.
		StudyNote.EditFlag = false;
		
    	Intent intent = new Intent(context, StudyNote.class);
    	context.startActivity(intent);
	}

    public static void uploadStudy( View v ){

        GroupSelector.PrimeStudyUpload();

        Intent intent = new Intent(context, GroupSelector.class);
        context.startActivity(intent);
    }
	
	public static void back( View v ){
		
    	// Sets the action type to GOSTUDY before opening FolderSelector, then finishes this
    	// screen.
    	Actions.CurrentActionType = Actions.GOSTUDY;
    	
    	Intent intent = new Intent(context, FolderSelector.class);
    	context.startActivity(intent);

		leaveActivity();
	}
	
	public static void cancel( View v ){
		leaveActivity();
	}
	
	private static void leaveActivity(){
		((Activity) context).finish();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// The position is saved only when an adapter is set, the list is non-empty and the window
		// had focus, so the previous value is kept otherwise.
		if( LV.getAdapter() != null ){
	    	if( StudyNotes.size() > 0 && inFocus ){
	    		returnIndex = LV.getFirstVisiblePosition();
	    		
	    		if( LV.getChildAt(0) != null ){
	    			// The first child's top is zero or negative when that row is partly scrolled
	    			// off, which setSelectionFromTop reproduces.
	    			returnPos = LV.getChildAt(0).getTop();
	    		} else {
	    			returnPos = 0;
	    		}
	    	}
	    	
		}

	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
		inFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	public void finish(){
		super.finish();
		
		// Clearing the flag stops a pending move from carrying over to the next time this screen
		// opens.
		MoveEntry = false;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		setStudyList();
	}
	
}
