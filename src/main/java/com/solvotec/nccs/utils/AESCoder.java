/*
 * Generates a fresh random 128-bit AES key on each call; a missing AES provider surfaces as an
 * unchecked IllegalStateException.
 */
package com.solvotec.nccs.utils;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * AES session keys for the HTTP link.
 */
public class AESCoder {
	public static SecretKey initSecretKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
