/*
 * Composes and sends a message to one recipient, optionally as a reply to an earlier message. The
 * target id, display name and reply id are passed in through initDialogue before launch. Sending
 * checks that both fields are filled, then posts through ProcessShield and NetGate, and
 * parseResult either reports the server error or closes the screen with a success alert.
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

public class MessageDialogue extends Activity{

	private static Context context;

	private static LinearLayout BaseView;

	private static EditText SubjectET, MessageET;

	private static Button MessageDone;

	private static String ReplyToID, TargetID, TargetName, ReturnError;

	// Post data for the send request.
	private static HashMap<String, String> PDat;

	private static final String TAG = "Message Dialogue";

	/**
	 * Must be called before the activity starts. RepID may be null, and then the request carries
	 * no ReplyToID.
	 */
	public static void initDialogue(String ID, String Name, String RepID){
		ReplyToID = RepID;
		TargetID = ID;
		TargetName = Name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedialogue);
		context = this;

		if(!GlobalUtils.stateCheck(context)){
			return;
		}

		BaseView = (LinearLayout) findViewById(R.id.BaseView);

		SubjectET = (EditText) findViewById(R.id.Subject);
		MessageET = (EditText) findViewById(R.id.Message);
		MessageDone = (Button) findViewById(R.id.MessageDone);

		// Show the message done button only while the message has focus.
		if (!MessageET.hasFocus()){
			MessageDone.setVisibility(View.GONE);
		} else {
			MessageDone.setVisibility(View.VISIBLE);
		}

		MessageET.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View V, boolean Focus){
				if(Focus){
					MessageDone.setVisibility(View.VISIBLE);
				} else {
					MessageDone.setVisibility(View.GONE);
				}
			}
		});

		// Keep the parent from stealing touches while scrolling the message field.
		MessageET.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View V, MotionEvent Event){
				// Blocks interception from the touch down onwards and releases it on up. Returning
				// false lets the EditText still handle the touch itself.
				V.getParent().requestDisallowInterceptTouchEvent(true); 
				if ((Event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){ 
					V.getParent().requestDisallowInterceptTouchEvent(false); 
				} 
				return false;
			}
		});

	}

	public void onMessageDone(View V){
		closeKeyboard();
	}

	/**
	 * Moving focus to BaseView first also hides the done button through the focus listener.
	 * getCurrentFocus then returns a view whose window token is used to hide the keyboard.
	 */
	private static void closeKeyboard(){
		BaseView.requestFocus();
		InputMethodManager Controller = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		Controller.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The subject is checked before the message, so only the first empty field is reported and
	 * focused. Send is aborted if either field has length 0.
	 */
	public void onSendMessage(View V){
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("RecipientID", TargetID);
		if (ReplyToID != null){
			PDat.put("ReplyToID", ReplyToID);
		}
		// We'll getting the inputs.
		String Test = SubjectET.getText().toString();
		if (Test.length() < 1){
			GlobalUtils.makeToastLong(context, "Subject is Required");
			SubjectET.requestFocus();
			return;
		} else {
			PDat.put("Subject", Test);
		}
		Test = MessageET.getText().toString();
		if (Test.length() < 1){
			GlobalUtils.makeToastLong(context, "Message is Required");
			MessageET.requestFocus();
			return;
		} else {
			PDat.put("Message", Test);
		}
		ProcessShield.message = context.getResources().getString(R.string.text_processing_sending_message);
		// START PROCESSES!
		ProcessShield.StartSetter = new ResultSetter(){
			public void setResult(String Result){
				NetGate Send = new NetGate();
				Send.setPostData(PDat);
				Send.setResultSetter(new ResultSetter(){
					public void setResult(String Result){
						// Were passed the string response from the server.
						ProcessShield.removeAndReset();
						parseResult(Result);
					}
				});
				// Now we open up a remote connection to read data back.
				Send.execute("https://app-server.example/KJV/mobile_SendMessageUser.php?");
				// Cleared once the request is launched, so the hook is not reused.
				ProcessShield.StartSetter = null;
			}
		};
		Intent Prime = new Intent(context, ProcessShield.class);
		startActivity(Prime);
	}

	private static void parseResult(String Result){
		ArrayList<ArrayList<String>> Parse = ReturnSpliter.SplitReturn(Result);
		if (Parse.get(0).get(0).equals("0")){
			ReturnError = Parse.get(1).get(0);
			// No callback is given, so the screen stays open with the text kept and the user can
			// edit and resend.
			GlobalUtils.handleError(ReturnError, null);
		} else {
			// We made it
			leaveActivity();
			String Message = "Your message has been sent to " + TargetName + "."; 
			GlobalUtils.postAdvancedAlertPromt(context, "Success!", Message, null, AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!");
		}
	}

	public void onCancel(View V){
		leaveActivity();
	}

	private static void leaveActivity(){
		((Activity) context).finish();
	}

	@Override
	public void onResume(){
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		super.onResume();
	}

}
