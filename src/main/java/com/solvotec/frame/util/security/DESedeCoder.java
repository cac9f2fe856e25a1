package com.solvotec.frame.util.security;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES; the 24-byte key is derived from the given key material, whatever its length. Each
 * encryption draws a fresh IV and puts it before the ciphertext, so equal data encrypts differently.
 */
public class DESedeCoder {
	private static final String ALGORITHM = "DESede/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 8;

	private static SecretKeySpec key(byte[] material) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(material);
		return new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede");
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
