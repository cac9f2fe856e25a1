/*
 * Reads the Android ID from secure settings, giving an empty string instead of null.
 */
package com.solvotec.frame.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device.
 */
public class Device {
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
