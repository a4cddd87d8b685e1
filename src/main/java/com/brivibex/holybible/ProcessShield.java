/*
 * Shows a blocking screen with a message while a request runs. Callers set message, StartSetter,
 * BackSetter and AllowBackButtonCancel before starting it. onStart hands "STARTED!" to
 * StartSetter, back presses are reported to BackSetter, and removeAndReset puts every setting back
 * to its default and closes the screen.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class ProcessShield
		extends Activity
{
		public final static String MESSAGE_DEFAULT = "Processing your request, please hold";
		public static String message = MESSAGE_DEFAULT;
		/**
		 * With the default false, a back press only notifies BackSetter and the screen stays open.
		 */
		public static boolean AllowBackButtonCancel = false;

		public static ResultSetter BackSetter = null;
		public static ResultSetter StartSetter = null;

		private static Context context;

		/**
		 * initial create
		 */
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.processshield);

				context = this;

				if (!GlobalUtils.stateCheck(context))
						return;

				TextView PM = (TextView) findViewById(R.id.ProccessMessage);

				PM.setText(message);
		}

		/**
		 * handle finishing actions
		 */
		public static void removeAndReset()
		{
				message = MESSAGE_DEFAULT;
				AllowBackButtonCancel = false;
				BackSetter = null;
				StartSetter = null;
				((Activity) context).finish();
		}

		/**
		 * handle start actions
		 */
		public void onStart()
		{
				super.onStart();
				// onStart runs each time the screen becomes visible again, so callers clear this
				// after its first use.
				if (StartSetter != null)
						StartSetter.setResult("STARTED!");
		}

		/**
		 * notify the back setter, leave only if allowed
		 */
		public void onBackPressed()
		{
				if (BackSetter != null)
						BackSetter.setResult("BACK PRESSED!");

				if (AllowBackButtonCancel)
				{
						super.onBackPressed();
						instant();
				}
		}

		/**
		 * instansly turn off activity transition
		 */
		private void instant()
		{
				// Passing zero for both animations drops the exit transition.
				overridePendingTransition(0, 0);
		}

		public void onResume()
		{
				GlobalUtils.setImmersionOptions(context);
				GlobalUtils.setOrientationLock(context);
				super.onResume();
		}

}
