/*
 * Fills inbox rows from MessageData, caching each row's four text views in a DataHolder tag so
 * reused rows skip the lookups. The From line adds the real name when it is not empty and the
 * message count when it is above one. The body gets trailing dots at 30 characters or more. Rows
 * whose NewMessages is "1" show the sender line in bold green instead of normal dark grey.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MessageData> {
	private Context context;
	private int layoutResourceId;
	private ArrayList<MessageData> data;
	static class DataHolder {
		TextView From;
		TextView Time;
		TextView Subject;
		TextView Message;
	}

	public MessageAdapter(Context context, int layoutResourceId, ArrayList<MessageData> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DataHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new DataHolder();
			holder.From = (TextView) row.findViewById(R.id.From);
			holder.Time = (TextView) row.findViewById(R.id.Time);
			holder.Subject = (TextView) row.findViewById(R.id.Subject);
			holder.Message = (TextView) row.findViewById(R.id.Message);

			row.setTag(holder);
		} else {
			holder = (DataHolder) row.getTag();
		}

		// Example: UserName u1, an empty RealName and MessageCount 3 give From: u1 (3).
		String tagsInfo = "From: " + data.get(position).UserName;
		if(data.get(position).RealName.length() != 0)
			tagsInfo = tagsInfo + " (" + data.get(position).RealName + ")";
		// MessageCount must parse as an int; otherwise parseInt throws NumberFormatException.
		if(Integer.parseInt(data.get(position).MessageCount) > 1)
			tagsInfo = tagsInfo + " (" + data.get(position).MessageCount + ")";
		
		holder.From.setText(tagsInfo);
		holder.Time.setText("Sent: " + data.get(position).Sent);
		holder.Subject.setText("Subject: " + data.get(position).Subject);
		String bodyText = data.get(position).Message;
		
		// Append dots when the text is 30 characters or longer.
		if(bodyText.length() >= 30) bodyText = bodyText + "...";
		
		holder.Message.setText(bodyText);

		// Color and typeface are set in both branches because a reused row keeps the style of the
		// message it showed before.
		if(data.get(position).NewMessages.equals("1")){
			holder.From.setTextColor(Color.argb(255, 0, 170, 0));
			holder.From.setTypeface(null, Typeface.BOLD);
		} else {
			holder.From.setTextColor(Color.argb(255, 51, 51, 51));
			holder.From.setTypeface(null, Typeface.NORMAL);
		}
		return row;
	}
}
