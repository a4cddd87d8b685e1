package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the splash opens the database and, after its 3 seconds, Page at the saved place
 * (Genesis 1 on a first run). Run alone, it is the README's start command, and it starts the
 * backend replacement (stubs/backend) for the app to reach.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase
{
	@Test
	public void splashOpensPageAtGenesisOne() throws Exception
	{
		// Started before the splash is built, so the server is already listening when the app
		// first reaches for it.
		Backend.start();
		Robolectric.buildActivity(Initializer.class).setup();
		Page page = next(Page.class);

		String header = ((TextView) page.findViewById(R.id.CurrentBook)).getText().toString();
		ListView verses = (ListView) page.findViewById(R.id.TheTruth);
		System.out.println(header);
		// This printout assumes the list holds at least five verses.
		for (int i = 0; i < 5; i++)
		{
			VerseData verse = (VerseData) verses.getAdapter().getItem(i);
			System.out.println(verse.VerseNumberSTR + " " + verse.VerseSpanned.toString().trim());
		}
		System.out.println("Screenshot: " + screenshot(page, "start").getAbsolutePath());

		// A first run has no saved place, so the app opens at Genesis 1.
		assertEquals("Genesis 1", header);
		assertEquals("In the beginning God created the heaven and the earth.",
				((VerseData) verses.getAdapter().getItem(0)).VerseSpanned.toString().trim());
	}
}
