package com.solvotec.nccs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvotec.nccs.FarmApplication;

/**
 * When the app leaves the screen (Home, recent apps, screen off), the gesture lock is asked for
 * again on the next return.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String reason = intent.getStringExtra("reason");
		if (Intent.ACTION_SCREEN_OFF.equals(action)
				|| (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
						&& ("homekey".equals(reason) || "recentapps".equals(reason)))) {
			FarmApplication.hadOpenGesturePasswordActivity = false;
		}
	}
}
