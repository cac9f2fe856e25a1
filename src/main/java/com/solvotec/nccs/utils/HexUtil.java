/*
 * Uses commons-codec Hex: encode doubles the length with lowercase digits, and decode throws
 * DecoderException on odd-length or non-hex input.
 */
package com.solvotec.nccs.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Raw bytes to ASCII-hex bytes and back.
 */
public class HexUtil {
	public static byte[] encode(byte[] data) {
		return new Hex().encode(data);
	}

	public static byte[] decode(byte[] data) throws DecoderException {
		return new Hex().decode(data);
	}
}
