/*
 * Lists every NoteBook entry with a highlight colour (HintColor not -1), sorted by colour, then
 * book, chapter and verse, each with its verse text. setData reads the database into the static
 * Verses list, and setList binds it to the ListView. A tap opens Page at that verse and closes
 * this screen. A long press stores the verse in Globals and opens VerseOptions. setDataAndList is
 * public so the list can be rebuilt from outside.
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

import java.util.ArrayList;

public class HighlightedVerses extends Activity 
{
	private static ArrayList<VerseData> Verses;
	private static Context context;
	private static Cursor NoteBook;
	private static Cursor TheBook;
	public static FolderViewAdapter HighLightAdapater;
	/**
	 * Position of the last long-pressed row; setList scrolls back near it after a rebuild.
	 */
	private static int SelectedIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.highlightselector);
	    context = this;
	    if(!GlobalUtils.stateCheck(context))return;
	    GlobalUtils.setImmersionOptions(context);
	    setDataAndList();
	}
	
	public static void setDataAndList()
	{
		setData();
		setList();
	}
	
	/**
	 * For each highlighted note row, the BOOKS cursor is moved to the row whose position equals
	 * BookIndex. Column 3 gives the book name and column 2 the suffix of that book's verse table,
	 * which is then queried by chapter and verse.
	 */
	private static void setData()
	{
		TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		NoteBook = Globals.DB.doQuery("SELECT * FROM NoteBook WHERE HintColor!=-1 ORDER BY HintColor, BookIndex, ChapterNum, VerseNum");
		Verses = new ArrayList<VerseData>();
		int BI;
		int CN;
		int VN;
		int NC;
		int CI;
		if(NoteBook.moveToFirst())
		{
			BI = NoteBook.getColumnIndex("BookIndex");
			CN = NoteBook.getColumnIndex("ChapterNum");
			VN = NoteBook.getColumnIndex("VerseNum");
			NC = NoteBook.getColumnIndex("NoteContent");
			CI = NoteBook.getColumnIndex("HintColor");
	    	do
	    	{
	    		String noteEntry = NoteBook.getString(NC);
	    		VerseData d = new VerseData();
	    		d.Note = noteEntry;
	    		d.BookIndex = NoteBook.getInt(BI);
	    		TheBook.moveToPosition(d.BookIndex);
	    		d.Book = TheBook.getString(3);
	    		d.ChapterNumber = NoteBook.getInt(CN);
	    		d.VerseNumber = NoteBook.getInt(VN);
	    		d.HintColor = NoteBook.getInt(CI);
	    		d.FolderKeyID = Globals.CurrentFolderKeyID;
	    		TheBook.moveToPosition(d.BookIndex);
	    		// The per-book table name is "BOOK" followed by the value in column 2 of the BOOKS
	    		// row.
	    		String table = "BOOK" + TheBook.getString(2);
	    		Cursor query = Globals.DB.doQuery
	    		(
	    				"SELECT VERSE"+ " FROM '"+table+"'"+ " WHERE" + " (CHAPTER=" + d.ChapterNumber +
	    				" AND VNUMBER=" + d.VerseNumber + ")"
	    		);
	    		// Takes the first match; a verse is assumed to exist for every note's chapter and
	    		// verse.
	    		query.moveToFirst();
	    		d.VerseRaw = query.getString(0);
	    		d.VerseSpanned = GlobalUtils.getSpannedVerse(d.VerseRaw);
				Verses.add(d);
				query.close();
	    	}while(NoteBook.moveToNext());
		}
		// Both cursors are closed here. Only the copied VerseData values are kept in Verses.
		NoteBook.close();
		TheBook.close();
	}
	
	private static void setList()
	{
		ListView LV = (ListView)((Activity)context).findViewById(R.id.Verses);
		HighLightAdapater = new FolderViewAdapter(context, R.layout.searchrow, Verses);
		LV.setAdapter(HighLightAdapater);
		// Example: SelectedIndex 5 selects row 4, leaving one row above the last long-pressed
		// verse.
		LV.setSelection(SelectedIndex-1);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			   @Override
			   public void onItemClick(AdapterView<?> parent, View container,
		                final int position, long id) 
			   {
				   // The tapped verse goes into Globals before Page starts, and this screen
				   // finishes.
				   Globals.NewPageFlag = true;
				   Globals.CurrentBookIndex = Verses.get(position).BookIndex;
				   Globals.CurrentChapterNumber = Verses.get(position).ChapterNumber;
				   Globals.CurrentVerseNumber = Verses.get(position).VerseNumber;
				   Intent i = new Intent(HighlightedVerses.context, Page.class);
				   HighlightedVerses.context.startActivity(i);
				   ((Activity)HighlightedVerses.context).finish();
			   }
		});
		LV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View container, int position, long id) 
			{
				// Returns true so the long press is consumed and the tap handler does not also
				// fire.
				Globals.CurrentNotifyFlag = Globals.NOTIFYHIGHLIGHTEDVERSES;
				Globals.CurrentVerseData = Verses.get(position);
				Globals.SelectedVerseHintFlag = Verses.get(position).HintColor!=-1;
				SelectedIndex = position;
				Intent i = new Intent(context, VerseOptions.class);
				VerseOptions.BlockSecondary = true;
				context.startActivity(i);
				return true;
			}
			
		});
	}

	public static void onFinish(View v)
	{
		((Activity)context).finish();
	}
}
