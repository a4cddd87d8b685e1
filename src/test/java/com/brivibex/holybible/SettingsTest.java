/*
 * Opens the settings page from the menu while Page stays beneath it, changes settings through its
 * buttons and checks three things: the labels on the settings page, the Page's verse rows and
 * list, and the rows of the Settings table. Verse rows are built fresh from the Page's static
 * adapter, so they show the current settings. The first test calls nextProcess and opens the
 * settings again, showing that the values are read back from the database.
 */
package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings page: Menu -> Settings. */
public class SettingsTest extends AppTestCase
{
	/** The Settings table, name and value, in KeyID order. */
	private static final String SETTINGS = "SELECT SettingName, SettingValue FROM Settings ORDER BY KeyID";
	/**
	 * FontSizeMod is the offset in sp from the default size of 24, so 2 gives 26 sp and -7 gives
	 * 17 sp.
	 */
	private static final String FONT_SIZE = "SELECT SettingValue FROM Settings WHERE SettingName='FontSizeMod'";

	private static More openSettings()
	{
		// Menu row 12 opens More as the settings page, with Page still beneath it.
		click(openMenu(startApp()), 12);
		return next(More.class);
	}

	/** The verse text of the row at this list position of the Page under the settings. */
	private static TextView verse(int position)
	{
		return (TextView) Page.LV.getAdapter().getView(position, null, Page.LV).findViewById(R.id.verse);
	}

	/** The verse text size of the Page under the settings. */
	private static float verseTextSize()
	{
		return verse(0).getTextSize();
	}

	private static float sp(int size)
	{
		// Converts using the app's own display metrics, so expected sizes match what the views
		// report.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app().getResources().getDisplayMetrics());
	}

	private static int swatch(More more)
	{
		// This is the resource the first highlight swatch was created from: Medium selects hl0m
		// and Dark selects hl0d.
		return shadowOf(more.findViewById(R.id.HL0).getBackground()).getCreatedFromResId();
	}

	private static void assertChanged(More more)
	{
		// The same checks run right after the changes and again after a restart, so both states
		// must agree.
		assertEquals(sp(26), verseTextSize(), 0.01);
		assertEquals(sp(26), ((TextView) more.findViewById(R.id.SizeText)).getTextSize(), 0.01);
		assertEquals("On", text(more, R.id.IvertColors));
		assertEquals("Green", text(more, R.id.RedLetter));
		assertEquals(R.drawable.hl0d, swatch(more));
		assertEquals("Off", text(more, R.id.ToggleFullScreen));
		assertEquals("Off", text(more, R.id.DimNavigation));
		assertEquals("Landscape", text(more, R.id.OrientationToggle));
		assertEquals("Hidden", text(more, R.id.ToggleMargineNotes));
		assertEquals(0xFF111111, ((ColorDrawable) Page.LV.getBackground()).getColor());
	}

	@Test
	public void eachSettingChangesThePageAndHoldsAfterARestart() throws Exception
	{
		More more = openSettings();
		assertEquals(sp(24), verseTextSize(), 0.01);
		more.findViewById(R.id.FontLarger).performClick();
		more.findViewById(R.id.FontLarger).performClick();
		more.findViewById(R.id.IvertColors).performClick();
		// Red Letter cycles Red, Blue, Green, so two clicks end on Green.
		more.findViewById(R.id.RedLetter).performClick();
		assertEquals("Blue", text(more, R.id.RedLetter));
		more.findViewById(R.id.RedLetter).performClick();
		more.findViewById(R.id.Medium).performClick();
		assertEquals(R.drawable.hl0m, swatch(more));
		more.findViewById(R.id.Dark).performClick();
		more.findViewById(R.id.ToggleFullScreen).performClick();
		more.findViewById(R.id.DimNavigation).performClick();
		// Orientation cycles Free, Portrait, Landscape; after two clicks both this screen and the
		// Initializer request sensor landscape.
		more.findViewById(R.id.OrientationToggle).performClick();
		assertEquals("Portrait", text(more, R.id.OrientationToggle));
		more.findViewById(R.id.OrientationToggle).performClick();
		more.findViewById(R.id.ToggleMargineNotes).performClick();
		assertChanged(more);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, more.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ((Initializer) Globals.BaseContext).getRequestedOrientation());

		String stored = "FullScreen,0;DimNavigation,0;ShowNotes,0;FontSizeMod,2;Orientation,2;InverColors,1;HintColorSet,2;FirstTime,1;RedLetter,2;AlphaOmega,1;";
		assertEquals(stored, rows(SETTINGS));

		nextProcess();
		assertChanged(openSettings());
		assertEquals(stored, rows(SETTINGS));
	}

	@Test
	public void fontSizeStaysWithinSevenEachWay()
	{
		More more = openSettings();
		View larger = more.findViewById(R.id.FontLarger);
		View smaller = more.findViewById(R.id.FontSmaller);
		// Nine clicks where seven reach the cap: the extra two show that the offset stops at 7 and
		// the button is then hidden.
		for (int i = 0; i < 9; i++) larger.performClick();
		assertEquals("7", db(FONT_SIZE));
		assertEquals(View.GONE, larger.getVisibility());
		assertEquals(sp(31), verseTextSize(), 0.01);
		// Sixteen clicks where fourteen take the offset from 7 to -7; the rest do nothing, and the
		// larger button shows again.
		for (int i = 0; i < 16; i++) smaller.performClick();
		assertEquals("-7", db(FONT_SIZE));
		assertEquals(View.GONE, smaller.getVisibility());
		assertEquals(View.VISIBLE, larger.getVisibility());
		assertEquals(sp(17), verseTextSize(), 0.01);
	}

	/** The colour Page gives these words of the verse at this list position, or 0 for none. */
	private static int colourOf(int position, String words)
	{
		Spanned verse = (Spanned) verse(position).getText();
		int at = verse.toString().indexOf(words);
		// Takes the colour spans that overlap the words, so 0 means no colour span touches them at
		// all.
		ForegroundColorSpan[] spans = verse.getSpans(at, at + words.length(), ForegroundColorSpan.class);
		return spans.length == 0 ? 0 : spans[0].getForegroundColor();
	}

	/** Words of Christ take the Words of Christ colour; the words around them keep the text colour. */
	@Test
	public void wordsOfChristShowInTheirColour()
	{
		Robolectric.buildActivity(Initializer.class).setup();
		Globals.DB.doQuery("UPDATE PlaceHolder SET BookIndex=42, ChapterNum=11, VerseNum=25");
		assertEquals("Red", text(openSettings(), R.id.RedLetter));
		// John 11:25 is at list position 24; under the default Red setting only the spoken words
		// are coloured.
		assertEquals(Color.RED, colourOf(24, "I am the resurrection, and the life"));
		assertEquals(0, colourOf(24, "Jesus said unto her"));
	}

	/** Reset Defaults rebuilds all ten rows, RedLetter and AlphaOmega included, and the page shows them. */
	@Test
	public void resetDefaultsRestoresEveryRow()
	{
		More more = openSettings();
		String seeded = rows(SETTINGS);
		more.findViewById(R.id.FontSmaller).performClick();
		more.findViewById(R.id.IvertColors).performClick();
		more.findViewById(R.id.RedLetter).performClick();
		more.findViewById(R.id.OrientationToggle).performClick();
		// AlphaOmega is changed through SQL because this page has no order button, so the test can
		// see reset restore it.
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=0 WHERE SettingName='AlphaOmega'");

		press(more, "Reset Defaults");
		answer("Reset Defaults?", true);

		// Every row returns to the value it had at first open, except FirstTime, which reset
		// leaves at 0 instead of 1.
		assertEquals(seeded.replace("FirstTime,1", "FirstTime,0"), rows(SETTINGS));
		assertEquals(sp(24), verseTextSize(), 0.01);
		assertEquals("Red", text(more, R.id.RedLetter));
		assertEquals("Off", text(more, R.id.IvertColors));
		assertEquals("Free", text(more, R.id.OrientationToggle));
		assertEquals(0xFFFAFAFA, ((ColorDrawable) Page.LV.getBackground()).getColor());
	}
}
