/*
 * Checks the intents that the share, rate and donate entries hand to the platform, reading each
 * one through the started or viewed helpers. The menu's share submenu and the data page both reach
 * the same Share screen for email, but they build their share links from different site addresses.
 * The last test makes the shadow application refuse intents that no activity can handle, so the
 * rate entries must fall back to a toast.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing, rating and donating, from the menu's Share submenu and rows and from the data page. */
public class ShareTest extends AppTestCase
{
	/** Share -> Email opens the Share screen, whose Email button offers the invitation. */
	private static void assertEmailInvitation()
	{
		// The email invitation goes through a chooser wrapping an HTML send intent, so the intent
		// inside the chooser is the one checked.
		Share share = next(Share.class);
		press(share, "Email");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("Mobile KJV Holy Bible", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Check it out at http://bibleapp.example"));
		press(share, "Close");
		assertTrue(share.isFinishing());
	}

	@Test
	public void menuRowsStartTheirIntents()
	{
		Page page = startApp();
		Menu menu = openMenu(page);
		// Row 8 switches the menu to its share submenu, whose rows 0 to 3 are email and three
		// share links; going back returns to the main list, where rows 9 and 10 are Rate and
		// Donate.
		click(menu, 8);
		assertEquals("Share Application", text(menu, R.id.ListHeader));
		click(menu, 0);
		assertEmailInvitation();
		click(menu, 1);
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.biblesite.example/", viewed());
		click(menu, 2);
		assertEquals("https://twitter.com/intent/tweet?text=I love this app! &url=http://www.biblesite.example/", viewed());
		click(menu, 3);
		assertEquals("https://plus.google.com/share?url=http://www.biblesite.example/", viewed());
		menu.onBackPressed();
		click(menu, 9);
		assertEquals("market://details?id=com.brivibex.holybible", viewed());
		click(menu, 10);
		assertEquals("http://www.biblesite.example/donate.php", viewed());
	}

	@Test
	public void dataPageButtonsStartTheirIntents()
	{
		More data = openData(startApp());
		press(data, "Share by Email");
		assertEmailInvitation();
		press(data, "Facebook");
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.appmaker.example/Products/HolyBible/index.html", viewed());
		press(data, "Twitter");
		assertEquals("https://twitter.com/intent/tweet?text=I love this app! &url=http://www.appmaker.example/Products/HolyBible/index.html", viewed());
		press(data, "Google+");
		assertEquals("https://plus.google.com/share?url=I Love this app! http://www.appmaker.example/Products/HolyBible/index.html", viewed());
		press(data, "Rate");
		assertEquals("market://details?id=com.brivibex.holybible", viewed());
		press(data, "Donate");
		assertEquals("http://appmaker.example/Products/HolyBible/donate.html", viewed());
	}

	@Test
	public void rateWithoutAStoreShowsItsToast()
	{
		Page page = startApp();
		Menu menu = openMenu(page);
		// With activity checking on, starting an intent that no activity resolves fails, and the
		// app reports the failure with a toast.
		shadowOf(app()).checkActivities(true);
		click(menu, 9);
		assertEquals("Couldn't launch the market", toast());
		click(menu, 13);
		More data = next(More.class);
		// Clears the first toast, so the check below can only pass on a new toast from the data
		// page.
		ShadowToast.reset();
		press(data, "Rate");
		assertEquals("Couldn't launch the market", toast());
	}
}
