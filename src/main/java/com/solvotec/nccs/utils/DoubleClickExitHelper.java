/*
 * The activity forwards its onKeyDown here. Back is always consumed: it either arms the two-second
 * window with a toast or exits through FarmApplication.
 */
package com.solvotec.nccs.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;

/**
 * Back pressed twice within two seconds exits the app; the first press only says so.
 */
public class DoubleClickExitHelper {
	/**
	 * Milliseconds.
	 */
	private static final long WINDOW = 2000;
	private final Activity activity;
	private long lastPress;

	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Other keys are left for the activity to handle.
			return false;
		}
		// Uptime does not change with the wall clock, so setting the time cannot open or close the
		// window.
		long now = SystemClock.uptimeMillis();
		// A lastPress of 0 means there has been no press yet. Presses at 1000 and 2500 ms exit; at
		// 1000 and 3200 ms the second press only re-arms the window.
		if (lastPress != 0 && now - lastPress < WINDOW) {
			((FarmApplication) FarmApplication.getInstance()).exit();
		} else {
			lastPress = now;
			Toast.makeText(activity, R.string.press_again_backwards, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
