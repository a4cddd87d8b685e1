/*
 * Shows one button per verse of the current chapter and opens Page at the verse tapped. onCreate
 * finds the book's row in BOOKS by Globals.CurrentBookIndex. Column 3 gives the title, and column
 * 2 forms the name of that book's table, in which the rows for the current chapter are counted.
 * setVersesList then lays the buttons out in rows of five, and each button's id is its verse
 * number for selectVerse to store.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerseSelect extends Activity 
{
	private static Context context;
	private static Cursor TheBook, VerseNumber;
	private static int VerseCount;
	private static LinearLayout BaseView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verseselect);
		
		
		BaseView = (LinearLayout)findViewById(R.id.List);
		
		context = this;
		if(GlobalUtils.stateCheck(context) == false)
		{
			return;
		}
		GlobalUtils.setImmersionOptions(context);
		
		// Query for the current book and number of verses
		TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		
		// CurrentBookIndex is used as a cursor position, so it counts from zero in the row order
		// of BOOKS.
		TheBook.moveToPosition(Globals.CurrentBookIndex);
		
		//Current ChapterTitle
		TextView CurrentChapterTitle = (TextView)((Activity)context).findViewById(R.id.CurrentBook);
		

		CurrentChapterTitle.setText(TheBook.getString(3) + " " + Globals.CurrentChapterNumber);
		
		String BookTable = "BOOK" + TheBook.getString(2);
		
		// Only the row count is used, so the number of rows in this chapter is taken as its verse
		// count.
		VerseNumber = Globals.DB.doQuery("SELECT VNUMBER FROM '" + BookTable + "' WHERE CHAPTER='" + Globals.CurrentChapterNumber + "'");
		
		VerseCount = VerseNumber.getCount();
		VerseNumber.close();
		TheBook.close();
		
		setVersesList();
		
	}
	
	
	/**
	 * With VerseCount 12 this builds rows 1–5, 6–10 and 11–12, plus three invisible padding
	 * buttons. With VerseCount 0 no row is added.
	 */
	private static void setVersesList()
	{
		int CurrentVerse = 1;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		
		// Rows of five buttons; unused slots in the last row stay invisible
		while(CurrentVerse <= VerseCount)
		{
			LinearLayout Group = new LinearLayout(context);
			Group.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int i = 0; i < 5; i++)
			{
				Button VerseItem = new Button(context);
				VerseItem.setText("" + CurrentVerse);
				VerseItem.setLayoutParams(lp);
				Group.addView(VerseItem);
				
				// The id equals the verse number, which the click listener reads back.
				VerseItem.setId(CurrentVerse);
				VerseItem.setSingleLine(true);
				VerseItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				if(CurrentVerse <= VerseCount)
				{
					VerseItem.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{				
							selectVerse(v.getId());
						}
					});
					CurrentVerse++;
				}
				else
				{
					// INVISIBLE still takes up space, so the last row's buttons keep the same
					// width as those in full rows.
					VerseItem.setVisibility(View.INVISIBLE);
				}
			}
			BaseView.addView(Group);
		}
	}
	
	/**
	 * Sets NewPageFlag and the chosen verse before starting Page. This activity is left open.
	 */
	private static void selectVerse(int Verse)
	{
		Globals.NewPageFlag = true;
		Globals.CurrentVerseNumber = Verse;
		Intent intent = new Intent(context, Page.class);
		context.startActivity(intent);
	}
	
	
	
	
	/**
	 * Opens chapter selection without finishing this activity.
	 */
	public static void goChapterSelect(View v)
	{
		Intent intent = new Intent(context,ChapterSelect.class);
		context.startActivity(intent);
	}
	
	public static void goBookSelect(View v)
	{
		Intent intent = new Intent(context, BookSelect.class );
		context.startActivity(intent);
	}

}
