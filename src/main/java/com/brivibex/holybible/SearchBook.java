/*
 * Runs a text search over verses, scoped to all, new, old or the current book, and lists the
 * matches. Each scope button or the keyboard's search action tidies the text and starts an
 * AsyncSearch behind a progress dialog. Its callback copies the matches into the static ViewList
 * and shows them through SearchAdapter. A tap on a match sets the current book, chapter and verse
 * in Globals and opens Page. ViewList and SearchTerm are static, so a recreated screen shows the
 * last results with the keyboard hidden instead of shown.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchBook
		extends Activity
{

		/**
		 * Null until the first search finishes; onCreate uses it to choose between showing old
		 * results and asking for new input.
		 */
		private static ArrayList<VerseData> ViewList;

		private static EditText SearchText;
		private static Button AllButton;
		private static Button NewButton;
		private static Button OldButton;
		private static Button CurrentButton;
		/**
		 * Text of the last completed search; the Cancel button puts it back in the box.
		 */
		private static String SearchTerm = "";
		private static Context context;
		private static Cursor TheBook;
		private static ProgressDialog ProgressSpinner;
		private static AsyncSearch CurrentSearch;

		/**
		 * create
		 */
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.searchpage);
				context = this;

				if (!GlobalUtils.stateCheck(context))
						return;

				GlobalUtils.setImmersionOptions(context);
				GlobalUtils.setOrientationLock(context);

				SearchText = (EditText) findViewById(R.id.SearchText);
				SearchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
						{
								// Only the search action is consumed; other editor actions return
								// false and keep their default handling.
								if (actionId == EditorInfo.IME_ACTION_SEARCH)
								{
										closeKeyboard();
										StartSearch();
										return true;
								}
								else return false;
						}
				});
				AllButton = (Button) findViewById(R.id.ButtonAll);
				AllButton.setOnClickListener(new View.OnClickListener()
				{
						public void onClick(View v)
						{
								closeKeyboard();
								setSearchOption(0);
						}
				});
				NewButton = (Button) findViewById(R.id.ButtonNew);
				NewButton.setOnClickListener(new View.OnClickListener()
				{
						public void onClick(View v)
						{
								closeKeyboard();
								setSearchOption(1);
						}
				});
				OldButton = (Button) findViewById(R.id.ButtonOld);
				OldButton.setOnClickListener(new View.OnClickListener()
				{
						public void onClick(View v)
						{
								closeKeyboard();
								setSearchOption(2);
						}
				});
				CurrentButton = (Button) findViewById(R.id.ButtonCurrent);
				CurrentButton.setOnClickListener(new View.OnClickListener()
				{
						public void onClick(View v)
						{
								closeKeyboard();
								setSearchOption(3);
						}
				});

				// Opened only to label the current-book button with column 3 of the book at
				// Globals.CurrentBookIndex, then closed.
				TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
				TheBook.moveToPosition(Globals.CurrentBookIndex);
				CurrentButton.setText(TheBook.getString(3));
				TheBook.close();
				// Restores the saved scope highlight; this also calls StartSearch, which does
				// nothing while the box is empty.
				setSearchOption(Globals.SearchOption);

				if (ViewList != null)
				{
						setSearchResults();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				else
				{
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
		}

		/**
		 * closes the keyboard if it is open
		 */
		private static void closeKeyboard()
		{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * setup and start the search
		 */
		private static void StartSearch()
		{
				String CS = SearchText.getText().toString();
				// Collapses runs of spaces and strips both ends; e.g. "  love   one  " becomes "
				// love one " and then "love one".
				while (CS.indexOf("  ") != -1)
						CS = CS.replace("  ", " ");
				while (CS.indexOf(" ") == 0)
						CS = CS.substring(1);
				// The length check stops the loop on an empty string, where lastIndexOf gives -1
				// and length minus one is also -1.
				while (CS.lastIndexOf(" ") == CS.length() - 1 && CS.length() > 0)
						CS = CS.substring(0, CS.length() - 1);
				SearchText.setText(CS);
				if (CS.length() < 1)
						return;
				// Holds the screen in its current orientation family while the search runs; the
				// callbacks below may hand rotation back to the sensor.
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else
				{
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				ProgressSpinner = new ProgressDialog(context);
				ProgressSpinner.setTitle("Search");
				ProgressSpinner.setMessage("Processing Request...");
				ProgressSpinner.setCancelable(false);
				ResultSetter RS = new ResultSetter()
				{
						public void setResult(String result)
						{
								// SearchTerm changes only when a search completes, so a cancelled
								// search leaves the previous term.
								SearchTerm = SearchText.getText().toString();
								ProgressSpinner.dismiss();
								// ViewList gets its own copy of the task's matches.
								ViewList = new ArrayList<VerseData>(CurrentSearch.SearchList);
								setSearchResults();
								// Sensor rotation is only restored when the saved orientation
								// setting is FREEORIENTATION.
								if (Globals.Orientation == Globals.FREEORIENTATION)
										((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								GlobalUtils.setImmersionOptions(context);
						}
				};
				CurrentSearch = new AsyncSearch();
				CurrentSearch.setResultSetter(RS, SearchText.getText().toString());
				ProgressSpinner.setCancelable(false);
				ProgressSpinner.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int which)
						{
								// Cancelling stops the task and puts the last completed term back
								// in the box, so the box matches the results still listed.
								CurrentSearch.cancel(true);
								SearchText.setText(SearchTerm);
								dialog.dismiss();
								// As on completion, sensor rotation is only restored when the saved
								// orientation setting is FREEORIENTATION.
								if (Globals.Orientation == Globals.FREEORIENTATION)
										((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
				});
				// The task starts before the dialog shows; the dialog is not cancelable, so only
				// its Cancel button or the result callback closes it.
				CurrentSearch.execute("Search");
				ProgressSpinner.show();
		}

		/**
		 * build the search results
		 */
		private static void setSearchResults()
		{
				// A new adapter over ViewList is attached on each call, so list position i maps to
				// ViewList.get(i) in the click handler.
				SearchText.setText(SearchTerm);
				ListView LV = (ListView) ((Activity) context).findViewById(R.id.SearchResult);
				setLVColors(LV);
				LV.setAdapter(new SearchAdapter(context, R.layout.searchrow, ViewList));
				LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
						public void onItemClick(AdapterView<?> av, View v, int i, long id)
						{
								// Page is opened with no extras; the chosen location travels
								// through these Globals fields.
								Globals.NewPageFlag = true;
								Globals.CurrentBookIndex = ViewList.get(i).BookIndex;
								Globals.CurrentChapterNumber = ViewList.get(i).ChapterNumber;
								Globals.CurrentVerseNumber = ViewList.get(i).VerseNumber;
								goMainView();
						}
				});
		}

		/**
		 * set the list colors for the current color scheme
		 * 
		 * @param LV
		 */
		public static void setLVColors(ListView LV)
		{
				// Each scheme sets the same colour for the background and the cache colour hint,
				// so scrolling does not flash a different colour.
				if (Globals.InvertColors)
				{
						LV.setBackgroundColor(0xff111111);
						LV.setCacheColorHint(0xff111111);
						LV.setSelector(R.drawable.listselectordark);
				}
				else
				{
						LV.setBackgroundColor(0xfffafafa);
						LV.setCacheColorHint(0xfffafafa);
						LV.setSelector(R.drawable.listselector);
				}
		}

		/**
		 * go back to page with verse selected
		 */
		private static void goMainView()
		{
				Intent i = new Intent(context, Page.class);
				context.startActivity(i);
		}

		/**
		 * search option
		 * 
		 * @param option
		 */
		private static void setSearchOption(int option)
		{
				Globals.SearchOption = option;
				AllButton.setBackgroundResource(R.drawable.button_grey_1);
				NewButton.setBackgroundResource(R.drawable.button_grey_1);
				OldButton.setBackgroundResource(R.drawable.button_grey_1);
				CurrentButton.setBackgroundResource(R.drawable.button_grey_1);
				// Every button is reset to grey first, then only the chosen scope turns blue; an
				// option outside 0 to 3 leaves all four grey.
				switch (Globals.SearchOption)
				{
						case 0:
								AllButton.setBackgroundResource(R.drawable.button_blue_1);
								break;
						case 1:
								NewButton.setBackgroundResource(R.drawable.button_blue_1);
								break;
						case 2:
								OldButton.setBackgroundResource(R.drawable.button_blue_1);
								break;
						case 3:
								CurrentButton.setBackgroundResource(R.drawable.button_blue_1);
								break;
				}
				// Changing the scope reruns the search at once.
				StartSearch();
		}

		public static void back(View v)
		{
				((Activity) context).finish();
		}

}
