/*
 * Shows a form for writing a post to a group wall and sends it to the server. A caller sets the
 * target group with initDialogue before starting the activity. onSendMessage packs the session,
 * group and message into PDat, hands a start callback to ProcessShield and launches it. When the
 * shield starts, that callback posts PDat through NetGate; the reply closes the shield and goes to
 * parseResult, which refreshes the wall defaults and closes this form on success. All of this
 * state is kept in static fields shared by these steps.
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

public class PostDialogue
		extends Activity
{

		private static final String TAG = "Post Dialogue";
		private static Context context;

		private static LinearLayout BaseView;

		private static EditText MessageET;
		private static Button MessageDone;

		private static String GroupID;

		private static HashMap<String, String> PDat;
		private static String ReturnError;

		/**
		 * Settup the dialogue
		 * 
		 * @param GroupID
		 */
		public static void initDialogue(String GroupID)
		{
				// Stored statically because no activity instance exists yet at this point;
				// onSendMessage reads it when the post is built.
				PostDialogue.GroupID = GroupID;
		}

		/**
		 * main create
		 */
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.postdialogue);

				context = this;
				if (!GlobalUtils.stateCheck(context))
						return;

				BaseView = (LinearLayout) findViewById(R.id.BaseView);

				MessageET = (EditText) findViewById(R.id.Message);
				MessageDone = (Button) findViewById(R.id.MessageDone);

				// Shows the Done button only while the message field holds focus at start; the
				// listener below keeps it in step afterwards.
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
								// Stops the enclosing scroll parent from taking over the gesture
								// while a finger is on the field, and releases it on ACTION_UP;
								// returning false leaves normal text handling to the field.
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
				// Requesting focus for the base layout takes it off the message field, so the
				// focus listener hides the Done button before the keyboard is hidden.
				BaseView.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * send message to server
		 * 
		 * @param view
		 */
		public void onSendMessage(View view)
		{
				PDat = new HashMap<String, String>();
				PDat.put("SessionID", Globals.SessionID);
				PDat.put("SessionEX", Globals.SessionEX);
				PDat.put("GroupID", GroupID);

				String m = MessageET.getText().toString();
				// An empty message is rejected with a toast, and refocusing the field makes the
				// Done button visible again.
				if (m.length() < 1)
				{
						GlobalUtils.makeToastLong(context, "Message is Required");
						MessageET.requestFocus();
						return;
				}
				PDat.put("Message", m);

				ProcessShield.message = context.getResources().getString(R.string.text_processing_sending_message);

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
												// Closing the shield first resets its shared
												// message, flags and callbacks, so its next use
												// starts from defaults.
												ProcessShield.removeAndReset();

												parseResult(result);
										}
								};

								NG.setResultSetter(RS);

								NG.execute(new String[]
								{ "https://service.example/KJV/mobile_GroupWallPost.php?" });

								// Cleared so the shield's onStart does not post again if the
								// shield is started a second time.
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
				// The status is the first field of the first row; "0" means failure, and the error
				// text is then the first field of the second row.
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
						GroupWall.setDefaults();
						leaveActivity();
				}
		}

		/**
		 * cancel button - finish dialogue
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
