/*
 * Lists the bookmarks in the folder given by Globals.CurrentFolderKeyID, sorted by book, chapter
 * and verse. onCreate copies the Bookmarks rows into BookmarkList, takes each book name from the
 * BOOKS cursor, and binds the list through BookmarkAdapter. A tap sets the reading position and
 * reloads Page. A long press stores the bookmark in Globals.CurrentBookmark and opens
 * BookmarkOptions. back reopens FolderSelector and cancel just closes.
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

public class BookmarkSelector extends Activity
{
	 private static Context context;
	 private static Cursor BookMarks;
	 private static Cursor TheBook;
	 /**
	  * Built in onCreate and read by the click listeners, whose positions index it in the same
	  * order the adapter shows.
	  */
	 private static ArrayList<Bookmark> BookmarkList;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.bookmarkselector);
			
		 context = this;
		 if (!GlobalUtils.stateCheck(context)) {
			return;
		 }
		 GlobalUtils.setImmersionOptions(context);
		 TextView tt = findViewById(R.id.FolderName);
		 tt.setText(Globals.CurrentFolderName);
		  
		 String qS = "SELECT * FROM Bookmarks WHERE FolderKeyID=" + Globals.CurrentFolderKeyID + " ORDER BY BookIndex, ChapterNum, VerseNum";
		 BookMarks = Globals.DB.doQuery(qS);
		 Bookmark m;
		 // An empty folder skips the list setup entirely, leaving the ListView with no adapter or
		 // listeners.
		 if(BookMarks.moveToFirst())
		 {
			 TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
			 // Column positions are looked up by name once, before the loop, and not for each row.
			 int bi = BookMarks.getColumnIndex("BookIndex");
			 int ch = BookMarks.getColumnIndex("ChapterNum");
			 		 
			 int vs = BookMarks.getColumnIndex("VerseNum");
			 int fi = BookMarks.getColumnIndex("FolderKeyID");
		 
			 BookmarkList = new ArrayList<Bookmark>();  
			 do
			 {
				 m = new Bookmark();
				 // BookIndex is used directly as the BOOKS row position, the same zero-based index
				 // kept in Globals.CurrentBookIndex.
				 TheBook.moveToPosition(BookMarks.getInt(bi));
				 m.BookName = TheBook.getString(3);
				 m.BookIndex = BookMarks.getInt(bi);
				 m.ChapterNumber = BookMarks.getInt(ch);
				 m.VerseNumber = BookMarks.getInt(vs);
				 m.FolderKeyID = BookMarks.getInt(fi);
				 BookmarkList.add(m);
			 }
			 while (BookMarks.moveToNext()); 
			 TheBook.close();
			 ListView lv = findViewById(R.id.BookmarkList);
			 BookmarkAdapter ad = new BookmarkAdapter(context, R.layout.baserow, BookmarkList);
			 lv.setAdapter(ad);
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			 {
				 @Override
				 public void onItemClick(AdapterView<?> adapter, View v, int position,long id) 
				 {
					// Updates the global position, then asks Page to reload its data before this
					// screen closes.
					Bookmark value = BookmarkList.get(position);
					Globals.CurrentBookIndex = value.BookIndex;
					Globals.CurrentChapterNumber = value.ChapterNumber;
					Globals.CurrentVerseNumber = value.VerseNumber;
					Page.setDataAndList();
					finish();
				 }
			 });
			 lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			 {
				 public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) 
			  	 {
					 // Returning true consumes the long press, so no ordinary click is also
					 // reported for the same touch.
					 Globals.CurrentBookmark= BookmarkList.get(position);
					 Intent openBookmarkOptions = new Intent(context, BookmarkOptions.class);
					 context.startActivity(openBookmarkOptions);
					 finish();
					 return true;
				 }
			  });
          }
		  // The bookmark cursor is closed whether or not it had rows; by this point BookmarkList
		  // already holds the copied values.
		  BookMarks.close();
	  }
			
	public static void back(View v) 
	{
		// GOBOOKMARKS tells FolderSelector that it is being reopened from this list.
		Actions.CurrentActionType = Actions.GOBOOKMARKS;
		Intent openFolderSelector = new Intent(context, FolderSelector.class);
		context.startActivity(openFolderSelector);
		((Activity)context).finish();	
	}
		
	public static void cancel(View v) 
	{
		((Activity)context).finish();
	}
}
