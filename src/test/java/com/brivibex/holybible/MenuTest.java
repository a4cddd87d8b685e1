package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main menu and its submenus, Instructions and About. */
public class MenuTest extends AppTestCase
{
	/** Page's menu button, as the user taps it. */
	static Menu openMenu(Page page)
	{
		page.findViewById(R.id.ButtonNet).performClick();
		return next(Menu.class);
	}

	static void click(Menu menu, int row)
	{
		ListView list = (ListView) menu.findViewById(R.id.OptionsList);
		list.performItemClick(null, row, row);
		idle();
	}

	static String header(Menu menu)
	{
		return ((TextView) menu.findViewById(R.id.ListHeader)).getText().toString();
	}

	/** The next started intent. */
	static Intent started()
	{
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	static String startedClass()
	{
		return started().getComponent().getClassName();
	}

	/** Shows the next prompt and gives its header. */
	static String prompt()
	{
		return ((TextView) next(AlertPrompt.class).findViewById(R.id.infoHeader)).getText().toString();
	}

	/** Checks the next prompt's header and answers it Yes or No. */
	static void answer(String header, boolean yes)
	{
		AlertPrompt prompt = next(AlertPrompt.class);
		assertEquals(header, ((TextView) prompt.findViewById(R.id.infoHeader)).getText().toString());
		prompt.findViewById(yes ? R.id.ButtonAffirmative : R.id.ButtonNegative).performClick();
		idle();
	}

	/** The button of the screen that carries the text. */
	static Button button(Activity activity, String text)
	{
		Button found = find(activity.getWindow().getDecorView(), text);
		if (found == null) throw new AssertionError("no button " + text);
		return found;
	}

	private static Button find(View view, String text)
	{
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				Button b = find(((ViewGroup) view).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	@Test
	public void rowsLeadWhereMenuSendsThem()
	{
		Page page = startApp();
		Menu menu = openMenu(page);
		assertEquals("Main Menu", header(menu));
		assertEquals(14, ((ListView) menu.findViewById(R.id.OptionsList)).getCount());

		click(menu, 0);
		assertEquals(Instructions.class.getName(), startedClass());
		assertTrue(menu.isFinishing());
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
		assertEquals(More.SETTINGS, More.PageFlag);
		click(openMenu(page), 13);
		assertEquals(More.class.getName(), startedClass());
		assertEquals(More.DATA, More.PageFlag);

		menu = openMenu(page);
		click(menu, 2);
		assertEquals("Account Options", header(menu));
		click(menu, 0);
		assertEquals(Login.class.getName(), startedClass());
		click(menu, 1);
		assertEquals(CreateAccount.class.getName(), startedClass());
		click(menu, 2);
		assertEquals("Login Required!", prompt());
		button(menu, "Back").performClick();
		assertEquals("Main Menu", header(menu));

		click(menu, 3);
		assertEquals("Group Options", header(menu));
		for (int row = 0; row < 4; row++)
		{
			click(menu, row);
			assertEquals("Login Required!", prompt());
		}
		menu.onBackPressed();
		click(menu, 4);
		assertEquals("Friends", header(menu));
		for (int row = 0; row < 2; row++)
		{
			click(menu, row);
			assertEquals("Login Required!", prompt());
		}
		menu.onBackPressed();
		assertEquals("Main Menu", header(menu));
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
		assertEquals(headers.length, list.getCount());
		for (int i : new int[] { 0, headers.length - 1 })
		{
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(headers[i], ((TextView) row.findViewById(R.id.header)).getText().toString());
			assertEquals(Html.fromHtml(bodies[i]).toString(), ((TextView) row.findViewById(R.id.body)).getText().toString());
		}
		button(instructions, "Close").performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void aboutShowsTheTextThenTheClosingToast()
	{
		Page page = startApp();
		click(openMenu(page), 7);
		AlertPrompt about = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", ((TextView) about.findViewById(R.id.infoHeader)).getText().toString());
		assertEquals(Html.fromHtml(app().getString(R.string.about)).toString(),
				((TextView) about.findViewById(R.id.infoBody)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.ButtonNegative).getVisibility());
		Button accept = (Button) about.findViewById(R.id.ButtonAffirmative);
		assertEquals("Accept!", accept.getText().toString());
		accept.performClick();
		assertTrue(about.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("The grace of our Lord Jesus"));

		// The data page's About button shows the same.
		click(openMenu(page), 13);
		More data = next(More.class);
		ShadowToast.reset();
		button(data, "About").performClick();
		about = next(AlertPrompt.class);
		assertEquals("KJV Holy Bible", ((TextView) about.findViewById(R.id.infoHeader)).getText().toString());
		about.findViewById(R.id.ButtonAffirmative).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("The grace of our Lord Jesus"));
	}
}
