/*
 * Editor for a study note. primeForEdit puts it in edit mode with existing text and an index
 * before launch. onAccept publishes the text through Globals.CurrentStudyNote and then either
 * updates the indexed note or adds a new one before closing; empty text keeps the editor open.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class StudyNote extends Activity {

	private static Context context;
	/**
	 * Decides both whether the saved text is prefilled and whether accept updates or adds.
	 */
	public static boolean EditFlag;
	private static EditText NoteText;
	private static int EntryIndex;
	private static String Entry;
	
	public static void primeForEdit(int Index, String SNote){
		EditFlag=true;
		EntryIndex=Index;
		Entry=SNote;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noteeditor);
        context=this;
        if(!(GlobalUtils.stateCheck(context))){return;}
        ((TextView)findViewById(R.id.VerseInfo)).setText(Globals.CurrentFolderName);
        NoteText=(EditText)findViewById(R.id.VerseNote);
        if(EditFlag){
    		NoteText.setText(Entry);
    	}
        GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);
	}
	
	/*Button Actions*/
	public static void onAccept(View V){
		// The text travels through a global rather than as an argument; updateStudyNote receives
		// only the index.
		Globals.CurrentStudyNote=NoteText.getText().toString();
		if(Globals.CurrentStudyNote.length()>0){
			if(EditFlag){
				GlobalUtils.updateStudyNote(EntryIndex);
			}else{
    	     GlobalUtils.addStudyNote();    
			}
    	     ((Activity)context).finish();
        }else{
        	// The editor stays open, so the user can type a note or cancel.
        	GlobalUtils.makeToastShort(context, "Please add a note to continue!");
        }
	}
	
	public static void onCancel(View V){
		((Activity)context).finish();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
