/*
 * Builds a folder list from one Folders query, then turns a tapped or long-pressed row into
 * Globals.CurrentFolderKeyID and Globals.CurrentFolderName before anything else happens.
 * FolderNames holds the names in query order, so a list position indexes it directly, and
 * setFolderData looks the KeyID up again by that name and the folder type. The title and the
 * cancel button are set from the action type before the list is filled. A static context lets the
 * static button handlers and navigation helpers start the next screen and finish this one.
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

/**
 * Lists folders of Globals.FolderType (NOTES, BOOKMARKS or STUDY). A tap completes the pending
 * Actions.CurrentActionType in that folder. A long press opens FolderOptions.
 */
public class FolderSelector extends Activity {

    /**
     * Stored in onCreate before stateCheck; the static handlers and go helpers use it to start
     * activities and to finish.
     */
    private static Context context;
    /**
     * One cursor field is shared: onCreate fills it with the folder list and closes it, and
     * setFolderData replaces it with a one-column lookup and closes that too.
     */
    private static Cursor Folders;
    /**
     * Rebuilt on each onCreate; index i holds the name shown in list row i.
     */
    private static ArrayList<String> FolderNames;
    private static Button FinishCancel;

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folderselector);

        context = this;
        // If stateCheck fails, nothing below runs: no title, no list and no listeners.
        if (!GlobalUtils.stateCheck(context))
        {
            return;
        }

        GlobalUtils.setImmersionOptions(context);

		TextView myTextView = findViewById(R.id.FolderTypeText);
        // Any other FolderType leaves the title as set in the layout.
        if (Globals.FolderType == Globals.NOTES) { myTextView.setText("Note Folders"); }
        else if (Globals.FolderType == Globals.BOOKMARKS) { myTextView.setText("Bookmark Folders"); }
        else if (Globals.FolderType == Globals.STUDY) { myTextView.setText("Study Folders"); }

        FinishCancel = (Button)findViewById(R.id.CacnelFinish);
        // GOBOOKMARKS and GONOTES only browse, so cancel becomes Finish. Types that need a target
        // folder replace the title with a prompt.
        switch (Actions.CurrentActionType)
        {
            case Actions.INSERTBOOKMARK:
            case Actions.MOVEBOOKMARK:
            case Actions.INSERTNOTE:
            case Actions.MOVENOTE:
            case Actions.INSERTVERSE:
            case Actions.MOVEENTRY:
                {
                myTextView.setText("Select or Create a Destination!");
            } break;

            case Actions.GOBOOKMARKS:
            case Actions.GONOTES:
                {
                    FinishCancel.setBackgroundResource(R.drawable.button_green_1);
                    FinishCancel.setText("Finish");
            } break;
        }

		FolderNames = new ArrayList<>();
		
    	// FolderType is joined in as a number, and ORDER BY FolderName fixes the row order that
    	// FolderNames and the list share.
    	Folders = Globals.DB.doQuery("SELECT * FROM Folders WHERE FolderType=" +
                Globals.FolderType + " ORDER BY FolderName");

        // With no folders, the list gets no adapter or listeners.
        if (Folders.moveToFirst()) {

            int FolderNameIndex = Folders.getColumnIndex("FolderName");

            do {
            	FolderNames.add(Folders.getString(FolderNameIndex));
            } while (Folders.moveToNext());

            ListView FolderSelectors = (ListView) findViewById(R.id.FolderSelectorsList);
            // The adapter is given FolderNames itself, so row positions line up with the indexes
            // setFolderData uses.
            FolderSelectors.setAdapter(new BaseAdapter(context, R.layout.baserow, FolderNames));

            FolderSelectors.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View theView, int position, long id) {

                    // Runs on every tap whatever the action type, so the folder globals change
                    // even when the switch below matches nothing, as with NONE.
                    setFolderData(position);

                    switch (Actions.CurrentActionType)
                        {
                            // Inserts return to the previous screen with finish, while moves and
                            // browsing open the folder's list through a go helper.
                            case Actions.INSERTBOOKMARK: GlobalUtils.addBookMark();
                                Actions.CurrentActionType = Actions.NONE;
                                finish();
                                break;
                            case Actions.MOVEBOOKMARK: GlobalUtils.moveBookmark();
                                Actions.CurrentActionType = Actions.NONE;
                                goBookmarkSelector();
                                break;
                            case Actions.GOBOOKMARKS: Actions.CurrentActionType = Actions.NONE;
                                goBookmarkSelector();
                                break;
                            case Actions.INSERTNOTE: GlobalUtils.addNoteToVerse();
                                Actions.CurrentActionType = Actions.NONE;
                                finish();
                                break;
                            case Actions.MOVENOTE: GlobalUtils.moveVerseNote();
                                Actions.CurrentActionType = Actions.NONE;
                                goNoteSelector();
                                break;
                            case Actions.GONOTES: Actions.CurrentActionType = Actions.NONE;
                                goNoteSelector();
                                break;
                            // Here the action type is reset before the study verse is added, the
                            // reverse of the bookmark and note cases above.
                            case Actions.INSERTVERSE: Actions.CurrentActionType = Actions.NONE;
                                GlobalUtils.addVerseToStudy();
                                goStudySelector();
                                break;
                            // MOVEENTRY has no move into another folder, so it opens the tapped
                            // study folder as GOSTUDY does, where the entry is moved in place.
                            case Actions.MOVEENTRY:
                            case Actions.GOSTUDY: Actions.CurrentActionType = Actions.NONE;
                                goStudySelector();
                                break;
                        }
                    }
            });

            FolderSelectors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View theView, int position, long id) {
                    // The long press also sets the folder globals first, and FolderOptions shows
                    // the name and deletes by the key; returning true marks the press as handled.
                    setFolderData(position);
                    Intent intent = new Intent(context, FolderOptions.class);
                    context.startActivity(intent);
                    finish();
                    return true;
                }
            });

        }
        // Closed whether or not any rows were found; the list keeps only the copied names.
        Folders.close();

	}


    /**
     * Finds the KeyID by name and folder type; single quotes are doubled for the SQL literal, so
     * Paul's becomes 'Paul''s'. If two folders share a name and type, the first row returned wins.
     */
    private static void setFolderData (int theArrayPosition)
    {
        Folders = Globals.DB.doQuery("SELECT KeyID FROM Folders WHERE (FolderName='" +
                FolderNames.get(theArrayPosition).replace("'", "''") + "'" +
                " AND FolderType=" + Globals.FolderType + ")");
        
        Folders.moveToFirst();
        // Column 0 is KeyID, the only column selected.
        Globals.CurrentFolderKeyID = Folders.getInt(0);
        Globals.CurrentFolderName = FolderNames.get(theArrayPosition);

        Folders.close();
    }


    /**
     * Drops the pending action before closing, so it is not carried to a later screen.
     */
    public static void cancel(View theView)
    {
        Actions.CurrentActionType = Actions.NONE;
    	((Activity) context).finish();
    }
	
	public static void newFolder(View theView)
	{
        // The name is emptied before NewName starts; the action type is left untouched, so a
        // pending add or move is still set when NewName runs.
        Globals.CurrentFolderName = "";
        Intent intent = new Intent(context, NewName.class);
        context.startActivity(intent);
    	((Activity) context).finish();
	}

    public static void goBookmarkSelector()
    {
    	Intent intent = new Intent(context, BookmarkSelector.class);
    	context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void goNoteSelector()
    {
    	Intent intent = new Intent(context, NoteSelector.class);
    	context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void goStudySelector()
    {
        // Both the INSERTVERSE and the GOSTUDY or MOVEENTRY taps reach StudySelector through here,
        // with FreshStart set first.
        StudySelector.FreshStart = true;
        Intent intent = new Intent(context, StudySelector.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

}
