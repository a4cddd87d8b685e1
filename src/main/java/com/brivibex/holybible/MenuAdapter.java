/*
 * Binds each MenuItemData to a row of the given layout, showing its text in the text view and its
 * drawable as the background of the image view. Rows are inflated once and then reused, with their
 * looked-up views cached in a DataHolder kept as the row's tag.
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

public class MenuAdapter extends ArrayAdapter<MenuItemData> {
	private Context context;
	private int layoutResourceId;
	private ArrayList<MenuItemData> data;
	static class DataHolder {
		View image;
		TextView text;
	}
	private MenuItemData CItem;

	public MenuAdapter(Context context, int layoutResourceId, ArrayList<MenuItemData> data) {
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
			// context must be an Activity, since its inflater is reached through a cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new DataHolder();
			holder.text = (TextView) row.findViewById(R.id.text);
			holder.image = row.findViewById(R.id.image);

			row.setTag(holder);
		} else {
			holder = (DataHolder) row.getTag();
		}

		// The item is read on every call, so label changes show after notifyDataSetChanged.
		CItem = data.get(position);
		holder.text.setText(CItem.ItemText);
		holder.image.setBackgroundResource(CItem.ItemImage);

		return row;
	}
}
