package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Request;

/**
 * A stand-in for the app's backend server, not the real one: the server backups of a user's data
 * (back up, list, restore). The data is kept exactly as sent, at most five per account.
 */
final class Backups
{
	private static final class Backup
	{
		final int id;
		final String label, data;

		Backup(int id, String label, String data)
		{
			this.id = id;
			this.label = label;
			this.data = data;
		}
	}

	/** Each account's backups by account id, oldest first. */
	private static final Map<Integer, List<Backup>> BACKUPS = new HashMap<Integer, List<Backup>>();
	private static int lastId;

	/** mobile_Backup: the session and BackupData; a sixth backup drops the account's oldest. */
	static void backup(Request in, Reply out)
	{
		List<Backup> kept = BACKUPS.computeIfAbsent(in.user().id, id -> new ArrayList<Backup>());
		String label = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US));
		kept.add(new Backup(++lastId, label, in.get("BackupData")));
		if (kept.size() > 5) kept.remove(0);
	}

	/** mobile_BackupList: the session; rows = BackupID, date and time of the backup, oldest first. */
	static void list(Request in, Reply out)
	{
		for (Backup b : BACKUPS.getOrDefault(in.user().id, new ArrayList<Backup>())) out.row(b.id, b.label);
	}

	/** mobile_Restore: the session and BackupID; the reply is the stored data and one char 11, no status row. */
	static void restore(Request in, Reply out)
	{
		for (Backup b : BACKUPS.getOrDefault(in.user().id, new ArrayList<Backup>()))
			if (String.valueOf(b.id).equals(in.get("BackupID"))) out.body = (b.data + (char) 11).getBytes(StandardCharsets.UTF_8);
		Backend.check(out.body != null, "This backup no longer exists.");
	}

	static void clear()
	{
		BACKUPS.clear();
	}
}
