/*
 * Binds StudyEntry items to list rows. Type 0 entries show a reference line built from a BOOKS
 * table cursor plus the verse text. Any other type hides the reference and shows EntryContent.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StudyAdapter extends ArrayAdapter<StudyEntry>{
	
	private Context context;
	/**
	 * Static like data, so each new adapter closes the last one's cursor and every instance reads
	 * the open one.
	 */
	private static Cursor TheBook;
	/**
	 * Static, so getView on any instance reads the list of the last adapter constructed.
	 */
	private static ArrayList<StudyEntry> data;
	int layoutResourceId;
	
	public StudyAdapter(Context context, int layoutResourceId, ArrayList<StudyEntry> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        StudyAdapter.data = data; 
        if(TheBook != null) TheBook.close();
        // Opened on every construction; the cursor row at position BookIndex supplies column 3 of
        // the reference.
        TheBook=Globals.DB.doQuery("SELECT * FROM BOOKS");
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHolder DH=null;
        // A new row gets its TextViews cached in a DataHolder tag; recycled rows reuse that tag
        // and skip the lookups.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            DH = new DataHolder();
            DH.versen = (TextView)row.findViewById(R.id.versen);
            DH.verse = (TextView)row.findViewById(R.id.verse);
            row.setTag(DH);
        }else{
            DH = (DataHolder)row.getTag();
        }
        StudyEntry Current=data.get(position);
        // Type 0 entries are verses; everything else is shown as plain text
        if(Current.EntryType==0){
        	TheBook.moveToPosition(Current.VData.BookIndex);
        	// For example, BookIndex 0, chapter 3 and verse 16 give "<column 3 of row 0> 3:16".
        	String VREF=TheBook.getString(3)+" "+Current.VData.ChapterNumber+":"+Current.VData.VerseNumber;
            DH.versen.setVisibility(View.VISIBLE);
        	DH.versen.setText(VREF);
            DH.verse.setText(Current.VData.VerseSpanned);
        }else{
        	// Hiding the reference here also clears a stale one left on a recycled verse row.
        	DH.versen.setVisibility(View.GONE);
        	DH.verse.setText(Current.EntryContent);        	
        }
        return row;
    }
	static class DataHolder {

        TextView versen;
        TextView verse;
    	 
    }
}
