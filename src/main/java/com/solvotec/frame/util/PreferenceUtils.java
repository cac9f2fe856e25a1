/*
 * Gives static access to one private SharedPreferences file, fetched through
 * BaseApplication.getInstance on each call, so these methods work only once the application has
 * been created. Each put commits synchronously and blocks the caller until the write finishes.
 * putObject and getObject store a Serializable value as the Base64 text of its serialized bytes
 * under a string key, so such a key must be read back with getObject.
 */
package com.solvotec.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solvotec.frame.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings in one SharedPreferences file; objects are stored as Base64 of their
 * serialized form.
 */
public class PreferenceUtils {
	private static final String NAME = "frame_preferences";

	private static SharedPreferences sp() {
		return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// commit, unlike apply, returns only after the write is done, so the calling thread waits
		// on it.
		sp().edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		// Null when the key is absent.
		return sp().getString(key, null);
	}

	public static void remove(String key) {
		sp().edit().remove(key).commit();
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putLong(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	/**
	 * 0 when the key is absent; this overload takes no default.
	 */
	public static long getLong(String key) {
		return sp().getLong(key, 0);
	}

	public static void putObject(String key, Object value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			// A value that is not Serializable throws here, and the error is only logged, so
			// nothing is stored and any old value stays.
			out.writeObject(value);
			out.close();
			// NO_WRAP keeps the text on one line; getObject decodes with the same flag.
			putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			LOG.e("PreferenceUtils", "putObject " + key + ": " + e);
		}
	}

	public static Object getObject(String key, Object defValue) {
		String text = getString(key);
		// An absent key returns the default without touching the deserializer.
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			LOG.e("PreferenceUtils", "getObject " + key + ": " + e);
			return defValue;
		}
	}
}
