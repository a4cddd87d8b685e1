package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import backend.Backend;
import backend.Billing;
import backend.Store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Base of the tests where users meet through the backend replacement (people, friends, messages):
 * other users act through the server's own calls, the user of the app through its screens.
 */
public abstract class ServerTestCase extends VerseToolsTestCase
{
	@Before
	public void emptyBackend() throws Exception
	{
		Backend.start();
		Backend.reset();
	}

	/** Creates these accounts (AccountTest.newAccount: <name>@mail.example, password secret1). */
	static void accounts(String... names) throws Exception
	{
		for (String name : names) AccountTest.newAccount(name);
	}

	/** The user's id as the server gives it. */
	static String id(String name)
	{
		return String.valueOf(Store.byUserName(name).id);
	}

	/** Runs a server call as this user, logged in through the server's own call; the reply's rows. */
	static ArrayList<ArrayList<String>> as(String name, String call, String... fields) throws Exception
	{
		ArrayList<String> session = ReturnSpliter.SplitReturn(Backend.call("Login", "LoginEmail", name + "@mail.example", "LoginPasswd", "secret1")).get(1);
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
		as(a, "FriendRequestResponse", "MessageID", inboxOf(a).get(1).get(0), "ResponseID", "1");
	}

	/** Starts the app and logs the user in through Menu -> Account -> Login; the Menu, back at its main list. */
	static Menu logIn(String name)
	{
		Page page = AccountTest.firstRun();
		Menu menu = AccountTest.accountOptions(page);
		AccountTest.logIn(menu, name + "@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		returnTo(menu);
		menu.onBackPressed();
		return menu;
	}

	/** A subscribed user logged in: Menu -> Friends -> Find People (0) or View Friends (1); the Menu. */
	static Menu friendsMenu(String name, int option)
	{
		Billing.subscribe(name, LocalDate.now().plusDays(30));
		Menu menu = logIn(name);
		waitFor(() -> Globals.Subcribed);
		click(menu, 4);
		click(menu, option);
		return menu;
	}

	/** The Find People screen that opens next, once its first page shows. */
	static UserSearch userSearch()
	{
		UserSearch search = next(UserSearch.class);
		shielded(() -> ((ListView) search.findViewById(R.id.SearchResult)).getAdapter() != null);
		return search;
	}

	/** The Inbox that opens next, once its messages show. */
	static MessageInbox inbox()
	{
		MessageInbox inbox = next(MessageInbox.class);
		shielded(() -> ((ListView) inbox.findViewById(R.id.SearchResult)).getAdapter() != null);
		return inbox;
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
		next(ProcessShield.class);
	}

	/** Creates the ProcessShield that opens next, which sends its request, and waits for the reply to show. */
	static void shielded(BooleanSupplier shown)
	{
		next(ProcessShield.class);
		waitFor(shown);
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
		return accept();
	}
}
