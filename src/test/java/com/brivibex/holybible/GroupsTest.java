/*
 * Tests the group screens against the backend with several accounts. Each test sets up users,
 * groups and memberships through `as`, which makes server calls directly as a named user. Its
 * replies are lists of rows, with the results starting at row 1. The test then drives the screens
 * for the part under test and checks both what they show and what the server returns afterwards.
 * groupsMenu logs in a subscribed user and opens one Groups option, members reads member names
 * back from the server, and buttons collects the visible button labels of a dialogue.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import backend.Billing;
import backend.People;
import backend.Store;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Groups through the backend replacement: create and edit, find, join, join requests and
 * invitations answered in the inbox, leave, my and joined groups, details, disband and restore,
 * members and blocked users, the group wall; and the rules they rest on.
 */
public class GroupsTest extends ServerTestCase
{
	@Test
	public void createAGroupAndEditIt() throws Exception
	{
		accounts("ann");
		Menu menu = groupsMenu("ann", 0);
		CreateGroup form = next(CreateGroup.class);
		// "Ps" has two characters, below the three-character minimum the message names.
		type(form, R.id.GroupName, "Ps");
		press(form, "Create Group");
		assertEquals("Group Name: Please supply a group name that is between 3 and 255 characters in length.", accept());
		type(form, R.id.GroupName, "Psalm Readers");
		type(form, R.id.GroupDescription, "A psalm a day");
		// This press checks the private box, which the edit screen later reads back as checked.
		press(form, "Private Group");
		press(form, "Create Group");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully created a new group!", accept());
		assertTrue(form.isFinishing());

		click(menu, 3);
		GroupPage mine = listed(GroupPage.class, R.id.ListView);
		assertEquals("My Groups", text(mine, R.id.HeaderText));
		assertEquals(Arrays.asList("Psalm Readers | A psalm a day | Private Group with 1 Members | Active Group"), rows(mine, R.id.ListView));
		longPress(mine, R.id.ListView, "Psalm Readers");
		choose("Edit Group");
		CreateGroup edit = next(CreateGroup.class);
		// Waits until the edit form has been filled with the stored name before its fields are
		// read.
		shielded(() -> text(edit, R.id.GroupName).equals("Psalm Readers"));
		assertEquals("Edit Group Details", text(edit, R.id.PageHeader));
		assertEquals("A psalm a day", text(edit, R.id.GroupDescription));
		assertTrue(((CheckBox) edit.findViewById(R.id.FlagPrivateGroup)).isChecked());
		type(edit, R.id.GroupName, "Psalm Friends");
		// A second press unchecks the box, so after the edit the group is listed as public.
		press(edit, "Private Group");
		press(edit, "Update Group Details");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully edited your group details!", accept());
		returnTo(mine);
		// Right after returning, the list is empty while it reloads, so the test waits for the row
		// to come back.
		assertEquals(Arrays.asList(), rows(mine, R.id.ListView));
		waitFor(() -> !rows(mine, R.id.ListView).isEmpty());
		assertEquals(Arrays.asList("Psalm Friends | A psalm a day | Public Group with 1 Members | Active Group"), rows(mine, R.id.ListView));
	}

	@Test
	public void findGroupsJoinOneRequestAnotherAndLeave() throws Exception
	{
		accounts("ann", "bob", "cy");
		// Proverbs Club is created private, and cy's group is marked not searchable, so only bob's
		// two groups are found.
		String readers = newGroup("bob", "Psalm Readers", false);
		newGroup("bob", "Proverbs Club", true);
		as("cy", "GroupEdit", "GroupName", "Hidden Circle", "Description", "", "FlagPrivate", "0", "FlagSearchable", "0", "FlagWall", "1");
		groupsMenu("ann", 1);
		GroupSearch search = shielded(GroupSearch.class);
		assertEquals(Arrays.asList("Proverbs Club | by: bob | Private Group with 1 Members", "Psalm Readers | by: bob | Public Group with 1 Members"),
				rows(search, R.id.SearchResult));
		// DisplayText gives the range of results on the current page.
		assertEquals("1-2", text(search, R.id.DisplayText));
		// The lower-case query still matches "Psalm Readers".
		search(search, "psalm");
		assertEquals(Arrays.asList("Psalm Readers | by: bob | Public Group with 1 Members"), rows(search, R.id.SearchResult));

		longPress(search, R.id.SearchResult, "Psalm Readers");
		// A public group is joined at once, with no request.
		choose("Join Group");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully joined this group.", accept());
		returnTo(search);
		assertEquals(Arrays.asList("Psalm Readers | by: bob | Public Group with 2 Members"), rows(search, R.id.SearchResult));
		// members leaves out the owner, so only ann is listed.
		assertEquals(Arrays.asList("ann"), members("bob", readers));

		// An empty search brings back the full list.
		search(search, "");
		longPress(search, R.id.SearchResult, "Proverbs Club");
		choose("Join Group");
		// Joining the private group opens a request form instead.
		JoinRequest request = next(JoinRequest.class);
		assertEquals("Group Join Request", text(request, R.id.JoinHeader));
		type(request, R.id.Message, "May I join?");
		press(request, "Show real name");
		press(request, "Send Request");
		next(ProcessShield.class);
		assertEquals("Success!: Your request to join this group has been sent to the group moderator. You will be notified when a decision is made.",
				accept());
		ArrayList<String> sent = inboxOf("bob").get(1);
		// Cell 1 is the message type code, and the tests show 3 for a friend request, 4 for a join
		// request, 5 for an invitation and 6 for a welcome; cell 5 is the sender, 7 the subject
		// and 8 the body.
		assertEquals(Arrays.asList("4", "ann", "", "Request to join Proverbs Club", "May I join?"),
				Arrays.asList(sent.get(1), sent.get(5), sent.get(6), sent.get(7), sent.get(8)));

		longPress(search, R.id.SearchResult, "Psalm Readers");
		choose("Leave Group");
		assertEquals("Success!: You have successfully left this group.", confirmed("Leave Group?: Do you really want to leave this group?"));
		// After ann leaves, the owner's member list is empty again.
		assertEquals(Arrays.asList(), members("bob", readers));
	}

	@Test
	public void findGroupsShowsFiftyAPage() throws Exception
	{
		accounts("ann", "bob");
		// 51 groups are one more than a page of fifty, so Group 50 falls on a second page; %02d
		// keeps the names in number order.
		for (int i = 0; i < 51; i++)
			as("bob", "GroupEdit", "GroupName", String.format("Group %02d", i), "Description", "", "FlagPrivate", "0", "FlagSearchable", "1", "FlagWall", "1");
		groupsMenu("ann", 1);
		pagesOfFifty(shielded(GroupSearch.class), "Group 00 | by: bob | Public Group with 1 Members", "Group 50 | by: bob | Public Group with 1 Members", "Group 0");
	}

	@Test
	public void myAndJoinedGroupsDetailsDisbandAndRestore() throws Exception
	{
		accounts("ann", "bob");
		newGroup("ann", "Psalm Readers", false);
		// Bible Study is not searchable, so ann joins it by ID; the first cell of row 1 in
		// GroupList_Mine is bob's group ID.
		as("bob", "GroupEdit", "GroupName", "Bible Study", "Description", "Romans, slowly", "FlagPrivate", "0", "FlagSearchable", "0", "FlagWall", "1");
		as("ann", "GroupJoinRequest", "GroupID", as("bob", "GroupList_Mine").get(1).get(0));
		Menu menu = groupsMenu("ann", 2);
		GroupPage joined = listed(GroupPage.class, R.id.ListView);
		assertEquals("Joined Groups", text(joined, R.id.HeaderText));
		// The 2 members are the owner and ann.
		assertEquals(Arrays.asList("Bible Study | by: bob | Romans, slowly | Public Group with 2 Members"), rows(joined, R.id.ListView));
		tap(joined, R.id.ListView, "Bible Study");
		GroupDetails details = details();
		assertEquals("by: bob", text(details, R.id.GroupBy));
		assertEquals("Romans, slowly", text(details, R.id.Description));
		assertEquals("Public Group with 2 Members", text(details, R.id.Details));
		// The Status line is hidden for a group the user only joined; on the user's own group it
		// shows Active Group.
		assertEquals(View.GONE, details.findViewById(R.id.Status).getVisibility());
		press(details, "Options");
		choose("Message Moderator");
		send("Romans", "Which chapter next?");
		assertEquals("Success!: Your message has been sent to bob.", accept());
		assertEquals("Which chapter next?", inboxOf("bob").get(1).get(8));
		// Both screens are closed so the menu is on top again for its next option.
		details.finish();
		joined.finish();

		click(menu, 3);
		GroupPage mine = listed(GroupPage.class, R.id.ListView);
		longPress(mine, R.id.ListView, "Psalm Readers");
		choose("Group Details");
		GroupDetails own = details();
		assertEquals("Active Group", text(own, R.id.Status));
		press(own, "Options");
		choose("Disband Group");
		PassConfirm confirm = next(PassConfirm.class);
		assertEquals("Disband Group?", text(confirm, R.id.infoHeader));
		type(confirm, R.id.RequiredPass, "wrong1");
		press(confirm, "Yes!");
		next(ProcessShield.class);
		// A wrong password is refused, and the prompt has the app name as its title.
		assertEquals("KJV Holy Bible: The password is wrong.", accept());
		press(own, "Options");
		choose("Disband Group");
		confirm = next(PassConfirm.class);
		type(confirm, R.id.RequiredPass, "secret1");
		press(confirm, "Yes!");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully disbanded this group.", accept());
		// The deletion date is 30 days from today, written in the same US form the screen uses.
		String deleteDate = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
		returnTo(own);
		// The details screen updates its status after the disband, so the test waits for it.
		waitFor(() -> text(own, R.id.Status).equals("Pending Deletion (" + deleteDate + ")"));
		refetch(mine, R.id.ListView);
		assertEquals(Arrays.asList("Psalm Readers | Public Group with 1 Members | Pending Deletion (" + deleteDate + ")"), rows(mine, R.id.ListView));

		longPress(mine, R.id.ListView, "Psalm Readers");
		choose("Restore Group");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully restored this group.", accept());
		refetch(mine, R.id.ListView);
		// Restoring sets the status back to Active Group.
		assertEquals(Arrays.asList("Psalm Readers | Public Group with 1 Members | Active Group"), rows(mine, R.id.ListView));
	}

	@Test
	public void membersAreFriendedMessagedKickedBlockedAndUnblocked() throws Exception
	{
		accounts("ann", "bob", "cy", "dan");
		String readers = newGroup("ann", "Psalm Readers", false);
		for (String name : new String[] { "bob", "cy", "dan" }) as(name, "GroupJoinRequest", "GroupID", readers);
		// With friendsOnly set on bob, bob's options offer Friend User and no Send Message, while
		// cy's options include Send Message.
		Store.byUserName("bob").friendsOnly = true;
		// cy is ann's friend, so cy's row carries "| Friend".
		befriend("ann", "cy");
		groupsMenu("ann", 3);
		GroupPage mine = listed(GroupPage.class, R.id.ListView);
		longPress(mine, R.id.ListView, "Psalm Readers");
		choose("View Members");
		GroupMembers members = listed(GroupMembers.class, R.id.ListView);
		assertEquals("Psalm Readers", text(members, R.id.HeaderText));
		assertEquals(Arrays.asList("bob", "cy | Friend", "dan"), rows(members, R.id.ListView));

		tap(members, R.id.ListView, "bob");
		BrivibexDialogueActivity options = next(BrivibexDialogueActivity.class);
		assertEquals(Arrays.asList("Friend User", "Block User", "Kick User", "Report Abuse", "Cancel"), buttons(options));
		press(options, "Friend User");
		JoinRequest request = next(JoinRequest.class);
		// A friend request hides the message field that a join request shows.
		assertEquals(View.GONE, request.findViewById(R.id.MessageSet).getVisibility());
		press(request, "Send Request");
		next(ProcessShield.class);
		assertEquals("Success!: Your friend request has been sent to bob. You will be notified when a decision is made.", accept());
		assertEquals("3", inboxOf("bob").get(1).get(1));

		option(members, R.id.ListView, "cy", "Send Message");
		send("Hi", "Hello cy");
		assertEquals("Success!: Your message has been sent to cy.", accept());

		option(members, R.id.ListView, "dan", "Kick User");
		assertEquals("Success!: You have successfully kicked dan from your group", confirmed("Kick User?: Do you really want to kick dan from your group?"));
		// The count is read straight after the kick: 2 of the 3 rows remain.
		assertEquals(2, ((ListView) members.findViewById(R.id.ListView)).getCount());
		option(members, R.id.ListView, "bob", "Block User");
		assertEquals("Success!: You have successfully blocked bob from group", confirmed("Block User?: Do you really want to block bob from your group?"));
		returnTo(members);
		assertEquals(Arrays.asList("cy | Friend"), rows(members, R.id.ListView));
		// Blocking also takes bob out of the group, so only cy is left.
		assertEquals(Arrays.asList("cy"), members("ann", readers));

		members.finish();
		longPress(mine, R.id.ListView, "Psalm Readers");
		choose("Blocked Users");
		GroupMembers blocked = listed(GroupMembers.class, R.id.ListView);
		assertEquals(Arrays.asList("bob"), rows(blocked, R.id.ListView));
		// Unblocking lets bob join again, and the last check shows him back as a member.
		option(blocked, R.id.ListView, "bob", "Unblock User");
		assertEquals("Success!: You have successfully unblocked bob from joining your group",
				confirmed("Unblock User?: Do you really want to unblock bob from your group?"));
		returnTo(blocked);
		assertEquals(Arrays.asList(), rows(blocked, R.id.ListView));
		as("bob", "GroupJoinRequest", "GroupID", readers);
		assertEquals(Arrays.asList("bob", "cy"), members("ann", readers));
	}

	@Test
	public void groupWallPagesPostsDeletesAndReports() throws Exception
	{
		accounts("ann", "bob");
		String readers = newGroup("ann", "Psalm Readers", false);
		as("bob", "GroupJoinRequest", "GroupID", readers);
		// 51 posts fill one page of fifty with the newest, Psalm 51, first, and leave Psalm 1
		// alone on the second page, shown as "51".
		for (int i = 1; i <= 51; i++) as("ann", "GroupWallPost", "GroupID", readers, "Message", "Psalm " + i);
		groupsMenu("bob", 2);
		GroupPage joined = listed(GroupPage.class, R.id.ListView);
		longPress(joined, R.id.ListView, "Psalm Readers");
		choose("Group Wall");
		GroupWall wall = listed(GroupWall.class, R.id.SearchResult);
		assertEquals("Psalm Readers", text(wall, R.id.GroupName));
		assertEquals("1-50", text(wall, R.id.DisplayText));
		List<String> posts = rows(wall, R.id.SearchResult);
		// The row itself is the assertion message, so a failure shows what was listed.
		assertTrue(posts.get(0), posts.get(0).startsWith("ann | ") && posts.get(0).endsWith(" | Psalm 51"));
		wall.findViewById(R.id.ButtonNext).performClick();
		waitFor(() -> text(wall, R.id.DisplayText).equals("51"));
		assertTrue(rows(wall, R.id.SearchResult).get(0).endsWith(" | Psalm 1"));
		wall.findViewById(R.id.ButtonPrev).performClick();
		waitFor(() -> text(wall, R.id.DisplayText).equals("1-50"));

		press(wall, "New Post");
		PostDialogue post = next(PostDialogue.class);
		press(post, "Post");
		assertEquals("Message is Required", toast());
		type(post, R.id.Message, "Amen");
		press(post, "Post");
		next(ProcessShield.class);
		// The post dialogue closes itself only after the server has answered.
		waitFor(post::isFinishing);
		refetch(wall, R.id.SearchResult);
		assertTrue(rows(wall, R.id.SearchResult).get(0).startsWith("bob | "));
		assertTrue(rows(wall, R.id.SearchResult).get(0).endsWith(" | Amen"));

		option(wall, R.id.SearchResult, "bob", "Delete Post");
		waitFor(() -> rows(wall, R.id.SearchResult).get(0).endsWith(" | Psalm 51"));
		// A direct read of the wall gives the top post's ID in cell 0 and its message in cell 3,
		// and the ID is used to check the report.
		ArrayList<String> top = as("bob", "GroupWall", "GroupID", readers, "Limit", "50", "StartAt", "0").get(1);
		assertEquals("Psalm 51", top.get(3));
		option(wall, R.id.SearchResult, "ann", "Report Abuse");
		press(next(ReportAbuse.class), "Send Report");
		next(ProcessShield.class);
		assertTrue(accept().startsWith("Success!: Your report of abuse has been received"));
		// The report records bob as reporter, type 4 and the ID of ann's top post.
		assertEquals("bob 4 " + top.get(0), People.reports().get(0).reporter + " 4 " + People.reports().get(0).recordId);
		assertEquals("4", People.reports().get(0).typeId);

		// After this status change made by the owner, bob's Next press leaves the page at 1-50;
		// the test waits until the latest toast is cancelled before reading the range.
		as("ann", "GroupMemberStatus", "GroupID", readers, "UserID", id("bob"), "Action", "2");
		wall.findViewById(R.id.ButtonNext).performClick();
		waitFor(() -> shadowOf(ShadowToast.getLatestToast()).isCancelled());
		assertEquals("1-50", text(wall, R.id.DisplayText));
		option(wall, R.id.SearchResult, "ann", "Report Abuse");
		next(ReportAbuse.class);
	}

	@Test
	public void joinRequestsAndInvitationsAreAnsweredInTheInbox() throws Exception
	{
		accounts("ann", "bob", "cy", "dan");
		String club = newGroup("ann", "Proverbs Club", true);
		String hymns = newGroup("dan", "Hymn Singers", false);
		String psalms = newGroup("dan", "Psalm Readers", false);
		// Both join requests ask for the real name to stay hidden.
		for (String name : new String[] { "bob", "cy" }) as(name, "GroupJoinRequest", "GroupID", club, "ShowRealname", "0");
		for (String group : new String[] { hymns, psalms }) as("dan", "GroupInvite", "GroupID", group, "RecipientID", id("ann"), "ShowRealname", "0");
		Menu menu = logIn("ann");
		click(menu, 6);
		MessageInbox inbox = shielded(MessageInbox.class);

		// The message from dan that opens is the Psalm Readers invitation, the later of the two.
		MessageDetails details = open(inbox, "dan");
		assertEquals("Subject: Invitation to Psalm Readers", text(details, R.id.Subject));
		press(details, "Options");
		choose("Accept");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully accepted this group invitation.", accept());
		// Accepting closes the message screen, so the inbox is fetched again before the next
		// message is opened.
		assertTrue(details.isFinishing());
		refetch(inbox);
		press(open(inbox, "dan"), "Options");
		choose("Decline");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully declined this group invitation.", accept());
		assertEquals(Arrays.asList("ann"), members("dan", psalms));
		// The accepted invitation made ann a member of Psalm Readers only; the declined one left
		// Hymn Singers without her.
		assertEquals(Arrays.asList(), members("dan", hymns));

		refetch(inbox);
		details = open(inbox, "bob");
		assertEquals("Subject: Request to join Proverbs Club", text(details, R.id.Subject));
		press(details, "Options");
		choose("Accept");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully accepted this bob into your private group.", accept());
		refetch(inbox);
		press(open(inbox, "cy"), "Options");
		choose("Decline");
		// Declining a join request asks for confirmation first, which declining an invitation did
		// not.
		assertEquals("Success!: You have successfully declined cy from joining your private group",
				confirmed("Decline Message?: Do you really want to decline cy's request to joing your private group"));
		assertEquals(Arrays.asList("bob"), members("ann", club));
		ArrayList<String> welcome = inboxOf("bob").get(1);
		// Once accepted, bob gets a type 6 welcome message for the group.
		assertEquals("6 Welcome to Proverbs Club", welcome.get(1) + " " + welcome.get(7));
	}

	@Test
	public void inviteAUserFromFindPeople() throws Exception
	{
		accounts("ann", "bob");
		newGroup("ann", "Psalm Readers", false);
		friendsMenu("ann", 0);
		UserSearch search = shielded(UserSearch.class);
		// The test waits for Globals.ActiveGroupsStatus before using the Group Invite option.
		waitFor(() -> Globals.ActiveGroupsStatus);
		option(search, R.id.SearchResult, "bob", "Group Invite");
		GroupSelector selector = listed(GroupSelector.class, R.id.ListArea);
		// The group selector opens with a toast asking for a choice.
		assertEquals("Please select a group.", toast());
		tap(selector, R.id.ListArea, "Psalm Readers");
		JoinRequest invitation = next(JoinRequest.class);
		assertEquals("Group Invitation", text(invitation, R.id.JoinHeader));
		type(invitation, R.id.Message, "Come and read with us");
		press(invitation, "Send Invitation");
		next(ProcessShield.class);
		assertEquals("Success!: Your group invitation has been sent to bob. You will be notified when a decision is made.", accept());
		ArrayList<String> sent = inboxOf("bob").get(1);
		// Type 5 marks an invitation, and ann is the sender.
		assertEquals(Arrays.asList("5", "ann", "Invitation to Psalm Readers", "Come and read with us"),
				Arrays.asList(sent.get(1), sent.get(5), sent.get(7), sent.get(8)));
	}

	@Test
	public void onlyTheOwnerModeratesAndABlockedMemberCannotRejoin() throws Exception
	{
		accounts("ann", "bob");
		String readers = newGroup("ann", "Psalm Readers", false);
		as("bob", "GroupJoinRequest", "GroupID", readers);
		// Each entry is a call name followed by its name/value pairs; in the last entry bob
		// targets ann, the owner.
		String[][] ownerOnly = { { "GroupEdit", "GroupID", readers, "GroupName", "Bob's now" }, { "GroupMembers", "GroupID", readers, "StatusID", "3" },
				{ "GroupDelete", "GroupID", readers, "LoginPasswd", "secret1" }, { "GroupRestore", "GroupID", readers },
				{ "GroupMemberStatus", "GroupID", readers, "UserID", id("ann"), "Action", "2" } };
		for (String[] call : ownerOnly)
			assertEquals(call[0], "Only the group's moderator may do that.", as("bob", call[0], Arrays.copyOfRange(call, 1, call.length)).get(1).get(0));
		assertEquals("The moderator can't leave their own group.", as("ann", "GroupLeave", "GroupID", readers).get(1).get(0));

		// Action 3 blocks bob, as the refused invitation on the next line shows.
		as("ann", "GroupMemberStatus", "GroupID", readers, "UserID", id("bob"), "Action", "3");
		assertEquals("bob is blocked from Psalm Readers.", as("ann", "GroupInvite", "GroupID", readers, "RecipientID", id("bob")).get(1).get(0));
		groupsMenu("bob", 1);
		GroupSearch search = shielded(GroupSearch.class);
		longPress(search, R.id.SearchResult, "Psalm Readers");
		choose("Join Group");
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: You have been blocked from Psalm Readers.", accept());
		assertEquals(Arrays.asList(), members("ann", readers));
	}

	/** A subscribed user logged in: Menu -> Groups -> Create a Group (0), Find Groups (1), Joined Groups (2) or My Groups (3); the Menu. */
	private static Menu groupsMenu(String name, int option)
	{
		// The subscription is set before login, and the menu is not used until Globals.Subcribed
		// shows the app has seen it.
		Billing.subscribe(name, LocalDate.now().plusDays(30));
		Menu menu = logIn(name);
		waitFor(() -> Globals.Subcribed);
		// Menu option 3 opens the Groups choices, and the second click picks one of them by index.
		click(menu, 3);
		click(menu, option);
		return menu;
	}

	/** The user names of the group's members but its owner, as the owner's server call lists them. */
	private static List<String> members(String owner, String groupId) throws Exception
	{
		List<String> names = new ArrayList<String>();
		// Row 0 of the reply is skipped; in each later row, cell 1 holds a user name.
		ArrayList<ArrayList<String>> rows = as(owner, "GroupMembers", "GroupID", groupId, "StatusID", "1");
		for (ArrayList<String> row : rows.subList(1, rows.size())) names.add(row.get(1));
		return names;
	}

	/** The labels of the buttons a screen shows, in order. */
	private static List<String> buttons(Activity screen)
	{
		List<String> labels = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), labels);
		return labels;
	}

	private static void collect(View view, List<String> labels)
	{
		// Only visible buttons are collected, in layout order, and the walk goes into every child
		// of each ViewGroup.
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) labels.add(((Button) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), labels);
	}
}
