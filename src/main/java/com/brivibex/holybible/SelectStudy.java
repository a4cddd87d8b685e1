/*
 * Lists study folders (FolderType 2) by name and opens the chosen one as the current study.
 * onCreate reads every matching name into FolderNames. A tap looks up that folder's KeyID by name,
 * stores it and the name in Globals, closes the list and loads the folder's study set into Study.
 * cancel clears the pending action and closes the list.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectStudy
		extends Activity
{
		private static ArrayList<String> FolderNames;
		private static Cursor Folders;
		private static Context context;

		/**
		 * create
		 */
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.basehoverlist);

				context = this;

				if (!GlobalUtils.stateCheck(context))
						return;

				GlobalUtils.setImmersionOptions(context);

				TextView Title = (TextView) findViewById(R.id.ListTitle);
				Title.setText("Study Folders");
				FolderNames = new ArrayList<String>();
				Folders = Globals.DB.doQuery("SELECT * FROM Folders WHERE FolderType=2 ORDER BY FolderName");
				// With no rows, no adapter or click handler is set and the list stays empty.
				if (Folders.moveToFirst())
				{
						int CI = Folders.getColumnIndex("FolderName");
						do
								FolderNames.add(Folders.getString(CI));
						while (Folders.moveToNext());
						ListView LV = (ListView) findViewById(R.id.List);
						LV.setAdapter(new BaseAdapter(context, R.layout.baserow, FolderNames));
						LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
								public void onItemClick(AdapterView<?> av, View view, int pos, long mlong)
								{
										setFolderData(pos);
								}
						});
				}
				Folders.close();
		}

		/**
		 * select the study folder at the given list position
		 * 
		 * @param position
		 */
		private static void setFolderData(int position)
		{
				// Single quotes are doubled for the SQL literal, so a name of Paul's becomes
				// 'Paul''s'; if names repeat, moveToFirst takes the first match.
				Folders = Globals.DB.doQuery("SELECT KeyID FROM Folders WHERE (FolderName='"
					+ FolderNames.get(position).replace("'", "''") + "' AND FolderType=2)");
				Folders.moveToFirst();
				Globals.CurrentFolderKeyID = Folders.getInt(0);
				Globals.CurrentFolderName = FolderNames.get(position);
				Folders.close();
				((Activity) context).finish();
				// finish above only schedules the close, so this still runs in the same call.
				setStudy();
		}

		/**
		 * load the study set of the current folder
		 */
		private static void setStudy()
		{
				Study.setStudy(GlobalUtils.getStudySet(Globals.CurrentFolderKeyID));
		}

		/**
		 * cancel
		 * 
		 * @param v
		 */
		public static void cancel(View v)
		{
				// Clears the pending action type before the list closes.
				Actions.CurrentActionType = Actions.NONE;
				((Activity) context).finish();
		}
}
