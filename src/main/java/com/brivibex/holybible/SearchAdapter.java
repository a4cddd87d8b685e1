/*
 * Turns a list of VerseData into rows showing a reference, the verse text and an optional note.
 * The constructor queries the BOOKS table once, and getView moves that cursor to each item's
 * BookIndex to read the book name. Colours come from Globals.InvertColors and the item's
 * HintColor.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchAdapter
		extends ArrayAdapter<VerseData>
{

		int layoutResourceId;
		private Context context;
		private ArrayList<VerseData> data;
		private Cursor TheBook;

		/**
		 * get verses
		 * 
		 * @param data
		 */
		public void setVerseList(ArrayList<VerseData> data)
		{
				this.data = data;
		}

		public SearchAdapter(Context context, int layoutResourceId, ArrayList<VerseData> data)
		{
				super(context, layoutResourceId, data);
				this.layoutResourceId = layoutResourceId;
				this.context = context;
				this.data = data;
				// Queried once here and read again for every row in getView.
				TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		}

		/**
		 * builds a row for a search result verse
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
				// A new row is inflated on every call and convertView is not used, so nothing from
				// an earlier item, such as a hidden note, carries over.
				View row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
				DataHolder holder = new DataHolder();
				holder.versen = (TextView) row.findViewById(R.id.versen);
				holder.verse = (TextView) row.findViewById(R.id.verse);
				holder.note = (TextView) row.findViewById(R.id.note);
				row.setTag(holder);
				VerseData item = data.get(position);
				// Inverted with a white hint gives fixed light greys. Inverted with a colour takes
				// the hint's resource pair, c[0] for the verse and c[1] for the number and note,
				// with a bold number. Not inverted with a colour tints the row background instead;
				// not inverted and white keeps the layout defaults.
				if (Globals.InvertColors && item.HintColor == Color.WHITE)
				{
						holder.versen.setTextColor(0xffaaaaaa);
						holder.verse.setTextColor(0xffeeeeee);
						holder.note.setTextColor(0xffeeeeff);
				}
				else if (Globals.InvertColors && item.HintColor != Color.WHITE)
				{
						int[] c = GlobalUtils.gerResourceSet(item.HintColor);
						holder.versen.setTextColor(context.getResources().getColor(c[1]));
						holder.versen.setTypeface(Typeface.DEFAULT_BOLD);
						holder.verse.setTextColor(context.getResources().getColor(c[0]));
						holder.note.setTextColor(context.getResources().getColor(c[1]));
				}
				if (item.HintColor != Color.WHITE && !Globals.InvertColors)
				{
						row.setBackgroundResource(GlobalUtils.getHintSelector(item.HintColor));
				}
				TheBook.moveToPosition(item.BookIndex);
				// Column 3 of the book row is used as the name; e.g. a name John with chapter 3
				// and verse 16 gives "John 3:16".
				String vn = TheBook.getString(3) + " " + item.ChapterNumber + ":" + item.VerseNumber;
				holder.versen.setText(vn);
				holder.verse.setText(item.VerseSpanned);
				if (item.Note.length() == 0)
						holder.note.setVisibility(TextView.GONE);
				else holder.note.setText(item.Note);
				return row;
		}

		static class DataHolder
		{
				TextView versen;
				TextView verse;
				TextView note;
		}
}
