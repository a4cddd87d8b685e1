/*
 * Renders VerseData rows for a verse list. getView inflates a fresh row on every call and does not
 * reuse convertView. It then applies font sizes from Globals, colours the row by the verse's hint
 * colour and the invert-colours mode, and highlights the verse being read aloud. A note indicator
 * is added when the verse has a note. The row count comes from this class's own data field, which
 * setVerseList can replace.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class VerseAdapter extends ArrayAdapter<VerseData>
{
    private Context context;
    private int layoutResourceId;    
    /**
     * Read by getCount and getView; after setVerseList it is no longer the list handed to the base
     * adapter.
     */
    private ArrayList<VerseData> data = null;

    /**
     * Swaps the list that the rows and the row count read from.
     */
    public void setVerseList(ArrayList<VerseData> IN){data = IN;}

    /**
     * The count comes from data rather than the base adapter, so it follows a list swapped in
     * through setVerseList.
     */
    @Override
    public int getCount() { return data.size(); }
	
    /**
     * Side length in pixels of the note indicator square, computed once from 12 dp.
     */
    private int PXNoteIND;
	
    public VerseAdapter(Context context, int layoutResourceId, ArrayList<VerseData> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        PXNoteIND = GlobalUtils.getPXFromDP(12);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		
        // convertView is overwritten, so every row gets a newly inflated layout and holder.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        
        DataHolder holder = new DataHolder();
        holder.versen = (TextView)row.findViewById(R.id.versen);
        holder.verse = (TextView)row.findViewById(R.id.verse);
        holder.note = (TextView)row.findViewById(R.id.note);
        holder.noteind = (TextView)row.findViewById(R.id.noteind);
        
        // Each size is its own base plus the shared Globals.FontSizeMod, so one modifier scales
        // the number, verse and note together.
        holder.versen.setTextSize(TypedValue.COMPLEX_UNIT_SP, Globals.VERSENUMBERBASE + Globals.FontSizeMod);
        holder.verse.setTextSize(TypedValue.COMPLEX_UNIT_SP, Globals.VERSESIZEBASE + Globals.FontSizeMod);
        holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, Globals.VERSENOTEBASE + Globals.FontSizeMod);        
        
        row.setTag(holder);

        
        VerseData inData = data.get(position);
        
        // 0xFFFFFFFF is VerseData's default HintColor. In inverted mode, an unhinted verse gets
        // fixed light text colours, while a hinted one takes its colours from a resource set.
        if(Globals.InvertColors && inData.HintColor == 0xFFFFFFFF)
        {
        	holder.versen.setTextColor(0xFFAAAAAA);
        	holder.verse.setTextColor(0xFFEEEEEE);            	
        	holder.note.setTextColor(0xFFEEEEFF);
        }
        else if(Globals.InvertColors && inData.HintColor != 0xFFFFFFFF)
        {
        	// Index 0 of the set colours the verse text, and index 1 colours the verse number and
        	// the note.
        	int[] rs = GlobalUtils.gerResourceSet(inData.HintColor);
        	holder.versen.setTextColor(context.getResources().getColor(rs[1]));
	    	holder.versen.setTypeface(Typeface.DEFAULT_BOLD);
        	holder.verse.setTextColor(context.getResources().getColor(rs[0]));
        	holder.note.setTextColor(context.getResources().getColor(rs[1]));
        }
        	
        // In normal mode, a hinted verse is marked with a background selector instead of text
        // colours.
        if(inData.HintColor != 0xFFFFFFFF && !Globals.InvertColors) 
        	row.setBackgroundResource(GlobalUtils.getHintSelector(inData.HintColor));
        // This runs after the hint styling, so the verse being read aloud overrides it: in
        // inverted mode by replacing the text colours, otherwise by replacing the background.
        if(Page.ReaderOnFlag && position == Page.CurrentlyPlaying)
        {
        	if(Globals.InvertColors)
        	{
            	holder.versen.setTextColor(context.getResources().getColor(R.color.HL4TD));
    	    	holder.versen.setTypeface(Typeface.DEFAULT_BOLD);
            	holder.verse.setTextColor(context.getResources().getColor(R.color.HL4D));
            	holder.note.setTextColor(context.getResources().getColor(R.color.HL4TD));
        	}
        	else if(!Globals.InvertColors)
        		row.setBackgroundResource(R.drawable.listselectorhl4d);
        }
        
        holder.versen.setText(inData.VerseNumberSTR);
        holder.verse.setText(inData.VerseSpanned);
        
        // An empty note hides both note views. A non-empty note always gets the indicator, but its
        // text is set only when Globals.ShowNotes is on.
        if(inData.Note.length() == 0)
        {
        	holder.note.setVisibility(View.GONE);
        	holder.noteind.setVisibility(View.GONE);
        }
        else
        	if(inData.Note.length() > 0)
        	{
        		Drawable d = Globals.BaseContext.getResources().getDrawable(R.drawable.bluesquare);
                // setCompoundDrawables draws nothing without bounds, so the square's bounds are
                // set to PXNoteIND on each side first.
                d.setBounds(0, 0, PXNoteIND, PXNoteIND ); 
	            holder.noteind.setCompoundDrawables(d, null, null, null);
    
        		if(Globals.ShowNotes) holder.note.setText(inData.Note);
        	}

        return row;
    }
	
	static class DataHolder
    {
		TextView versen;
		TextView verse;
		TextView note;
		TextView noteind;
    }
}
