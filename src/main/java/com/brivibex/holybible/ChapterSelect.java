/*
 * Shows a grid of numbered chapter buttons for the book at Globals.CurrentBookIndex and opens
 * verse selection for the chosen chapter. onCreate queries BOOKS, labels the current book, and
 * builds the grid while the cursor is still open, then closes it. Each button's view id is its
 * chapter number, which selectChapter stores in Globals.CurrentChapterNumber.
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

public class ChapterSelect extends Activity {

	private static Cursor TheBook;
	private static LinearLayout BaseView;
	private static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapterselect);
		BaseView = this.findViewById(R.id.List);
		context = this;
		if (!GlobalUtils.stateCheck(context)) {
			return;
		}
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
		TheBook.moveToPosition(Globals.CurrentBookIndex);
		TextView cb = ((Activity) context).findViewById(R.id.CurrentBook);
		cb.setText(TheBook.getString(3));
		// setChaptersList reads from TheBook, so it must run before the close below.
		setChaptersList();
		TheBook.close();
	}

	private static void setChaptersList() {
		TheBook.moveToPosition(Globals.CurrentBookIndex);
		// Column 5 of the book row gives the chapter count nc; chapters are numbered 1 to nc.
		int nc = TheBook.getInt(5);
		Button b;
		View.OnClickListener list1;
		list1 = new View.OnClickListener() {
			public void onClick(View v) {
				selectChapter(v.getId());
			}
		};
		int ix = 1;
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.weight = 1;
		lparams.gravity = Gravity.CENTER;
		// Rows of five buttons; unused slots in the last row stay invisible
		while (ix <= nc) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 5; i++) {
				b = new Button(context);
				b.setText("" + ix);
				b.setLayoutParams(lparams);
				ll.addView(b);
				// The id doubles as the chapter number that the shared listener passes to
				// selectChapter.
				b.setId(ix);
				b.setSingleLine(true);
				b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Example: nc = 7 gives one row with 1 to 5 and a second row with 6, 7 and three
				// invisible buttons. Invisible buttons still take up their space, so 6 and 7 keep
				// the same width as the buttons above.
				if (ix<= nc)
				{
					b.setOnClickListener(list1);
					ix ++;
				}
				else
				{
					b.setVisibility(View.INVISIBLE);
				}
			}
			BaseView.addView(ll);
		}
	}

	/**
	 * This activity is not finished, so VerseSelect opens on top of it.
	 */
	private static void selectChapter(int cix) {
		Globals.NewPageFlag = true;
		Globals.CurrentChapterNumber = cix;
		Intent openverse = new Intent(context, VerseSelect.class);
		context.startActivity(openverse);
	}

	@SuppressWarnings("unused")
	public static void goBookSelect(View v) {
		Intent openBookList = new Intent(context, BookSelect.class);
		context.startActivity(openBookList);
	}

	public static void goVerseSelect(View v) {
		Intent openverse = new Intent(context, VerseSelect.class);
		context.startActivity(openverse);
	}

}
