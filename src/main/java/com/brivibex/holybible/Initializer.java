/*
 * Splash screen that prepares shared state and then opens Page. onCreate sets Globals.BaseContext,
 * opens the database once, and loads settings once. onResume starts a 3-second timer whose tick
 * posts goPage to the UI thread; a tap on the splash goes at once. Pause or back cancels the timer
 * and resets StartFlag, so the next resume schedules it again. onDestroy closes the database and
 * releases the reader.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class Initializer extends Activity {
	private static Context context;
	/**
	 * Guards against scheduling a second timer on repeated resumes; reset whenever the timer is
	 * cancelled.
	 */
	private static boolean StartFlag = true;
	private static Timer SplashTimer;
	/**
	 * Timer callbacks run off the UI thread, so the tick posts this runnable through runOnUiThread
	 * to start the activity.
	 */
	private static Runnable GoPage = new Runnable()
	{
		@Override
		public void run() 
		{
			goPage();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = this;
		Globals.BaseContext = this;
		if (Globals.DB == null) 
		{
			Globals.DB = new TheBook(this);
			Globals.DB.startDB();
		}
		// Settings and session data load only once, while SettingsLoadedFlag is false.
		if(!Globals.SettingsLoadedFlag)
		{
			GlobalUtils.initUtilities();
			GlobalUtils.loadUserPreferences();
			GlobalUtils.loadSessionData();
			GlobalUtils.checkSubsription();
		}
		Globals.StateCached = true;
	}
	
	private static void scheduleSplashTimer() 
	{
		SplashTimer = new Timer();
		SplashTimer.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				TimerTick();
			}
		}, 3000L);
	}
	
	private static void TimerTick() 
	{
		((Activity) context).runOnUiThread(GoPage);
	}
	
	public void onGoPage(View v)
	{
		// Starts Page, then cancels the timer so the scheduled tick does not start it a second
		// time.
		goPage();
		SplashTimer.cancel();
	}
	
	private static void goPage()
	{
		Intent i = new Intent(context, Page.class);
		context.startActivity(i);
	}

	@Override
	public void onResume() 
	{
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		if (StartFlag) 
		{
			StartFlag = false;
			scheduleSplashTimer();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		StartFlag = true;
		SplashTimer.cancel();
		((Activity) context).finish();
	}
	
	@Override
	public void onPause()
	{
		StartFlag = true;
		SplashTimer.cancel();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Closes the shared database when the splash is destroyed.
		if (Globals.DB != null) 
		{
			Globals.DB.close();
		}
		
		if(AutoReader.isReady())
		{
			AutoReader.releaseReader();
		}
	}
}
