/*
 * Converts between byte arrays and hexadecimal text, two digits per byte with the high nibble
 * first; null or empty input yields null.
 */
package com.solvotec.frame.util.security;

public abstract class Hex {
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		char[] bytes2chars = new char[bytes.length << 1];// 长度乘以2
		int i = 0;
		for (int index = 0; index < bytes.length; index++) {
			byte b = bytes[index];
			// Each byte is split into its high and low nibbles, kept as char values 0-15 that the
			// next loop renders as single lowercase digits, so 0x3A becomes "3a".
			bytes2chars[i++] = (char) (((b & 0xf0) >> 4));
			bytes2chars[i++] = (char) ((b & 0x0f));
		}
		StringBuffer ret = new StringBuffer();
		for (int j = 0; j < bytes2chars.length; j++) {
			ret.append(Integer.toHexString(bytes2chars[j]));
		}
		return ret.toString();
	}

	public static String bytesToBase64String(byte[] bytes) {
		return null;
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.trim().length() == 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() >> 1];
		int j = 0;
		for (int i = 0; i < hex.length();) {
			byte gw = (byte) Character.digit(hex.charAt(i++), 16);// 实际进行的是两两转换，即'0'--＞0x0，'5'--＞0x5，'C'--＞0xC
			byte dw = (byte) Character.digit(hex.charAt(i++), 16);
			// Each pair of characters forms one byte: "3A" gives 3 and 10, combined as 0x3A; upper
			// and lower case digits both parse.
			bytes[j++] = (byte) ((gw << 4) | dw);
		}
		return bytes;
	}

}
