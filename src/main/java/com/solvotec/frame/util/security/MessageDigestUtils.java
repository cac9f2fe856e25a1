package com.solvotec.frame.util.security;

import java.security.MessageDigest;

/**
 * Digests, and the global switch for encrypting HTTP requests and replies.
 */
public class MessageDigestUtils {
	public static boolean isEncrypt = false;

	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
