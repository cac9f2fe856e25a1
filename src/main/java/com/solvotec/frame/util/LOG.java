package com.solvotec.frame.util;

/**
 * Wraps android.util.Log behind one static switch: when it is off, every method logs nothing and
 * returns -1. When it is on, each method returns the platform call's result.
 */
public class LOG {

	public static boolean isDebug = com.solvotec.nccs.BuildConfig.DEBUG;

	/**
	 * Starts on, so messages are logged in every build until setLoggable(false) is called.
	 */
	private static boolean mbLoggable = true;

	public static void setLoggable(boolean bLoggable) {
		mbLoggable = bLoggable;
	}

	public static boolean isLoggable() {
		return mbLoggable;
	}

	public static boolean isDebuggable() {
		return mbLoggable;
	}

	public static int i(String tag, String msg) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.i(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.d(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.e(tag, msg, tr);
	}

	public static int w(String tag, String msg, Throwable tr) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.w(tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		if (!mbLoggable)
			return -1;

		return android.util.Log.w(tag, msg);
	}
}
