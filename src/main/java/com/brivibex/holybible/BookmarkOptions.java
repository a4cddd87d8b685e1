/*
 * Offers actions for the bookmark in Globals.CurrentBookmark, which must be set before this screen
 * opens; BookmarkSelector sets it on a long press. open moves the reading position to the
 * bookmark, move hands it to FolderSelector, delete removes its row and reopens the bookmark list,
 * and cancel just closes. Every handler finishes this activity after acting.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BookmarkOptions extends Activity
{
	private static Context context;	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bookmarkoptions);
	    context = this;
	    if(!GlobalUtils.stateCheck(context))
		{ 
	    	return;
		}
	    TextView tt = findViewById(R.id.BookmarkText);
	    tt.setText(Globals.CurrentBookmark.BookName + " " + Globals.CurrentBookmark.ChapterNumber + ":" + Globals.CurrentBookmark.VerseNumber);
	    GlobalUtils.setImmersionOptions(context);
	}
	
	/**
	 * The bookmark's position is copied into the current globals before Page.setDataAndList runs,
	 * so the reload uses the new book, chapter and verse.
	 */
	public static void open(View v)
	{
		Globals.CurrentBookIndex = Globals.CurrentBookmark.BookIndex;
		Globals.CurrentChapterNumber = Globals.CurrentBookmark.ChapterNumber;
		Globals.CurrentVerseNumber = Globals.CurrentBookmark.VerseNumber;
		Page.setDataAndList();	
		((Activity)context).finish();
	}
    
	public static void move(View v) 
	{
		// MOVEBOOKMARK tells FolderSelector that the current bookmark is being moved.
		Actions.CurrentActionType = Actions.MOVEBOOKMARK;
		Intent openFolderSelector = new Intent(context, FolderSelector.class);
		context.startActivity(openFolderSelector);
		((Activity)context).finish();	
	}
	
	public static void delete(View v) 
	{
		// The row is matched on book, chapter, verse and folder together, so the same verse
		// bookmarked in another folder is left untouched.
		Globals.DB.doQuery("DELETE FROM Bookmarks WHERE (BookIndex=" + Globals.CurrentBookmark.BookIndex + " AND ChapterNum=" + Globals.CurrentBookmark.ChapterNumber + " AND VerseNum=" + Globals.CurrentBookmark.VerseNumber + " AND FolderKeyID=" + Globals.CurrentBookmark.FolderKeyID + ")");
		Intent openBookmarkSelector = new Intent(context, BookmarkSelector.class);
		context.startActivity(openBookmarkSelector);
		((Activity)context).finish();	
	}
		
	public static void cancel(View v) 
	{
		((Activity)context).finish();
	}
}
