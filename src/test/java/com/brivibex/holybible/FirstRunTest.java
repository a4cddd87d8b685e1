/*
 * Tests the licence and welcome prompts that a first start shows on Page, and the exit prompt
 * shown when Back is pressed on Page. Declining moves the task to the back and leaves FirstTime at
 * 1, so the agreement comes back on the next restart. Accepting sets FirstTime to 0 and shows a
 * welcome with only one button and then a toast, and a new process starts with no prompt. The
 * second test sets FirstTime to 0 before a fresh process so that both prompts are skipped.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
	/**
	 * FirstTime reads "1" until the agreement is accepted and "0" after that.
	 */
	private static final String FIRST_TIME = "SELECT SettingValue FROM Settings WHERE SettingName='FirstTime'";

	@Test
	public void licenceComesBackUntilAcceptedThenWelcome() throws Exception
	{
		ActivityController<Page> reading = openPage();
		Page page = reading.get();
		AlertPrompt licence = next(AlertPrompt.class);
		assertEquals("Legal Agreement", text(licence, R.id.infoHeader));
		assertEquals("Decline!", text(licence, R.id.ButtonNegative));
		assertEquals("Accept!", text(licence, R.id.ButtonAffirmative));
		licence.findViewById(R.id.ButtonNegative).performClick();
		assertEquals(true, shadowOf(page).isTaskMovedToBack());
		assertEquals("1", db(FIRST_TIME));

		// Back in the app, the agreement is asked again.
		reading.pause().stop().restart().resume();
		licence = next(AlertPrompt.class);
		assertEquals("Legal Agreement", text(licence, R.id.infoHeader));
		licence.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals("0", db(FIRST_TIME));
		AlertPrompt welcome = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", text(welcome, R.id.infoHeader));
		assertEquals(View.GONE, welcome.findViewById(R.id.ButtonNegative).getVisibility());
		welcome.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals("The grace of our Lord Jesus\nChrist be with you all. Amen.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// Accepted, it is not asked at the next start.
		nextProcess();
		startApp();
		// No activity is started, which shows that neither prompt appeared.
		assertEquals(null, started());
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
		assertEquals("Would you like to exit?", text(exit, R.id.infoBody));
		assertEquals("No!", text(exit, R.id.ButtonNegative));
		exit.findViewById(R.id.ButtonNegative).performClick();
		// No! keeps Page open and in front.
		assertEquals(false, shadowOf(page).isTaskMovedToBack());
		assertEquals(false, page.isFinishing());

		page.onBackPressed();
		exit = next(AlertPrompt.class);
		exit.findViewById(R.id.ButtonAffirmative).performClick();
		assertEquals(true, shadowOf(page).isTaskMovedToBack());
	}
}
