/*
 * Searches the server for groups by name, one page at a time, and lets the user open or act on any
 * group in the results. A search builds a POST request, starts the ProcessShield activity, and
 * sends the request from ProcessShield.StartSetter; the reply is parsed into GroupList and shown
 * through GroupAdapter. Every field is static, so the query, page number, results and scroll
 * position outlive each activity instance. On resume, FreshStart chooses between fetching again
 * and redrawing the cached list, and every launcher sets FreshStart so that coming back reloads
 * the results.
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

public class GroupSearch extends Activity {
private static final String TAG = "GROUP SEARCH";
/**
 * searchCrit keeps the last query sent to the server; because it is static it survives the
 * activity and refills the search box in onCreate.
 */
private static String DataError,searchCrit;
private static TextView DisplayText;
private static LinearLayout BaseView;
private static ListView LV;
private static EditText SearchString;
private static Context context;
private static ArrayList<GroupData> GroupList;
private static HashMap<String,String> PDat;
private static GroupAdapter adapter;
/**
 * Page size, sent as Limit; setPageSet treats a full page of this many rows as a sign that a
 * further page may exist.
 */
private static int resultMax = 50;
private static int pageNumber, selectedGroupIndex;
private static int returnIndex,returnPos;
private static Button PrevPage, NextPage;
/**
 * NextFlag and PrevFlag mark a request made by onNext or onPrev, so a failed reply can undo the
 * page step. inFocus gates scroll saving in onPause.
 */
private static boolean NextFlag,PrevFlag,inFocus;
/**
 * When true, the next onResume fetches from the server instead of redrawing GroupList.
 */
public static boolean FreshStart = true;

@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.defaultsearch);
	
	context = this;
	// If stateCheck returns false, the rest of setup is skipped, including the view lookups and
	// the search listener.
	if(!GlobalUtils.stateCheck(context))return;
	
	BaseView = (LinearLayout) findViewById(R.id.BaseView);
	
	DisplayText = (TextView) findViewById(R.id.DisplayText);
	PrevPage = (Button) findViewById(R.id.ButtonPrev);
	NextPage = (Button) findViewById(R.id.ButtonNext);
	if(BaseView.isFocused()){closeKeyboard();}
	
	LV = (ListView) findViewById(R.id.SearchResult);
	
	SearchString = (EditText) findViewById(R.id.SearchText);

	SearchString.setOnEditorActionListener(new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				// A new search always restarts at page 0, as onSearch does.
				pageNumber = 0;
				getGroupData();
				closeKeyboard();
				BaseView.requestFocus();
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs after the search starts.
			return false;
		}
	});
	if(searchCrit != null){
		SearchString.setText(searchCrit);
	}
}

/**
 * Puts the page and scroll back at the top and forces a fetch on the next resume; searchCrit is
 * left as it is.
 */
public static void setDefaults(){
	returnIndex = 0;
	returnPos = 0;
	FreshStart = true;
	pageNumber = 0;
}

private static void closeKeyboard(){
	Activity a = (Activity) context;
	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
}

public void onSearch(View v){
	pageNumber = 0;
	getGroupData();
}

/**
 * Nothing is sent here: the request is stored in ProcessShield.StartSetter and the ProcessShield
 * activity is started, and BackSetter finishes this activity. Once the reply arrives, the shield
 * is reset before parsing.
 */
private static void getGroupData(){
	ProcessShield.message = context.getResources().getString(R.string.text_processing_requesting_group_data);
	ProcessShield.AllowBackButtonCancel = true;
	ProcessShield.BackSetter = new ResultSetter(){
		public void setResult(String result){
			leaveActivity();
		}
	};
	ProcessShield.StartSetter = new ResultSetter(){
		public void setResult(String result){
			NetGate net = new NetGate();
			net.setResultSetter(new ResultSetter(){
				public void setResult(String result){
					ProcessShield.removeAndReset();
					parseGroupData(result);
				}
			});
			// The query is read when StartSetter runs, not when getGroupData is called.
			searchCrit = GroupSearch.SearchString.getText().toString();
			PDat = new HashMap<String,String>();
			PDat.put("SessionID", Globals.SessionID);
			PDat.put("SessionEX", Globals.SessionEX);
			PDat.put("SearchString",searchCrit);
			PDat.put("Limit",String.valueOf(resultMax));
			// StartAt carries the page index, for example 2 for the third page, not a row offset.
			PDat.put("StartAt", String.valueOf(pageNumber));
			net.setPostData(PDat);
			net.execute("https://app-server.example/KJV/mobile_GroupFind.php?");
			// StartSetter is cleared once the request is sent, so it only ever holds pending work.
			ProcessShield.StartSetter = null;
		}
	};
	
	Intent i = new Intent(context,ProcessShield.class);
	context.startActivity(i);
}

/**
 * A "0" in the first cell of row 0 marks a failure, with the error text in row 1, cell 0. Any
 * other value means success, with one group per row from row 1 on.
 */
private static void parseGroupData(String dataString){
	int length;
	ArrayList<ArrayList<String>> splitResult;
	
	splitResult = ReturnSpliter.SplitReturn(dataString);
	if(splitResult.get(0).get(0).equals("0")){
		// Undoes the step from onNext or onPrev so the page number stays on the page that loaded.
		if(NextFlag)pageNumber--;
		if(PrevFlag)pageNumber++;
		DataError = splitResult.get(1).get(0);
		GlobalUtils.handleError(DataError, null);
	}
	else{
		// GroupList is replaced only on success, so after an error the previous page stays in the
		// list and the scroll position is untouched.
		GroupList = new ArrayList<GroupData>();
		length = splitResult.size();
		// Each row holds ten cells in this fixed order; row 0 is the status row and is skipped.
		for(int i = 1; i < length; i++){
			GroupData gd = new GroupData();
			gd.GroupID = splitResult.get(i).get(0);
			gd.OwnerID = splitResult.get(i).get(1);
			gd.GroupName = splitResult.get(i).get(2);
			gd.Description = splitResult.get(i).get(3);
			gd.PrivateFlag = splitResult.get(i).get(4);
			gd.Members = splitResult.get(i).get(5);
			gd.UserName = splitResult.get(i).get(6);
			gd.RealName = splitResult.get(i).get(7);
			gd.IsOwner = splitResult.get(i).get(8);
			gd.IsMember = splitResult.get(i).get(9);
			
			GroupList.add(gd);
		}
		setList();
	}
	// Both flags are cleared after success and after failure, so a later plain search never undoes
	// a page step.
	NextFlag = false;
	PrevFlag = false;
}

/**
 * Builds a fresh adapter over GroupList and restores the saved scroll with setSelectionFromTop.
 * Does nothing while GroupList is null, as it is before the first successful reply.
 */
private static void setList(){
	if(GroupList != null){
		adapter = new GroupAdapter(context,R.layout.grouprow,GroupList,GroupAdapter.ADVANCED);
		LV.setAdapter(adapter);
		LV.setSelectionFromTop(returnIndex, returnPos);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
				GroupData gd = GroupList.get(pos);
				launcheGroupDetails(gd);
			}
		});
		LV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id){
				launcheGroupOptions(pos);
				return true;
			}
		});
		setPageSet();
	}
}

/**
 * The owner check comes first, so an owner gets the owner buttons even if IsMember is also "1".
 * selectedGroupIndex is stored so that every button callback reads the row that was long-pressed.
 */
private static void launcheGroupOptions(int pos){
	selectedGroupIndex = pos;
	BrivibexDialogue ud = new BrivibexDialogue(context,"Group Options");
	if(GroupList.get(selectedGroupIndex).IsOwner.equals("1")){
		ud.addButton(R.drawable.button_blue_1, "Group Details", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupDetails(GroupList.get(selectedGroupIndex));}}, 1, 2);
		ud.addButton(R.drawable.button_blue_1, "Group Wall", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupWall(GroupList.get(selectedGroupIndex));}}, 2, 2);
		ud.addButton(R.drawable.button_blue_1, "View Members", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupMembers(GroupList.get(selectedGroupIndex), false);}}, 1, 2);
		ud.addButton(R.drawable.button_blue_1, "Blocked Users", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupMembers(GroupList.get(selectedGroupIndex), true);}}, 2, 2);
		ud.addButton(R.drawable.button_green_1, "Edit Group", new ResultSetter(){public void setResult(String s){
			FreshStart = true;
			CreateGroup.EditFlag = true;
			CreateGroup.FreshStart = true;
			CreateGroup.GroupID = GroupList.get(selectedGroupIndex).GroupID;
			CreateGroup.setDefaults();
			Intent i = new Intent(context,CreateGroup.class);
			context.startActivity(i);
		}});
		ud.addButton(R.drawable.button_orange_1, "Disband Group", new ResultSetter(){public void setResult(String s){
			FreshStart = true;
			ServerCommons.disbandRequest(GroupList.get(selectedGroupIndex).GroupID);
		}});
	}
	else if(GroupList.get(selectedGroupIndex).IsMember.equals("1")){
		ud.addButton(R.drawable.button_blue_1, "Group Details", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupDetails(GroupList.get(selectedGroupIndex));}}, 1, 2);
		ud.addButton(R.drawable.button_blue_1, "Group Wall", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupWall(GroupList.get(selectedGroupIndex));}}, 2, 2);
		ud.addButton(R.drawable.button_blue_1, "View Members", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupMembers(GroupList.get(selectedGroupIndex), false);}});
		ud.addButton(R.drawable.button_green_1, "Message Moderator", new ResultSetter(){public void setResult(String s){
			MessageDialogue.initDialogue(GroupList.get(selectedGroupIndex).OwnerID,
					GroupList.get(selectedGroupIndex).UserName +
					((GroupList.get(selectedGroupIndex).RealName.length() != 0)? " ("+GroupList.get(selectedGroupIndex).RealName+")" : ""), null);
			Intent i = new Intent(context,MessageDialogue.class);
			context.startActivity(i);
		}});
		ud.addButton(R.drawable.button_orange_1, "Leave Group", new ResultSetter(){public void setResult(String s){
			// The success callback is primed before leaveRequest is sent. On success the row is
			// changed in place: IsMember becomes "0" and the member string drops by one, for
			// example "12" to "11".
			ServerCommons.primeSuccessSetter(new ResultSetter(){
				public void setResult(String result){
					GroupList.get(selectedGroupIndex).IsMember = "0";
					int mem = Integer.parseInt(GroupList.get(selectedGroupIndex).Members);
					mem--;
					GroupList.get(selectedGroupIndex).Members = String.valueOf(mem);
				}
			});
			ServerCommons.leaveRequest(GroupList.get(selectedGroupIndex).GroupID);
		}}, 1, 2);
		ud.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter(){public void setResult(String s){
			ReportAbuse.init(ReportAbuse.GROUP, GroupList.get(selectedGroupIndex).GroupID);
			Intent i = new Intent(context,ReportAbuse.class);
			context.startActivity(i);
		}}, 2, 2);
	}
	else{
		ud.addButton(R.drawable.button_blue_1, "Group Details", new ResultSetter(){public void setResult(String s){GroupSearch.launcheGroupDetails(GroupList.get(selectedGroupIndex));}});
		ud.addButton(R.drawable.button_green_1, "Message Moderator", new ResultSetter(){public void setResult(String s){
			MessageDialogue.initDialogue(GroupList.get(selectedGroupIndex).OwnerID,
					GroupList.get(selectedGroupIndex).UserName +
					((GroupList.get(selectedGroupIndex).RealName.length() != 0)? " ("+GroupList.get(selectedGroupIndex).RealName+")" : ""), null);
			Intent i = new Intent(context,MessageDialogue.class);
			context.startActivity(i);
		}}, 1, 2);
		ud.addButton(R.drawable.button_green_1, "Join Group", new ResultSetter(){public void setResult(String s){onJoin();}}, 2, 2);
		ud.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter(){public void setResult(String s){
			ReportAbuse.init(ReportAbuse.GROUP, GroupList.get(selectedGroupIndex).GroupID);
			Intent i = new Intent(context,ReportAbuse.class);
			context.startActivity(i);
		}});
	}
	ud.setDialogue();
}

/**
 * A group with PrivateFlag "1" needs a join request through JoinRequest; any other group is joined
 * directly.
 */
private static void onJoin(){
	if(GroupList.get(selectedGroupIndex).PrivateFlag.equals("1")){
		JoinRequest.groupRequest(GroupList.get(selectedGroupIndex).GroupID);
		Intent i = new Intent(context,JoinRequest.class);
		context.startActivity(i);
	}
	else joinGroup();
}

private static void joinGroup(){
	PDat = new HashMap<String,String>();
	PDat.put("SessionID", Globals.SessionID);
	PDat.put("SessionEX", Globals.SessionEX);
	PDat.put("GroupID", GroupList.get(selectedGroupIndex).GroupID);
	
	// Primed before joinGroup sends PDat. On success the row becomes a member row and its count
	// rises by one, for example "4" to "5".
	ServerCommons.primeSuccessSetter(new ResultSetter(){
		public void setResult(String result){
			GroupList.get(selectedGroupIndex).IsMember = "1";
			int mem = Integer.parseInt(GroupList.get(selectedGroupIndex).Members);
			mem++;
			GroupList.get(selectedGroupIndex).Members = String.valueOf(mem);
		}
	});
	ServerCommons.joinGroup(PDat);
}

private static void launcheGroupDetails(GroupData gd){
	FreshStart = true;
	GroupDetails.init(gd.GroupID);
	Intent i = new Intent(context,GroupDetails.class);
	context.startActivity(i);
}

private static void launcheGroupWall(GroupData gd){
	FreshStart = true;
	GroupWall.init(gd.GroupID, gd.GroupName);
	Intent i = new Intent(context,GroupWall.class);
	context.startActivity(i);
}

private static void launcheGroupMembers(GroupData gd, boolean blocked){
	FreshStart = true;
	GroupMembers.init(gd.GroupID, gd.GroupName, blocked, gd.IsOwner.equals("1"));
	Intent i = new Intent(context,GroupMembers.class);
	context.startActivity(i);
}

/**
 * Shows the row range of this page. For example, pageNumber 2 with 17 rows gives begin 101 and end
 * 117, so "101-117". A single row on page 0 gives "1", and an empty result shows nothing.
 */
private static void setPageSet(){
	int begin = pageNumber * resultMax + 1;
	int end = (pageNumber * resultMax) + GroupList.size();
	if(GroupList.size() == 0){DisplayText.setText("");}
	else if(begin == end){DisplayText.setText(begin+"");}
	else{DisplayText.setText(begin + "-" + end);}
	// Page 0 with a full 50 rows hides Prev and shows Next. Page 0 with fewer rows hides both. A
	// later page shows Prev and shows Next only if it is full.
	if(pageNumber > 0 || (pageNumber == 0 && GroupList.size() == resultMax)){
		if(pageNumber == 0){PrevPage.setVisibility(View.INVISIBLE);PrevPage.setClickable(false);}
		else {PrevPage.setVisibility(View.VISIBLE);PrevPage.setClickable(true);}
		if(GroupList.size() == resultMax){NextPage.setVisibility(View.VISIBLE);NextPage.setClickable(true);}
		else{NextPage.setVisibility(View.INVISIBLE);NextPage.setClickable(false);}
	}
	else{
		PrevPage.setVisibility(View.INVISIBLE);
		PrevPage.setClickable(false);
		NextPage.setVisibility(View.INVISIBLE);
		NextPage.setClickable(false);
	}
}

public void onPrev(View v){
	pageNumber--;
	PrevFlag = true;
	getGroupData();
}

public void onNext(View v){
	pageNumber++;
	NextFlag = true;
	getGroupData();
}

private static void leaveActivity(){
	((Activity) context).finish();
}

@Override
public void onPause(){
	super.onPause();
	if(Globals.StateCached){
		if(LV.getAdapter() != null){
			if(GroupList.size() > 0 && inFocus){
				returnIndex = LV.getFirstVisiblePosition();
				if(LV.getChildAt(0) != null){
					returnPos = LV.getChildAt(0).getTop();
		        }
		        else{
		        	returnPos = 0;
		        }
			}
		}
	}
}

@Override
public void onWindowFocusChanged(boolean hasFocus){
	// Records window focus so that onPause saves scroll only while the window is focused.
	inFocus = hasFocus;
	super.onWindowFocusChanged(hasFocus);
}

@Override
public void onResume(){
	GlobalUtils.setImmersionOptions(context);
	GlobalUtils.setOrientationLock(context);
	// Nothing is loaded unless Globals.StateCached is true. A fresh start fetches the current
	// query and page; otherwise the cached GroupList is redrawn at the saved scroll.
	if(Globals.StateCached){
		if(FreshStart){
			FreshStart = false;
			getGroupData();
		}
		else setList();
	}
	super.onResume();
}

}
