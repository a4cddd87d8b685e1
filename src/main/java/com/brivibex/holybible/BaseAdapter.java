package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain list adapter: each row shows one string in its text view.
 */
public class BaseAdapter extends ArrayAdapter<String>
{
	Context context;
    int layoutResourceId;
    ArrayList<String> data = null;

    public BaseAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHolder holder = null;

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

        holder.text.setText(data.get(position));
        return row;
    }

    static class DataHolder {
        TextView text;
    }
}
