package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;

/** Auto-scroll: a chosen speed keeps the verse list moving, with the screen kept on, until a drag. */
public class AutoScrollTest extends VerseToolsTestCase
{
	/** How far down the list is: rows times 10000 plus pixels into the top row. */
	private static int scrolled(ListView verses)
	{
		// This assumes no row is 10000 px tall: row 3 with its top 40 px above the list gives
		// 30040. It needs at least one shown row, or getChildAt(0) is null.
		return verses.getFirstVisiblePosition() * 10000 - verses.getChildAt(0).getTop();
	}

	@Test
	public void autoScrollMovesTheListUntilADrag()
	{
		Page page = startApp();
		ListView verses = page.findViewById(R.id.TheTruth);
		// Secondary option 0 with the "4" button sets speed 4, the AS4 button checked at the end.
		secondaryOption(page, 0, "4");
		idle(); // Robolectric's frames take no time, so the list runs on to the chapter's end at once.
		int end = scrolled(verses);
		assertTrue(end > 0);
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// A finger drags the list back up; auto-scroll, were it still on, would carry it down again.
		long t = SystemClock.uptimeMillis();
		verses.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger moves down in 20 px steps from 120 to 300, which pulls the content back
		// toward the top.
		for (int y = 120; y <= 300; y += 20) verses.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		verses.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 300, 0));
		idle();
		assertTrue(scrolled(verses) < end);
		assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The options screen marks the chosen speed green.
		VerseOptions options = verseOptions(page, 0);
		assertEquals(R.drawable.button_green_1, shadowOf(options.findViewById(R.id.AS4).getBackground()).getCreatedFromResId());
	}
}
