package backend;

import static backend.Backend.check;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.Messages.Message;
import backend.Store.Account;

/**
 * A stand-in for the app's backend server, not the real one: the people calls (find users,
 * friends, blocks, friend requests and their answers, abuse reports, the active-groups check).
 */
public final class People
{
	/** One account's relation to another: none, friends (both ways) or blocked by the first. */
	static final int NONE = 0, FRIEND = 1, BLOCKED = 2;

	/** An abuse report as the server keeps it. */
	public static final class Report
	{
		/** The reporter's user name; AbuseTypeID, RecordID and Message as sent. */
		public final String reporter, typeId, recordId, message;

		Report(String reporter, String typeId, String recordId, String message)
		{
			this.reporter = reporter;
			this.typeId = typeId;
			this.recordId = recordId;
			this.message = message;
		}
	}

	/** Relations by "fromId toId". */
	private static final Map<String, Integer> RELATIONS = new HashMap<String, Integer>();
	private static final List<Report> REPORTS = new ArrayList<Report>();
	static final Comparator<Account> BY_NAME = Comparator.comparing(a -> a.userName.toLowerCase(Locale.ROOT));

	static int relation(Account from, Account to)
	{
		Integer status = RELATIONS.get(from.id + " " + to.id);
		return status == null ? NONE : status;
	}

	/** Whether either account blocks the other. */
	static boolean blocked(Account a, Account b)
	{
		return relation(a, b) == BLOCKED || relation(b, a) == BLOCKED;
	}

	/** For tests: the relation of one user to another by user name (0 none, 1 friend, 2 blocked). */
	public static int relation(String from, String to)
	{
		synchronized (Store.class)
		{
			return relation(Store.byUserName(from), Store.byUserName(to));
		}
	}

	/** For tests: the abuse reports the server holds, oldest first. */
	public static List<Report> reports()
	{
		synchronized (Store.class)
		{
			return new ArrayList<Report>(REPORTS);
		}
	}

	/** The real name (first and last) when shown, else "". */
	static String realName(Account a, boolean shown)
	{
		return shown ? (a.firstName + " " + a.lastName).trim() : "";
	}

	/** The other account a call names by id: it must exist and not be the caller. */
	static Account other(String id, Account me)
	{
		Account a = Store.byId(id);
		check(a != null, "This user no longer exists.");
		check(a != me, "That is your own account.");
		return a;
	}

	/** The page of the list that Limit (rows a page) and StartAt (the page index) ask for. */
	static <T> List<T> page(List<T> all, Request in)
	{
		int limit, start;
		try
		{
			limit = Integer.parseInt(in.get("Limit"));
			start = Integer.parseInt(in.get("StartAt"));
		}
		catch (NumberFormatException e)
		{
			throw new Backend.Failure("Invalid page.");
		}
		check(limit > 0 && start >= 0, "Invalid page.");
		int from = (int) Math.min(all.size(), (long) start * limit);
		return all.subList(from, Math.min(all.size(), from + limit));
	}

	/**
	 * mobile_UserFind: SearchString (part of a user name, or of a shown real name; "" finds all),
	 * Limit, StartAt; rows = UserID, UserName, RealName, FOMessaging, the caller's relation to them.
	 */
	static void find(Request in, Reply out)
	{
		Account me = in.user();
		String search = in.get("SearchString").trim().toLowerCase(Locale.ROOT);
		List<Account> found = new ArrayList<Account>();
		for (Account a : Store.accounts)
			if (a != me && (a.userName.toLowerCase(Locale.ROOT).contains(search)
					|| realName(a, a.showRealName).toLowerCase(Locale.ROOT).contains(search)))
				found.add(a);
		found.sort(BY_NAME);
		for (Account a : page(found, in)) out.row(a.id, a.userName, realName(a, a.showRealName), a.friendsOnly ? "1" : "0", relation(me, a));
	}

	/** mobile_Friends: StatusID, the relation to list (1 friends, 2 blocked); rows = UserID, RealName, UserName. */
	static void friends(Request in, Reply out)
	{
		Account me = in.user();
		List<Account> found = new ArrayList<Account>();
		for (Account a : Store.accounts) if (a != me && String.valueOf(relation(me, a)).equals(in.get("StatusID"))) found.add(a);
		found.sort(BY_NAME);
		for (Account a : found) out.row(a.id, realName(a, a.showRealName), a.userName);
	}

	/** mobile_UserFlag: FriendID and StatusID: "2" blocks that user, "" clears the caller's relation (unfriend, unblock). */
	static void flag(Request in, Reply out)
	{
		Account me = in.user(), other = other(in.get("FriendID"), me);
		check(in.get("StatusID").equals("2") || in.get("StatusID").isEmpty(), "Unknown status.");
		RELATIONS.remove(me.id + " " + other.id);
		if (relation(other, me) == FRIEND) RELATIONS.remove(other.id + " " + me.id);
		if (in.get("StatusID").equals("2")) RELATIONS.put(me.id + " " + other.id, BLOCKED);
	}

	/**
	 * mobile_FriendRequest: RecipientID, ShowRealname, optional Message; sends a friend request
	 * (type 3), which a friends-only user takes too.
	 */
	static void friendRequest(Request in, Reply out)
	{
		Account me = in.user(), to = other(in.get("RecipientID"), me);
		check(relation(me, to) != FRIEND, "You are already friends with " + to.userName + ".");
		check(!blocked(me, to), "Friend requests between you and " + to.userName + " are blocked.");
		check(!Messages.waiting(Messages.FRIEND_REQUEST, me, to, ""), "Your friend request to " + to.userName + " is still waiting for an answer.");
		Messages.send(Messages.FRIEND_REQUEST, me, to, in.get("ShowRealname").equals("1"), "Friend Request",
				in.has("Message") ? in.get("Message") : me.userName + " would like to be your friend.", "");
	}

	/**
	 * mobile_FriendRequestResponse: MessageID (a message the caller received) and ResponseID: "1"
	 * accepts a friend request (both become friends, and the sender is told), "3" declines it, "2"
	 * blocks the sender of a message of any type. An answered request leaves the inbox.
	 */
	static void friendRequestResponse(Request in, Reply out)
	{
		Account me = in.user();
		Message m = Messages.received(in.get("MessageID"), me);
		String response = in.get("ResponseID");
		check(response.matches("[123]"), "Unknown response.");
		check(response.equals("2") || m.type == Messages.FRIEND_REQUEST, "This message is not a friend request.");
		if (response.equals("1"))
		{
			check(!blocked(me, m.from), "Friend requests between you and " + m.from.userName + " are blocked.");
			RELATIONS.put(me.id + " " + m.from.id, FRIEND);
			RELATIONS.put(m.from.id + " " + me.id, FRIEND);
			Messages.send(Messages.SYSTEM, me, m.from, me.showRealName, "Friend Request Accepted",
					me.userName + " has accepted your friend request.", "");
		}
		if (response.equals("2"))
		{
			RELATIONS.put(me.id + " " + m.from.id, BLOCKED);
			if (relation(m.from, me) == FRIEND) RELATIONS.remove(m.from.id + " " + me.id);
		}
		if (m.type == Messages.FRIEND_REQUEST) Messages.answered(m);
	}

	/**
	 * mobile_ReportAbuse: AbuseTypeID (1 group, 2 user, 3 inbox message, 4 wall post), RecordID
	 * (its id), optional Message; keeps the report.
	 */
	static void reportAbuse(Request in, Reply out)
	{
		Account me = in.user();
		String type = in.get("AbuseTypeID"), record = in.get("RecordID");
		check(type.matches("[1-4]") && !record.isEmpty(), "Unknown report.");
		if (type.equals("2")) check(Store.byId(record) != null, "This user no longer exists.");
		if (type.equals("3")) Messages.find(record, me);
		REPORTS.add(new Report(me.userName, type, record, in.get("Message")));
	}

	/** mobile_GroupsActive: row 1 = "1" when the caller owns an active group, else "0". */
	static void groupsActive(Request in, Reply out)
	{
		out.row(ownsActiveGroup(in.user()) ? "1" : "0");
	}

	/** Whether the account owns an active group. */
	static boolean ownsActiveGroup(Account a)
	{
		return Groups.ownsActive(a);
	}

	static void clear()
	{
		RELATIONS.clear();
		REPORTS.clear();
	}
}
