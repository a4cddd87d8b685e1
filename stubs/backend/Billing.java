package backend;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the billing service behind the app's backend, not the real one: every account is
 * unsubscribed unless a test's own call to subscribe() marks it. No server call can set it.
 */
public final class Billing
{
	/** Paid-up accounts by id, with the last day of their subscription. */
	private static final Map<Integer, LocalDate> EXPIRES = new HashMap<Integer, LocalDate>();

	/** For tests only: marks the account subscribed until the given day (inclusive). */
	public static void subscribe(String userName, LocalDate lastDay)
	{
		synchronized (Store.class)
		{
			EXPIRES.put(Store.byUserName(userName).id, lastDay);
		}
	}

	/** The last day of the account's subscription, or null when it never had one. */
	static LocalDate expires(Store.Account account)
	{
		return EXPIRES.get(account.id);
	}

	static boolean subscribed(Store.Account account)
	{
		LocalDate lastDay = expires(account);
		return lastDay != null && !lastDay.isBefore(LocalDate.now());
	}

	static void clear()
	{
		EXPIRES.clear();
	}
}
