package backend;

import static backend.Backend.check;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import backend.Backend.Reply;
import backend.Backend.Request;
import backend.Store.Account;

/**
 * A stand-in for the app's backend server, not the real one: the account calls (log in, create,
 * details, update, forgotten password, subscription check).
 */
final class Accounts
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A URL-safe secret (hex digits). */
	static String token()
	{
		return new BigInteger(128, RANDOM).toString(16);
	}

	/** mobile_Login: LoginEmail, LoginPasswd; row 1 = SessionID, SessionEX. */
	static void login(Request in, Reply out)
	{
		Account a = Store.byEmail(in.get("LoginEmail"));
		check(a != null && a.passwd.equals(in.get("LoginPasswd")), "The login email or password is wrong.");
		String id = token(), ex = token();
		Store.sessions.put(id + " " + ex, a);
		in.account = a;
		out.row(id, ex);
	}

	/** mobile_AccountCreate: the captcha, UserName and the profile fields. */
	static void create(Request in, Reply out)
	{
		check(Captcha.matches(in.get("CaptchaID"), in.get("CaptchaValue")), "Invalid verification code.");
		check(Store.byUserName(in.get("UserName")) == null, "The user name " + in.get("UserName") + " is already taken.");
		Account a = new Account(Store.accounts.size() + 1, in.get("UserName"));
		fill(in, a);
		Store.accounts.add(a);
		Captcha.used(in.get("CaptchaID"));
	}

	/** mobile_AccountUpdate: the session and the profile fields; Passwd only when it changes. */
	static void update(Request in, Reply out)
	{
		fill(in, in.user());
	}

	/** Sets the profile fields; a blank security question or answer stays as it was. */
	private static void fill(Request in, Account a)
	{
		Account owner = Store.byEmail(in.get("Email"));
		check(owner == null || owner == a, "Another account already uses that email address.");
		a.firstName = in.get("FirstName");
		a.lastName = in.get("LastName");
		a.email = in.get("Email");
		a.hint = in.get("PasswdHint");
		if (in.has("Passwd")) a.passwd = in.get("Passwd");
		if (!in.get("SecurityQuestion").isEmpty()) a.question = in.get("SecurityQuestion");
		if (!in.get("SecurityAnswer").isEmpty()) a.answer = in.get("SecurityAnswer");
		a.showRealName = in.get("FlagShowRealname").equals("1");
		a.friendsOnly = in.get("FlagFriendMessaging").equals("1");
	}

	/**
	 * mobile_AccountDetails (GET): row 1 = user name, first and last name, email, the two flags,
	 * hint, question, answer, subscription type (1 paid, 0 none), expiry date, days left (-1 none).
	 */
	static void details(Request in, Reply out)
	{
		Account a = in.user();
		LocalDate lastDay = Billing.expires(a);
		out.row(a.userName, a.firstName, a.lastName, a.email, a.showRealName ? "1" : "0", a.friendsOnly ? "1" : "0", a.hint,
				a.question, a.answer, lastDay == null ? 0 : 1,
				lastDay == null ? "" : lastDay.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)),
				lastDay == null ? -1 : ChronoUnit.DAYS.between(LocalDate.now(), lastDay));
	}

	/** mobile_Subscribed: the session; row 0's subscribed field is the answer. */
	static void subscribed(Request in, Reply out)
	{
		in.user();
	}

	/** mobile_ForgotPasswordToken: LoginEmail; row 1 = RequestKey, RequestID, CaptchaID, image URL. */
	static void forgotPasswordToken(Request in, Reply out)
	{
		Account a = Store.byEmail(in.get("LoginEmail"));
		check(a != null, "No account uses that email address.");
		String id = String.valueOf(Store.passwordRequests.size() + 1), key = token();
		Store.passwordRequests.put(id, new Store.PasswordRequest(key, a));
		String captcha = Captcha.issue();
		out.row(key, id, captcha, Captcha.url(in, captcha));
	}

	/**
	 * mobile_ForgotPassword: RequestKey, RequestID, the captcha and RequestType; mails the password
	 * hint (1) or a link to change the password (2).
	 */
	static void forgotPassword(Request in, Reply out)
	{
		Store.PasswordRequest request = Store.passwordRequests.get(in.get("RequestID"));
		check(request != null && request.key.equals(in.get("RequestKey")), "This password request is not valid.");
		check(Captcha.matches(in.get("CaptchaID"), in.get("CaptchaValue")), "Invalid verification code.");
		Captcha.used(in.get("CaptchaID"));
		if (in.get("RequestType").equals("1"))
			Mail.send(request.account.email, "Your password hint", "Your password hint: " + request.account.hint);
		else
			Mail.send(request.account.email, "Change your password", "Open this link to choose a new password: "
					+ "https://bibleapp.example/KJV/password_change.php?RequestID=" + in.get("RequestID") + "&RequestKey=" + request.key);
	}
}
