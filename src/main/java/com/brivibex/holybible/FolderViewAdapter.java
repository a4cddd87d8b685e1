/*
 * Builds one list row per VerseData, showing a reference line, the verse text, an optional note
 * and an optional hint background. A cursor over all BOOKS rows is opened in the constructor and
 * kept for the adapter's life, and each row gets its book name by moving that cursor to the
 * verse's BookIndex.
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

public class FolderViewAdapter extends ArrayAdapter<VerseData> {
	
    int layoutResourceId;   
    private Context context;
    private ArrayList<VerseData> data;

    /**
     * getView and getCount both read this field, so a replacement list is used on their next
     * calls.
     */
    public void setVerseList (ArrayList<VerseData> theData) { this.data = theData; }

    @Override
    public int getCount () { return data.size(); }
    
    private Cursor TheBook;

    public FolderViewAdapter(Context context, int layoutResourceId, ArrayList<VerseData> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
        View row;
        DataHolder holder;

        // A new row is inflated every time; convertView is not reused
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new DataHolder();

        holder.versen = (TextView)row.findViewById(R.id.versen);
        holder.verse = (TextView)row.findViewById(R.id.verse);
        holder.note = (TextView)row.findViewById(R.id.note);

        row.setTag(holder);
        
        VerseData vd = data.get(position);
        
        // BookIndex is used as a cursor row position and column 3 as the name, so BookIndex 0 with
        // chapter 3 and verse 16 shows the first row's name followed by 3:16.
        TheBook.moveToPosition(vd.BookIndex);
        holder.versen.setText(TheBook.getString(3) + " " + vd.ChapterNumber + ":" + vd.VerseNumber);

        holder.verse.setText(vd.VerseSpanned);

        // An empty note hides the note view instead of showing blank text.
        if (vd.Note.length() == 0) { holder.note.setVisibility(View.GONE); }
        else { holder.note.setText(vd.Note); }

        // A HintColor of -1 leaves the layout's own background.
        if (vd.HintColor != -1)
        {
            row.setBackgroundResource(GlobalUtils.getHintSelector(vd.HintColor));
        }
         
        return row;

    }

    /**
     * Filled and attached as the row tag, though each call still builds a fresh row.
     */
    static class DataHolder
    {
        TextView versen;
        TextView verse;
        TextView note;
    }
}
