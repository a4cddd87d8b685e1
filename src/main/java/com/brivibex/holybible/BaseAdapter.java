package com.brivibex.holybible;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Plain list adapter: each row shows one string in its text view (R.id.text).
 */
public class BaseAdapter extends ArrayAdapter<String>
{
    /**
     * The layout must contain a TextView with id text, or ArrayAdapter throws when it builds a
     * row.
     */
    public BaseAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, R.id.text, data);
    }
}
