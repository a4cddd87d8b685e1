/*
 * Drives the account screens end to end against the backend stubs, checking both the alert the
 * user sees and what Store, Mail and Billing hold afterwards. Rows of the account options list are
 * tapped by position: row 0 is Login or Logout, row 1 opens CreateAccount and row 2 opens
 * UpdateAccount. Screens are taken with next() in the order the app starts them. A server call
 * first starts a ProcessShield, which must be taken before its alert can be accepted.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.Billing;
import backend.Captcha;
import backend.Mail;
import backend.Store;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

/**
 * Accounts through the backend replacement (stubs/backend): create, log in and out, forgotten
 * password, edit, subscription.
 */
public class AccountTest extends ServerTestCase
{
	/**
	 * db() returns column text, so an empty session store reads as the string "0".
	 */
	private static final String SESSION_ROWS = "SELECT COUNT(*) FROM DynamicSets WHERE ParamName IN ('SessionID', 'SessionEX')";

	@Test
	public void createAccountLogInSurvivesRestartAndLogOut() throws Exception
	{
		Menu menu = accountOptions(firstRun());
		click(menu, 1);
		CreateAccount form = next(CreateAccount.class);
		// The create button is enabled only once the form is ready, and by then the captcha bitmap
		// is expected to be drawn at 180 px wide.
		waitFor(() -> form.findViewById(R.id.ButtonCreate).isEnabled());
		ImageView captcha = (ImageView) form.findViewById(R.id.CaptchaImage);
		assertEquals(180, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
		// Captcha.code reads the code the stub issued for the form's captcha ID, so verification
		// passes.
		fill(form, "ann", "ann@mail.example", "secret1", "secret1", Captcha.code(CreateAccount.CaptchaID));
		form.findViewById(R.id.ButtonCreate).performClick();
		next(ProcessShield.class);
		assertEquals("Success!: Your account has been successfully created!", accept());
		assertTrue(form.isFinishing());
		assertEquals("ann@mail.example", Store.byUserName("ann").email);

		logIn(menu, "ann@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		String session = Globals.SessionID;

		// Static fields are reset here while the database is kept, so an equal SessionID proves
		// the session was reloaded from storage.
		nextProcess();
		menu = accountOptions(startApp());
		assertTrue(Globals.SessionFlag);
		assertEquals(session, Globals.SessionID);
		click(menu, 0);
		assertFalse(Globals.SessionFlag);
		// After logout, row 0 is relabelled from Logout back to Login.
		assertEquals("Login", ((MenuItemData) ((ListView) menu.findViewById(R.id.OptionsList)).getAdapter().getItem(0)).ItemText);
		assertEquals("0", db(SESSION_ROWS));
	}

	@Test
	public void formMistakesAndServerRefusals() throws Exception
	{
		// This account is stored under "ann". The refusal of "Ann" below shows that the stub
		// compares user names without regard to case.
		accounts("ann");
		Menu menu = accountOptions(firstRun());
		click(menu, 1);
		CreateAccount form = next(CreateAccount.class);
		waitFor(() -> form.findViewById(R.id.ButtonCreate).isEnabled());
		String code = Captcha.code(CreateAccount.CaptchaID);

		// An empty name and mismatched passwords are caught on the device: their alerts come with
		// no ProcessShield.
		fill(form, "", "bob@mail.example", "secret1", "secret1", code);
		form.findViewById(R.id.ButtonCreate).performClick();
		assertTrue(accept().startsWith("User Name: Please supply a user name"));
		fill(form, "bob", "bob@mail.example", "secret1", "secret2", code);
		form.findViewById(R.id.ButtonCreate).performClick();
		assertEquals("Password: Please supply matching passwords.", accept());
		// A wrong code reaches the server, so a ProcessShield comes before the alert.
		fill(form, "bob", "bob@mail.example", "secret1", "secret1", "WRONG1");
		form.findViewById(R.id.ButtonCreate).performClick();
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: Invalid verification code.", accept());
		fill(form, "Ann", "bob@mail.example", "secret1", "secret1", code);
		form.findViewById(R.id.ButtonCreate).performClick();
		next(ProcessShield.class);
		assertEquals("KJV Holy Bible: The user name Ann is already taken.", accept());
		// After a refusal the form stays open and no account exists for bob.
		assertFalse(form.isFinishing());
		assertEquals(null, Store.byEmail("bob@mail.example"));

		logIn(menu, "ann@mail.example", "wrong1");
		assertEquals("KJV Holy Bible: The login email or password is wrong.", accept());
		assertFalse(Globals.SessionFlag);
	}

	@Test
	public void forgotPasswordMailsHintOrChangeLink() throws Exception
	{
		accounts("ann");
		Menu menu = accountOptions(firstRun());
		Forgot forgot = forgot(menu);
		type(forgot, R.id.CaptchaCode, "WRONG1");
		forgot.findViewById(R.id.GetHint).performClick();
		assertEquals("KJV Holy Bible: Invalid verification code.", accept());
		type(forgot, R.id.CaptchaCode, Captcha.code(Forgot.CaptchaID));
		forgot.findViewById(R.id.GetHint).performClick();
		assertTrue(accept().contains("An email containing your password hint"));
		assertTrue(forgot.isFinishing());
		// Mail.to keeps messages in the order sent: index 0 is the hint and index 1 is the change
		// link.
		assertEquals("Your password hint: my hint", Mail.to("ann@mail.example").get(0).body);

		Forgot change = forgot(menu);
		// The new Forgot screen shows a new captcha, so the code is read again.
		type(change, R.id.CaptchaCode, Captcha.code(Forgot.CaptchaID));
		change.findViewById(R.id.ChangePW).performClick();
		assertTrue(accept().contains("A confirmation email has been generated"));
		assertTrue(Mail.to("ann@mail.example").get(1).body.contains("https://bibleapp.example/KJV/password_change.php?RequestID="));
	}

	@Test
	public void editAccountLoadsSavesAndChangesPassword() throws Exception
	{
		accounts("ann");
		Menu menu = accountOptions(firstRun());
		logIn(menu, "ann@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		UpdateAccount edit = editAccount(menu);
		assertEquals("Ann", text(edit, R.id.UpdateFirstName));
		assertEquals("ann@mail.example", text(edit, R.id.UpdateEmailVerify));
		assertEquals("Rex", text(edit, R.id.UpdateSecurityAnswer));
		assertEquals("Not Subscribed!", text(edit, R.id.SubscriptionInfo));
		edit.findViewById(R.id.RenewButton).performClick();
		// Without a subscription, Renew opens the subscription page carrying the current SessionID
		// and SessionEX.
		assertEquals("https://secure.bible-server.example/KJV/subscription.php?SessionID=" + Globals.SessionID + "&SessionEX="
				+ Globals.SessionEX, subscribe());

		type(edit, R.id.UpdateFirstName, "Anna");
		// The change-password box must be ticked before the new password counts.
		edit.findViewById(R.id.UpdatePassCB).performClick();
		type(edit, R.id.UpdatePassword, "newpass");
		type(edit, R.id.UpdatePasswordVerify, "newpass");
		press(edit, "Save");
		next(ProcessShield.class);
		assertEquals("Success!: Your account details have been successfully updated!", accept());
		assertTrue(edit.isFinishing());
		assertEquals("Anna", Store.byUserName("ann").firstName);
		// Fields that were not edited, such as the security answer, are sent back unchanged.
		assertEquals("Rex", Store.byUserName("ann").answer);

		// Logging out and back in with the new password proves that the password changed on the
		// server.
		click(menu, 0);
		logIn(menu, "ann@mail.example", "newpass");
		waitFor(() -> Globals.SessionFlag);
	}

	@Test
	public void subscriptionLineCountsTheDaysLeft() throws Exception
	{
		accounts("ann");
		Menu menu = accountOptions(firstRun());
		logIn(menu, "ann@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		// With 40 days left the line shows the last day's date and Renew stays hidden. With 10
		// days left it counts down and shows Renew. On the last day it reads "in 0 Days".
		LocalDate lastDay = LocalDate.now().plusDays(40);
		Billing.subscribe("ann", lastDay);
		UpdateAccount edit = editAccount(menu);
		// The date has the full month name, an unpadded day and a four-digit year in US English.
		assertEquals("Expires " + lastDay.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), text(edit, R.id.SubscriptionInfo));
		assertEquals(View.GONE, edit.findViewById(R.id.RenewButton).getVisibility());
		Billing.subscribe("ann", LocalDate.now().plusDays(10));
		edit = editAccount(menu);
		assertEquals("Expires in 10 Days!", text(edit, R.id.SubscriptionInfo));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.RenewButton).getVisibility());
		Billing.subscribe("ann", LocalDate.now());
		edit = editAccount(menu);
		assertEquals("Expires in 0 Days!", text(edit, R.id.SubscriptionInfo));
	}

	@Test
	public void subscriptionCheckGatesFeaturesAndDropsUnknownSessions() throws Exception
	{
		accounts("ann");
		Page page = firstRun();
		Menu menu = accountOptions(page);
		logIn(menu, "ann@mail.example", "secret1");
		waitFor(() -> Globals.SessionFlag);
		// Back returns the Menu to its root list, where rows 3 and then 1 lead to the subscription
		// page.
		menu.onBackPressed();
		click(menu, 3);
		click(menu, 1);
		assertTrue(subscribe().startsWith("https://secure.bible-server.example/KJV/subscription.php?SessionID=" + Globals.SessionID));

		Billing.subscribe("ann", LocalDate.now().plusDays(5));
		// Opening the menu makes the app ask the server about the subscription again; the flag is
		// set only after the background answer arrives.
		openMenu(page);
		waitFor(() -> Globals.Subcribed);

		// After reset the backend no longer knows the session, so the next check logs the app out
		// and removes the stored session rows.
		Backend.reset();
		openMenu(page);
		waitFor(() -> !Globals.SessionFlag);
		assertFalse(Globals.Subcribed);
		assertEquals("0", db(SESSION_ROWS));
	}

	/** Account options -> Edit Account, once its details have loaded. */
	private static UpdateAccount editAccount(Menu accountOptions)
	{
		click(accountOptions, 2);
		UpdateAccount edit = next(UpdateAccount.class);
		// A ProcessShield covers the loading of the details.
		next(ProcessShield.class);
		// The subscription line starts with the placeholder "Subscription status" until the
		// server's answer replaces it.
		waitFor(() -> !text(edit, R.id.SubscriptionInfo).startsWith("Subscription status"));
		return edit;
	}

	/** Account options -> Login -> Forgot Password with ann's email: the Forgot screen, its captcha shown. */
	private static Forgot forgot(Menu accountOptions)
	{
		click(accountOptions, 0);
		Login login = next(Login.class);
		type(login, R.id.LoginEmail, "ann@mail.example");
		login.findViewById(R.id.ForgotButton).performClick();
		Forgot forgot = next(Forgot.class);
		// The screen is ready only when GetHint is enabled and the captcha image is set.
		waitFor(() -> forgot.findViewById(R.id.GetHint).isEnabled() && ((ImageView) forgot.findViewById(R.id.CaptchaImage)).getDrawable() != null);
		return forgot;
	}

	/**
	 * The email is typed into both email fields, so only the password pair and the other arguments
	 * can make the form fail.
	 */
	private static void fill(CreateAccount form, String name, String email, String password, String again, String code)
	{
		type(form, R.id.CreateUserName, name);
		type(form, R.id.CreateFirstName, "Bob");
		type(form, R.id.CreateEmail, email);
		type(form, R.id.CreateEmailVerify, email);
		type(form, R.id.CreatePassword, password);
		type(form, R.id.CreatePasswordVerify, again);
		type(form, R.id.CreateSecurityQuestion, "Pet?");
		type(form, R.id.CreateSecurityAnswer, "Rex");
		type(form, R.id.CaptchaCode, code);
	}
}
