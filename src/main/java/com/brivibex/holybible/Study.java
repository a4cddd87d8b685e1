/*
 * Screen that shows one study's entries and offers study options. The static prepDownload primes a
 * one-shot download that onCreate starts. setStudy installs the entries into the list through a
 * new StudyAdapter. On resume the screen shows instructions the first time, then a single
 * "Options" hint. The Options dialog leads to local studies, to StudiesList in global mode, or to
 * login when there is no session.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class Study extends Activity {
	
	private static Context context;
	private static StudyAdapter adapter;
	private static ArrayList<StudyEntry> CStudy;
	/**
	 * This class only ever sets these two flags to true. They gate the instructions and the hint
	 * in propmtOptions so that each appears once.
	 */
	public static boolean InstructionsFlag;
	public static boolean OptionsFlag;
	/**
	 * One-shot flag: prepDownload sets it and onCreate clears it before downloading, so a later
	 * recreation does not download again.
	 */
	private static boolean PrepFlag;
	private static String StudyID; 
	private static ListView LV; 
	
	/**
	 * Must run before this activity is started; StudiesList calls it just before startActivity.
	 */
	public static void prepDownload(String SID){
		PrepFlag=true;
		StudyID=SID;
	}
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.study);
	        context=this;
	        if(!(GlobalUtils.stateCheck(context))){return;}
	        GlobalUtils.checkNewMessages();
	        GlobalUtils.setStudyFlags();
	        LV=(ListView)findViewById(R.id.ListArea);
	        if(PrepFlag){
	        	PrepFlag=false;
	        	StudyTransfer.downloadStudy(StudyID);
	        }
	}
	
	/**
	 * First call: show instructions, as a login sequence without a session or as an alert whose
	 * accept shows the hint. Second call: show the hint toast only. Later calls: do nothing.
	 */
	private static void propmtOptions(){
		if(!InstructionsFlag){
			InstructionsFlag=true;
			if(!Globals.SessionFlag){
				GlobalUtils.initLoginSequence("Instructions!", "Here you may view studies that you have created or download studies from groups that you have joined. Many of the features in this section require that you are logged into an active account." +
						" If you want to create an account now or you have an existing account and wish to login please press the \"Login\" button below. You may create an account at any time by pressing the \"Account\" button, located at the upper right hand of this page." +
						" After creating an account you may find friends, join study groups, or create your own group if you would like to share studies that you have created with others.");
			}else{
			  ResultSetter RS=new ResultSetter(){@Override
			  public void setResult(String result) {
				  GlobalUtils.makeToastLong(context, "Press \"Options\" to begin");
			  }};
			  GlobalUtils.postAdvancedAlertPromt(context, "Instructions!", "Here you may view studies that you have created or download studies from groups that you have joined." +
			  		" Press the \"Options\" button above to view studies. Press the \"Menu\" button above find friends, join study groups, or create your own group if you would like to share studies that you have created with others.", RS, AlertPrompt.APPICON, AlertPrompt.INFOLAYER, null, "Accept!");
			}
		}else{
			if(!OptionsFlag){
				GlobalUtils.makeToastLong(context, "Press \"Options\" to begin");
				OptionsFlag=true;
			}
		}
	}
	
	/**
	 * Needs LV, so it works only after an onCreate got past stateCheck. Building a new
	 * StudyAdapter also reopens the book cursor.
	 */
	public static void setStudy(ArrayList<StudyEntry> SE){
		GlobalUtils.cancelToast();
		CStudy=SE;
		adapter=new StudyAdapter(context,R.layout.studyrow,CStudy);
		LV.setAdapter(adapter);
	}
	
	/*Button Actions*/
	public void onBack(View V){
		finish();
	}
	
	public void onOptions(View V){
		launcheOptions();
	}

	/**
	 * The Information button repeats the instructions whatever the flags say. "Your Studies"
	 * appears only when localStudiesFlag is set, and the download button falls back to login
	 * without a session.
	 */
	private static void launcheOptions(){
		GlobalUtils.cancelToast();
		BrivibexDialogue UD=new BrivibexDialogue(context,"Group Study Options");
		UD.addButton(R.drawable.button_blue_1, "Information", new ResultSetter(){
			@Override
			public void setResult(String result) {
				if(!Globals.SessionFlag){
					GlobalUtils.initLoginSequence("Instructions!", "Here you may view studies that you have created or download studies from groups that you have joined. Many of the features in this section require that you are logged into an active account." +
							" If you want to create an account now or you have an existing account and wish to login please press the \"Login\" button below. You may create an account at any time by pressing the \"Account\" button, located at the upper right hand of this page." +
							" After creating an account you may find friends, join study groups, or create your own group if you would like to share studies that you have created with others.");
				}else{
				  ResultSetter RS=new ResultSetter(){@Override
				  public void setResult(String result) {
					  GlobalUtils.makeToastLong(context, "Press \"Options\" to begin");
				  }};
				  GlobalUtils.postAdvancedAlertPromt(context, "Instructions!", "Here you may view studies that you have created or download studies from groups that you have joined." +
				  		" Press the \"Options\" button above to view studies. Press the \"Menu\" button above find friends, join study groups, or create your own group if you would like to share studies that you have created with others.", RS, AlertPrompt.APPICON, AlertPrompt.INFOLAYER, null, "Accept!");
				}
			}});
		if(Globals.localStudiesFlag){
			UD.addButton(R.drawable.button_green_1, "Your Studies", new ResultSetter(){
				@Override
				public void setResult(String result) {
					getLocalStudies();
				}});	
			}
		UD.addButton(R.drawable.button_blue_1, "Download New Studies", new ResultSetter(){
    		@Override
    		public void setResult(String result) {
    			if(Globals.SessionFlag){
    				getStudiesList();
    			}else{
    				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in and part of a group to download new studies.");
    			}
    		}});
    	UD.setDialogue();     	
	}
	
	/*Get Studies List*/
	private static void getLocalStudies(){
		Intent SIL=new Intent(context,SelectStudy.class);
    	context.startActivity(SIL);
	}
	
	private static void getStudiesList(){
		GlobalUtils.cancelToast();
    	// setGlobal resets the mode and the saved scroll position before StudiesList opens.
    	StudiesList.setGlobal();
    	Intent SIL=new Intent(context,StudiesList.class);
    	context.startActivity(SIL);
	}
	
	public void onMenu(View V){
		Menu.StudyFlag=true;
	    Intent menu=new Intent(context,Menu.class);
	    context.startActivity(menu);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		GlobalUtils.cancelToast();
	}
	
	@Override
	public void onResume(){
		// These run before super.onResume and use the static context, which is the latest Study
		// instance.
		GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);
        GlobalUtils.checkSubsription();
        propmtOptions();
		super.onResume();
	}	

}
