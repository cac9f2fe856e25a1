/*
 * Builds a new SimpleDateFormat on each call, in the default locale and time zone, so no formatter
 * is ever shared between threads.
 */
package com.solvotec.nccs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Null when the text does not match the pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			// parse(String) needs only a matching prefix, so text after a match is ignored.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
