/*
 * Lists studies fetched from the server in one of two modes, chosen by the static setGlobal or
 * setGroup before the activity starts. Every onResume refetches. The shared parseResult checks the
 * header row, builds StudyRowData rows for the current mode and hands them to StudyListAdapter. A
 * click either downloads a study (global mode) or opens an options dialog (group mode). All state
 * is static, so it outlives each instance; the scroll position saved in onPause is restored when
 * the list is rebuilt.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StudiesList extends Activity{
	
	private static Context context;
	private static ArrayList<StudyRowData> Studies;
	private static ListView LV;
	private static StudyListAdapter adapter;
	/**
	 * First visible row and its pixel offset, used to return the list to where the user left it;
	 * setGlobal and setGroup reset both to 0 so a new listing starts at the top.
	 */
	private static int returnIndex=0,returnPos=0;
	private static boolean inFocus;
	private static String GroupID;
	private static int StudyType;
	private static final int GLOBAL=0;
	private static final int GROUP=1;
	private static String StudyID,DataError;
	private static boolean MyGroup;
	
	/**
	 * Call before starting the activity; the mode is read in onCreate, on every resume and on
	 * every click.
	 */
	public static void setGlobal(){
		StudyType=GLOBAL;
		returnIndex=0;
		returnPos=0;
	}

	/**
	 * USEROWNED decides whether the options dialog offers "Delete Study".
	 */
	public static void setGroup(String GID,boolean USEROWNED){
		StudyType=GROUP;
		returnIndex=0;
		returnPos=0;
		GroupID=GID;
		MyGroup=USEROWNED;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basehoverlist);
        context=this;
        if(!GlobalUtils.stateCheck(context)){return;}
        GlobalUtils.setImmersionOptions(context);
        LV=(ListView)findViewById(R.id.List);
        TextView TV=(TextView)findViewById(R.id.ListTitle);
        if(StudyType==GLOBAL||StudyType==GROUP){
			TV.setText("Group Studies");
		}   
    }
    
    /**
     * Any StudyType other than GLOBAL or GROUP fetches nothing and leaves the list empty.
     */
    private static void getStudyData(){
    	switch(StudyType){
		case GLOBAL:
			getGlobalData();
			break;
		case GROUP:
			getGroupStudies();
			break;
		}
    }
    
    private static void getGlobalData(){
    	GlobalUtils.makeToastLong(context, "Fetching Data");
    	NetGate NG=new NetGate();
    	// Both fetches use this same callback; parseResult later branches on StudyType to read the
    	// fields.
    	NG.setResultSetter(new ResultSetter(){
			@Override
			public void setResult(String result) {
				GlobalUtils.cancelToast();
				parseResult(result);
			}
		});
    	NG.execute("https://bibleserver.example/KJV/mobile_StudyAvailable.php"+"?SessionID="+Globals.SessionID+"&SessionEX="+Globals.SessionEX);
    }
    
    private static void getGroupStudies(){
    	GlobalUtils.makeToastLong(context, "Fetching Data");
    	NetGate NG=new NetGate();
    	NG.setResultSetter(new ResultSetter(){
			@Override
			public void setResult(String result) {
				GlobalUtils.cancelToast();
				parseResult(result);
			}
		});
    	NG.execute("https://bibleserver.example/KJV/mobile_StudyList.php"+"?SessionID="+Globals.SessionID+"&SessionEX="+Globals.SessionEX+"&GroupID="+GroupID);
    }
        
	/**
	 * ReturnSpliter yields rows of fields. Row 0 is a header: field 0 equal to "0" means an error
	 * whose message is row 1, field 0. Field 3 equal to "0" means the user is not subscribed. Data
	 * rows start at index 1, so a header-only response gives an empty list.
	 */
	private static void parseResult(String RS){
		GlobalUtils.cancelToast();
		ArrayList<ArrayList<String>> Parse=ReturnSpliter.SplitReturn(RS);
		if(Parse.get(0).get(0).equals("0")){
			DataError=Parse.get(1).get(0);
			GlobalUtils.handleError(DataError, null);
            leaveActivity();
		}else{
			// When not subscribed, the activity closes, a subscribe prompt is shown and the global
			// flag is cleared.
			if(Parse.get(0).get(3).equals("0")){
				leaveActivity();
				GlobalUtils.promptSubscribe();
				Globals.Subcribed=false;
			}else{
				Globals.Subcribed=true;
				Studies=new ArrayList<StudyRowData>();
				for(int x=1;x<Parse.size();x++){
					StudyRowData StudyRow=new StudyRowData();
					// Group rows are always DataType 2 with id, name and date in fields 0 to 2.
					// Global rows carry their own DataType in field 0 and a group id in field 1.
					if(StudyType==GROUP){
						StudyRow.DataType=2;
						StudyRow.StudyID=Parse.get(x).get(0);
						StudyRow.StudyName=Parse.get(x).get(1);
						StudyRow.Date=Parse.get(x).get(2);
					}else{
						// Integer.parseInt throws NumberFormatException if field 0 is not numeric.
						StudyRow.DataType=Integer.parseInt(Parse.get(x).get(0));
						StudyRow.RowType=StudyType;
						StudyRow.GroupID=Parse.get(x).get(1);
						// Type 1 is a group header row and carries no StudyID. For example,
						// ["1","g7","Name","","u1"] gives a header with an empty RealName. Other
						// types read study id, name and date from fields 2 to 4.
						if(StudyRow.DataType==1){
							StudyRow.GroupName=Parse.get(x).get(2);
							StudyRow.RealName=Parse.get(x).get(3);
							StudyRow.UserName=Parse.get(x).get(4);
						}else{
							StudyRow.StudyID=Parse.get(x).get(2);
							StudyRow.StudyName=Parse.get(x).get(3);
							StudyRow.Date=Parse.get(x).get(4);
						}
					}
					Studies.add(StudyRow);
				}
				if(StudyType==GLOBAL){
					GlobalUtils.makeToastLong(context, "Please select a study to download.");
				}else{
				   GlobalUtils.makeToastLong(context, "Please select a study for options.");	
			    }
			setStudyList();
			}
		}
	}
	private static void setStudyList(){
		adapter=new StudyListAdapter(context,R.layout.studylistrow,Studies);
		LV.setAdapter(adapter);
		// Reapplies the position saved in onPause, so a refetch on resume does not jump back to
		// the top.
		LV.setSelectionFromTop(returnIndex, returnPos);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int PID, long id) {
				GlobalUtils.cancelToast();
				// PID indexes Studies directly, because the adapter was built on that same list.
				if(StudyType==GROUP){
					launchStudyOptions(Studies.get(PID).StudyID);
				}else{
					selectStudy(Studies.get(PID));
				}
			}
		});
	}
	
	/**
	 * The id is kept in a static field because the button callbacks run later and read it from
	 * there.
	 */
	private static void launchStudyOptions(String SID){
		StudyID=SID;
		BrivibexDialogue UD=new BrivibexDialogue(context,"Group Options");
		UD.addButton(R.drawable.button_green_1, "Download Study", new ResultSetter(){
			@Override
			public void setResult(String result) {
				Study.prepDownload(StudiesList.StudyID);
				Intent intent=new Intent(context,Study.class);
		    	context.startActivity(intent);
			}});
		
		if(MyGroup){
			UD.addButton(R.drawable.button_orange_1, "Delete Study", new ResultSetter(){
				@Override
				public void setResult(String result) {
					ServerCommons.deleteStudyRequest(StudyID);
				}});
		}
		UD.setDialogue();
	}
	
	private static void selectStudy(StudyRowData StudyRow){
		// Group header rows from the global listing have a null StudyID, so tapping them does
		// nothing.
		if(StudyRow.StudyID!=null){
		    GlobalUtils.makeToastLong(context, "Downloading Study");
		    StudyTransfer.downloadStudy(StudyRow.StudyID);
		    leaveActivity();
		}				
	}
	
	public static void cancel(View V){	
        leaveActivity();
    }
	
	private static void leaveActivity(){
        ((Activity)context).finish();
    }
	
	@Override
    public void onPause(){
		super.onPause();
		// The position is saved only when the list holds data and the window had focus; inFocus is
		// kept current by onWindowFocusChanged.
		if(LV.getAdapter()!=null&&Studies.size()>0){
			if(inFocus){
			returnIndex=LV.getFirstVisiblePosition();
	    	if(LV.getChildAt(0)!=null){
		    returnPos=LV.getChildAt(0).getTop();
	    	}else{returnPos=0;}
	    	}
		}
	}
	
	@Override     
    public void onWindowFocusChanged (boolean hasFocus){
    	inFocus=hasFocus;
    	super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the user returns to
		// this screen.
		getStudyData();
	}

}
