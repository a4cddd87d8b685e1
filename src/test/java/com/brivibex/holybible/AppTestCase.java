package com.brivibex.holybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: each test starts as a fresh process would (the app keeps its state in
 * static fields, which Robolectric keeps between tests), then drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	/**
	 * Every non-final static field of the app's classes, with its value taken once on the first
	 * test, right after the class's static initializer. A mutable object stays the same instance,
	 * so changes made inside it carry over between tests.
	 */
	private static final Map<Field, Object> FRESH = new HashMap<Field, Object>();
	/** The process's timers, with those the app dropped from its fields without cancelling them. */
	private static final Set<Timer> TIMERS = new HashSet<Timer>();

	@Before
	public void freshProcess() throws Exception
	{
		if (FRESH.isEmpty())
		{
			// Classes are listed from the build output; if the directory is missing, list() gives
			// null and the first test fails here. Nested classes (Outer$Inner.class) are included,
			// since forName takes that binary name.
			File dir = new File("target/classes/com/brivibex/holybible");
			for (String name : dir.list())
			{
				if (!name.endsWith(".class")) continue;
				// Initialize is true so the static initializers have run before the fields are
				// read.
				Class<?> c = Class.forName("com.brivibex.holybible." + name.replace(".class", ""), true, getClass().getClassLoader());
				for (Field f : c.getDeclaredFields())
				{
					// Final fields are skipped: reflection cannot set a static final field.
					if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
					f.setAccessible(true);
					FRESH.put(f, f.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> e : FRESH.entrySet()) e.getKey().set(null, e.getValue());
		// The app leaves cursors for the collector to close; the warnings would bury the output.
		dalvik.system.CloseGuard.setEnabled(false);
	}

	/**
	 * Ends the process's timer threads, as the end of a process would, and lets the background
	 * tasks still running (server requests) and what the timers posted deliver their results in
	 * this test, not the next.
	 */
	@After
	public void endProcess() throws Exception
	{
		// Only AsyncTask's pool is waited on; work on other executors can still finish during the
		// next test.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// Timers still held in fields are collected before cancelling; those gathered by next()
		// cover timers the app has since replaced.
		keepTimers();
		for (Timer timer : TIMERS) timer.cancel();
		TIMERS.clear();
		// What a timer handed to the main thread before it stopped runs in this process too.
		idle();
	}

	private static void keepTimers()
	{
		try
		{
			for (Field f : FRESH.keySet())
				if (f.getType() == Timer.class && f.get(null) != null) TIMERS.add((Timer) f.get(null));
		}
		catch (IllegalAccessException e) { throw new AssertionError(e); }
	}

	/** The app's next start: a new process over the same database. */
	protected void nextProcess() throws Exception
	{
		endProcess();
		freshProcess();
	}

	protected static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper. */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, letting background tasks finish. */
	protected static void waitFor(BooleanSupplier condition)
	{
		// The wait gives up after 15 seconds; the 20 ms sleep lets background threads progress
		// between idles.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Creates the activity of the next started intent, which must be of the given class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls)
	{
		// One-element array, because the lambda cannot assign a local.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Started intents for other classes are consumed and dropped while searching.
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) { found[0] = i; return true; }
			return false;
		});
		// setup() takes the activity through create, start and resume, so timers created there
		// exist when keepTimers runs.
		T activity = Robolectric.buildActivity(cls, found[0]).setup().get();
		keepTimers();
		return activity;
	}

	/** Starts the app at its splash and follows it to Page. */
	protected static Page startApp()
	{
		Initializer splash = Robolectric.buildActivity(Initializer.class).setup().get();
		// Called directly, with no view, instead of waiting on the splash.
		splash.onGoPage(null);
		Page page = next(Page.class);
		assertNotNull(page);
		return page;
	}

	/** Lays the activity's window out and writes it to a PNG file. */
	protected static File screenshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// A fixed 720 x 1280 frame, so screenshots don't depend on the device configuration.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
		return file;
	}

	/** Splash -> Page, keeping the Page's controller so that a test can pause it. */
	protected static ActivityController<Page> openPage()
	{
		Robolectric.buildActivity(Initializer.class).setup().get().onGoPage(null);
		// This takes the very next started intent without checking its class, unlike next().
		ActivityController<Page> page = Robolectric.buildActivity(Page.class, shadowOf(app()).getNextStartedActivity()).setup();
		keepTimers();
		return page;
	}

	/** Page's menu button, as the user taps it: the Menu, at its main list. */
	protected static Menu openMenu(Page page)
	{
		page.findViewById(R.id.ButtonNet).performClick();
		return next(Menu.class);
	}

	/** Taps the row at this position of the Menu's list. */
	protected static void click(Menu menu, int row)
	{
		((ListView) menu.findViewById(R.id.OptionsList)).performItemClick(null, row, row);
		// The row position also serves as the item id.
		idle();
	}

	/** Menu -> Data Options. */
	protected static More openData(Page page)
	{
		// Row 13 of the main list is Data Options.
		click(openMenu(page), 13);
		return next(More.class);
	}

	/** Presses the shown button that carries this label. */
	protected static void press(Activity activity, String label)
	{
		View button = find(activity.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, button);
		button.performClick();
	}

	private static View find(View view, String label)
	{
		// GONE and INVISIBLE views are skipped along with their children; the first match
		// depth-first wins.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	/** Types into a field of the screen. */
	protected static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of a view on the screen. */
	protected static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of a view within this one (a list row). */
	protected static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Shows the next prompt and gives its header. */
	protected static String prompt()
	{
		return text(next(AlertPrompt.class), R.id.infoHeader);
	}

	/** Checks the next prompt's header and answers it Yes or No. */
	protected static void answer(String header, boolean yes)
	{
		AlertPrompt prompt = next(AlertPrompt.class);
		assertEquals(header, text(prompt, R.id.infoHeader));
		prompt.findViewById(yes ? R.id.ButtonAffirmative : R.id.ButtonNegative).performClick();
		idle();
	}

	/** The next alert as "header: body"; taps its affirmative button. */
	protected static String accept()
	{
		AlertPrompt alert = next(AlertPrompt.class);
		String shown = text(alert, R.id.infoHeader) + ": " + text(alert, R.id.infoBody);
		alert.findViewById(R.id.ButtonAffirmative).performClick();
		return shown;
	}

	protected static String toast()
	{
		// Only the latest toast is given, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next started intent. */
	protected static Intent started()
	{
		// Idle first, so starts posted to the main thread have happened.
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The next started intent, which must view a URL: the URL. */
	protected static String viewed()
	{
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** The first column of the first row the query gives, as the database holds it. */
	protected static String db(String query)
	{
		Cursor c = Globals.DB.doQuery(query);
		// A query with no rows gives null; the cursor is closed either way.
		try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
	}

	/** Every row the query gives: columns joined by ",", each row ended by ";". */
	protected static String rows(String query)
	{
		StringBuilder out = new StringBuilder();
		Cursor c = Globals.DB.doQuery(query);
		while (c.moveToNext())
		{
			// An SQL NULL is appended as "null": the row (1, NULL) gives "1,null;".
			for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
			out.append(";");
		}
		c.close();
		return out.toString();
	}
}
