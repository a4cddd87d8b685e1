package backend;

import static backend.Backend.check;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.Messages.Message;
import backend.Store.Account;

/**
 * A stand-in for the app's backend server, not the real one: groups (create, edit, find, details,
 * join, join requests and invitations with their answers, leave, members and blocks, disband and
 * restore) and their walls. Join requests (type 4), invitations (type 5) and welcomes (type 6)
 * travel as inbox messages whose MetaData is "GroupID=<id>".
 */
final class Groups
{
	/** Group statuses as the app reads them. */
	static final int ACTIVE = 1, PENDING_DELETION = 5;
	static final String OWNER_ONLY = "Only the group's moderator may do that.", MEMBERS_ONLY = "Only the group's members may do that.";

	static final class Group
	{
		final int id;
		final Account owner;
		final LocalDate created = LocalDate.now();
		String name, description;
		boolean isPrivate, searchable, wall;
		int status = ACTIVE;
		/** The day a disbanded group goes, while it is pending deletion. */
		LocalDate deleteDate;
		/** The active members, the owner first, and the users the owner blocked from the group. */
		final List<Account> members = new ArrayList<Account>(), blocked = new ArrayList<Account>();

		Group(int id, Account owner)
		{
			this.id = id;
			this.owner = owner;
			members.add(owner);
		}
	}

	/** A post on a group's wall. */
	private static final class Post
	{
		final int id;
		final Group group;
		final Account author;
		final String text;
		final LocalDateTime time = LocalDateTime.now();

		Post(int id, Group group, Account author, String text)
		{
			this.id = id;
			this.group = group;
			this.author = author;
			this.text = text;
		}
	}

	private static final List<Group> GROUPS = new ArrayList<Group>();
	/** Every wall's posts, oldest first. */
	private static final List<Post> POSTS = new ArrayList<Post>();
	private static final Comparator<Group> BY_NAME = Comparator.comparing(g -> g.name.toLowerCase(Locale.ROOT));
	private static int lastPost;

	/** The group of this id (as the replies give it), or null. */
	static Group byId(String id)
	{
		for (Group g : GROUPS) if (String.valueOf(g.id).equals(id)) return g;
		return null;
	}

	/** Whether the account is an active member of the group; its owner is one. */
	static boolean isMember(Group g, Account a)
	{
		return g.members.contains(a);
	}

	/** The groups the account is an active member of, its own included, by name. */
	static List<Group> groupsOf(Account a)
	{
		List<Group> found = new ArrayList<Group>();
		for (Group g : GROUPS) if (isMember(g, a)) found.add(g);
		found.sort(BY_NAME);
		return found;
	}

	/** Whether the account owns an active group. */
	static boolean ownsActive(Account a)
	{
		for (Group g : GROUPS) if (g.owner == a && g.status == ACTIVE) return true;
		return false;
	}

	/** The group a call names by id: it must exist. */
	static Group group(String id)
	{
		Group g = byId(id);
		check(g != null, "This group no longer exists.");
		return g;
	}

	/** The group a call names by GroupID, which the caller must own. */
	private static Group owned(Request in, Account me)
	{
		Group g = group(in.get("GroupID"));
		check(g.owner == me, OWNER_ONLY);
		return g;
	}

	/** The group a call names by GroupID, which must be active. */
	private static Group active(Request in)
	{
		Group g = group(in.get("GroupID"));
		check(g.status == ACTIVE, g.name + " is pending deletion.");
		return g;
	}

	/** The group a join request or invitation is about, from its MetaData "GroupID=<id>". */
	private static Group about(Message m)
	{
		return group(m.metaData.substring("GroupID=".length()));
	}

	private static String flag(boolean on)
	{
		return on ? "1" : "0";
	}

	private static String day(LocalDate date)
	{
		return date == null ? "" : date.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
	}

	private static String realName(Account a)
	{
		return People.realName(a, a.showRealName);
	}

	/**
	 * mobile_GroupEdit: GroupName (3 to 255 characters), Description, FlagPrivate, FlagSearchable,
	 * FlagWall; without GroupID it creates a group that the caller owns, with GroupID it updates
	 * the caller's group.
	 */
	static void edit(Request in, Reply out)
	{
		Account me = in.user();
		String name = in.get("GroupName");
		check(name.length() >= 3 && name.length() <= 255, "Please supply a group name that is between 3 and 255 characters in length.");
		Group g;
		if (in.has("GroupID")) g = owned(in, me);
		else GROUPS.add(g = new Group(GROUPS.size() + 1, me));
		g.name = name;
		g.description = in.get("Description");
		g.isPrivate = in.get("FlagPrivate").equals("1");
		g.searchable = in.get("FlagSearchable").equals("1");
		g.wall = in.get("FlagWall").equals("1");
	}

	/**
	 * mobile_GroupList_Mine: the groups the caller owns, of any status, by name: GroupID, GroupName,
	 * Description, PrivateFlag, MessageFlag, Members, DeleteDate, StatusID, StatusName, IsOwner,
	 * IsMember.
	 */
	static void mine(Request in, Reply out)
	{
		Account me = in.user();
		for (Group g : groupsOf(me))
			if (g.owner == me)
				out.row(g.id, g.name, g.description, flag(g.isPrivate), flag(g.wall), g.members.size(), day(g.deleteDate), g.status,
						g.status == ACTIVE ? "Active" : "Pending Deletion", "1", "1");
	}

	/**
	 * mobile_GroupsJoined: the active groups the caller is a member of and does not own, by name:
	 * GroupID, OwnerID, GroupName, Description, MessageFlag, Members, owner UserName and RealName,
	 * PrivateFlag, IsOwner, IsMember.
	 */
	static void joined(Request in, Reply out)
	{
		Account me = in.user();
		for (Group g : groupsOf(me))
			if (g.owner != me && g.status == ACTIVE)
				out.row(g.id, g.owner.id, g.name, g.description, flag(g.wall), g.members.size(), g.owner.userName, realName(g.owner),
						flag(g.isPrivate), "0", "1");
	}

	/**
	 * mobile_GroupFind: SearchString (part of a name or description; "" finds all), Limit, StartAt;
	 * the active searchable groups by name: GroupID, OwnerID, GroupName, Description, PrivateFlag,
	 * Members, owner UserName and RealName, IsOwner, IsMember.
	 */
	static void find(Request in, Reply out)
	{
		Account me = in.user();
		String search = in.get("SearchString").trim().toLowerCase(Locale.ROOT);
		List<Group> found = new ArrayList<Group>();
		for (Group g : GROUPS)
			if (g.searchable && g.status == ACTIVE && (g.name + "\n" + g.description).toLowerCase(Locale.ROOT).contains(search)) found.add(g);
		found.sort(BY_NAME);
		for (Group g : People.page(found, in))
			out.row(g.id, g.owner.id, g.name, g.description, flag(g.isPrivate), g.members.size(), g.owner.userName, realName(g.owner),
					flag(g.owner == me), flag(isMember(g, me)));
	}

	/**
	 * mobile_GroupDetail: GroupID (an active group, or the caller's); row 1 = GroupID, OwnerID,
	 * GroupName, Description, owner UserName, PrivateFlag, MessageFlag, SearchFlag, CreatedOn,
	 * Members, owner RealName, StatusID, StatusName, DeleteDate, IsOwner, IsMember.
	 */
	static void detail(Request in, Reply out)
	{
		Account me = in.user();
		Group g = group(in.get("GroupID"));
		check(g.status == ACTIVE || g.owner == me, "This group no longer exists.");
		out.row(g.id, g.owner.id, g.name, g.description, g.owner.userName, flag(g.isPrivate), flag(g.wall), flag(g.searchable), day(g.created),
				g.members.size(), realName(g.owner), g.status, g.status == ACTIVE ? "Active" : "Pending Deletion", day(g.deleteDate),
				flag(g.owner == me), flag(isMember(g, me)));
	}

	/**
	 * mobile_GroupJoinRequest: GroupID, and for a private group ShowRealname and an optional
	 * Message. The caller joins a public group at once; a private group's owner gets a join
	 * request (type 4). Refused to members, to users blocked from the group and while a request
	 * waits.
	 */
	static void joinRequest(Request in, Reply out)
	{
		Account me = in.user();
		Group g = active(in);
		check(!isMember(g, me), "You are already a member of " + g.name + ".");
		check(!g.blocked.contains(me), "You have been blocked from " + g.name + ".");
		if (!g.isPrivate)
		{
			g.members.add(me);
			return;
		}
		String about = "GroupID=" + g.id;
		check(!Messages.waiting(Messages.JOIN_REQUEST, me, g.owner, about), "Your request to join " + g.name + " is still waiting for an answer.");
		Messages.send(Messages.JOIN_REQUEST, me, g.owner, in.get("ShowRealname").equals("1"), "Request to join " + g.name,
				in.has("Message") ? in.get("Message") : me.userName + " would like to join " + g.name + ".", about);
	}

	/**
	 * mobile_GroupJoinRequestResponse: MessageID (a join request the caller received), ResponseID
	 * "1" accepts (the sender joins and is welcomed, type 6) or "3" declines. An answered request
	 * leaves the inbox.
	 */
	static void joinRequestResponse(Request in, Reply out)
	{
		Account me = in.user();
		Message m = Messages.received(in.get("MessageID"), me);
		check(m.type == Messages.JOIN_REQUEST, "This message is not a join request.");
		check(in.get("ResponseID").matches("[13]"), "Unknown response.");
		if (in.get("ResponseID").equals("1"))
		{
			Group g = about(m);
			check(!g.blocked.contains(m.from), m.from.userName + " is blocked from " + g.name + ".");
			if (!isMember(g, m.from)) g.members.add(m.from);
			Messages.send(Messages.GROUP_WELCOME, me, m.from, me.showRealName, "Welcome to " + g.name,
					"Your request to join " + g.name + " has been accepted.", m.metaData);
		}
		Messages.answered(m);
	}

	/**
	 * mobile_GroupInvite: GroupID (the caller's), RecipientID, ShowRealname, optional Message; sends
	 * an invitation (type 5). Refused to members, to users blocked from the group, where either
	 * user blocks the other, to a friends-only user whose friend the caller is not, and while an
	 * invitation waits.
	 */
	static void invite(Request in, Reply out)
	{
		Account me = in.user(), to = People.other(in.get("RecipientID"), me);
		Group g = active(in);
		check(g.owner == me, OWNER_ONLY);
		check(!isMember(g, to), to.userName + " is already a member of " + g.name + ".");
		check(!g.blocked.contains(to), to.userName + " is blocked from " + g.name + ".");
		check(!People.blocked(me, to), "Invitations between you and " + to.userName + " are blocked.");
		check(!to.friendsOnly || People.relation(to, me) == People.FRIEND, to.userName + " only accepts group invitations from friends.");
		String about = "GroupID=" + g.id;
		check(!Messages.waiting(Messages.GROUP_INVITE, me, to, about), "Your invitation to " + to.userName + " is still waiting for an answer.");
		Messages.send(Messages.GROUP_INVITE, me, to, in.get("ShowRealname").equals("1"), "Invitation to " + g.name,
				in.has("Message") ? in.get("Message") : me.userName + " invites you to join " + g.name + ".", about);
	}

	/**
	 * mobile_GroupInviteResponse: MessageID (an invitation the caller received), ResponseID "1"
	 * accepts (the caller joins the active group) or "3" declines. An answered invitation leaves
	 * the inbox.
	 */
	static void inviteResponse(Request in, Reply out)
	{
		Account me = in.user();
		Message m = Messages.received(in.get("MessageID"), me);
		check(m.type == Messages.GROUP_INVITE, "This message is not a group invitation.");
		check(in.get("ResponseID").matches("[13]"), "Unknown response.");
		if (in.get("ResponseID").equals("1"))
		{
			Group g = about(m);
			check(g.status == ACTIVE, g.name + " is pending deletion.");
			check(!g.blocked.contains(me), "You have been blocked from " + g.name + ".");
			if (!isMember(g, me)) g.members.add(me);
		}
		Messages.answered(m);
	}

	/** mobile_GroupLeave: GroupID; the caller leaves the group, which its owner can't. */
	static void leave(Request in, Reply out)
	{
		Account me = in.user();
		Group g = group(in.get("GroupID"));
		check(isMember(g, me), "You are not a member of " + g.name + ".");
		check(g.owner != me, "The moderator can't leave their own group.");
		g.members.remove(me);
	}

	/**
	 * mobile_GroupDelete: GroupID (the caller's) and LoginPasswd (the caller's password); the group
	 * is pending deletion, 30 days on, until it is restored.
	 */
	static void delete(Request in, Reply out)
	{
		Account me = in.user();
		Group g = owned(in, me);
		check(me.passwd.equals(in.get("LoginPasswd")), "The password is wrong.");
		g.status = PENDING_DELETION;
		g.deleteDate = LocalDate.now().plusDays(30);
	}

	/** mobile_GroupRestore: GroupID (the caller's, pending deletion); the group is active again. */
	static void restore(Request in, Reply out)
	{
		Group g = owned(in, in.user());
		check(g.status == PENDING_DELETION, g.name + " is not pending deletion.");
		g.status = ACTIVE;
		g.deleteDate = null;
	}

	/**
	 * mobile_GroupMembers: GroupID and StatusID, "1" for the active members (a member asks) or "3"
	 * for the users blocked from the group (its owner asks); by name, the caller left out: UserID,
	 * UserName, RealName, FOMessaging, the caller's relation to them.
	 */
	static void members(Request in, Reply out)
	{
		Account me = in.user();
		Group g = group(in.get("GroupID"));
		boolean blocked = in.get("StatusID").equals("3");
		check(blocked ? g.owner == me : isMember(g, me), blocked ? OWNER_ONLY : MEMBERS_ONLY);
		List<Account> listed = new ArrayList<Account>(blocked ? g.blocked : g.members);
		listed.remove(me);
		listed.sort(People.BY_NAME);
		for (Account a : listed) out.row(a.id, a.userName, realName(a), flag(a.friendsOnly), People.relation(me, a));
	}

	/**
	 * mobile_GroupMemberStatus: GroupID (the caller's), UserID and Action: "2" kicks a member (who
	 * may join again), "3" blocks a member (who can't), "1" unblocks a blocked user (who may join
	 * again).
	 */
	static void memberStatus(Request in, Reply out)
	{
		Account me = in.user(), user = People.other(in.get("UserID"), me);
		Group g = owned(in, me);
		String action = in.get("Action");
		check(action.matches("[123]"), "Unknown action.");
		if (action.equals("1")) check(g.blocked.remove(user), user.userName + " is not blocked from " + g.name + ".");
		else check(g.members.remove(user), user.userName + " is not a member of " + g.name + ".");
		if (action.equals("3")) g.blocked.add(user);
	}

	/** The group a wall call names by GroupID, of which the caller must be a member. */
	private static Group wallOf(Request in, Account me)
	{
		Group g = group(in.get("GroupID"));
		check(isMember(g, me), MEMBERS_ONLY);
		return g;
	}

	/**
	 * mobile_GroupWall: GroupID (a group of the caller's), Limit, StartAt; its posts, newest first:
	 * PostID, poster UserName and UserID, Post, CanDelete ("1" for the poster and the group's
	 * owner), PostTime.
	 */
	static void wall(Request in, Reply out)
	{
		Account me = in.user();
		Group g = wallOf(in, me);
		List<Post> posts = new ArrayList<Post>();
		for (int i = POSTS.size() - 1; i >= 0; i--) if (POSTS.get(i).group == g) posts.add(POSTS.get(i));
		for (Post p : People.page(posts, in))
			out.row(p.id, p.author.userName, p.author.id, p.text, flag(p.author == me || g.owner == me),
					p.time.format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US)));
	}

	/**
	 * mobile_GroupWallPost: GroupID, Message; a member posts on the group's wall, which only the
	 * owner may do where the group does not allow user posts.
	 */
	static void wallPost(Request in, Reply out)
	{
		Account me = in.user();
		Group g = wallOf(in, me);
		check(g.wall || g.owner == me, "Only the moderator may post on the wall of " + g.name + ".");
		check(!in.get("Message").isEmpty(), "A message is required.");
		POSTS.add(new Post(++lastPost, g, me, in.get("Message")));
	}

	/** mobile_GroupWallDelete: GroupWallID; its poster or the group's owner deletes the post. */
	static void wallDelete(Request in, Reply out)
	{
		Account me = in.user();
		for (Post p : POSTS)
			if (String.valueOf(p.id).equals(in.get("GroupWallID")))
			{
				check(p.author == me || p.group.owner == me, "Only the poster or the moderator may delete this post.");
				POSTS.remove(p);
				return;
			}
		throw new Backend.Failure("This post no longer exists.");
	}

	static void clear()
	{
		GROUPS.clear();
		POSTS.clear();
		lastPost = 0;
	}
}
