/*
 * Lets a signed-in user view and edit account details. When FreshStart is set, onCreate opens the
 * ProcessShield screen, whose StartSetter fetches the account data with NetGate;
 * parseAccountDetails then fills the form and the subscription line, or shows the error and
 * leaves. onUpdate runs collectAndPost, which validates the fields in a fixed order, builds the
 * POST map and opens the shield again to send it; parseUpdateRequestResult then either reports an
 * error and keeps the form open, or confirms and finishes. Every view, flag and the post map are
 * static fields, shared by the static helpers and the network callbacks.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateAccount extends Activity{
	
	private static final String TAG = "UpdateAccount";

	/**
	 * The current instance, used by the static helpers to read services, show alerts, start the
	 * shield and finish.
	 */
	private static Context context;
	public static boolean FreshStart = true;
	
	/**
	 * Decides whether the password section is shown and which validation branch runs, and whether
	 * password keys are posted.
	 */
	private static boolean EditPassFlag;
	/**
	 * ShowNameFlag and FriendMFlag mirror their checkboxes and are posted as "1" or "0".
	 */
	private static boolean ShowNameFlag;
	private static boolean FriendMFlag;
	
	private static String DetailsError;
	private static String RequestError;
	
	private static ScrollView BaseScroll;
	private static LinearLayout BaseView;
	private static Button RenewButton;
	private static TextView UserName;
	private static TextView SubscriptionInfo;
	private static LinearLayout ChangePWSet;
	private static EditText FirstName;
	private static EditText LastName;
	private static EditText LoginEmail;
	private static EditText LoginEmailVerify;
	private static EditText PasswordHint;
	private static EditText SecurityQuestion;
	private static EditText SecurityAnswer;
	private static EditText Password;
	private static EditText PasswordVerify;
	private static CheckBox EditPasswordCB;
	private static CheckBox ShowRealNameCB;
	private static CheckBox FriendOnlyCB;
	
	/**
	 * Kept in a field so the StartSetter closure can read it when the shield starts the request.
	 */
	private static HashMap<String, String> PDat;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.updateaccount);
        
		context = this;
		
		if (!GlobalUtils.stateCheck(context)) { return; }
		
		BaseScroll = (ScrollView)findViewById(R.id.BaseScroll);
		BaseView = (LinearLayout)findViewById(R.id.BaseView);
		// The keyboard is hidden if the base view already holds focus when the form opens.
		if (BaseView.isFocused()) { closeKeyboard(); }
		
		UserName = (TextView)findViewById(R.id.UpdateUserName);
		SubscriptionInfo = (TextView)findViewById(R.id.SubscriptionInfo);
    	RenewButton = (Button)findViewById(R.id.RenewButton);
    	FirstName = (EditText)findViewById(R.id.UpdateFirstName);
    	LastName = (EditText)findViewById(R.id.UpdateLastName);
    	LoginEmail = (EditText)findViewById(R.id.UpdateEmail);
    	LoginEmailVerify = (EditText)findViewById(R.id.UpdateEmailVerify);
    	PasswordHint = (EditText)findViewById(R.id.UpdatePassHint);
    	SecurityQuestion = (EditText)findViewById(R.id.UpdateSecurityQuestion);
    	SecurityAnswer = (EditText)findViewById(R.id.UpdateSecurityAnswer);
    	Password = (EditText)findViewById(R.id.UpdatePassword);
    	PasswordVerify = (EditText)findViewById(R.id.UpdatePasswordVerify);
    	ChangePWSet = (LinearLayout)findViewById(R.id.UpdateChangePWSet);
    	EditPasswordCB = (CheckBox)findViewById(R.id.UpdatePassCB);
    	ShowRealNameCB = (CheckBox)findViewById(R.id.UpdateShowRealNameCB);
    	FriendOnlyCB = (CheckBox)findViewById(R.id.UpdateFriendsOnlyCB);
    	
    	// Done on the hint field scrolls to the bottom when the password section is hidden, and
    	// otherwise moves to the password field. Returning false leaves the action unconsumed, so
    	// the default Done handling still runs.
    	PasswordHint.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!EditPassFlag) {
						BaseScroll.fullScroll(View.FOCUS_DOWN);
					}else{
						Password.requestFocus();
					}
				}	
				return false;
			}
		});
    	
		// Done on the last password field hides the keyboard and scrolls to the bottom, with focus
		// kept on that field.
		PasswordVerify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyboard();
					BaseScroll.fullScroll(View.FOCUS_DOWN);
					PasswordVerify.requestFocus();
				}	
				return false;
			}
		});
		
		// FreshStart keeps the account data from being fetched again when the activity is
		// recreated, since the fields are static; Menu and Account set it back to true before each
		// opening, and backing out of the loading screen does too.
		if (FreshStart) {
			// A fresh load always starts with the password section hidden; setPWFieldVis below
			// applies this.
			EditPassFlag = false;
			FreshStart = false;

			ProcessShield.message = context.getResources().getString(R.string.text_processing_requesting_account_data);
			ProcessShield.AllowBackButtonCancel = true;
			// Besides resetting the flag, backing out finishes this activity, so the form is never
			// left showing without data.
			ProcessShield.BackSetter = new ResultSetter () {
				@Override
				public void setResult(String output) {
					FreshStart = true;
					leaveActivity();
				}
			};
			
			// The shield calls this to start the request. It is cleared once the request is
			// launched, so it is not left attached to the shield.
			ProcessShield.StartSetter = new ResultSetter () {
				@Override
				public void setResult(String ScriptReturn) {
					NetGate netg = new NetGate();
					netg.setResultSetter(new ResultSetter() {
						@Override
						public void setResult(String ScriptReturn) {
							// The shield is removed before parsing, so it is gone before the
							// fields are filled or an error alert appears.
							ProcessShield.removeAndReset();
							parseAccountDetails(ScriptReturn);
						}					
					});
					netg.execute(""+
							"https://service.example/KJV/mobile_AccountDetails.php?SessionID="+Globals.SessionID+
							"&SessionEX="+Globals.SessionEX+
							"");
					ProcessShield.StartSetter = null;
				}
			};
			startActivity(new Intent(context, ProcessShield.class));
		}
		
		// Runs on every create, so a recreated form keeps the password section state held in the
		// static flag.
		setPWFieldVis();
	}
	
	/**
	 * Row 0, column 0 is the status: "0" means failure, with the message in row 1, column 0. On
	 * success, row 1 holds, in order: user name, first name, last name, email, show-name flag,
	 * friend flag, hint, question, answer, subscription type, expiry date and days left.
	 */
	private static void parseAccountDetails(String ScriptReturn) {
		ArrayList<ArrayList<String>> ReturnSet;
		ReturnSet = ReturnSpliter.SplitReturn(ScriptReturn);
		
		if (ReturnSet.get(0).get(0).equals("0")) {
			DetailsError = ReturnSet.get(1).get(0);
			// After the error is handled, the activity finishes, because the form has no data to
			// edit.
			GlobalUtils.handleError(DetailsError,new ResultSetter() {
				@Override
				public void setResult(String output) {
					leaveActivity();		
				}
			});
		}else{
			UserName.setText(ReturnSet.get(1).get(0));
			FirstName.setText(ReturnSet.get(1).get(1));
			LastName.setText(ReturnSet.get(1).get(2));
			LoginEmail.setText(ReturnSet.get(1).get(3));
			// The email goes into both email fields, so the match check passes unless the user
			// edits one of them.
			LoginEmailVerify.setText(ReturnSet.get(1).get(3));
			// Only "1" counts as set; any other value clears the flag.
			ShowNameFlag = ReturnSet.get(1).get(4).equals("1");
			ShowRealNameCB.setChecked(ShowNameFlag);
			FriendMFlag = ReturnSet.get(1).get(5).equals("1");
			FriendOnlyCB.setChecked(FriendMFlag);
        	PasswordHint.setText(ReturnSet.get(1).get(6));
        	SecurityQuestion.setText(ReturnSet.get(1).get(7));
        	SecurityAnswer.setText(ReturnSet.get(1).get(8));
        	
        	// Integer.parseInt throws NumberFormatException if the type or days-left column is not
        	// an integer.
        	int SubType = Integer.parseInt(ReturnSet.get(1).get(9));
        	String expireDate = ReturnSet.get(1).get(10);
        	int daysLeft = Integer.parseInt(ReturnSet.get(1).get(11));
        	// Type 2 wins over days left.
        	if (SubType == 2){
        		SubscriptionInfo.setTextColor(0xFF00AA00);
        		SubscriptionInfo.setText("Lifetime Member!");
        		RenewButton.setVisibility(View.GONE);
        	}else if (daysLeft < 0) {
        		SubscriptionInfo.setTextColor(0xFFAA0000);
        		SubscriptionInfo.setText("Not Subscribed!");
        		RenewButton.setVisibility(View.VISIBLE);
        	}else if (daysLeft >= 0 && daysLeft < 31) {
        		SubscriptionInfo.setTextColor(0xFFAA0000);
        		SubscriptionInfo.setText("Expires in "+daysLeft+" Days!");
        		RenewButton.setVisibility(View.VISIBLE);
        	}else if (daysLeft >= 31) {
        		SubscriptionInfo.setTextColor(0xFF333333);
        		SubscriptionInfo.setText("Expires "+expireDate);
        		RenewButton.setVisibility(View.GONE);
        	}
		}
	}
	
	public void onInfoShowName(View v) { InfoCommons.postInformation(InfoCommons.SHOW_NAME); }
	public void onInfoFriendOnly(View v) { InfoCommons.postInformation(InfoCommons.FRIEND_ONLY); }
	public void onRenew(View v) { GlobalUtils.promptSubscribe(); }
	
	/**
	 * The checkbox is set from the flag rather than read from it, so a tap and the flag always
	 * agree.
	 */
	public void onChangePW(View v) {
		EditPassFlag = !EditPassFlag;
		EditPasswordCB.setChecked(EditPassFlag);
		setPWFieldVis();
	}

	public void onShowName(View v) {
		ShowNameFlag = !ShowNameFlag;
		ShowRealNameCB.setChecked(ShowNameFlag);
	}
	
	public void onFriendOnly(View v) {
		FriendMFlag = !FriendMFlag;
		FriendOnlyCB.setChecked(FriendMFlag);
	}
	
	private static void setPWFieldVis() {
		if (EditPassFlag) {
			ChangePWSet.setVisibility(View.VISIBLE);
		}else{
			ChangePWSet.setVisibility(View.GONE);
		}
	}
	
	private static void closeKeyboard() {
    	// The keyboard is hidden through the window token of the view that currently has focus.
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onUpdate(View v) {
		// Focus is moved to the base view, off the edit fields, before the form is validated.
		BaseView.requestFocus();
		collectAndPost();
	}

	/**
	 * Checks run in order and stop at the first failure, which shows an alert and focuses the
	 * field at fault. For example, a 21-character first name shows "First Name", focuses FirstName
	 * and posts nothing. The rules are: names at most 20 characters; email valid, at most 255
	 * characters and matching its copy; hint at most 255 characters. When the password is being
	 * changed, it must be 5 to 15 characters and match its copy; otherwise the security question
	 * and answer must be non-empty.
	 */
	private static void collectAndPost() {
		String firstName;
		String lastName;
		String email;
		String emailVerify;
		String passwd;
		String passwdVerify;
		String passHint;
		String passQuestion;
		String passAnswer;

		firstName = FirstName.getText().toString();
		lastName = LastName.getText().toString();
		email = LoginEmail.getText().toString();
		emailVerify = LoginEmailVerify.getText().toString();
		passwd = Password.getText().toString();
		passwdVerify = PasswordVerify.getText().toString();
		passHint = PasswordHint.getText().toString();
		passQuestion = SecurityQuestion.getText().toString();
		passAnswer = SecurityAnswer.getText().toString();
		
		if (firstName.length() > 20) {
			handleValidationError("First Name", "Please supply a first name that is within the 20 character limit.");
			FirstName.requestFocus();
			return;
		}
		
		if (lastName.length() > 20) {
			handleValidationError("Last Name", "Please supply a last name that is within the 20 character limit.");
			LastName.requestFocus();
			return;
		}
		
		if (!GlobalUtils.validateEmail(email)) {
			handleValidationError("Email Address", "Please supply a valid email address.");
			LoginEmail.requestFocus();
			return;
		}
		
		if (email.length() > 255) {
			handleValidationError("Email Address", "Please supply an email address that is within the 255 character limit.");
			LoginEmail.requestFocus();
			return;
		}
		
		if (!email.equals(emailVerify)) {
			handleValidationError("Email Address", "Please supply matching email addresses.");
			LoginEmail.requestFocus();
			return;
		}
		
		if (passHint.length() > 255) {
			handleValidationError("Password Hint", "Please supply a password hint that is within the 255 character limit.");
			PasswordHint.requestFocus();
			return;
		}

		if (EditPassFlag) {
			if ((passwd.length() < 5) || (passwd.length() > 15)) {
				handleValidationError("Password", "Please supply a password that is between 5 and 15 characters in length.");
				Password.requestFocus();
				return;
			}
			
			if (!passwd.equals(passwdVerify)) {
				handleValidationError("Password", "Please supply matching passwords.");
				Password.requestFocus();
				return;
			}
		}else{
			if (passQuestion.length() == 0) {
				handleValidationError("Security Question", "Please supply a security question.");
				SecurityQuestion.requestFocus();
				return;
			}
			
			if (passAnswer.length() == 0) {
				handleValidationError("Security Answer", "Please supply a security answer.");
				SecurityAnswer.requestFocus();
				return;
			}
		}
		
		// A new map is built on each attempt, so password keys from an earlier attempt never carry
		// over.
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("FirstName", firstName);
		PDat.put("LastName", lastName);
		PDat.put("Email", email);
		PDat.put("EmailConfirm", emailVerify);
		PDat.put("PasswdHint", passHint);
		PDat.put("SecurityQuestion", passQuestion);
		PDat.put("SecurityAnswer", passAnswer);
		if (EditPassFlag) {
			PDat.put("Passwd", passwd);
			PDat.put("PasswdConfirm", passwdVerify);
		}
		PDat.put("FlagShowRealname", ShowNameFlag ? "1" : "0");
		// Both flags are sent as "1" for true and "0" for false.
		PDat.put("FlagFriendMessaging", !FriendMFlag ? "0" : "1");
		
		// The shield runs this to POST the map to the update endpoint, and clears it after launch.
		ProcessShield.StartSetter = new ResultSetter() {
			@Override
			public void setResult(String ScriptReturn) {
				NetGate netg = new NetGate();
				netg.setPostData(PDat);
				netg.setResultSetter(new ResultSetter() {
					@Override
					public void setResult(String ScriptReturn) {
						ProcessShield.removeAndReset();
						parseUpdateRequestResult(ScriptReturn);
					}					
				});
				netg.execute("https://service.example/KJV/mobile_AccountUpdate.php?");
				ProcessShield.StartSetter = null;
			}
		};
		// Started through context because this method is static.
		Intent ParallelStart = new Intent(context, ProcessShield.class);
		context.startActivity(ParallelStart);
	}

	private static void parseUpdateRequestResult(String ScriptReturn) {
		ArrayList<ArrayList<String>> ReturnSet;
		ReturnSet = ReturnSpliter.SplitReturn(ScriptReturn);
		
		// On failure the alert has no callback, so the user stays on the form to correct it.
		if (ReturnSet.get(0).get(0).equals("0")) {
			RequestError = ReturnSet.get(1).get(0);
			GlobalUtils.handleError(RequestError,null);
			return;
		}else{
			// On success, accepting the alert finishes the activity.
			ResultSetter resultSetter = new ResultSetter() {
				@Override
				public void setResult(String output) {
					leaveActivity();		
				}
			};	
			GlobalUtils.postAdvancedAlertPromt(context, "Success!", "Your account details have been successfully updated!", resultSetter , AlertPrompt.INFOICON , AlertPrompt.INFOLAYER , null , "Accept!");
		}	
	}
	
	/**
	 * Every validation alert uses the alert icon and has no callback, so the form stays open.
	 */
	private static void handleValidationError(String errorTitle, String errorMessage) {
		GlobalUtils.postAdvancedAlertPromt(context, errorTitle, errorMessage, null, AlertPrompt.ALERTICO, AlertPrompt.INFOLAYER, null, "Accept!");
	}

	/**
	 * Finishes without posting anything.
	 */
	public void onCancel(View v) { leaveActivity(); }

	private static void leaveActivity() {
		((Activity)context).finish();
	}	
	
	@Override
	public void onResume() {
		 // Immersion and orientation lock are applied again on every resume.
		 GlobalUtils.setImmersionOptions(context);
		 GlobalUtils.setOrientationLock(context);
		 super.onResume();
	}
}
