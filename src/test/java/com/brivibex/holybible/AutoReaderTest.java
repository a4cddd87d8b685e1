package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The auto reader speaks the verses from the selected one on, through Robolectric's stand-in for
 * the speech engine, with the reader bar in the header: slower, faster, pause/resume and exit.
 */
public class AutoReaderTest extends VerseToolsTestCase
{
	private static final String VERSE3 = "And God said, Let there be light: and there was light.";
	private static final String VERSE4 = "And God saw the light, that it was good: and God divided the light from the darkness.";

	private static int shown(Page page, int id)
	{
		return page.findViewById(id).getVisibility();
	}

	@Test
	public void readsOnFromTheSelectedVerse()
	{
		Page page = startApp();
		// Page creates the engine at start; before onInit it is not ready.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		secondaryOption(page, 2, "Start Auto Reader");
		assertEquals("Please ensure that your current language is loaded and that your Text to Speech engine is properly configured.", toast());
		assertEquals(View.GONE, shown(page, R.id.ReaderControls));

		// The engine reports itself ready, with the device's language installed.
		ShadowTextToSpeech.addLanguageAvailability(page.getResources().getConfiguration().locale);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		secondaryOption(page, 2, "Start Auto Reader");
		assertEquals(VERSE3, engine.getLastSpokenText());
		assertEquals(View.VISIBLE, shown(page, R.id.ReaderControls));
		assertEquals(View.GONE, shown(page, R.id.BibleControls));
		// The engine tells of the verse's start and end on the main thread; the next verse follows.
		while (engine.getSpokenTextList().size() < 2) shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(VERSE4, engine.getLastSpokenText());

		page.findViewById(R.id.PlayStopToggle).performClick();
		assertTrue(engine.isStopped());
		idle();
		// A pause speaks nothing new, so the count stays at 2.
		assertEquals(2, engine.getSpokenTextList().size());
		page.findViewById(R.id.PlayStopToggle).performClick();
		// Resuming speaks the current verse again from its start, so VERSE4 appears twice.
		assertEquals(Arrays.asList(VERSE3, VERSE4, VERSE4), engine.getSpokenTextList());

		page.findViewById(R.id.ReaderFaster).performClick();
		// Each tap moves the speed by 5 points: 100 to 105, then down to 100 and 95.
		assertEquals("105% Speed.", toast());
		page.findViewById(R.id.ReaderSlower).performClick();
		page.findViewById(R.id.ReaderSlower).performClick();
		assertEquals("95% Speed.", toast());

		press(page, "Exit");
		idle();
		assertEquals(View.GONE, shown(page, R.id.ReaderControls));
		assertEquals(View.VISIBLE, shown(page, R.id.BibleControls));
		assertEquals(View.VISIBLE, shown(page, R.id.arrowRight));
		// Exit speaks nothing more: the count is still 3.
		assertEquals(3, engine.getSpokenTextList().size());
	}

	/** A device's engine that fails at once, as with no engine installed: it reports so inside its constructor. */
	@Implements(TextToSpeech.class)
	public static class FailingEngine extends ShadowTextToSpeech
	{
		/**
		 * The TextToSpeech object this shadow stands behind.
		 */
		@RealObject private TextToSpeech engine;

		@Implementation
		protected int initTts()
		{
			// The listener runs while the TextToSpeech constructor is still running, before the
			// app has stored the engine anywhere.
			ReflectionHelpers.callInstanceMethod(engine, "dispatchOnInit", ClassParameter.from(int.class, TextToSpeech.ERROR));
			return TextToSpeech.ERROR;
		}
	}

	@Test
	@Config(shadows = FailingEngine.class)
	public void pageOpensAndRefusesTheReaderWhenTheEngineFails()
	{
		// Page must open without failing and must then refuse the reader.
		Page page = startApp();
		secondaryOption(page, 2, "Start Auto Reader");
		assertEquals(View.GONE, shown(page, R.id.ReaderControls));
	}
}
