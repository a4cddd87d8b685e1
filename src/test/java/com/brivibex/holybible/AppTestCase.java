package com.brivibex.holybible;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: each test starts as a fresh process would (the app keeps its state in
 * static fields, which Robolectric keeps between tests), then drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	private static final Map<Field, Object> FRESH = new HashMap<Field, Object>();

	@Before
	public void freshProcess() throws Exception
	{
		if (FRESH.isEmpty())
		{
			File dir = new File("target/classes/com/brivibex/holybible");
			for (String name : dir.list())
			{
				if (!name.endsWith(".class")) continue;
				Class<?> c = Class.forName("com.brivibex.holybible." + name.replace(".class", ""), true, getClass().getClassLoader());
				for (Field f : c.getDeclaredFields())
				{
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
	 * tasks still running (server requests) deliver their results in this test, not the next.
	 */
	@After
	public void endProcess() throws Exception
	{
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		for (Field f : FRESH.keySet())
			if (f.getType() == Timer.class && f.get(null) != null) ((Timer) f.get(null)).cancel();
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
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) { found[0] = i; return true; }
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** Starts the app at its splash and follows it to Page. */
	protected static Page startApp()
	{
		Initializer splash = Robolectric.buildActivity(Initializer.class).setup().get();
		splash.onGoPage(null);
		Page page = next(Page.class);
		assertNotNull(page);
		return page;
	}

	/** Lays the activity's window out and writes it to a PNG file. */
	protected static File screenshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
		return file;
	}
}
