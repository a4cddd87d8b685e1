/*
 * Renders InstructionData rows. Each row gets the header as plain text and the body rendered from
 * HTML. The background comes from GlobalUtils.getHintSelector unless HintColor is -1.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class InstructionsAdapter extends ArrayAdapter<InstructionData> 
{
	private Context context; 
    private ArrayList<InstructionData> data;
	int layoutResourceId;
	public void setVerseList(ArrayList<InstructionData> v)
	{
		this.data = v;
	}

    public InstructionsAdapter(Context context, int layoutResourceId, ArrayList<InstructionData> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = null;
        // A new row is inflated on every call; convertView is not reused.
        row = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        DataHolder holder = new DataHolder();
        holder.header = (TextView)row.findViewById(R.id.header);
        holder.body = (TextView)row.findViewById(R.id.body);
        // The holder is attached as the tag, but the same call fills the row directly.
        row.setTag(holder);

        InstructionData ins = data.get(position);
        holder.header.setText(ins.Header);
        // Html.fromHtml turns the body's markup into styled text.
        holder.body.setText(Html.fromHtml(ins.Body));
        // A HintColor of -1 keeps the layout's default background.
        if(ins.HintColor != -1)
        {
	        row.setBackgroundResource(GlobalUtils.getHintSelector
	        (
	        		ins.HintColor
        	)); 
        }
        return row;
    }

    static class DataHolder
    {
    	TextView header;
    	TextView body;
    }
}
