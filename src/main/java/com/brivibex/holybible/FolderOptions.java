/*
 * Shows the options screen for the folder picked by a long press in FolderSelector, titled with
 * Globals.CurrentFolderName, and handles its cancel, open, rename and delete buttons. The activity
 * stores itself in a static context field so the static handlers can start the next screen and
 * finish this one. Open and rename read Actions.CurrentActionType and, for add or move types,
 * first place the pending item in the selected folder. Delete asks for confirmation, then removes
 * the folder, its bookmarks and study entries, clears each of its notes from its verse, and
 * returns to FolderSelector.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class FolderOptions extends Activity {

    /**
     * Set in onCreate to this activity and read by each static button handler below, so none of
     * them can run before onCreate has stored it.
     */
    private static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.folderoptions);

        // The title is filled before stateCheck, so it is already set even when onCreate returns
        // early.
        TextView myTextView = findViewById(R.id.FolderName);
        myTextView.setText(Globals.CurrentFolderName);

        context = this;
        // When stateCheck fails, onCreate stops here and the immersion options are not applied.
        if (!GlobalUtils.stateCheck(context))
        {
            return;
        }

        GlobalUtils.setImmersionOptions(context);

    }



    /**
     * Closes the screen but leaves Actions.CurrentActionType as it was, unlike
     * FolderSelector.cancel, which resets it to NONE.
     */
    public static void cancel (View theView)
    {
    	((Activity) context).finish();
    }
	
	/**
	 * Opens the selected folder. For INSERTBOOKMARK, MOVEBOOKMARK, INSERTNOTE, MOVENOTE and
	 * INSERTVERSE the pending add or move is done first, because this folder is the destination. The
	 * action type is then reset to NONE. GOBOOKMARKS, GONOTES, MOVEENTRY and GOSTUDY only open the
	 * list. For any other type the screen just closes.
	 */
	public static void open (View theView)
	{
        switch (Actions.CurrentActionType)
        {
            case Actions.INSERTBOOKMARK: GlobalUtils.addBookMark();
                context.startActivity(new Intent(context, BookmarkSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.MOVEBOOKMARK: GlobalUtils.moveBookmark();
                context.startActivity(new Intent(context, BookmarkSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.GOBOOKMARKS: context.startActivity(new Intent(context, BookmarkSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.INSERTNOTE: GlobalUtils.addNoteToVerse();
                context.startActivity(new Intent(context, NoteSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.MOVENOTE: GlobalUtils.moveVerseNote();
                context.startActivity(new Intent(context, NoteSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.GONOTES: context.startActivity(new Intent(context, NoteSelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            case Actions.INSERTVERSE: GlobalUtils.addVerseToStudy();
                // StudySelector.FreshStart is set to true before each start of StudySelector in
                // this document.
                StudySelector.FreshStart = true;
                context.startActivity(new Intent(context, StudySelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            // MOVEENTRY falls through to GOSTUDY, so the folder is opened without moving anything
            // here.
            case Actions.MOVEENTRY:
            case Actions.GOSTUDY: StudySelector.FreshStart = true;
                context.startActivity(new Intent(context, StudySelector.class));
                Actions.CurrentActionType = Actions.NONE;
                break;
            // NONE and any unlisted type start nothing; the screen still finishes below.
            default: break;
        }
        ((Activity) context).finish();
	}
	
	/**
	 * Rename keeps Actions.CurrentActionType, unlike open, so the pending action survives the trip
	 * through NewName. A pending add or move still goes into this folder before the rename. GOSTUDY
	 * only renames. Other types close without renaming.
	 */
	public static void rename (View theView)
	{

        switch (Actions.CurrentActionType)
        {
            case Actions.INSERTBOOKMARK: GlobalUtils.addBookMark();
                // The flag is set before NewName starts, whereas FolderSelector.newFolder starts
                // NewName without setting it and with CurrentFolderName emptied.
                Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.MOVEBOOKMARK: GlobalUtils.moveBookmark();
                Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.GOBOOKMARKS: Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.INSERTNOTE: GlobalUtils.addNoteToVerse();
                Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.MOVENOTE: GlobalUtils.moveVerseNote();
                Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.GONOTES: Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            case Actions.INSERTVERSE: GlobalUtils.addVerseToStudy();
                Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            // MOVEENTRY is not listed, so it reaches default and the screen closes with no rename.
            case Actions.GOSTUDY:  Globals.FolderRenameFlag = true;
                context.startActivity(new Intent(context, NewName.class));
                break;
            default: break;
        }

        ((Activity) context).finish();
	}
	
	public static void delete (View theView)
	{
        // The callback runs later with the answer to the prompt; nothing is deleted until then.
        ResultSetter result = new ResultSetter() {

            /*
             *  Function:  Called with the user's answer to the delete prompt; deletes the
             *             folder if confirmed, then returns to the folder list.
             */
            @Override
            public void setResult (String theResult) {
                // Only the exact string AFFIRMATIVE deletes; any other answer still returns to
                // FolderSelector below.
                if (theResult.equals("AFFIRMATIVE"))
                {
                    deleteFolderAndContents();
                }
                Intent intent = new Intent(context, FolderSelector.class);
                context.startActivity(intent);
            } };

        ((Activity) context).finish();
        GlobalUtils.postAlertPrompt(context ,
                "Delete Folder?",
                "Alert: This action can NOT be undone! Delete folder and all it's contents?",
                result,
                AlertPrompt.TWOBUTTON );
	}

    /**
     * Works entirely on Globals.CurrentFolderKeyID, which must still name the folder shown on this
     * screen when the prompt is answered.
     */
    private static void deleteFolderAndContents()
    {
        // Folders, Bookmarks and StudyEntry rows are removed by plain DELETE on the key; NoteBook
        // rows are only read in this method.
        Globals.DB.doQuery("DELETE FROM Folders WHERE KeyID=" + Globals.CurrentFolderKeyID);

        Globals.DB.doQuery("DELETE FROM Bookmarks WHERE FolderKeyID=" + Globals.CurrentFolderKeyID);

        Globals.DB.doQuery("DELETE FROM StudyEntry WHERE FolderKeyID=" + Globals.CurrentFolderKeyID);

        // Each note in the folder has to be cleared from its verse individually

    	Cursor acursor = Globals.DB.doQuery("SELECT * FROM NoteBook WHERE FolderKeyID=" + Globals.CurrentFolderKeyID);

        // A folder with no notes skips the loop, and the cursor is still closed below.
        if (acursor.moveToFirst())
        {

            // Column positions are looked up once, before the loop, and reused for every row.
            int BookIndexIndex = acursor.getColumnIndex("BookIndex");
            int ChapterNumIndex = acursor.getColumnIndex("ChapterNum");
            int VerseNumIndex = acursor.getColumnIndex("VerseNum");

            do
            {
            	// Each row's book index, chapter and verse go straight to clearVerseNote; a row
            	// with BookIndex 0, ChapterNum 3 and VerseNum 16 becomes clearVerseNote(0, 3, 16).
            	GlobalUtils.clearVerseNote(acursor.getInt(BookIndexIndex),
                        acursor.getInt(ChapterNumIndex),
                        acursor.getInt(VerseNumIndex));
            } while (acursor.moveToNext());
        }

    	acursor.close();

        // Called once, after every delete and every note clear has run.
        Page.setAndNotify();

    }

}
