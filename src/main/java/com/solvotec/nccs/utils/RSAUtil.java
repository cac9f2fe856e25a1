/*
 * Encrypts a single block with a public key. The plain bytes must fit in the key's modulus size
 * minus 11 bytes.
 */
package com.solvotec.nccs.utils;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding.
 */
public class RSAUtil {
	public static byte[] encrypt(PublicKey publicKey, byte[] plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(plain);
	}
}
