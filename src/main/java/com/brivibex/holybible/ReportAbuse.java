/*
 * Shows a form for reporting abuse of a group, user, inbox message or wall message, and sends the
 * report to the server. init must store the abuse type and record id before the activity starts.
 * onSend packs them, the session and an optional message into PDat, then starts ProcessShield with
 * a start callback. That callback posts PDat through NetGate; the reply closes the shield and
 * reaches parseResult, which closes the form and shows a confirmation on success. Fields are
 * static and shared by these steps.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportAbuse
		extends Activity
{

		private static final String TAG = "REPORT ABUSE";

		private static Context context;

		private static EditText MessageET;
		private static Button MessageDone;
		private static LinearLayout BaseView;

		private static String RecordID;
		private static String AbuseTypeID;
		private static HashMap<String, String> PDat;
		private static String ReturnError;
		
		/**
		 * One of these codes is expected as AbuseTypeID and is sent in the post as given.
		 */
		public static final String GROUP = "1";
		public static final String USER = "2";
		public static final String INBOX_MESSAGE = "3";
		public static final String WALL_MESSAGE = "4";		

		/**
		 * Set up the report
		 * 
		 * @param AbuseTypeID
		 * @param RecordID
		 */
		public static void init(String AbuseTypeID, String RecordID)
		{
				// Static so the values survive until onSend builds the request, after the activity
				// has been created.
				ReportAbuse.AbuseTypeID = AbuseTypeID;
				ReportAbuse.RecordID = RecordID;
		}

		/**
		 * create activity
		 */
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.report);

				context = this;
				if (!GlobalUtils.stateCheck(context))
						return;

				BaseView = (LinearLayout) findViewById(R.id.BaseView);

				MessageET = (EditText) findViewById(R.id.Message);
				MessageDone = (Button) findViewById(R.id.MessageDone);

				// The Done button is visible only while the message field has focus, both at start
				// and through the listener afterwards.
				if (!MessageET.hasFocus())
						MessageDone.setVisibility(Button.GONE);
				else MessageDone.setVisibility(Button.VISIBLE);

				MessageET.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
						public void onFocusChange(View view, boolean hasFocus)
						{
								if (hasFocus)
										MessageDone.setVisibility(Button.VISIBLE);
								else MessageDone.setVisibility(Button.GONE);
						}

				});

				// this allows scrolling when edit text is in a scrollview
				MessageET.setOnTouchListener(new View.OnTouchListener()
				{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
								// Keeps the scroll parent from intercepting the gesture until the
								// finger lifts; returning false lets the field still handle the
								// touch itself.
								v.getParent().requestDisallowInterceptTouchEvent(true);

								switch (event.getAction() & MotionEvent.ACTION_MASK)
								{
										case MotionEvent.ACTION_UP:
												v.getParent().requestDisallowInterceptTouchEvent(false);
												break;
								}
								return false;
						}

				});
		}

		/**
		 * show info about the real name option
		 * 
		 * @param view
		 */
		public void onInfoShowName(View view)
		{
				String title = "Show Real Name";
				String message = "If checked your real name will be shown to the group moderator along with the join request.";
				postInfoLayer(title, message);
		}

		/**
		 * show an info alert
		 * 
		 * @param title
		 * @param message
		 */
		private static void postInfoLayer(String title, String message)
		{
				// Shows the text through GlobalUtils with the info icon and the info layer style.
				GlobalUtils.postAdvancedAlertPromt(context, title, message, null,
					AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!");
		}

		/**
		 * close the keyboard if open
		 * 
		 * @param view
		 */
		public void onMessageDone(View view)
		{
				closeKeyboard();
		}

		/**
		 * closes the keyboard if it is open
		 */
		private static void closeKeyboard()
		{
				// Focus moves to the base layout first, so the message field loses it and the
				// focus listener hides the Done button.
				BaseView.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * send message to server
		 * 
		 * @param view
		 */
		public void onSend(View view)
		{
				PDat = new HashMap<String, String>();
				PDat.put("SessionID", Globals.SessionID);
				PDat.put("SessionEX", Globals.SessionEX);
				PDat.put("AbuseTypeID", AbuseTypeID);
				PDat.put("RecordID", RecordID);

				String M = MessageET.getText().toString();
				// The message is optional here: when it is empty, the Message key is left out of
				// PDat.
				if (M.length() > 0)
						PDat.put("Message", M);

				ProcessShield.message = context.getResources().getString(R.string.text_processing_report_abuse);

				ProcessShield.StartSetter = new ResultSetter()
				{
						public void setResult(String result)
						{
								NetGate NG = new NetGate();
								NG.setPostData(PDat);

								ResultSetter RS = new ResultSetter()
								{
										public void setResult(String result)
										{
												// The shield is closed and its settings are reset
												// before the reply is handled.
												ProcessShield.removeAndReset();

												parseResult(result);
										}
								};

								NG.setResultSetter(RS);

								NG.execute(new String[]
								{ "https://service.example/KJV/mobile_ReportAbuse.php?" });

								// Cleared so a later onStart of the shield does not send the
								// report again.
								ProcessShield.StartSetter = null;
						}
				};

				context.startActivity(new Intent(context, ProcessShield.class));
		}

		/**
		 * response from server
		 * 
		 * @param fromserver
		 *            - the return from the server
		 */
		private static void parseResult(String fromserver)
		{
				ArrayList<ArrayList<String>> result = ReturnSpliter.SplitReturn(fromserver);
				// The status is the first field of the first row; "0" signals an error, whose text
				// is the first field of the second row.
				if (result.get(0).get(0).equals("0"))
				{
						// error
						ReturnError = result.get(1).get(0);
						GlobalUtils.handleError(ReturnError, null);
						return;
				}
				else
				{
						// success
						leaveActivity();

						// On success the form is finished and a confirmation alert is posted
						// through the same context.
						String title = "Success!";
						String message = "Your report of abuse has been received and will be reviewed as soon as possible. Thank you!";
						GlobalUtils.postAdvancedAlertPromt(context, title, message, null,
							AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!");
						return;
				}
		}

		/**
		 * cancel the dialogue
		 * 
		 * @param view
		 */
		public void onCancel(View view)
		{
				leaveActivity();
		}

		/**
		 * leave
		 */
		private static void leaveActivity()
		{
				((Activity) context).finish();
		}

		public void onResume()
		{
				GlobalUtils.setImmersionOptions(context);
				GlobalUtils.setOrientationLock(context);
				super.onResume();
		}

}
