/*
 * Keeps one static toast and one hide task on the main looper. showToast cancels the current toast
 * and any pending hide, shows a LENGTH_LONG toast, and schedules hide after the given delay.
 */
package com.pelletia.ledo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given number of milliseconds. A new one replaces the one still showing.
 */
public class CustomToast {
	private static Toast toast;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable hide = new Runnable() {
		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
			}
		}
	};

	public static void showToast(Context context, String text, int duration) {
		// Removing the pending hide first stops an earlier delay from cutting this new toast
		// short.
		handler.removeCallbacks(hide);
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		// The delay can only end the toast sooner than LENGTH_LONG would; it cannot keep it up
		// longer.
		handler.postDelayed(hide, duration);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}
}
