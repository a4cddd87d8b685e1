package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import backend.Billing;
import backend.Captcha;
import backend.Store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Base of the tests through the backend replacement (accounts, backups, people, messages, groups):
 * other users act through the server's own calls, the user of the app through its screens.
 */
public abstract class ServerTestCase extends VerseToolsTestCase
{
	/**
	 * Starts the backend, then empties it, so every test begins with no accounts, groups or
	 * messages.
	 */
	@Before
	public void emptyBackend() throws Exception
	{
		Backend.start();
		Backend.reset();
	}

	/** Creates these accounts through the server's own calls: email <name>@mail.example, password "secret1". */
	static void accounts(String... names) throws Exception
	{
		for (String name : names)
		{
			// The captcha id is the first field of reply row 1. Captcha.code gives the value the
			// server expects for it.
			String captcha = ReturnSpliter.SplitReturn(Backend.call("GetCaptcha")).get(1).get(0);
			Backend.call("AccountCreate", "CaptchaID", captcha, "CaptchaValue", Captcha.code(captcha), "UserName", name, "FirstName", "Ann",
					"LastName", "Lee", "Email", name + "@mail.example", "EmailConfirm", name + "@mail.example", "PasswdHint", "my hint",
					"Passwd", "secret1", "PasswdConfirm", "secret1", "SecurityQuestion", "Pet?", "SecurityAnswer", "Rex",
					"FlagShowRealname", "0", "FlagFriendMessaging", "0");
		}
	}

	/** The user's id as the server gives it. */
	static String id(String name)
	{
		return String.valueOf(Store.byUserName(name).id);
	}

	/** Runs a server call as this user, logged in through the server's own call; the reply's rows. */
	static ArrayList<ArrayList<String>> as(String name, String call, String... fields) throws Exception
	{
		// Logs in afresh on every call. The two fields of reply row 1 become SessionID and
		// SessionEX.
		ArrayList<String> session = ReturnSpliter.SplitReturn(Backend.call("Login", "LoginEmail", name + "@mail.example", "LoginPasswd", "secret1")).get(1);
		// Four more slots hold the two session name/value pairs, which go ahead of the caller's
		// fields.
		String[] all = new String[fields.length + 4];
		all[0] = "SessionID";
		all[1] = session.get(0);
		all[2] = "SessionEX";
		all[3] = session.get(1);
		System.arraycopy(fields, 0, all, 4, fields.length);
		return ReturnSpliter.SplitReturn(Backend.call(call, all));
	}

	/** The first page of the user's inbox as the server answers it. */
	static ArrayList<ArrayList<String>> inboxOf(String name) throws Exception
	{
		return as(name, "Messages", "Limit", "50", "StartAt", "0");
	}

	/** b asks a for friendship and a accepts, through the server's calls. */
	static void befriend(String a, String b) throws Exception
	{
		as(b, "FriendRequest", "RecipientID", id(a), "ShowRealname", "1");
		// Takes the message id from inbox row 1, so the friend request must be the first message
		// listed for a.
		as(a, "FriendRequestResponse", "MessageID", inboxOf(a).get(1).get(0), "ResponseID", "1");
	}

	/** Starts the app on a first run and accepts its licence and welcome prompts. */
	static Page firstRun()
	{
		Page page = startApp();
		// A first run shows two prompts: the licence agreement, then the welcome. Both must be
		// accepted before the Page can be used.
		assertTrue(accept().startsWith("Legal Agreement: "));
		accept();
		return page;
	}

	/** Page -> Menu -> Account: the Menu, showing the account options (Login/Logout, New, Edit). */
	static Menu accountOptions(Page page)
	{
		Menu menu = openMenu(page);
		// Menu row 2 is Account.
		click(menu, 2);
		return menu;
	}

	/** Account options -> Login: types the email and password and taps Login. */
	static void logIn(Menu accountOptions, String email, String password)
	{
		click(accountOptions, 0);
		Login login = next(Login.class);
		type(login, R.id.LoginEmail, email);
		type(login, R.id.LoginPassword, password);
		login.findViewById(R.id.LoginButton).performClick();
	}

	/** Starts the app and logs the user in through Menu -> Account -> Login; the Menu, back at its main list. */
	static Menu logIn(String name)
	{
		Menu menu = accountOptions(firstRun());
		logIn(menu, name + "@mail.example", "secret1");
		// The login is sent in the background. Wait until the session flag is set before leaving
		// the Login screen.
		waitFor(() -> Globals.SessionFlag);
		returnTo(menu);
		// Back from the account options returns the Menu to its main list.
		menu.onBackPressed();
		return menu;
	}

	/** A subscribed user logged in: Menu -> Friends -> Find People (0) or View Friends (1); the Menu. */
	static Menu friendsMenu(String name, int option)
	{
		// A subscription that ends 30 days from today is still active.
		Billing.subscribe(name, LocalDate.now().plusDays(30));
		Menu menu = logIn(name);
		// The subscription state arrives after login, so wait for it before opening Friends (menu
		// row 4).
		waitFor(() -> Globals.Subcribed);
		click(menu, 4);
		click(menu, option);
		return menu;
	}

	/** The "Not Subscribed!" prompt: taps Subscribe and returns the URL the browser is sent to. */
	static String subscribe()
	{
		assertTrue(accept().startsWith("Not Subscribed!: "));
		return viewed();
	}

	/** The screen of this class (Find People, Find Groups, Inbox) that opens next, once the shield has brought its first page. */
	static <T extends Activity> T shielded(Class<T> cls)
	{
		T screen = next(cls);
		// These screens fetch through a ProcessShield. The list has no adapter until the first
		// page arrives.
		shielded(() -> ((ListView) screen.findViewById(R.id.SearchResult)).getAdapter() != null);
		return screen;
	}

	/** The screen of this class that opens next, once its list shows. */
	static <T extends Activity> T listed(Class<T> cls, int listId)
	{
		T screen = next(cls);
		waitFor(() -> ((ListView) screen.findViewById(listId)).getAdapter() != null);
		return screen;
	}

	/** Types a search into Find People or Find Groups, searches, and waits for the new list. */
	static void search(Activity screen, String text)
	{
		ListView list = screen.findViewById(R.id.SearchResult);
		// Each search sets a new adapter, so waiting for a different adapter means the results
		// have been replaced.
		Object before = list.getAdapter();
		type(screen, R.id.SearchText, text);
		press(screen, "Search");
		shielded(() -> list.getAdapter() != before);
	}

	/** Brings a list screen back to the front, which fetches its rows again, and waits for them. */
	static void refetch(Activity screen, int listId)
	{
		ListView list = screen.findViewById(listId);
		Object before = list.getAdapter();
		returnTo(screen);
		waitFor(() -> list.getAdapter() != before);
	}

	/** Brings the inbox back to the front, which fetches its messages again, and waits for them. */
	static void refetch(MessageInbox inbox)
	{
		ListView list = inbox.findViewById(R.id.SearchResult);
		Object before = list.getAdapter();
		returnTo(inbox);
		shielded(() -> list.getAdapter() != before);
	}

	/** Inbox: opens the message from this user in MessageDetails, once it shows. */
	static MessageDetails open(MessageInbox inbox, String from)
	{
		tap(inbox, R.id.SearchResult, "From: " + from);
		MessageDetails details = next(MessageDetails.class);
		shielded(() -> text(details, R.id.From).equals("From: " + from));
		return details;
	}

	/** Fills the MessageDialogue that opens next and sends it. */
	static void send(String subject, String message)
	{
		MessageDialogue dialogue = next(MessageDialogue.class);
		type(dialogue, R.id.Subject, subject);
		type(dialogue, R.id.Message, message);
		press(dialogue, "Send");
		// Sending goes through a ProcessShield, which must be created for the request to go out.
		next(ProcessShield.class);
	}

	/**
	 * A search screen (Find People, Find Groups) of 51 results: 50 on the first page, the last on the
	 * second, Prev and Next shown only where they lead somewhere; a new search from the keyboard on
	 * the second page, for a query that finds ten, starts again at the first.
	 */
	static void pagesOfFifty(Activity search, String first, String last, String query)
	{
		assertEquals(50, rows(search, R.id.SearchResult).size());
		assertEquals("1-50", text(search, R.id.DisplayText));
		assertEquals(View.INVISIBLE, search.findViewById(R.id.ButtonPrev).getVisibility());
		search.findViewById(R.id.ButtonNext).performClick();
		// With 51 results, the second page holds only result 51, so the range text is just "51".
		shielded(() -> text(search, R.id.DisplayText).equals("51"));
		assertEquals(Arrays.asList(last), rows(search, R.id.SearchResult));
		assertEquals(View.INVISIBLE, search.findViewById(R.id.ButtonNext).getVisibility());
		search.findViewById(R.id.ButtonPrev).performClick();
		shielded(() -> text(search, R.id.DisplayText).equals("1-50"));
		assertEquals(first, rows(search, R.id.SearchResult).get(0));
		search.findViewById(R.id.ButtonNext).performClick();
		shielded(() -> text(search, R.id.DisplayText).equals("51"));
		EditText field = search.findViewById(R.id.SearchText);
		// Robolectric reports an activity's focus only when told. The field must hold it for the
		// keyboard's Search action to count.
		shadowOf(search).setCurrentFocus(field);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A new search starts again at the first page. A query that finds ten shows "1-10".
		shielded(() -> text(search, R.id.DisplayText).equals("1-10"));
	}

	/** Creates the ProcessShield that opens next, which sends its request, and waits for the reply to show. */
	static void shielded(BooleanSupplier shown)
	{
		// The shield sends the request when it is created. Creating it before waiting is what lets
		// the reply arrive.
		next(ProcessShield.class);
		waitFor(shown);
	}

	/** Creates a searchable group with an open wall through the server's own call; its id. */
	static String newGroup(String owner, String name, boolean isPrivate) throws Exception
	{
		as(owner, "GroupEdit", "GroupName", name, "Description", "", "FlagPrivate", isPrivate ? "1" : "0", "FlagSearchable", "1", "FlagWall", "1");
		// Matches the group by name in column 1 and returns its id from column 0. With two groups
		// of the same name, the first listed wins.
		for (ArrayList<String> row : as(owner, "GroupList_Mine")) if (row.get(1).equals(name)) return row.get(0);
		// Reached only when the owner's list has no group of that name.
		throw new AssertionError("no group " + name);
	}

	/** The GroupDetails screen that opens next, once its group shows. */
	static GroupDetails details()
	{
		GroupDetails details = next(GroupDetails.class);
		waitFor(() -> text(details, R.id.CreatedOn).startsWith("created: "));
		return details;
	}

	/** Taps a list row, then the button of the options dialogue that opens. */
	static void option(Activity screen, int listId, String row, String button)
	{
		tap(screen, listId, row);
		choose(button);
	}

	/** Answers a Yes/No prompt, lets the shield send the request and returns the result alert ("header: body"). */
	static String confirmed(String prompt)
	{
		assertEquals(prompt, accept());
		next(ProcessShield.class);
		// The result alert comes only after the shield has sent the request.
		return accept();
	}
}
