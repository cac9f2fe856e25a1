package com.solvotec.frame.util.security;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES; the 24-byte key is derived from the given key material, whatever its length.
 */
public class DESedeCoder {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static SecretKeySpec key(byte[] material) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(material);
		return new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede");
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key(key));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key(key));
		return cipher.doFinal(data);
	}
}
