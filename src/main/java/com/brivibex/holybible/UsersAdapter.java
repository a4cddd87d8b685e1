/*
 * Renders UserData rows for the user search list. A recycled row is reused, with its two text
 * views cached in a DataHolder tag. Each row shows the user name, with the real name in
 * parentheses when present, and a status label only for friends and blocked users.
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

public class UsersAdapter extends ArrayAdapter<UserData>
{
    private Context context;
    private int layoutResourceId;    
    /**
     * The same list the base adapter holds; getView reads rows from it by position.
     */
    private ArrayList<UserData> data = null;
	
    public UsersAdapter(Context context, int layoutResourceId, ArrayList<UserData> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
        DataHolder holder = null;

        // A row is inflated only when no recycled view is given; the holder is stored in the row's
        // tag, so reuse skips the view lookups.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new DataHolder();
            holder.UserName = (TextView)row.findViewById(R.id.UserName);
            holder.UserStatus = (TextView)row.findViewById(R.id.UserStatus);
            
            row.setTag(holder);
        }
        else
        {
            holder = (DataHolder)row.getTag();
        }
        
        UserData inData = data.get(position);
        
        // For example, UserName "ann" and RealName "Ann Lee" give "ann (Ann Lee)"; an empty
        // RealName gives just "ann".
        holder.UserName.setText(inData.UserName + (inData.RealName.length() != 0 ? " (" + inData.RealName +")": ""));
        
        // Visibility is reset on every bind, because a recycled row may have had its label hidden
        // for an earlier user.
        holder.UserStatus.setVisibility(View.VISIBLE);
        // StatusID "1" shows "Friend" and "2" shows "Blocked"; any other value hides the label and
        // removes its space.
        if(inData.StatusID.equals("1"))
        {
        	holder.UserStatus.setText("Friend");
        	holder.UserStatus.setTextColor(0xFF00D600);
        }
        else
        	if(inData.StatusID.equals("2"))
        	{
            	holder.UserStatus.setText("Blocked");
            	holder.UserStatus.setTextColor(0xFFFF0000);
        	}
        	else holder.UserStatus.setVisibility(View.GONE);
       
        return row;
    }
	
	static class DataHolder
    {
		TextView UserName;
		TextView UserStatus;
    }
}
