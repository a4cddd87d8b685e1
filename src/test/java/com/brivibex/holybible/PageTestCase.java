package com.brivibex.holybible;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * Base of the tests that open Page. Page's fade timer is a real thread that posts to the main
 * looper 10 s after a page opens; once a test ends, it is left no page to post to, so that its
 * fade can't run in the next test's fresh process, where Page's buttons are not set.
 */
public abstract class PageTestCase extends AppTestCase
{
	@After
	public void leavePageTimersNothingToPostTo() throws Exception
	{
		idle();
		Field context = Page.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, null);
	}

	/** The app's next start: a new process over the same database. */
	protected void nextProcess() throws Exception
	{
		leavePageTimersNothingToPostTo();
		freshProcess();
	}
}
