/*
 * Exercises the inbox screens against the backend replacement. Each test seeds accounts and
 * server-side actions through as(user, command, key/value pairs), then drives MessageInbox,
 * MessageDetails, MessageThread and MessageDialogue. Results are read from the screens and from
 * the backend through inboxOf and People.relation. In inboxOf results, index 1 is the newest
 * message and its field 0 is the message id later passed as MessageID. Screens are refetched after
 * each action, because an answered message or thread finishes its activity.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import backend.People;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The inbox through the backend replacement: the new-messages check, friend requests answered in
 * MessageDetails, and a conversation (compose, thread, respond, block, delete).
 */
public class MessagesTest extends ServerTestCase
{
	@Test
	public void newMessagesCheckOffersTheInbox() throws Exception
	{
		// Both messages are sent before ann logs in. nextProcess then startApp makes the launch
		// run its new-messages check, which offers the inbox with a count of 2.
		accounts("ann", "bob", "cy");
		as("bob", "SendMessageUser", "RecipientID", id("ann"), "Subject", "Hi", "Message", "Hello ann");
		as("cy", "SendMessageUser", "RecipientID", id("ann"), "Subject", "Psalm", "Message", "Read Psalm 23 today");
		logIn("ann");
		nextProcess();
		startApp();
		assertEquals("New Messages: You have 2 messages in your inbox", accept());
		MessageInbox inbox = shielded(MessageInbox.class);
		List<String> rows = rows(inbox, R.id.SearchResult);
		assertEquals(2, rows.size());
		// Rows read "From: | Sent: | Subject: | body". The sent time varies, so only the prefix
		// and suffix are checked. cy, who sent last, comes first.
		assertTrue(rows.get(0), rows.get(0).startsWith("From: cy | Sent: ") && rows.get(0).endsWith(" | Subject: Psalm | Read Psalm 23 today"));
		assertTrue(rows.get(1), rows.get(1).startsWith("From: bob | Sent: "));
	}

	@Test
	public void friendRequestsAreAnsweredAndAMessageDeletedInMessageDetails() throws Exception
	{
		// eve accepts ann's request, so ann's inbox gets eve's acceptance. bob, cy, dan and fay
		// each send ann a friend request, leaving five messages to answer one at a time.
		accounts("ann", "bob", "cy", "dan", "eve", "fay");
		as("ann", "FriendRequest", "RecipientID", id("eve"), "ShowRealname", "0");
		as("eve", "FriendRequestResponse", "MessageID", inboxOf("eve").get(1).get(0), "ResponseID", "1");
		for (String name : new String[] { "bob", "cy", "dan", "fay" }) as(name, "FriendRequest", "RecipientID", id("ann"), "ShowRealname", "0");
		Menu menu = logIn("ann");
		click(menu, 6);
		MessageInbox inbox = shielded(MessageInbox.class);

		MessageDetails details = open(inbox, "bob");
		assertEquals("Subject: Friend Request", text(details, R.id.Subject));
		assertEquals("Message: bob would like to be your friend.", text(details, R.id.Message));
		press(details, "Options");
		choose("Accept");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully friended bob.", accept());
		assertTrue(details.isFinishing());
		// Relation codes as the backend reports them: 1 after an accept, recorded both ways; 0
		// after a decline; 2 after a block.
		assertEquals(1, People.relation("ann", "bob"));
		assertEquals(1, People.relation("bob", "ann"));

		refetch(inbox);
		press(open(inbox, "cy"), "Options");
		choose("Decline");
		assertEquals("Success!: You have successfully declined the friend request from cy.",
				confirmed("Decline Request?: Do you really want to decline a friend request from cy?"));
		refetch(inbox);
		press(open(inbox, "dan"), "Options");
		choose("Block User");
		assertEquals("Success!: You have successfully blocked dan.", confirmed("Block User?: Do you really want to block dan?"));
		assertEquals(0, People.relation("ann", "cy"));
		assertEquals(2, People.relation("ann", "dan"));

		refetch(inbox);
		// fay's message is deleted on the server before ann opens it. MessageDetails then finds it
		// gone, says so, and finishes.
		as("ann", "MessageDelete", "MessageID", inboxOf("ann").get(1).get(0));
		tap(inbox, R.id.SearchResult, "From: fay");
		details = next(MessageDetails.class);
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: This message no longer exists.", accept());
		assertTrue(details.isFinishing());

		// eve's acceptance is the last message. Deleting it finishes the details screen, and back
		// in the inbox the refetch finds nothing, so the inbox reports it is empty and finishes.
		refetch(inbox);
		details = open(inbox, "eve");
		assertEquals("Message: eve has accepted your friend request.", text(details, R.id.Message));
		press(details, "Options");
		choose("Delete Message");
		assertEquals("Delete Message?: Do you really want to permanently delete this message?", accept());
		next(ProcessShield.class);
		waitFor(details::isFinishing);
		returnTo(inbox);
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: No Messages in your inbox.", accept());
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void inboxPagesKeepTheirPlaceWhenPrevFails() throws Exception
	{
		accounts("ann", "bob");
		// 51 messages make two pages: the first shows "1-50" and Next shows "51".
		for (int i = 0; i < 51; i++) as("bob", "SendMessageUser", "RecipientID", id("ann"), "Subject", "Hi", "Message", "Hello " + i);
		click(logIn("ann"), 6);
		MessageInbox inbox = shielded(MessageInbox.class);
		inbox.findViewById(R.id.ButtonNext).performClick();
		shielded(() -> text(inbox, R.id.DisplayText).equals("51"));
		// A Prev that fails offline keeps the second page, so the next Prev brings the first.
		ConnectivityManager network = Globals.BaseContext.getSystemService(ConnectivityManager.class);
		// The current NetworkInfo is kept so it can be restored after Prev is tried with no active
		// network.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		inbox.findViewById(R.id.ButtonPrev).performClick();
		next(ProcessShield.class);
		assertTrue(accept().startsWith("Not Online!: "));
		shadowOf(network).setActiveNetworkInfo(online);
		inbox.findViewById(R.id.ButtonPrev).performClick();
		shielded(() -> text(inbox, R.id.DisplayText).equals("1-50"));
	}

	@Test
	public void aConversationIsWrittenAnsweredAndDeleted() throws Exception
	{
		accounts("ann", "bob");
		// Sending with an empty Subject, then an empty Message, only raises a toast. The request
		// goes out once both are filled.
		Menu menu = friendsMenu("ann", 0);
		option(shielded(UserSearch.class), R.id.SearchResult, "bob", "Message");
		MessageDialogue dialogue = next(MessageDialogue.class);
		press(dialogue, "Send");
		assertEquals("Subject is Required", toast());
		type(dialogue, R.id.Subject, "Hi");
		press(dialogue, "Send");
		assertEquals("Message is Required", toast());
		type(dialogue, R.id.Message, "Hello bob");
		press(dialogue, "Send");
		next(ProcessShield.class);
		assertEquals("Success!: Your message has been sent to bob.", accept());
		// bob's reply sets ReplyToID to the id of ann's message in bob's inbox, so both messages
		// share one thread.
		as("bob", "SendMessageUser", "RecipientID", id("ann"), "ReplyToID", inboxOf("bob").get(1).get(0), "Subject", "Re: Hi",
				"Message", "Hello ann, good to hear from you");

		menu.onBackPressed();
		click(menu, 6);
		MessageInbox inbox = shielded(MessageInbox.class);
		ListView list = inbox.findViewById(R.id.SearchResult);
		TextView from = list.getAdapter().getView(0, null, list).findViewById(R.id.From);
		// "(2)" counts the thread's messages, and the From line is drawn in opaque green. The
		// preview keeps 30 characters of "Hello ann, good to hear from you", cutting after "from
		// y", and adds "...".
		assertEquals("From: bob (2)", from.getText().toString());
		assertEquals(0xFF00AA00, from.getCurrentTextColor());
		assertTrue(rows(inbox, R.id.SearchResult).get(0).endsWith("| Subject: Re: Hi | Hello ann, good to hear from y..."));

		MessageThread thread = thread(inbox);
		List<String> shown = rows(thread, R.id.Messages);
		// A collapsed message in the thread shows no subject. Tapping ann's row expands it to show
		// "Subject: Hi | Hello bob".
		assertTrue(shown.get(0), shown.get(0).startsWith("From: ann | Sent: ") && !shown.get(0).contains("Subject"));
		assertTrue(shown.get(1), shown.get(1).endsWith("| Subject: Re: Hi | Hello ann, good to hear from you"));
		tap(thread, R.id.Messages, "From: ann");
		waitFor(() -> rows(thread, R.id.Messages).get(0).endsWith("| Subject: Hi | Hello bob"));

		press(thread, "Options");
		choose("Respond");
		send("Re: Re: Hi", "Glad you wrote");
		assertEquals("Success!: Your message has been sent to bob.", accept());
		ArrayList<String> bobs = inboxOf("bob").get(1);
		// Field 3 of bob's newest message reads 3, matching ann, bob and ann's reply in the
		// thread. Fields 5 and 7 give the sender and subject.
		assertEquals("ann Re: Re: Hi 3", bobs.get(5) + " " + bobs.get(7) + " " + bobs.get(3));
		press(thread, "Options");
		choose("Block User");
		assertEquals("Success!: You have successfully blocked bob.", confirmed("Block User?: Do you really want to block bob?"));
		assertEquals(2, People.relation("ann", "bob"));
		assertTrue(thread.isFinishing());

		refetch(inbox);
		MessageThread again = thread(inbox);
		press(again, "Options");
		choose("Delete Thread");
		assertEquals("Delete Thread?: Do you really want to permanently delete all messages in this thread?", accept());
		next(ProcessShield.class);
		waitFor(again::isFinishing);
		assertEquals("No Messages in your inbox.", inboxOf("ann").get(1).get(0));
		// Deleting the thread from ann's side leaves bob's copy. MessageThread for bob still
		// returns three messages plus one extra leading entry, hence the size minus one.
		assertEquals(3, as("bob", "MessageThread", "ThreadID", bobs.get(2)).size() - 1);
	}

	/** Opens the inbox's first row, a conversation, once its messages show. */
	private static MessageThread thread(MessageInbox inbox)
	{
		tap(inbox, R.id.SearchResult, "From: bob");
		MessageThread thread = next(MessageThread.class);
		// The thread's messages load after the screen opens, so this waits until the list has rows
		// before returning.
		shielded(() -> !rows(thread, R.id.Messages).isEmpty());
		return thread;
	}
}
