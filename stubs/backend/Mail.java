package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the mail the app's backend server would send, not a real mailer: letters are
 * kept in memory, where tests read them.
 */
public final class Mail
{
	public static final class Letter
	{
		public final String to, subject, body;

		Letter(String to, String subject, String body)
		{
			this.to = to;
			this.subject = subject;
			this.body = body;
		}
	}

	private static final List<Letter> SENT = new ArrayList<Letter>();

	static void send(String to, String subject, String body)
	{
		SENT.add(new Letter(to, subject, body));
	}

	/** For tests: the letters sent to this address, oldest first. */
	public static List<Letter> to(String address)
	{
		List<Letter> found = new ArrayList<Letter>();
		synchronized (Store.class)
		{
			for (Letter letter : SENT) if (letter.to.equalsIgnoreCase(address)) found.add(letter);
		}
		return found;
	}

	static void clear()
	{
		SENT.clear();
	}
}
