/*
 * Fills a list with wall posts, one row per WallData item, showing the user name, post time and
 * message. A row is inflated only when no recycled view is passed in. Its three TextViews are
 * cached in a DataHolder stored as the row's tag, so reused rows only get new text.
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

public class WallAdapter extends ArrayAdapter<WallData> 
{
	
	private Context context; 
    private int layoutResourceId;
    private ArrayList<WallData> data = null;
    
    public WallAdapter(Context context, int layoutResourceId, ArrayList<WallData> data) 
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        // This is the same list given to ArrayAdapter; getView reads items from it by position.
        this.data = data;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        DataHolder holder = null;

        if(row == null)
        {
            // The context must be an Activity for this cast to work; any other Context would throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new DataHolder();
            holder.Name = (TextView)row.findViewById(R.id.UserName);
            holder.Time = (TextView)row.findViewById(R.id.PostTime);
            holder.Message = (TextView)row.findViewById(R.id.PostMessage);
            
            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries its holder, so findViewById is skipped.
            holder = (DataHolder)row.getTag();
        }

       
		holder.Name.setText(data.get(position).UserName);
		holder.Time.setText(data.get(position).PostTime);
		holder.Message.setText(data.get(position).Post);
        
        return row;
    }
    
    static class DataHolder
    {
    	TextView Name;
    	TextView Time;
    	TextView Message;
    }
}
