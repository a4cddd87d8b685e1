/*
 * Binds GroupData records to list rows, reusing recycled rows through a DataHolder of their text
 * views. setType, given in the constructor, decides whether the creator line is shown and filled.
 * Each getView call then fills the name, an optional description, privacy and member count, and a
 * coloured status line from the record at that position.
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

public class GroupAdapter extends ArrayAdapter<GroupData> {
private Context context;
private int layoutResourceId;
private ArrayList<GroupData> data;
/**
 * One of BASIC, ADVANCED or SELECTOR; only ADVANCED shows and fills the creator line.
 */
public int setType;
public static final int BASIC = 0;
public static final int ADVANCED = 1;
public static final int SELECTOR = 2;

public GroupAdapter(Context context, int layoutResourceId, ArrayList<GroupData> ar, int st)
{
    super(context, layoutResourceId, ar);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    data = ar;
    setType = st;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
    View rowView = convertView;
    DataHolder holder = null;

    // A fresh row is inflated and its views looked up once; the holder is stored as the tag so
    // recycled rows skip the lookups.
    if(convertView == null)
    {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        rowView = inflater.inflate(layoutResourceId, parent, false);
        holder = new DataHolder();
        holder.Name = (TextView)rowView.findViewById(R.id.GroupName);
        holder.CrBy = (TextView)rowView.findViewById(R.id.GroupBy);
        holder.Desc = (TextView)rowView.findViewById(R.id.Description);
        holder.Detl = (TextView)rowView.findViewById(R.id.Details);
        holder.Stat = (TextView)rowView.findViewById(R.id.StatusLine);
        // Creator visibility is set only when a row is inflated, so recycled rows keep the choice
        // made then.
        switch(setType)
        {
            case BASIC:
            {
                holder.CrBy.setVisibility(View.GONE);
                break;
            }
            case ADVANCED:
            {
                holder.CrBy.setVisibility(View.VISIBLE);
                break;
            }
            case SELECTOR:
            {
                holder.CrBy.setVisibility(View.GONE);
                break;
            }
        }
        rowView.setTag(holder);
    }
    else
        holder = (DataHolder)rowView.getTag();
    holder.Name.setText(data.get(position).GroupName);
    if(setType == ADVANCED)
    {
        // Shows "by: " plus the user name and, when present, the real name in parentheses, e.g.
        // "by: user7 (Ann)".
        holder.CrBy.setText("by: " + data.get(position).UserName + (data.get(position).RealName.length() != 0 ? " (" + data.get(position).RealName + ")" : ""));
    }
    // Both branches set visibility, so a recycled row that showed a description is hidden again
    // for a record without one.
    if(data.get(position).Description.length() > 0)
    {
        holder.Desc.setVisibility(View.VISIBLE);
        holder.Desc.setText(data.get(position).Description);
    }
    else
        holder.Desc.setVisibility(View.GONE);
    // PrivateFlag "1" gives e.g. "Private Group with 12 Members"; any other value reads as public.
    holder.Detl.setText((data.get(position).PrivateFlag.equals("1") ? "Private Group with " : "Public Group with ") + data.get(position).Members + " Members");
    // A null StatusID hides the line; "1" shows a green Active Group, "5" shows a red Pending
    // Deletion with DeleteDate, and any other value shows StatusName in red.
    if(data.get(position).StatusID != null)
    {
        holder.Stat.setVisibility(View.VISIBLE);
        if(data.get(position).StatusID.equals("1"))
        {
            holder.Stat.setText("Active Group");
            holder.Stat.setTextColor(0xFF00D600);
        }
        else if(data.get(position).StatusID.equals("5"))
        {
            holder.Stat.setText("Pending Deletion (" + data.get(position).DeleteDate + ")");
            holder.Stat.setTextColor(0xFFFF0000);
        }
        else
        {
            holder.Stat.setText(data.get(position).StatusName);
            holder.Stat.setTextColor(0xFFFF0000);
        }
    }
    else
        holder.Stat.setVisibility(View.GONE);
    return rowView;
}

static class DataHolder
{
    TextView Name;
    TextView CrBy;
    TextView Desc;
    TextView Detl;
    TextView Stat;
}
}
