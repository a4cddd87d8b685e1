/*
 * Tests sharing study folders between test accounts through the backend. Setup uses `as`, which
 * makes server calls directly as a named user, while the screens are driven only for the part
 * under test. Billing.subscribe gives a 30-day subscription, which the study list requires. The
 * first test uploads ann's study to one of her two groups and has bob open it from his inbox. The
 * second lists studies across joined groups, downloads one and deletes one. The third checks each
 * server call's refusal for non-members, non-owners and a user with no subscription.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Billing;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * Group studies through the backend replacement: upload a study folder to my group, which members
 * find in their inbox; list my groups' studies or one group's, download one into the Study
 * screen, delete one; and the rules they rest on.
 */
public class GroupStudiesTest extends ServerTestCase
{
	private static final String VERSE = "Genesis 1:1 | In the beginning God created the heaven and the earth.";
	/**
	 * Study data in the form the server stores it; both the second and third tests post this same
	 * value.
	 */
	private static final String CREATION = "0\u001f0\u001f1\u001f1\u001e1\u001fGod made light\u001e1\u001f";

	@Test
	public void uploadAStudyThatMembersDownloadFromTheirInbox() throws Exception
	{
		accounts("ann", "bob");
		// bob joins ann's first group, so he is a member whose inbox gets the upload.
		as("bob", "GroupJoinRequest", "GroupID", newGroup("ann", "Psalm Readers", false));
		// A second group of ann's gives the group selector two rows to choose from.
		newGroup("ann", "Hymn Singers", false);
		Billing.subscribe("ann", LocalDate.now().plusDays(30));
		Billing.subscribe("bob", LocalDate.now().plusDays(30));
		Page page = firstRun();
		Menu menu = accountOptions(page);
		logIn(menu, "ann@mail.example", "secret1");
		// The test cannot go on until Globals.SessionFlag shows the login has finished.
		waitFor(() -> Globals.SessionFlag);
		press(verseOptions(page, 0), "Add to Study");
		press(next(FolderSelector.class), "New Folder");
		name("Creation");
		StudySelector study = next(StudySelector.class);
		addText(study, "God made light");
		press(study, "Upload");
		GroupSelector groups = listed(GroupSelector.class, R.id.ListArea);
		assertEquals(2, rows(groups, R.id.ListArea).size());
		tap(groups, R.id.ListArea, "Psalm Readers");
		next(ProcessShield.class);
		assertEquals("Success!: You have successfully uploaded a study to your group!", accept());

		click(menu, 0);
		logIn(menu, "bob@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		returnTo(menu);
		menu.onBackPressed();
		// Menu option 6 opens the message inbox.
		click(menu, 6);
		MessageDetails message = open(shielded(MessageInbox.class), "ann");
		assertEquals("Subject: New Study", text(message, R.id.Subject));
		press(message, "Options");
		choose("Download Study");
		Study screen = next(Study.class);
		// The downloaded study fills the Study screen with the verse row and then the text row.
		waitFor(() -> rows(screen, R.id.ListArea).equals(Arrays.asList(VERSE, "God made light")));
	}

	@Test
	public void listMyGroupsStudiesDownloadOneAndDeleteOneAsOwner() throws Exception
	{
		accounts("ann", "bob");
		String readers = newGroup("ann", "Psalm Readers", false);
		String romans = newGroup("bob", "Bible Study", false);
		as("bob", "StudyPost", "GroupID", romans, "StudyName", "Grace", "StudyData", "1\u001fSaved by grace");
		as("ann", "GroupJoinRequest", "GroupID", romans);
		as("ann", "StudyPost", "GroupID", readers, "StudyName", "Creation", "StudyData", CREATION);
		// Studies are listed with their post date in US "MMM d, yyyy" form, so today's date is
		// built the same way.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
		Billing.subscribe("ann", LocalDate.now().plusDays(30));
		// Menu option 5 opens the Study screen, which first shows an Instructions prompt.
		click(logIn("ann"), 5);
		Study screen = next(Study.class);
		assertTrue(accept().startsWith("Instructions!: "));
		press(screen, "Options");
		choose("Download New Studies");
		StudiesList all = listed(StudiesList.class, R.id.List);
		// Each group row, "name | by: owner", is followed by the rows of its studies, "name |
		// date".
		assertEquals(Arrays.asList("Bible Study | by: bob", "Grace | " + today, "Psalm Readers | by: ann", "Creation | " + today), rows(all, R.id.List));
		tap(all, R.id.List, "Creation");
		// Downloaded from the list, the study ends with an extra empty row.
		waitFor(() -> rows(screen, R.id.ListArea).equals(Arrays.asList(VERSE, "God made light", "")));
		// Choosing a study closes the list.
		assertTrue(all.isFinishing());

		press(screen, "Menu");
		Menu menu = next(Menu.class);
		// The first option 3 opens Groups and the second chooses My Groups, the same numbering
		// groupsMenu in GroupsTest uses.
		click(menu, 3);
		click(menu, 3);
		GroupPage mine = listed(GroupPage.class, R.id.ListView);
		tap(mine, R.id.ListView, "Psalm Readers");
		press(details(), "Options");
		choose("View Studies");
		StudiesList one = listed(StudiesList.class, R.id.List);
		assertEquals(Arrays.asList("Creation | " + today), rows(one, R.id.List));
		option(one, R.id.List, "Creation", "Delete Study");
		assertEquals("Success!: You have successfully deleted a study from your group.",
				confirmed("Delete Study?: Do you really want permanently delete this study?"));
		// The list is fetched again so the deletion shows.
		refetch(one, R.id.List);
		assertEquals(Arrays.asList(), rows(one, R.id.List));
	}

	/** Only members list or get a group's studies, only its owner posts or deletes them, and the list is for subscribers. */
	@Test
	public void membersOwnersAndSubscribersOnly() throws Exception
	{
		accounts("ann", "bob", "cy");
		String readers = newGroup("ann", "Psalm Readers", false);
		as("bob", "GroupJoinRequest", "GroupID", readers);
		as("ann", "StudyPost", "GroupID", readers, "StudyName", "Creation", "StudyData", CREATION);
		// In each reply, the first cell of row 1 holds either the result, here the new study's ID,
		// or the refusal text.
		String study = as("ann", "StudyList", "GroupID", readers).get(1).get(0);
		assertEquals("Only the group's members may do that.", as("cy", "StudyList", "GroupID", readers).get(1).get(0));
		assertEquals("Only the group's members may do that.", as("cy", "StudyGet", "StudyID", study).get(1).get(0));
		// For a non-member, StudyAvailable returns a single row and so lists no studies.
		assertEquals(1, as("cy", "StudyAvailable").size());
		assertEquals("Only the group's moderator may do that.",
				as("bob", "StudyPost", "GroupID", readers, "StudyName", "Mine", "StudyData", CREATION).get(1).get(0));
		assertEquals("Only the group's moderator may do that.", as("bob", "StudyDelete", "StudyID", study).get(1).get(0));
		// A member who is not the owner can still fetch the study.
		assertEquals("Creation", as("bob", "StudyGet", "StudyID", study).get(1).get(0));

		click(logIn("cy"), 5);
		Study screen = next(Study.class);
		accept();
		press(screen, "Options");
		choose("Download New Studies");
		StudiesList list = next(StudiesList.class);
		// With no subscription, opening the list sends the user to the subscription page and
		// closes the list.
		assertTrue(subscribe().startsWith("https://secure.bible-server.example/KJV/subscription.php"));
		assertTrue(list.isFinishing());
	}
}
