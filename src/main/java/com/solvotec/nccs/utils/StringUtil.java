package com.solvotec.nccs.utils;

import android.text.TextUtils;

public class StringUtil {
	/**
	 * The decimal sum of two numbers given as text; an empty text counts as 0.
	 */
	public static String sumIntString(String a, String b) {
		return String.valueOf(toInt(a) + toInt(b));
	}

	private static int toInt(String text) {
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text.trim());
	}
}
