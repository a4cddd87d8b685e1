package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The first run's licence agreement (Decline!/Accept!) and welcome, and the exit prompt of Back on
 * Page.
 */
public class FirstRunTest extends AppTestCase
{
	private static String shown(AlertPrompt prompt, int id)
	{
		return ((TextView) prompt.findViewById(id)).getText().toString();
	}

	private static int firstTimeSetting()
	{
		Cursor c = Globals.DB.doQuery("SELECT SettingValue FROM Settings WHERE SettingName='FirstTime'");
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void licenceComesBackUntilAcceptedThenWelcome() throws Exception
	{
		Robolectric.buildActivity(Initializer.class).setup().get().onGoPage(null);
		ActivityController<Page> reading = Robolectric.buildActivity(Page.class, shadowOf(app()).getNextStartedActivity()).setup();
		Page page = reading.get();
		AlertPrompt licence = next(AlertPrompt.class);
		assertEquals("Legal Agreement", shown(licence, R.id.infoHeader));
		assertEquals("Decline!", shown(licence, R.id.ButtonNegative));
		assertEquals("Accept!", shown(licence, R.id.ButtonAffirmative));
		licence.findViewById(R.id.ButtonNegative).performClick();
		assertEquals(true, shadowOf(page).isTaskMovedToBack());
		assertEquals(1, firstTimeSetting());

		// Back in the app, the agreement is asked again.
		reading.pause().stop().restart().resume();
		licence = next(AlertPrompt.class);
		assertEquals("Legal Agreement", shown(licence, R.id.infoHeader));
		licence.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals(0, firstTimeSetting());
		AlertPrompt welcome = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", shown(welcome, R.id.infoHeader));
		assertEquals(View.GONE, welcome.findViewById(R.id.ButtonNegative).getVisibility());
		welcome.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals("The grace of our Lord Jesus\nChrist be with you all. Amen.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// Accepted, it is not asked at the next start.
		nextProcess();
		startApp();
		idle();
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void backOnPageAsksBeforeLeaving() throws Exception
	{
		// A later start, the agreement accepted before.
		Robolectric.buildActivity(Initializer.class).setup().get().onGoPage(null);
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=0 WHERE SettingName='FirstTime'");
		nextProcess();
		Page page = startApp();
		page.onBackPressed();
		AlertPrompt exit = next(AlertPrompt.class);
		assertEquals("Would you like to exit?", shown(exit, R.id.infoBody));
		assertEquals("No!", ((Button) exit.findViewById(R.id.ButtonNegative)).getText().toString());
		exit.findViewById(R.id.ButtonNegative).performClick();
		assertEquals(false, shadowOf(page).isTaskMovedToBack());
		assertEquals(false, page.isFinishing());

		page.onBackPressed();
		exit = next(AlertPrompt.class);
		exit.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals(true, shadowOf(page).isTaskMovedToBack());
	}
}
