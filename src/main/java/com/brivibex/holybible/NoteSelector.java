/*
 * Lists the non-empty notes in the current folder in book, chapter and verse order, and looks up
 * each note's verse text. A tap moves the Page to that verse, and a long press stores the note in
 * Globals.CurrentVerseData and opens NoteOptions. Verses is built once in onCreate and backs the
 * list adapter, so list positions index straight into it.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NoteSelector extends Activity 
{
	private static Cursor TheBook;
	private static Cursor NoteBook;
	private static ArrayList<VerseData> Verses;
	private static Context context;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.noteselector);
	      context = this;
	      if(!GlobalUtils.stateCheck(context)) { return; }
	      
	      GlobalUtils.setImmersionOptions(context);
	      ((TextView)findViewById(R.id.FolderName)).setText(Globals.CurrentFolderName);
	      
	      String nBookName;
	      TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
	      Verses = new ArrayList<VerseData>();
	      // Only rows whose FolderKeyID matches the current folder are read, sorted so the list
	      // follows reading order.
	      NoteBook = Globals.DB.doQuery("SELECT * FROM NoteBook WHERE FolderKeyID=" + Globals.CurrentFolderKeyID + " ORDER BY BookIndex, ChapterNum, VerseNum");
	      if(NoteBook.moveToFirst())
	      {
	    	  // Column indexes are looked up once, before the loop, and reused for every row.
	    	  int nBookIndex = NoteBook.getColumnIndex("BookIndex");
	    	  int nChapterNum = NoteBook.getColumnIndex("ChapterNum");
	    	  int nVerseNum = NoteBook.getColumnIndex("VerseNum");
	    	  int nNoteContent = NoteBook.getColumnIndex("NoteContent");
	    	  int nHintColor = NoteBook.getColumnIndex("HintColor");
	    	  do
	    	  {
	    		  String theNote = NoteBook.getString(nNoteContent);
	         	  // Rows with empty note text are skipped, so a position in Verses does not always
	         	  // match a row position in NoteBook.
	         	  if(theNote.length() > 0)
	         	  {
	         		VerseData theData = new VerseData();
	         		theData.Note = theNote;
	         		theData.BookIndex = NoteBook.getInt(nBookIndex);
	         		theData.ChapterNumber = NoteBook.getInt(nChapterNum);
	         		theData.VerseNumber = NoteBook.getInt(nVerseNum);
	         		theData.HintColor = NoteBook.getInt(nHintColor);
	         		// The folder key is copied into each entry because NoteEditor reads it when
	         		// saving an edited note.
	         		theData.FolderKeyID = Globals.CurrentFolderKeyID;
	         		 
	         		// The BOOKS row at position BookIndex supplies column 2, and the verse table's
	         		// name is "BOOK" followed by that value.
	         		TheBook.moveToPosition(theData.BookIndex);
	         		nBookName = "BOOK" + TheBook.getString(2);
	         		Cursor nVerseData = Globals.DB.doQuery("SELECT VERSE FROM '" + nBookName + "' WHERE (CHAPTER=" + theData.ChapterNumber + " AND VNUMBER=" + theData.VerseNumber + ")");
	         			
	         		// Only the first matching row is read, which is enough when a chapter and
	         		// verse number pick out one verse.
	         		nVerseData.moveToFirst();
	         		theData.VerseRaw = nVerseData.getString(0);
	         			
	         		theData.VerseSpanned = GlobalUtils.getSpannedVerse(theData.VerseRaw);
	         			 
	         		Verses.add(theData);
	         		nVerseData.close();
	         	  }
	    	  } while(NoteBook.moveToNext());
	      }
	      // Both cursors can be closed here because every value the list needs has already been
	      // copied into Verses.
	      NoteBook.close();
	      TheBook.close();
	      	
	      ListView theListView = (ListView)((Activity)context).findViewById(R.id.NoteList);
	      theListView.setAdapter(new FolderViewAdapter(context, R.layout.searchrow, Verses));
	      theListView.setOnItemClickListener(new ListView.OnItemClickListener() 
	      {
	         public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	         {
	            // The adapter was built on this same list, so the clicked position selects the
	            // matching entry.
	            Globals.CurrentBookIndex = Verses.get(position).BookIndex;
	            Globals.CurrentChapterNumber = Verses.get(position).ChapterNumber;
	            Globals.CurrentVerseNumber = Verses.get(position).VerseNumber;
	            Page.setDataAndList();
	            finish();
	         }
	      });
	      theListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() 
	      {
	         public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
	         {
	        	 // NoteOptions reads this entry for its title and for its open, edit, move and
	        	 // delete actions.
	        	 Globals.CurrentVerseData = Verses.get(position);
	        	Intent theIntent = new Intent(context, NoteOptions.class);
				context.startActivity(theIntent);
				finish();
				return true;
	         }
	      });
	}
	
	/**
	 * Return to folder selection view.
	 * References to the event should be "back".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void back(View currentView)
	{
		// GONOTES makes the FolderSelector show note folders on return.
		Actions.CurrentActionType = Actions.GONOTES;
		// Actions.CurrentActionType is set to GONOTES first, so FolderSelector opens on note
		// folders.
		Intent theIntent = new Intent(context, com.brivibex.holybible.FolderSelector.class);
		context.startActivity(theIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Closes the view.
	 * References to the event should be "cancel".
	 * 
	 * @param currentView The current view triggering the event.
	 */
	public static void cancel(View currentView) { ((Activity)context).finish(); }
}
