/*
 * Drives Find People (UserSearch), the friends list and abuse reports against the backend
 * replacement. Accounts, friendships, flags and settings are seeded directly through as(...),
 * befriend and Store. Outcomes are checked on screen and in the backend through People.relation,
 * inboxOf and People.reports. Relation 1 means friends, 2 blocked and 0 neither. Confirmations and
 * results appear as prompts, read with confirmed and accept.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import backend.People;
import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Find People, the friends list and abuse reports through the backend replacement: the options on
 * a user, paging, and the server's refusals where a user blocks or takes messages from friends only.
 */
public class PeopleTest extends ServerTestCase
{
	@Test
	public void findPeopleSearchesAndActsOnAUser() throws Exception
	{
		accounts("ann", "bob", "cy", "dan");
		// With showRealName set, bob's row adds a name in brackets, which is why the search "lee"
		// finds him. The empty search then brings back the full list.
		Store.byUserName("bob").showRealName = true;
		befriend("ann", "dan");
		friendsMenu("ann", 0);
		UserSearch search = shielded(UserSearch.class);
		assertEquals(Arrays.asList("bob (Ann Lee)", "cy", "dan | Friend"), rows(search, R.id.SearchResult));
		assertEquals("1-3", text(search, R.id.DisplayText));
		search(search, "lee");
		assertEquals(Arrays.asList("bob (Ann Lee)"), rows(search, R.id.SearchResult));
		search(search, "");

		option(search, R.id.SearchResult, "bob", "Friend");
		JoinRequest request = next(JoinRequest.class);
		type(request, R.id.Message, "Hello bob");
		press(request, "Send Request");
		next(ProcessShield.class);
		assertEquals("Success!: Your friend request has been sent to bob (Ann Lee). You will be notified when a decision is made.",
				accept());
		ArrayList<String> sent = inboxOf("bob").get(1);
		// Fields 1, 5, 7 and 8 of bob's newest message hold "3", the sender, the subject and the
		// request's text.
		assertEquals(Arrays.asList("3", "ann", "Friend Request", "Hello bob"), Arrays.asList(sent.get(1), sent.get(5), sent.get(7), sent.get(8)));

		option(search, R.id.SearchResult, "bob", "Block");
		assertEquals("Success!: You have successfully blocked bob (Ann Lee).", confirmed("Block User?: Do you really want to block bob (Ann Lee)?"));
		assertEquals(2, People.relation("ann", "bob"));
		// The blocked state appears in bob's row once the search screen is back in front.
		returnTo(search);
		assertEquals("bob (Ann Lee) | Blocked", rows(search, R.id.SearchResult).get(0));
		option(search, R.id.SearchResult, "bob", "Unblock");
		assertEquals("Success!: You have successfully unblocked bob (Ann Lee).",
				confirmed("Unblock User?: Do you really want to remove bob (Ann Lee) from your blocked users list?"));
		assertEquals(0, People.relation("ann", "bob"));

		option(search, R.id.SearchResult, "dan", "Unfriend");
		assertEquals("Success!: You have successfully unfriended dan.", confirmed("Unfriend User?: Do you really want to unfriend dan?"));
		// Unfriending is checked from dan's side, so it holds for both users.
		assertEquals(0, People.relation("dan", "ann"));

		option(search, R.id.SearchResult, "cy", "Message");
		send("Hi", "Hello cy");
		assertEquals("Success!: Your message has been sent to cy.", accept());
		assertEquals("Hello cy", inboxOf("cy").get(1).get(8));
	}

	@Test
	public void findPeopleShowsFiftyAPage() throws Exception
	{
		accounts("ann");
		// "user%02d" gives user00 to user50, which sort in order and make user50 the one account
		// past the first page of fifty.
		for (int i = 0; i < 51; i++) accounts(String.format("user%02d", i));
		friendsMenu("ann", 0);
		pagesOfFifty(shielded(UserSearch.class), "user00", "user50", "user0");
	}

	@Test
	public void friendsListAndItsOptions() throws Exception
	{
		accounts("ann", "bob", "cy");
		befriend("ann", "bob");
		befriend("ann", "cy");
		friendsMenu("ann", 1);
		FriendsList friends = next(FriendsList.class);
		// The friends list fills after the screen opens, so this waits for both rows.
		waitFor(() -> rows(friends, R.id.ListView).size() == 2);
		assertEquals("Friends List", text(friends, R.id.HeaderText));
		assertEquals(Arrays.asList("bob", "cy"), rows(friends, R.id.ListView));

		option(friends, R.id.ListView, "bob", "Send Message");
		send("Hi", "Hello bob");
		assertEquals("Success!: Your message has been sent to bob.", accept());
		assertEquals("Hello bob", inboxOf("bob").get(1).get(8));

		option(friends, R.id.ListView, "cy", "Unfriend");
		assertEquals("Success!: You have successfully unfriended cy.", confirmed("Unfriend User?: Do you really want to unfriend cy?"));
		ListView list = friends.findViewById(R.id.ListView);
		// The unfriended row leaves the list at once, before returning to the screen reloads it.
		assertEquals(1, list.getCount());
		returnTo(friends);
		assertEquals(Arrays.asList("bob"), rows(friends, R.id.ListView));
		option(friends, R.id.ListView, "bob", "Block");
		assertEquals("Success!: You have successfully blocked bob.", confirmed("Block User?: Do you really want to block bob?"));
		assertEquals(2, People.relation("ann", "bob"));
		// Blocking a friend sets ann's relation to bob to 2 and ends bob's friendship with ann,
		// which drops to 0.
		assertEquals(0, People.relation("bob", "ann"));
		assertEquals(0, list.getCount());
		returnTo(friends);
		// With no friends left, returning to the list shows the hint to use Find People, and the
		// list finishes.
		assertEquals("KJV Holy Bible: Visit the Find People section to send friend requests.", accept());
		assertTrue(friends.isFinishing());
	}

	@Test
	public void blockedAndFriendsOnlyUsersRefuseMessagesAndRequests() throws Exception
	{
		accounts("ann", "bob", "cy");
		// bob flags ann with status 2, so the server refuses both messages and friend requests
		// between them in either direction.
		as("bob", "UserFlag", "FriendID", id("ann"), "StatusID", "2");
		befriend("ann", "cy");
		Store.byUserName("cy").friendsOnly = true;
		friendsMenu("ann", 0);
		UserSearch search = shielded(UserSearch.class);
		option(search, R.id.SearchResult, "bob", "Message");
		send("Hi", "Hello bob");
		assertEquals("KJV Holy Bible: Messages between you and bob are blocked.", accept());
		option(search, R.id.SearchResult, "bob", "Friend");
		press(next(JoinRequest.class), "Send Request");
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: Friend requests between you and bob are blocked.", accept());

		// cy clears the friendship with ann, and friendsOnly then makes the server refuse ann's
		// message. cy's inbox keeps only the acceptance from befriend.
		as("cy", "UserFlag", "FriendID", id("ann"), "StatusID", "");
		option(search, R.id.SearchResult, "cy", "Message");
		send("Hi", "Hello cy");
		assertEquals("KJV Holy Bible: cy only accepts messages from friends.", accept());
		assertEquals("only ann's acceptance", 2, inboxOf("cy").size());
	}

	@Test
	public void reportAbuseOfAUserAndAMessage() throws Exception
	{
		accounts("ann", "bob");
		as("bob", "FriendRequest", "RecipientID", id("ann"), "ShowRealname", "0");
		// The id of bob's request in ann's inbox becomes the record id of the second report.
		String request = inboxOf("ann").get(1).get(0);
		Menu menu = friendsMenu("ann", 0);
		option(shielded(UserSearch.class), R.id.SearchResult, "bob", "Report");
		ReportAbuse report = next(ReportAbuse.class);
		type(report, R.id.Message, "Rude name");
		press(report, "Send Report");
		next(ProcessShield.class);
		assertEquals("Success!: Your report of abuse has been received and will be reviewed as soon as possible. Thank you!", accept());

		menu.onBackPressed();
		click(menu, 6);
		MessageInbox inbox = shielded(MessageInbox.class);
		MessageDetails details = open(inbox, "bob");
		press(details, "Options");
		choose("Report Abuse");
		press(next(ReportAbuse.class), "Send Report");
		next(ProcessShield.class);
		assertTrue(accept().startsWith("Success!: Your report of abuse has been received"));

		List<People.Report> reports = People.reports();
		// A user report carries type 2, the user's id and the typed text. A message report carries
		// type 3, the message id and, with nothing typed, an empty text.
		assertEquals("ann 2 " + id("bob") + " Rude name", line(reports.get(0)));
		assertEquals("ann 3 " + request + " ", line(reports.get(1)));
		assertEquals(2, reports.size());
	}

	private static String line(People.Report report)
	{
		// Joins the fields with spaces, so an empty message leaves a trailing space in the
		// expected line.
		return report.reporter + " " + report.typeId + " " + report.recordId + " " + report.message;
	}
}
