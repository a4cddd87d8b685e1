/*
 * Adapts a list of Bookmark objects to list rows, showing each one as its book name followed by
 * chapter:verse. Each row is inflated from the given layout once and then reused. A DataHolder tag
 * on the row caches its text view.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<Bookmark>
{
	Context context;
    int layoutResourceId;
    ArrayList<Bookmark> data = null;
 
    public BookmarkAdapter(Context context, int layoutResourceId, ArrayList<Bookmark> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHolder holder = null;
 
        // A recycled row already carries its DataHolder, so only new rows are inflated and
        // searched for the text view.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new DataHolder();
            holder.text = row.findViewById(R.id.text);
            row.setTag(holder);
        }
        else
        {
            holder = (DataHolder)row.getTag();
        }
 
        Bookmark b = data.get(position);
        // Example: a bookmark at chapter 3, verse 16 shows as its BookName followed by " 3:16".
        holder.text.setText(b.BookName + " " + b.ChapterNumber + ":" + b.VerseNumber);
        return row;
    }
 
    static class DataHolder {
        TextView text;
    }
}
