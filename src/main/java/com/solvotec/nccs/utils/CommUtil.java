/*
 * Formats numeric HHmm text as HH:mm.
 */
package com.solvotec.nccs.utils;

public class CommUtil {
	/**
	 * "830" (HHmm as a number) to "08:30".
	 */
	public static String formatTime(String time) {
		// "5" pads to "0005" and gives "00:05"; non-numeric text throws NumberFormatException.
		String hhmm = String.format("%04d", Integer.parseInt(time.trim()));
		return hhmm.substring(0, 2) + ":" + hhmm.substring(2);
	}
}
