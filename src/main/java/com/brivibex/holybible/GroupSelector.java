/*
 * Shows the user's own groups so that one can be picked as the target of a user invite or of a
 * study upload. A caller first primes the task with PrimeUserInvit or PrimeStudyUpload; this sets
 * ActionType, resets the scroll and sets FreshStart. The next onResume then fetches the list once,
 * and later resumes redraw the cached list. A tap finishes the activity and runs the primed task
 * with the chosen group.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class GroupSelector extends Activity {
private static final String TAG = "GROUP Selector";
/**
 * ActionType holds one of these two values, and selectGroup branches on it.
 */
private static final int UserInvite = 0;
private static final int StudyUpload = 1;
private static String DataError;
private static ArrayList<GroupData> GroupList;
private static UserData TargetData;
private static Context context;
private static ListView LV;
private static GroupAdapter adapter;
private static int returnIndex,returnPos;
private static boolean FreshStart = true,inFocus, Messaging;
private static int ActionType;

/**
 * Must be called before the activity starts. It stores the user to invite and the messaging flag
 * that is later passed to JoinRequest.groupInvite.
 */
public static void PrimeUserInvit(UserData ud, boolean messaging){
	ActionType = UserInvite;
	TargetData = ud;
	returnIndex = 0;
	returnPos = 0;
	FreshStart = true;
	Messaging = messaging;
}

/**
 * TargetData is left unchanged, since the study branch of selectGroup does not read it.
 */
public static void PrimeStudyUpload(){
	ActionType = StudyUpload;
	returnIndex = 0;
	returnPos = 0;
	FreshStart = true;
}

@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.defaultlistoverlay);
	context = this;
	if(!GlobalUtils.stateCheck(context))return;
	LV = (ListView) findViewById(R.id.ListArea);
}

private static void fetchMyGroups(){
	GlobalUtils.makeToastLong(context,"Fetching Data");
	NetGate net = new NetGate();
	net.setResultSetter(new ResultSetter(){
		public void setResult(String result){
			parseResult(result);
		}
	});
	// The session values travel in the query string, not as POST data.
	net.execute("https://app-server.example/KJV/mobile_GroupList_Mine.php?SessionID="+ Globals.SessionID + "&SessionEX=" + Globals.SessionEX);
}

private static void parseResult(String dataString){
	int length;
	ArrayList<ArrayList<String>> splitResult;
	GlobalUtils.cancelToast();
	splitResult = ReturnSpliter.SplitReturn(dataString);
	// On failure, the error handler is given leaveActivity as its callback, so the selector closes
	// after the error is handled.
	if(splitResult.get(0).get(0).equals("0")){
		DataError = splitResult.get(1).get(0);
		GlobalUtils.handleError(DataError, new ResultSetter(){
			public void setResult(String s){
				leaveActivity();
			}
		});
	}
	else{
		// Rows from 1 on are read with this column layout, which differs from the search reply;
		// cell 7 is not read.
		GroupList = new ArrayList<GroupData>();
		length = splitResult.size();
		for(int i = 1; i < length; i++){
			GroupData gd = new GroupData();
			gd.GroupID = splitResult.get(i).get(0);
			gd.GroupName = splitResult.get(i).get(1);
			gd.Description = splitResult.get(i).get(2);
			gd.PrivateFlag = splitResult.get(i).get(3);
			gd.MessageFlag = splitResult.get(i).get(4);
			gd.Members = splitResult.get(i).get(5);
			gd.DeleteDate = splitResult.get(i).get(6);
			
			gd.StatusName = splitResult.get(i).get(8);
			gd.IsOwner = splitResult.get(i).get(9);
			gd.IsMember = splitResult.get(i).get(10);
			
			GroupList.add(gd);
		}
		GlobalUtils.makeToastLong(context,"Please select a group.");
		setList();
	}
}

private static void setList(){
	if(GroupList != null){
		adapter = new GroupAdapter(context,R.layout.grouprow,GroupList,GroupAdapter.SELECTOR);
		LV.setAdapter(adapter);
		LV.setSelectionFromTop(returnIndex, returnPos);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
				GlobalUtils.cancelToast();
				GroupData gd = GroupList.get(pos);
				selectGroup(gd);
			}
		});
	}
}

/**
 * finish is requested first, and context still serves to start JoinRequest. The invite label is
 * the user name, with the real name added in brackets when it is not empty: "abc" with "Abc Def"
 * gives "abc (Abc Def)", and with an empty real name just "abc".
 */
private static void selectGroup(GroupData gd){
	leaveActivity();
	switch(ActionType){
	case UserInvite:
		JoinRequest.groupInvite(TargetData.UserID,gd.GroupID, Messaging,
				TargetData.UserName +
				((TargetData.RealName.length() != 0)? " ("+TargetData.RealName+")" : ""));
		Intent i = new Intent(context,JoinRequest.class);
		context.startActivity(i);
		break;
	case StudyUpload:
		StudyTransfer.uploadStudy(gd.GroupID, Globals.CurrentFolderKeyID);
		break;
	}
}

public void onCancel(View v){
	leaveActivity();
}

private static void leaveActivity(){
	((Activity) context).finish();
}

@Override
public void onPause(){
	super.onPause();
	// Saves the scroll position for the redraw in setList, but only when the list has rows and the
	// window has focus.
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

@Override
public void onWindowFocusChanged(boolean hasFocus){
	inFocus = hasFocus;
	super.onWindowFocusChanged(hasFocus);
}

@Override
public void onResume(){
	GlobalUtils.setImmersionOptions(context);
	GlobalUtils.setOrientationLock(context);
	// A fresh start clears GroupList and fetches; otherwise the cached list is shown again at the
	// saved scroll.
	if(FreshStart){
		GroupList = new ArrayList<GroupData>();
		FreshStart = false;
		fetchMyGroups();
	}
	else setList();
	super.onResume();
}

}
