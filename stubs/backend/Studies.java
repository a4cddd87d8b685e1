package backend;

import static backend.Backend.check;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.Groups.Group;
import backend.Store.Account;

/**
 * A stand-in for the app's backend server, not the real one: group studies (post, list a user's
 * groups' studies or one group's, get, delete). A group's owner posts a study, and each other
 * member gets a "New Study" message (type 8) whose MetaData is "StudyID=<id>".
 */
final class Studies
{
	private static final class Study
	{
		final int id;
		final Group group;
		final String name, data;
		final LocalDate posted = LocalDate.now();

		Study(int id, Group group, String name, String data)
		{
			this.id = id;
			this.group = group;
			this.name = name;
			this.data = data;
		}

		String date()
		{
			return posted.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
		}
	}

	/** Every study, oldest first. */
	private static final List<Study> ALL = new ArrayList<Study>();
	private static int lastId;

	/** The group's studies, newest first. */
	private static List<Study> of(Group g)
	{
		List<Study> found = new ArrayList<Study>();
		for (int i = ALL.size() - 1; i >= 0; i--) if (ALL.get(i).group == g) found.add(ALL.get(i));
		return found;
	}

	/** The study a call names by StudyID, of a group the caller is a member of. */
	private static Study study(Request in, Account me)
	{
		for (Study s : ALL)
			if (String.valueOf(s.id).equals(in.get("StudyID")))
			{
				check(Groups.isMember(s.group, me), Groups.MEMBERS_ONLY);
				return s;
			}
		throw new Backend.Failure("This study no longer exists.");
	}

	/**
	 * mobile_StudyPost: GroupID (the caller's), StudyName, StudyData (entries split by char 30);
	 * stores the study and sends each other member a "New Study" message.
	 */
	static void post(Request in, Reply out)
	{
		Account me = in.user();
		Group g = Groups.group(in.get("GroupID"));
		check(g.owner == me, Groups.OWNER_ONLY);
		check(!in.get("StudyName").isEmpty() && !in.get("StudyData").isEmpty(), "A study needs a name and entries.");
		Study s = new Study(++lastId, g, in.get("StudyName"), in.get("StudyData"));
		ALL.add(s);
		for (Account member : g.members)
			if (member != me)
				Messages.send(Messages.NEW_STUDY, me, member, me.showRealName, "New Study",
						me.userName + " has shared the study " + s.name + " with " + g.name + ".", "StudyID=" + s.id);
	}

	/**
	 * mobile_StudyAvailable: for each group of the caller's that has studies, by name, a header row
	 * (1, GroupID, GroupName, owner RealName and UserName), then its studies, newest first (2,
	 * GroupID, StudyID, StudyName, Date).
	 */
	static void available(Request in, Reply out)
	{
		for (Group g : Groups.groupsOf(in.user()))
		{
			List<Study> studies = of(g);
			if (studies.isEmpty()) continue;
			out.row(1, g.id, g.name, People.realName(g.owner, g.owner.showRealName), g.owner.userName);
			for (Study s : studies) out.row(2, g.id, s.id, s.name, s.date());
		}
	}

	/** mobile_StudyList: GroupID (a group of the caller's); its studies, newest first: StudyID, StudyName, Date. */
	static void list(Request in, Reply out)
	{
		Account me = in.user();
		Group g = Groups.group(in.get("GroupID"));
		check(Groups.isMember(g, me), Groups.MEMBERS_ONLY);
		for (Study s : of(g)) out.row(s.id, s.name, s.date());
	}

	/** mobile_StudyGet: StudyID; row 1 = StudyName, StudyData, owner RealName and UserName, GroupID, GroupName. */
	static void get(Request in, Reply out)
	{
		Study s = study(in, in.user());
		Group g = s.group;
		out.row(s.name, s.data, People.realName(g.owner, g.owner.showRealName), g.owner.userName, g.id, g.name);
	}

	/** mobile_StudyDelete: StudyID; the group's owner deletes the study. */
	static void delete(Request in, Reply out)
	{
		Account me = in.user();
		Study s = study(in, me);
		check(s.group.owner == me, Groups.OWNER_ONLY);
		ALL.remove(s);
	}

	static void clear()
	{
		ALL.clear();
		lastId = 0;
	}
}
