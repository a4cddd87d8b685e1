/*
 * Runs the account menu screen, where each button handler opens another screen or starts a backup
 * or restore. Most handlers check Globals.SessionFlag first and then Globals.Subcribed, and stop
 * with a login or subscribe prompt when a check fails. Before starting the next screen, a handler
 * resets that screen's static state, such as setDefaults, FreshStart or EditFlag. The activity is
 * kept in a static context so that static helpers like goLogin can start activities. setContextUI
 * keeps the session button matched to the login state on every resume.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

public class Account extends Activity 
{
	private static Context context;
	
	private static Button SessionButton;
	
	private static AlphaAnimation FadeIn;
	private static AlphaAnimation FadeOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		context=this;
		// When GlobalUtils.stateCheck returns false, the rest of setup is skipped, including the
		// button lookup.
		if(!GlobalUtils.stateCheck(context)) return;
		
		// Equal start and end alpha with zero duration and fill-after holds a view at a fixed
		// opacity, half for FadeOut and full for FadeIn.
		FadeOut = new AlphaAnimation(0.5f, 0.5f);
	    FadeIn = new AlphaAnimation(1.0f, 1.0f);
	    
	    FadeOut.setDuration(0);
	    FadeIn.setDuration(0);
	    
	    FadeOut.setFillAfter(true);
	    FadeIn.setFillAfter(true);
	    
	    // The button is cached in a static field because setContextUI is static and restyles it
	    // later.
	    SessionButton=(Button)findViewById(R.id.SessionToggle);
	    
	    GlobalUtils.checkNewMessages();
	}
	
	/**
	 * A live session gives an orange "Logout" button and no session gives a blue "Login" button.
	 */
	private static void setContextUI()
	{
		if(Globals.SessionFlag)
		{
			SessionButton.setText("Logout");
			SessionButton.setBackgroundResource(R.drawable.button_orange_1);
		}
		else
		{
			SessionButton.setText("Login");
			SessionButton.setBackgroundResource(R.drawable.button_blue_1);
		}
	}
	
	public void onMain(View arg0)
	{	
		Intent intent=new Intent(context,Page.class);
		startActivity(intent);
	}
	
	public void onStudy(View arg0) 
	{
		// The flag is set before startActivity so it is already in place when Study starts.
		Study.OptionsFlag=false;
		Intent intent=new Intent(context,Study.class);
		startActivity(intent);
	}
	
	/**
	 * Logging out restyles the button at once, since this screen is not left and onResume does not
	 * run. The login path instead relies on onResume to restyle the button on return.
	 */
	public void onLogin(View arg0)
	{	
		if(Globals.SessionFlag)
		{
			GlobalUtils.logUserOut();
			setContextUI();
		}
		else goLogin();
		
	}
	
	/**
	 * Static, so it starts Login through the stored context and not through this.
	 */
	private static void goLogin()
	{
		Intent intent=new Intent(context,Login.class);
		context.startActivity(intent);
	}
	
	public void onNewAccount(View arg0)
	{
		CreateAccount.setDefaults();
		
		Intent intent=new Intent(context,CreateAccount.class);
		context.startActivity(intent);	
	}
	
	/**
	 * Editing needs only a session and has no subscription check, unlike the group, people and
	 * backup handlers.
	 */
	public void onEditAccount(View arg0)
	{
		if(Globals.SessionFlag)
		{
			UpdateAccount.FreshStart=true;
			Intent intent=new Intent(context,UpdateAccount.class);
			startActivity(intent);	
		}
		else
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to edit account details.");
		}
	}
	
	public void onViewInbox(View arg0)
	{
		if(Globals.SessionFlag)
		{
			MessageInbox.setDefaults();
			Intent intent=new Intent(context,MessageInbox.class);
			startActivity(intent);	
		}
		else
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to view your messages.");
		}
	}
	
	/**
	 * The guard order is session first, then subscription, and each failed check prompts and
	 * returns before any state is reset.
	 */
	public void onNewGroup(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to create a group.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		// EditFlag is cleared so that CreateGroup opens for a new group and not for editing one.
		CreateGroup.EditFlag=false;
		CreateGroup.setDefaults();
		Intent intent=new Intent(context,CreateGroup.class);
		context.startActivity(intent);
	}
	
	public void onFindGroups(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to search for groups.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		
		GroupSearch.setDefaults();
		Intent intent=new Intent(context,GroupSearch.class);
		context.startActivity(intent);
	}
	
	public void onViewGroups(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to view your groups.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		
		GroupPage.setDefaults();
		// JOINED_GROUPS here and MY_GROUPS in onManageGroups pick which list GroupPage shows from
		// the same setDefaults state.
		GroupPage.ListType=GroupPage.JOINED_GROUPS;
		Intent intent=new Intent(context,GroupPage.class);
		context.startActivity(intent);
	}
	
	public void onManageGroups(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to view your groups.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		
		GroupPage.setDefaults();
		GroupPage.ListType=GroupPage.MY_GROUPS;
		Intent intent=new Intent(context,GroupPage.class);
		context.startActivity(intent);
	}
	
	public void onFindPeople(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to find other users.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		
		UserSearch.FreshStart=true;
		Intent intent=new Intent(context,UserSearch.class);
		context.startActivity(intent);
	}
	
	public void onViewFrinds(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to view your freinds list.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		
		// FreshStart is set before launch, as with UserSearch and UpdateAccount.
		FriendsList.FreshStart=true;
		Intent intent=new Intent(context,FriendsList.class);
		context.startActivity(intent);
	}
	
	public void onBackUp(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to backup data.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		// Backup and restore go through BackUp directly, and this handler starts no activity
		// itself.
		BackUp.backUpRequest();
	}
	
	public void onRestore(View arg0)
	{
		if(!Globals.SessionFlag)
		{
			GlobalUtils.initLoginSequence("Login Required!","You must be logged in to restore data.");
			return;
		}
		if(!Globals.Subcribed)
		{
			GlobalUtils.promptSubscribe();
			return;
		}
		BackUp.getRestoreList();
	}
	
	@Override
	public void onResume()
	{
		// The button is refreshed first so that it shows the session state after a return from
		// Login or any other screen. super.onResume runs last.
		setContextUI();
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		GlobalUtils.checkSubsription();
		super.onResume();
	}
}
