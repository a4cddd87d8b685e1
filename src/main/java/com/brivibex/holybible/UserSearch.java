/*
 * Runs a paged user search against the server and lists the results, with a per-user options
 * dialog on tap. A search (button or keyboard action), onNext or onPrev sets pageNumber and calls
 * getUserList. That method primes ProcessShield's static setters and starts it; its StartSetter
 * posts the query through NetGate, and the reply goes to parseUserData. parseUserData rebuilds
 * Users and calls setList, which binds the adapter and lets setPageSet update the range label and
 * paging buttons. All state is static, so the query, results and page survive the activity being
 * recreated, and onResume either runs the first fetch or rebinds the cached list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSearch extends Activity
{
	private static final String TAG = "USER SEARCH";
	/**
	 * onResume clears this after the first fetch, so later resumes only rebind the cached list
	 * instead of querying again.
	 */
	public static boolean FreshStart = true;

	/**
	 * Results of the last successful parse, replaced as a whole each time; null until the first
	 * success, and list-click positions index into it.
	 */
	private static ArrayList<UserData> Users;

	private static EditText SearchString;
	private static ListView LV;
	private static TextView DisplayText;
	private static Button NextPage;
	private static Button PrevPage; 
	private static LinearLayout BaseView;
	/**
	 * Row of the last tapped user; dialog button callbacks read it when pressed, not when built,
	 * so they act on whichever user was tapped last.
	 */
	private static int selectedUserIndex;
	
	/*** Prim Data to Server ****/
	private static String searchCrit;
	/**
	 * Post fields, rebuilt from scratch on every request.
	 */
	private static HashMap<String, String> PDat;
	private static int pageNumber;
	/**
	 * Page size: sent as Limit, used to compute the shown range, and a full page is what makes the
	 * Next button appear.
	 */
	private static int resultMax = 50;
	/**
	 * Set by onNext and onPrev, so a failed fetch can undo their page step; cleared after every
	 * parse, success or error.
	 */
	private static boolean NextFlag;
	private static boolean PrevFlag;
	
	private static UsersAdapter adapter;

	/**
	 * Set to this activity in onCreate; the static helpers use it to reach resources, start
	 * activities, hide the keyboard and finish.
	 */
	private static Context context;
	private static String DataError;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultsearch);
		
		context = this;
		
		// If the state check fails, onCreate returns before any view is looked up or listener
		// attached.
		if (!GlobalUtils.stateCheck(context)) return;
		
		
		/*** Inflate Buttons ***/
		BaseView = (LinearLayout) findViewById(R.id.BaseView);
		DisplayText = (TextView) findViewById(R.id.DisplayText);
		PrevPage = (Button) findViewById(R.id.ButtonPrev);
		NextPage = (Button) findViewById(R.id.ButtonNext);
		
		//Close auto-popup keypad
		if (BaseView.isFocused()) closeKeyboard();
		
		/*** Inflate List ***/
		LV = (ListView) findViewById(R.id.SearchResult);
		
		SearchString = (EditText) findViewById(R.id.SearchText);
		// The keyboard's search action behaves like the Search button, then hides the keypad and
		// moves focus off the text field.
		SearchString.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// A new query starts from page 0, as with the Search button.
					pageNumber = 0;
					getUserList();
					closeKeyboard();
					BaseView.requestFocus();
				}
				
			    // Returning false leaves the action unconsumed, so the editor's default handling
			    // still runs.
			    return false;
			}
		});
		
		// searchCrit is static, so the last sent query is put back into a newly created field.
		if(searchCrit != null) SearchString.setText(searchCrit);
	}



	private static void closeKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		// The keypad is hidden through the window token of whatever view currently has focus.
		inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void onSearch(View v)
	{
		// A new search always starts at page 0, and the paging flags are left unset, so a failure
		// does not shift the page.
		pageNumber = 0;
		getUserList();
	}
	
	private static void getUserList()
	{
		/*** Fetch Poup ***/
		ProcessShield.message = context.getResources().getString(R.string.text_processing_requesting_user_data);
		// Pressing back on the shield finishes this search activity, not just the shield.
		ProcessShield.AllowBackButtonCancel = true;
		ProcessShield.BackSetter = new ResultSetter() { public void setResult(String res){UserSearch.leaveActivity();}};
		
		// The request itself runs only when the shield invokes this setter; the setter is cleared
		// once the request is sent.
		ProcessShield.StartSetter = new ResultSetter()
		{
			public void setResult(String res)
			{
				NetGate netGate;

				netGate = new NetGate();
				// On reply the shield is dismissed first, then the raw response text is parsed.
				netGate.setResultSetter( new ResultSetter() { public void setResult(String res){ProcessShield.removeAndReset(); parseUserData(res);}} );
				// The query is read at send time and kept in searchCrit, so paging resends the
				// same text and onCreate can restore it.
				searchCrit = SearchString.getText().toString();
				
				PDat = new HashMap<String,String>();
				PDat.put("SessionID", Globals.SessionID);
				PDat.put("SessionEX", Globals.SessionEX);
				PDat.put("SearchString", searchCrit);
				PDat.put("Limit", String.valueOf(resultMax));
				// StartAt carries the page number, not a row offset; for example, page 2 sends "2"
				// along with Limit "50".
				PDat.put("StartAt", String.valueOf(pageNumber));
				netGate.setPostData(PDat);
				netGate.execute("https://app-server.example/KJV/mobile_UserFind.php?");
				ProcessShield.StartSetter = null;
			}
		};
		
		// Starting the shield is what triggers the fetch, through the StartSetter set above.
		Intent openStartingPoint = new Intent(context, ProcessShield.class);
		context.startActivity(openStartingPoint);
	}

	private static void parseUserData(String result) 
	{
		// SplitReturn yields rows of fields. If row 0, field 0 is "0", the reply is an error whose
		// message is at row 1, field 0; otherwise each later row is one user with five fields.
		ArrayList<ArrayList<String>> Return = ReturnSpliter.SplitReturn(result);

		if(Return.get(0).get(0).equals("0"))
		{
			// Rolls back the step from onNext or onPrev so the page counter still matches the
			// results shown.
			if(NextFlag) pageNumber--;
			if(PrevFlag) pageNumber++;
			DataError = Return.get(1).get(0);
			GlobalUtils.handleError(DataError, null);
		}
		else
		{
			Users = new ArrayList<UserData>();

			// Row 0 is the status row and is skipped; for example, 3 rows give 2 users. A reply
			// with only the status row gives an empty list, and setPageSet then clears the label.
			for(int i = 1; i < Return.size(); i++)
			{
				UserData ins = new UserData();
				ins.UserID = Return.get(i).get(0);
				ins.UserName = Return.get(i).get(1);
				ins.RealName = Return.get(i).get(2);
				
				ins.FOMessaging = Return.get(i).get(3);
				ins.StatusID = Return.get(i).get(4);
				
				Users.add(ins);
			}
			
			setList();
		}
		
		// Both flags are cleared after success and after error, so only the request that set a
		// flag can undo its step.
		NextFlag = false;
		PrevFlag = false;
	}

	private static void setList()
	{
		// Users is null before the first successful fetch, and onResume can reach this method
		// then; in that case nothing is bound.
		if(Users != null)
		{
			// A new adapter is made on every call, over the current Users list.
			adapter = new UsersAdapter(context, R.layout.userrow, Users);
			LV.setAdapter(adapter);
			LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> a, View v, int i, long k) 
				{ 
					launcheUserOptions(i);
				}
			});
			setPageSet();
		}
	}

	private static void launcheUserOptions(int i) 
	{
		// Kept so the deferred button callbacks below can find the user.
		selectedUserIndex = i;
		
		BrivibexDialogue Uoptions = new BrivibexDialogue(context, "User Options");
		
		// Group Invite is offered only when Globals.ActiveGroupsStatus is set. In every branch,
		// messaging is offered only when FOMessaging is "0" or StatusID is "1".
		if(Globals.ActiveGroupsStatus)
		{//has active groups
			if(Users.get(selectedUserIndex).FOMessaging.equals("0") || Users.get(selectedUserIndex).StatusID.equals("1"))
			{//will accept messages
				Uoptions.addButton(R.drawable.button_blue_1, "Send Message", new ResultSetter() 
				{public void setResult(String res) 
					{ 
						MessageDialogue.initDialogue(Users.get(selectedUserIndex).UserID, 
								Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": ""), null);
						Intent initMessageDialogue = new Intent(context, MessageDialogue.class);
						context.startActivity(initMessageDialogue);
					}}, 1, 2);
				Uoptions.addButton(R.drawable.button_blue_1, "Group Invite", new ResultSetter() 
				{public void setResult(String res) 
					{ 
						GroupSelector.PrimeUserInvit(Users.get(selectedUserIndex), (Users.get(selectedUserIndex).FOMessaging.equals("0") || Users.get(selectedUserIndex).StatusID.equals("1")));
						Intent initGroupSelector = new Intent(context, GroupSelector.class);
						context.startActivity(initGroupSelector);
					}}, 2, 2);
			}
			else
			{//wont accept messages
				Uoptions.addButton(R.drawable.button_blue_1, "Group Invite", new ResultSetter() 
				{public void setResult(String res) 
					{ 
						GroupSelector.PrimeUserInvit(Users.get(selectedUserIndex), (Users.get(selectedUserIndex).FOMessaging.equals("0") || Users.get(selectedUserIndex).StatusID.equals("1")));
						Intent initGroupSelector = new Intent(context, GroupSelector.class);
						context.startActivity(initGroupSelector);
					}});				
			}
		}
		else
		{//has no active groups
			if(Users.get(selectedUserIndex).FOMessaging.equals("0") || Users.get(selectedUserIndex).StatusID.equals("1"))
			{//will accept messages
				Uoptions.addButton(R.drawable.button_blue_1, "Message", new ResultSetter() 
				{public void setResult(String res) 
					{ 
						MessageDialogue.initDialogue(Users.get(selectedUserIndex).UserID, 
								Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": ""), null);
						Intent initMessageDialogue = new Intent(context, MessageDialogue.class);
						context.startActivity(initMessageDialogue);
					}});
			}			
		}

		// StatusID "0" offers Friend and "1" offers Unfriend. For Unfriend, a success setter
		// primed before the request rewrites the cached StatusID to "0".
		if(Users.get(selectedUserIndex).StatusID.equals("0"))
			Uoptions.addButton(R.drawable.button_green_1, "Friend", new ResultSetter(){public void setResult(String res) 
			{JoinRequest.friendRequest(
					Users.get(selectedUserIndex).UserID, 
					Users.get(selectedUserIndex).FOMessaging, 
					Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": "")
					);
			Intent initJoinRequest = new Intent(context, JoinRequest.class);
			context.startActivity(initJoinRequest);}});
		else
			if(Users.get(selectedUserIndex).StatusID.equals("1"))
				Uoptions.addButton(R.drawable.button_green_1, "Unfriend", new ResultSetter(){public void setResult(String res) 
				{ServerCommons.primeSuccessSetter(new ResultSetter() { public void setResult(String res) { Users.get(selectedUserIndex).StatusID = "0";}});				
					ServerCommons.unfriendRequest(
							Users.get(selectedUserIndex).UserID, 
							Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": "")
							);
				}});
		
		// StatusID "2" offers Unblock, whose success resets it to "0"; any other status offers
		// Block, whose success sets it to "2". Report is offered in both cases.
		if(Users.get(selectedUserIndex).StatusID.equals("2"))
		{
			Uoptions.addButton(R.drawable.button_green_1, "Unblock", new ResultSetter(){public void setResult(String res) 
			{ServerCommons.primeSuccessSetter(new ResultSetter() { public void setResult(String res) { Users.get(selectedUserIndex).StatusID = "0";}});				
				ServerCommons.unblockRequest(
						Users.get(selectedUserIndex).UserID, 
						Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": "")
						);
			}});
			Uoptions.addButton(R.drawable.button_orange_1, "Report", new ResultSetter(){public void setResult(String res) 
				{ReportAbuse.init(ReportAbuse.USER, Users.get(selectedUserIndex).UserID);
				Intent initReportAbuse = new Intent(context, ReportAbuse.class);
				context.startActivity(initReportAbuse);}});
		}
		else
		{
			Uoptions.addButton(R.drawable.button_orange_1, "Block", new ResultSetter(){public void setResult(String res) 
			{ServerCommons.primeSuccessSetter(new ResultSetter() { public void setResult(String res) { Users.get(selectedUserIndex).StatusID = "2";}});				
				ServerCommons.blockRequest(
						Users.get(selectedUserIndex).UserID, 
						Users.get(selectedUserIndex).UserName + (Users.get(selectedUserIndex).RealName.length() != 0 ? " (" + Users.get(selectedUserIndex).RealName +")": "")
						);
			}}, 1, 2);
			Uoptions.addButton(R.drawable.button_orange_1, "Report", new ResultSetter(){public void setResult(String res) 
				{ReportAbuse.init(ReportAbuse.USER, Users.get(selectedUserIndex).UserID);
				Intent initReportAbuse = new Intent(context, ReportAbuse.class);
				context.startActivity(initReportAbuse);}}, 2, 2);
		}
			
		// The dialog is shown only after all buttons for this user have been added.
		Uoptions.setDialogue();
	}

	/**
	 * Shows the 1-based range of the current page and sets up the paging buttons. For example,
	 * page 1 with 50 users shows "51-100", and page 0 with a single user shows just "1".
	 */
	private static void setPageSet()
	{
		// display page #'s
		int startInd = pageNumber * resultMax + 1;
		int endInd = (pageNumber * resultMax) + Users.size();
		
		if(Users.size() == 0) DisplayText.setText("");
		else if(startInd == endInd) DisplayText.setText("" + (startInd));
		else                        DisplayText.setText("" + (startInd) + "-"+ endInd);
		
		// Paging buttons appear only past the first page or when the first page came back full.
		// Prev shows only above page 0, and Next only when the page is full; for example, page 2
		// with 12 users shows Prev but not Next.
		if(pageNumber > 0 || pageNumber == 0 && Users.size() == resultMax)
		{
			if(pageNumber == 0)
			{
				PrevPage.setVisibility(Button.INVISIBLE);
				PrevPage.setClickable(false);
			}
			else
			{
				PrevPage.setVisibility(Button.VISIBLE);
				PrevPage.setClickable(true);
			}
			
			if(Users.size() == resultMax)
			{
				NextPage.setVisibility(Button.VISIBLE);
				NextPage.setClickable(true);
			}
			else
			{	
				NextPage.setVisibility(Button.INVISIBLE);
				NextPage.setClickable(false);
			}
		}
		else
		{
			PrevPage.setVisibility(Button.INVISIBLE);
			PrevPage.setClickable(false);
			NextPage.setVisibility(Button.INVISIBLE);
			NextPage.setClickable(false);
		}
	}
	
	public void onPrev(View v)
	{
		// The page is stepped before fetching; PrevFlag lets parseUserData undo the step if the
		// fetch fails.
		pageNumber--;
		PrevFlag = true;
		getUserList();
	}
	public void onNext(View v)
	{
		pageNumber++;
		NextFlag = true;
		getUserList();
	}
	
	private static void leaveActivity()
	{
		((Activity) context).finish();
	}
	
	/**
	 * Applies the display settings on every resume, then fetches or rebinds, but only when
	 * Globals.StateCached is set.
	 */
	@Override
	public void onResume()
	{
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		
    	/*** Fresh Login and resume ***/
    	if(Globals.StateCached)
    	{
	    	if(FreshStart)
	    	{
	    		FreshStart = false;
				getUserList();
				// The group status is refreshed alongside the first fetch; launcheUserOptions
				// reads it when building the options dialog.
				GlobalUtils.setActiveGroupStatus();
	    	}
	    	
	    	else
	    	{
	    		// Later resumes rebind the cached results to the current views, for example after
	    		// the activity was recreated.
	    		setList();
	    	}
    	}
    	
		super.onResume();
	}
}
