package backend;

import static backend.Backend.check;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.Store.Account;

/**
 * A stand-in for the app's backend server, not the real one: the inbox. Every kind of message
 * (user messages, system notes, friend requests, group join requests, invitations, welcomes, new
 * studies) is kept here the same way; other calls send theirs with send().
 */
final class Messages
{
	/** Message types as the app reads them (MessageDetails). */
	static final int USER = 1, SYSTEM = 2, FRIEND_REQUEST = 3, JOIN_REQUEST = 4, GROUP_INVITE = 5, GROUP_WELCOME = 6, NEW_STUDY = 8;

	static final class Message
	{
		final int id, type;
		final Account from, to;
		/** Whether the sender's real name shows with this message. */
		final boolean showName;
		final String subject, body, metaData;
		final LocalDateTime sent = LocalDateTime.now();
		/** The id of the thread's first message; user messages that answer one share its thread. */
		int thread;
		boolean read, deletedByFrom, deletedByTo;

		Message(int id, int type, Account from, Account to, boolean showName, String subject, String body, String metaData)
		{
			this.id = thread = id;
			this.type = type;
			this.from = from;
			this.to = to;
			this.showName = showName;
			this.subject = subject;
			this.body = body;
			this.metaData = metaData;
		}
	}

	private static final List<Message> ALL = new ArrayList<Message>();

	/**
	 * Sends a message of any type, unread, in a thread of its own. showName: whether the sender's
	 * real name shows with it; metaData: what the type needs, e.g. "StudyID=<id>" for type 8.
	 */
	static Message send(int type, Account from, Account to, boolean showName, String subject, String body, String metaData)
	{
		Message m = new Message(ALL.size() + 1, type, from, to, showName, subject, body, metaData);
		ALL.add(m);
		return m;
	}

	/** Whether the account sent or received the message and has not deleted it. */
	static boolean sees(Account a, Message m)
	{
		return (m.from == a && !m.deletedByFrom) || (m.to == a && !m.deletedByTo);
	}

	/** The message of this id that the account sees, or a failure. */
	static Message find(String id, Account a)
	{
		for (Message m : ALL) if (String.valueOf(m.id).equals(id) && sees(a, m)) return m;
		throw new Backend.Failure("This message no longer exists.");
	}

	/** The message of this id that the account received and still has (a request to answer), or a failure. */
	static Message received(String id, Account a)
	{
		Message m = find(id, a);
		check(m.to == a && !m.deletedByTo, "This message no longer exists.");
		return m;
	}

	/** Takes an answered request out of its recipient's inbox. */
	static void answered(Message m)
	{
		m.deletedByTo = true;
	}

	/** Whether a message of this type and MetaData from one account still waits in the other's inbox. */
	static boolean waiting(int type, Account from, Account to, String metaData)
	{
		for (Message m : ALL) if (m.type == type && m.from == from && m.to == to && m.metaData.equals(metaData) && !m.deletedByTo) return true;
		return false;
	}

	private static String sent(Message m)
	{
		return m.sent.format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US));
	}

	/** "1" for a message the account received and has not read, else "4". */
	private static String status(Account a, Message m)
	{
		return m.to == a && !m.read ? "1" : "4";
	}

	/**
	 * mobile_Messages: Limit, StartAt; newest first, a row for each thread the caller received a
	 * message in (its newest such message): MessageID, MessageTypeID, ThreadID, the thread's message
	 * count, NewMessages, sender UserName and RealName, Subject, the first 30 characters, Sent,
	 * StatusID, SenderID. An empty inbox is a "No Messages" failure.
	 */
	static void inbox(Request in, Reply out)
	{
		Account me = in.user();
		Map<Integer, Message> latest = new LinkedHashMap<Integer, Message>();
		for (int i = ALL.size() - 1; i >= 0; i--)
		{
			Message m = ALL.get(i);
			if (m.to == me && sees(me, m) && !latest.containsKey(m.thread)) latest.put(m.thread, m);
		}
		check(!latest.isEmpty(), "No Messages in your inbox.");
		for (Message m : People.page(new ArrayList<Message>(latest.values()), in))
		{
			int count = 0;
			boolean unread = false;
			for (Message t : ALL)
				if (t.thread == m.thread && sees(me, t))
				{
					count++;
					unread |= status(me, t).equals("1");
				}
			out.row(m.id, m.type, m.thread, count, unread ? "1" : "0", m.from.userName, People.realName(m.from, m.showName), m.subject,
					m.body.length() > 30 ? m.body.substring(0, 30) : m.body, sent(m), status(me, m), m.from.id);
		}
	}

	/** mobile_MessageCount: row 1 = how many received messages the caller has not read. */
	static void count(Request in, Reply out)
	{
		Account me = in.user();
		int unread = 0;
		for (Message m : ALL) if (sees(me, m) && status(me, m).equals("1")) unread++;
		out.row(unread);
	}

	/**
	 * mobile_MessageThread: ThreadID; its messages the caller sees, oldest first: MessageID, IsOwner,
	 * FromID, sender UserName and RealName, ToID, recipient UserName and RealName, Subject, Message,
	 * Sent, StatusID. The newest, which the app shows open, is then read.
	 */
	static void thread(Request in, Reply out)
	{
		Account me = in.user();
		Message last = null;
		for (Message m : ALL)
			if (String.valueOf(m.thread).equals(in.get("ThreadID")) && sees(me, m))
			{
				out.row(m.id, m.from == me ? "1" : "0", m.from.id, m.from.userName, People.realName(m.from, m.showName), m.to.id, m.to.userName,
						People.realName(m.to, m.to.showRealName), m.subject, m.body, sent(m), status(me, m));
				last = m;
			}
		if (last != null && last.to == me) last.read = true;
	}

	/**
	 * mobile_MessageDetail: MessageID; row 1 = MessageID, SenderID, the sender's friends-only flag,
	 * the caller's relation to the sender, sender UserName and RealName, Subject, Message, Sent,
	 * StatusID, MetaData, MessageTypeID. The recipient has then read it.
	 */
	static void detail(Request in, Reply out)
	{
		Account me = in.user();
		Message m = find(in.get("MessageID"), me);
		out.row(m.id, m.from.id, m.from.friendsOnly ? "1" : "0", People.relation(me, m.from), m.from.userName, People.realName(m.from, m.showName),
				m.subject, m.body, sent(m), status(me, m), m.metaData, m.type);
		if (m.to == me) m.read = true;
	}

	/**
	 * mobile_SendMessageUser: RecipientID, optional ReplyToID (a message of the thread answered),
	 * Subject, Message; sends a user message. Refused where either blocks the other, and to a
	 * friends-only user whose friend the caller is not.
	 */
	static void sendUser(Request in, Reply out)
	{
		Account me = in.user(), to = People.other(in.get("RecipientID"), me);
		check(!in.get("Subject").isEmpty() && !in.get("Message").isEmpty(), "A subject and a message are required.");
		check(!People.blocked(me, to), "Messages between you and " + to.userName + " are blocked.");
		check(!to.friendsOnly || People.relation(to, me) == People.FRIEND, to.userName + " only accepts messages from friends.");
		Message answered = in.get("ReplyToID").isEmpty() ? null : find(in.get("ReplyToID"), me);
		Message m = send(USER, me, to, me.showRealName, in.get("Subject"), in.get("Message"), "");
		if (answered != null) m.thread = answered.thread;
	}

	/** mobile_MessageDelete: MessageID; deletes it for the caller, a user message with its whole thread. */
	static void delete(Request in, Reply out)
	{
		Account me = in.user();
		Message m = find(in.get("MessageID"), me);
		for (Message t : ALL)
			if (t == m || (m.type == USER && t.thread == m.thread))
			{
				if (t.from == me) t.deletedByFrom = true;
				if (t.to == me) t.deletedByTo = true;
			}
	}

	static void clear()
	{
		ALL.clear();
	}
}
