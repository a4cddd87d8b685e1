/*
 * Drives the main menu of a started Page, checking where each row leads: some start another
 * activity, some show a login prompt, and rows 2 to 4 swap the same Menu into a submenu whose
 * header changes. Back, by button or by onBackPressed, returns a submenu to Main Menu and finishes
 * the Main Menu itself. The Instructions and About tests open their screens from the menu and
 * compare what they show with the app's string resources, run through Html.fromHtml so markup is
 * not compared.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main menu and its submenus, Instructions and About. */
public class MenuTest extends AppTestCase
{
	/**
	 * Reads the class name from the component of the intent that started() returns, so each row
	 * can be compared with an activity's Class.getName().
	 */
	private static String startedClass()
	{
		return started().getComponent().getClassName();
	}

	/**
	 * Main Menu has 14 rows. Rows 0, 1, 5, 11, 12 and 13 start activities. Row 6 asks for a login
	 * because no one is logged in. Rows 2, 3 and 4 open submenus inside the same Menu.
	 */
	@Test
	public void rowsLeadWhereMenuSendsThem()
	{
		Page page = startApp();
		Menu menu = openMenu(page);
		assertEquals("Main Menu", text(menu, R.id.ListHeader));
		assertEquals(14, ((ListView) menu.findViewById(R.id.OptionsList)).getCount());

		click(menu, 0);
		assertEquals(Instructions.class.getName(), startedClass());
		assertTrue(menu.isFinishing());
		// After Instructions the test reopens the menu with openMenu. Row 5 is then clicked on the
		// same instance that started Login, as are row 11 after the row 6 prompt and the submenu
		// rows later on.
		click(menu = openMenu(page), 1);
		assertEquals(Login.class.getName(), startedClass());
		click(menu, 5);
		assertEquals(Study.class.getName(), startedClass());
		click(menu = openMenu(page), 6);
		assertEquals("Login Required!", prompt());
		click(menu, 11);
		assertEquals(HighlightedVerses.class.getName(), startedClass());
		click(openMenu(page), 12);
		assertEquals(More.class.getName(), startedClass());
		// More reads the static PageFlag to choose its page, so rows 12 and 13 differ only in the
		// flag they leave there, SETTINGS or DATA.
		assertEquals(More.SETTINGS, More.PageFlag);
		click(openMenu(page), 13);
		assertEquals(More.class.getName(), startedClass());
		assertEquals(More.DATA, More.PageFlag);

		// From here row indexes refer to the rows of whichever list the header names, not to the
		// Main Menu.
		menu = openMenu(page);
		click(menu, 2);
		assertEquals("Account Options", text(menu, R.id.ListHeader));
		click(menu, 0);
		assertEquals(Login.class.getName(), startedClass());
		click(menu, 1);
		assertEquals(CreateAccount.class.getName(), startedClass());
		click(menu, 2);
		assertEquals("Login Required!", prompt());
		press(menu, "Back");
		assertEquals("Main Menu", text(menu, R.id.ListHeader));

		click(menu, 3);
		assertEquals("Group Options", text(menu, R.id.ListHeader));
		// All four Group Options rows and both Friends rows need an account, so each one only
		// prompts for a login.
		for (int row = 0; row < 4; row++)
		{
			click(menu, row);
			assertEquals("Login Required!", prompt());
		}
		menu.onBackPressed();
		click(menu, 4);
		assertEquals("Friends", text(menu, R.id.ListHeader));
		for (int row = 0; row < 2; row++)
		{
			click(menu, row);
			assertEquals("Login Required!", prompt());
		}
		menu.onBackPressed();
		assertEquals("Main Menu", text(menu, R.id.ListHeader));
		// A second back from Main Menu, with no submenu open, finishes the activity.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void instructionsListHeadersWithBodies()
	{
		click(openMenu(startApp()), 0);
		Instructions instructions = next(Instructions.class);
		ListView list = (ListView) instructions.findViewById(R.id.Instructions);
		String[] headers = app().getResources().getStringArray(R.array.headers);
		String[] bodies = app().getResources().getStringArray(R.array.bodies);
		// One list row per header, and each row pairs headers[i] with the rendered bodies[i]. Only
		// the first and last rows are checked; with a single header both are index 0.
		assertEquals(headers.length, list.getCount());
		for (int i : new int[] { 0, headers.length - 1 })
		{
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(headers[i], text(row, R.id.header));
			assertEquals(Html.fromHtml(bodies[i]).toString(), text(row, R.id.body));
		}
		press(instructions, "Close");
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void aboutShowsTheTextThenTheClosingToast()
	{
		Page page = startApp();
		// Row 7 opens AlertPrompt as an information box with the negative button hidden, and
		// accepting it closes the box and shows the closing toast.
		click(openMenu(page), 7);
		AlertPrompt about = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", text(about, R.id.infoHeader));
		assertEquals(Html.fromHtml(app().getString(R.string.about)).toString(), text(about, R.id.infoBody));
		assertEquals(View.GONE, about.findViewById(R.id.ButtonNegative).getVisibility());
		Button accept = (Button) about.findViewById(R.id.ButtonAffirmative);
		assertEquals("Accept!", accept.getText().toString());
		accept.performClick();
		assertTrue(about.isFinishing());
		assertTrue(toast().startsWith("The grace of our Lord Jesus"));

		// The data page's About button shows the same.
		More data = openData(page);
		// Clears the toast recorded by the first About, so the later toast() check can only pass
		// on a toast from the data page's About.
		ShadowToast.reset();
		press(data, "About");
		about = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", text(about, R.id.infoHeader));
		about.findViewById(R.id.ButtonAffirmative).performClick();
		assertTrue(toast().startsWith("The grace of our Lord Jesus"));
	}
}
