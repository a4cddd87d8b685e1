/*
 * Shows a prompt whose contents come entirely from static fields that the caller sets before
 * starting the activity: setDefaults, then defineAlert, defineEntry and IconType. onCreate reads
 * those fields into the header, body, icon and password field. Each button finishes the activity
 * and then, if RS is set, reports "AFFIRMATIVE" or "NEGATIVE" to it. The caller can read the typed
 * text through getPassCode.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PassConfirm extends Activity 
{
	private static Context context;
	
	private static LinearLayout BaseView;
	private static EditText PassField;
	public static ResultSetter RS;
	
	public static final int ALERTICO = 0;
	public static final int INFOICON = 1;
	public static final int APPICON = 2;
	public static int IconType;
	public static String headerText;
	public static String bodyText;
	/**
	 * These start out equal to the FIELD_*_DEF constants, which setDefaults copies back in.
	 */
	public static String fieldHeader = "Password (required)";
	public static String fieldHint = "Password";
	
	public static final String FIELD_HEADER_DEF = "Password (required)";
	public static final String FIELD_HINT_DEF = "Password";
	
	/**
	 * Resetting RS to null means a setter from an earlier prompt is not called again unless
	 * defineAlert sets it once more.
	 */
	public static void setDefaults()
	{
		headerText = "Header";
		bodyText = "Body";
		fieldHeader = FIELD_HEADER_DEF;
		fieldHint = FIELD_HINT_DEF;
		IconType = ALERTICO;
		RS = null;
	}
	
	/**
	 * Leaves the icon type and the field texts as they were, so any earlier settings or defaults
	 * still apply.
	 */
	public static void defineAlert(String theHeader, String theBody, ResultSetter theRS)
	{
		headerText = theHeader;
		bodyText = theBody;
		RS = theRS;
	}
	
	/**
	 * Changes only the label above the password field and its hint text.
	 */
	public static void defineEntry(String theFieldHeader, String theFieldHint)
	{
		fieldHeader = theFieldHeader;
		fieldHint = theFieldHint;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.passconfirm);
	      
	      context = this;
	      if(!GlobalUtils.stateCheck(context)) { return; }
	      
	      BaseView = (LinearLayout)findViewById(R.id.BaseView);
	      if(BaseView.isFocused()) { closeKeyboard(); }
	      
	      ((TextView)findViewById(R.id.RequiresPass)).setText(fieldHeader);
	      PassField = (EditText)findViewById(R.id.RequiredPass);
	      PassField.setHint(fieldHint);
	      PassField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		  {		
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					if (actionId == EditorInfo.IME_ACTION_DONE) 
					{
						closeKeyboard();
					}
					// Returning false lets the editor go on with its default handling of the
					// action after the keyboard is hidden.
					return false;
				}
		   });
	      
		  TextView theHeader = (TextView)findViewById(R.id.infoHeader);
		  theHeader.setText(headerText);
		  TextView theBody = (TextView)findViewById(R.id.infoBody);
		  // A null or empty body hides the body view; any other text is shown after being parsed
		  // as HTML.
		  if(bodyText != null && bodyText.length() > 0) 
		  {
			  theBody.setVisibility(View.VISIBLE); 
			  theBody.setText(Html.fromHtml(bodyText));
		  } else { theBody.setVisibility(View.GONE); }
		  
		  // With a scaler of 2, barsize is 20dp and xRect is 40dp, so each icon gets bounds from
		  // 20dp to 60dp wide and 0 to 40dp high: a 40dp square, 20dp from the left.
		  final int theScaler = 2;
		  int barsize = GlobalUtils.getPXFromDP(20);
		  int xRect = GlobalUtils.getPXFromDP(20 * theScaler);
		  // Any IconType other than APPICON or ALERTICO, including INFOICON, gets the info icon.
		  if(IconType == APPICON)
		  {
			  Drawable theIcon = getResources().getDrawable(R.drawable.kjv);
			  theIcon.setBounds(barsize, 0, barsize + xRect, xRect);
			  theHeader.setCompoundDrawables(theIcon, null, null, null);
		  }
		  else if(IconType == ALERTICO)
		  {
			  Drawable theIcon = getResources().getDrawable(R.drawable.alert);
			  theIcon.setBounds(barsize, 0, barsize + xRect, xRect);
			  theHeader.setCompoundDrawables(theIcon, null, null, null);
		  } 
		  else
		  {
			  Drawable theIcon = getResources().getDrawable(R.drawable.info);
			  theIcon.setBounds(barsize, 0, barsize + xRect, xRect);
			  theHeader.setCompoundDrawables(theIcon, null, null, null);
		  }
	}
	
	private static void closeKeyboard() 
	{
		// Focus is moved to the base layout first, and the window token of the focused view is
		// then used to hide the keyboard.
		BaseView.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Returns the current text of the password field of the most recently created instance.
	 */
	public static String getPassCode() { return PassField.getText().toString(); }
	
	public static void onAffirmative(View currentView)
	{
		// finish is requested before the callback runs, so RS receives the result while this
		// activity is closing.
		closeView();
		if(RS != null) { RS.setResult("AFFIRMATIVE"); } 
	}
	
	public static void onNegative(View currentView)
	{
		closeView();
		if(RS != null) { RS.setResult("NEGATIVE"); } 
	}
	
	public static void closeView() { ((Activity)context).finish(); }
	
	public void onResume()
	{
		// Immersion and the orientation lock are applied again on every resume, not only on
		// create.
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		super.onResume();
	}

}
