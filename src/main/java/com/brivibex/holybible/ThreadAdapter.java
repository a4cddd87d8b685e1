/*
 * Renders a list of ThreadData messages into rows, reusing recycled views through a tag-held
 * DataHolder. Each row shows sender and time, and shows subject and message only when the item is
 * Expanded. A StatusID of "1" makes the sender green and bold, and IsOwner selects the row
 * background.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ThreadAdapter extends ArrayAdapter<ThreadData> {

	private ArrayList<ThreadData> data;
	private Context context;
	private int layoutResourceId;	
	
	public ThreadAdapter(Context context, int layoutResourceId,
			ArrayList<ThreadData> data) {
		super(context, layoutResourceId, data);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// A non-null convertView is a recycled row whose DataHolder was attached by setTag when it
		// was inflated.
		View row = convertView;
		DataHolder holder = null;
		
		if(row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new DataHolder();
			
			holder.From = (TextView)row.findViewById(R.id.From);
			holder.Time = (TextView)row.findViewById(R.id.Time);
			holder.Subject = (TextView)row.findViewById(R.id.Subject);
			holder.Message = (TextView)row.findViewById(R.id.Message);
			
			row.setTag(holder);
		} else {
			
			holder = (DataHolder)row.getTag();
		}
		
		// The real name is appended in parentheses only when non-empty, giving for example "From:
		// user (Name)" or just "From: user".
		holder.From.setText( "From: " + data.get(position).UserName + ((data.get(position).RealName.length() != 0)? " (" + data.get(position).RealName + ")" : "") );
		holder.Time.setText( "Sent: " + data.get(position).Sent );
		holder.Subject.setText( "Subject: " + data.get(position).Subject );
		holder.Message.setText( data.get(position).Message );
		
		// Both branches set color and typeface, because a recycled row would otherwise keep the
		// previous item's styling.
		if( data.get(position).StatusID.equals("1") ){

			holder.From.setTextColor( 0xFF00AA00 );
			holder.From.setTypeface(null, Typeface.BOLD);
			
		} else {
			
			holder.From.setTextColor( 0xFF333333 );
			holder.From.setTypeface(null, Typeface.NORMAL);
		}
		
		// Visibility is set in both branches for the same reason: recycled rows may come in
		// expanded.
		if( !data.get(position).Expanded ){
			
			holder.Subject.setVisibility(View.GONE);
			holder.Message.setVisibility(View.GONE);
		} else {
			
			holder.Subject.setVisibility(View.VISIBLE);
			holder.Message.setVisibility(View.VISIBLE);
		}
		
		
		// IsOwner "1" uses listselector; any other value uses listselectorcoro.
		if( data.get(position).IsOwner.equals("1") ){
			
			row.setBackgroundResource(R.drawable.listselector);
		} else {
			
			row.setBackgroundResource(R.drawable.listselectorcoro);
		}
		
		
		return row;
	}
	
	/**
	 * Caches the four TextViews so getView avoids findViewById on reused rows.
	 */
	static class DataHolder
	{		
		TextView From;
		TextView Time;
		TextView Subject;
		TextView Message;
	}
}
