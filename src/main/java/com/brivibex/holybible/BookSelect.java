/*
 * Shows a grid of book buttons, three per row, built from the BOOKS query, and lets the user pick
 * a book before chapter selection opens. onCreate opens the shared cursor, labels the current
 * book, fills the index table and calls setBookList. onToggleOrder flips Globals.OrderFlag, stores
 * it in the Settings table and rebuilds the grid. Each button's view id is a zero-based book
 * index, which selectBook writes into Globals.CurrentBookIndex while resetting the chapter to 1.
 * The fields are static so the static click handlers can reach the activity, the list container
 * and the cursor.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BookSelect extends Activity {

	/**
	 * Maps each display position 0..65 to a row position in the BOOKS cursor; it is only read when
	 * Globals.OrderFlag is false.
	 */
	private static int[] OrderedList;
	/**
	 * Shared BOOKS cursor: column 3 supplies the button text, and column 0 minus one gives the
	 * index stored as a button id.
	 */
	private static Cursor TheBook;
	private static LinearLayout BaseView;
	private static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookselect);
		BaseView = this.findViewById(R.id.List);
		context = this;
		// If the global state check fails, the screen keeps only its layout and no grid is built.
		if (!GlobalUtils.stateCheck(context)) {
			return;
		}
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		// The field is static and outlives the activity, so a cursor left open by an earlier
		// instance is closed before it is replaced.
		if (TheBook != null) TheBook.close();
		TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		// Globals.CurrentBookIndex is used as a zero-based cursor position, so the label shows
		// column 3 of that row.
		TheBook.moveToPosition(Globals.CurrentBookIndex);
		TextView cb = ((Activity) context).findViewById(R.id.CurrentBook);
		cb.setText(TheBook.getString(3));
		// Book indices in the order shown when the database order is not used
		OrderedList = new int[66];
		OrderedList[0] = 43;
		OrderedList[1] = 29;
		OrderedList[2] = 12;
		OrderedList[3] = 13;
		OrderedList[4] = 50;
		OrderedList[5] = 45;
		OrderedList[6] = 46;
		OrderedList[7] = 26;
		OrderedList[8] = 4;
		OrderedList[9] = 20;
		OrderedList[10] = 48;
		OrderedList[11] = 16;
		OrderedList[12] = 1;
		OrderedList[13] = 25;
		OrderedList[14] = 14;
		OrderedList[15] = 47;
		OrderedList[16] = 0;
		OrderedList[17] = 34;
		OrderedList[18] = 36;
		OrderedList[19] = 57;
		OrderedList[20] = 27;
		OrderedList[21] = 22;
		OrderedList[22] = 58;
		OrderedList[23] = 23;
		OrderedList[24] = 17;
		OrderedList[25] = 28;
		OrderedList[26] = 42;
		OrderedList[27] = 61;
		OrderedList[28] = 62;
		OrderedList[29] = 63;
		OrderedList[30] = 31;
		OrderedList[31] = 5;
		OrderedList[32] = 64;
		OrderedList[33] = 6;
		OrderedList[34] = 10;
		OrderedList[35] = 11;
		OrderedList[36] = 24;
		OrderedList[37] = 2;
		OrderedList[38] = 41;
		OrderedList[39] = 38;
		OrderedList[40] = 40;
		OrderedList[41] = 39;
		OrderedList[42] = 32;
		OrderedList[43] = 33;
		OrderedList[44] = 15;
		OrderedList[45] = 3;
		OrderedList[46] = 30;
		OrderedList[47] = 59;
		OrderedList[48] = 60;
		OrderedList[49] = 56;
		OrderedList[50] = 49;
		OrderedList[51] = 19;
		OrderedList[52] = 18;
		OrderedList[53] = 65;
		OrderedList[54] = 44;
		OrderedList[55] = 7;
		OrderedList[56] = 8;
		OrderedList[57] = 9;
		OrderedList[58] = 21;
		OrderedList[59] = 51;
		OrderedList[60] = 52;
		OrderedList[61] = 53;
		OrderedList[62] = 54;
		OrderedList[63] = 55;
		OrderedList[64] = 37;
		OrderedList[65] = 35;
		setBookList();
	}

	public void onToggleOrder(View v)
	{
		Globals.OrderFlag = !Globals.OrderFlag;
		// The flag is stored as 1 for true and 0 for false in the AlphaOmega row of Settings.
		int val = Globals.OrderFlag ? 1 : 0;
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + val + " WHERE SettingName='AlphaOmega'");
		// setBookList only adds rows, so the old grid must be cleared first or the books would
		// appear twice.
		BaseView.removeAllViews();
		setBookList();
	}

	/**
	 * Fills BaseView from TheBook, which must already be open. BaseView must be empty when this is
	 * called.
	 */
	private static void setBookList() {
		Button b;
		View.OnClickListener list1;
		list1 = new View.OnClickListener() {
			public void onClick(View v) {
				selectBook(v.getId());
			}
		};
		Button b0 = ((Activity) context).findViewById(R.id.AlphaOmega);
		// With OrderFlag true, the cursor is reopened and walked row by row from the first row.
		// Otherwise each button repositions it through OrderedList.
		if (Globals.OrderFlag) {
			b0.setText("A-Z");
			TheBook.close();
			TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		} else {
			b0.setText("Ord");
		}
		TheBook.moveToFirst();

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.weight = 1;
		lparams.gravity = Gravity.CENTER;
		int leftBookIndex;
		int i = 0;
		// Three book buttons per row
		do {
			// Example: with OrderFlag false and i = 0, the cursor moves to row 43 and the left
			// button gets id 43. With the flag true, the first row's column 0 value minus one
			// becomes the id.
			if (Globals.OrderFlag) {
				leftBookIndex = TheBook.getInt(0) - 1;
			} else {
				TheBook.moveToPosition(OrderedList[i]);
				leftBookIndex = OrderedList[i];
			}
			// i counts the buttons placed. 66 books at three per row make exactly 22 rows, so the
			// loop stops with i = 66 after a full last row.
			i++;
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			b = new Button(context);
			b.setText(TheBook.getString(3));
			b.setLayoutParams(lparams);
			ll.addView(b);
			// The id carries the book index that the shared listener passes to selectBook.
			b.setId(leftBookIndex);
			b.setSingleLine(true);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			b.setOnClickListener(list1);
			// This step only matters in database order; in table order the next moveToPosition
			// overrides it.
			TheBook.moveToNext();
			int middleBookIndex;
			if (Globals.OrderFlag) {
				middleBookIndex = TheBook.getInt(0) - 1;
			} else {
				TheBook.moveToPosition(OrderedList[i]);
				middleBookIndex = OrderedList[i];
			}
			i ++;
			b = new Button(context);
			b.setText(TheBook.getString(3));
			b.setLayoutParams(lparams);
			ll.addView(b);
			b.setId(middleBookIndex);
			b.setSingleLine(true);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			b.setOnClickListener(list1);
			TheBook.moveToNext();
			int rightBookIndex;
			if (Globals.OrderFlag) {
				rightBookIndex = TheBook.getInt(0) - 1;
			} else {
				TheBook.moveToPosition(OrderedList[i]);
				rightBookIndex = OrderedList[i];
			}
			i++;
			b = new Button(context);
			b.setText(TheBook.getString(3));
			b.setLayoutParams(lparams);
			ll.addView(b);
			b.setId(rightBookIndex);
			b.setSingleLine(true);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			b.setOnClickListener(list1);
			BaseView.addView(ll);
			TheBook.moveToNext();
		} while (i < 66);
	}

	/**
	 * This activity is not finished here, so it stays beneath ChapterSelect.
	 */
	private static void selectBook(int ix) {
		Globals.NewPageFlag = true;
		Globals.CurrentBookIndex = ix;
		Globals.CurrentChapterNumber = 1;
		Intent openChapter = new Intent(context, ChapterSelect.class);
		context.startActivity(openChapter);
	}

	/**
	 * The navigation handlers take a View so they can be bound as button click methods. Each opens
	 * its screen through the static context.
	 */
	public static void goBook(View v) {
		Intent openBook = new Intent(context, Page.class);
		context.startActivity(openBook);
	}

	public static void goChapterSelect(View v) {
		Intent openChapter = new Intent(context, ChapterSelect.class);
		context.startActivity(openChapter);
	}

	public static void goVerseSelect(View v) {
		Intent openverse = new Intent(context, VerseSelect.class);
		context.startActivity(openverse);
	}
}
