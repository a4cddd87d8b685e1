package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the app's backend server, not the real one: the in-memory data its calls share.
 * Each area's calls add their own data here (and to clear()); every call runs holding this
 * class's lock.
 */
public final class Store
{
	public static final class Account
	{
		public final int id;
		public final String userName;
		public String firstName, lastName, email, passwd, hint, question, answer;
		public boolean showRealName, friendsOnly;

		Account(int id, String userName)
		{
			this.id = id;
			this.userName = userName;
		}
	}

	/** A forgotten-password request: its secret key and the account it is for. */
	static final class PasswordRequest
	{
		final String key;
		final Account account;

		PasswordRequest(String key, Account account)
		{
			this.key = key;
			this.account = account;
		}
	}

	static final List<Account> accounts = new ArrayList<Account>();
	/** Logged-in accounts by "SessionID SessionEX". */
	static final Map<String, Account> sessions = new HashMap<String, Account>();
	/** Forgotten-password requests by RequestID. */
	static final Map<String, PasswordRequest> passwordRequests = new HashMap<String, PasswordRequest>();

	/** The account with this login email (case aside), or null. */
	public static synchronized Account byEmail(String email)
	{
		for (Account a : accounts) if (a.email.equalsIgnoreCase(email)) return a;
		return null;
	}

	/** The account with this user name (case aside), or null. */
	public static synchronized Account byUserName(String userName)
	{
		for (Account a : accounts) if (a.userName.equalsIgnoreCase(userName)) return a;
		return null;
	}

	/** The account with this id (as the replies give it), or null. */
	public static synchronized Account byId(String id)
	{
		for (Account a : accounts) if (String.valueOf(a.id).equals(id)) return a;
		return null;
	}

	static void clear()
	{
		accounts.clear();
		sessions.clear();
		passwordRequests.clear();
	}
}
