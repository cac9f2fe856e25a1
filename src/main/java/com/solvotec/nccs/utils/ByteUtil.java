/*
 * Thin wrappers over NccsUtils and TypeConvert; bytesToString covers the whole array, and
 * bytesToIntOne reads only index 0, so an empty array throws ArrayIndexOutOfBoundsException.
 */
package com.solvotec.nccs.utils;

import com.solvotec.nccs.bluetooth.protocol.TypeConvert;

/**
 * Byte helpers for the DTU frames.
 */
public class ByteUtil {
	public static byte[] getByteByIndex(byte[] src, int start, int len) {
		return NccsUtils.subBytes(src, start, len);
	}

	public static String bytesToString(byte[] src) {
		return TypeConvert.bytesToStringStrip0x00(src, 0, src.length);
	}

	public static int bytesToIntOne(byte[] src) {
		return TypeConvert.byteToInt(src[0]);
	}
}
