package com.solvotec.frame.checkupdate;

/**
 * Builds the key paths that TreeHashMap looks up.
 */
public class Tools {
	public static final String SEPARATOR = "/";

	public static String getKey(String parent, String child) {
		return parent + SEPARATOR + child;
	}
}
