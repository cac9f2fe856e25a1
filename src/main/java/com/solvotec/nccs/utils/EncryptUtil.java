/*
 * Builds hybrid encryption for request data. initEncrypt generates an AES key and a CBC IV and
 * keeps both hex-encoded in static fields. Payloads are encrypted with AES/CBC/PKCS5 and
 * hex-encoded. The "key|iv" pair is RSA-encrypted with an embedded public key and returned
 * alongside the payload. initEncrypt must run before the AES fields are read: paramsToEncodeData
 * triggers it when isEncryptFinish reports missing state, while commandToEncodeData, jiami and
 * getAesKey rely on it having already run. MessageDigestUtils.isEncrypt decides whether the
 * payload is encrypted or sent as plain text.
 */
package com.solvotec.nccs.utils;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.MessageDigestUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptUtil {
	public static SecretKey secret;
	public static Cipher cipher;
	public static String aesKey;
	public static String publicKey;
	public static String aesIv;
	private final static String TAG = EncryptUtil.class.getName();

	public static void initEncrypt() {
		secret = AESCoder.initSecretKey();
		cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The cipher is initialised with only the key, so the provider picks a random IV; that
			// IV is read back from the cipher parameters so later calls can rebuild the same key
			// and IV.
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			AlgorithmParameters params = cipher.getParameters();
			IvParameterSpec ivps = params
					.getParameterSpec(IvParameterSpec.class);
			byte[] iv = ivps.getIV();
			LOG.e(TAG, "iv是否为空：" + (iv == null));
			aesIv = String.valueOf(Hex.encodeHex(iv));
			// Hex encoding uses two characters per raw key byte; the byte length itself comes from
			// AESCoder.
			aesKey = String.valueOf(Hex.encodeHex(secret.getEncoded()));
			// This is Base64 text of an X.509 public key, which getPublicKey decodes; the embedded
			// line breaks are not Base64 characters and the decoder skips them.
			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt06oAxAib/OhIaqggQcAPY9tWHhgWRn1\r\n"
					+ "EtXl3QSQcHZcr8ZSIZfkoElUQwiOxClgiotPQv3i4nondEc9u2hnKChFvqpR+/jtf3Qtbz5JWKKe\r\n"
					+ "Nlbos3DH5ukgtHXN6yFPcru23NJlB+wqMNki5BvZ2+oCIYhD2hYfi/KLdxxDkWi8SG/Tv7itAsz7\r\n"
					+ "TLsxCyReBcqTPHnD8styjxeZKgVvtuao7/lZTfl/Rtct3bgZ8nNkWeOD5O+kPlTCwLJmMmMhe7Cq\r\n"
					+ "oj43G7ip5aqkYsFNUdVn3kt7mnfcJ2gc6A/rIDVqMGG+DSO3KOd+iSZoykHl6IJjSXr00hEWX8os\r\n"
					+ "L7kdbwIDAQAB\r\n";
		} catch (Exception e) {
			// An exception leaves the later fields null, so isEncryptFinish returns false and the
			// next paramsToEncodeData call tries initialisation again.
			LOG.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	public static boolean isEncryptFinish() {
		// publicKey is not part of this check.
		return !(secret == null || cipher == null || aesIv == null || aesKey == null);
	}

	// 用传入的AES密钥对请求参数进行加密。
	public static String[] paramsToEncodeData(Cipher cipher, String aesIv,
			String aesKey, Map<String, String> postParams) {
		// Lazy initialisation fills only the static fields; the cipher, key and IV used below are
		// the parameters, so callers must pass values that are valid for AES.
		if (!isEncryptFinish()) {
			initEncrypt();
		}
		String[] encodeData = new String[2];
		String data = null;
		String cencodeData;
		// The "hexkey|hexiv" text is RSA-encrypted and hex-encoded into index 1, whichever branch
		// is taken for index 0.
		String aesKeyPair = aesKey + "|" + aesIv;
		String aesKeyEnocode = aesKeyRSAEncode(aesKeyPair);
		// An empty or null map gives null here; in the encrypted branch getBytes then throws
		// inside the try, and index 0 ends up null.
		String dataNoEncode = mapToUrlString(postParams);
		if (MessageDigestUtils.isEncrypt) {
			try {
				byte[] aesKeyByte = Hex.decodeHex(aesKey.toCharArray());
				byte[] aesKeyIvByte = Hex.decodeHex(aesIv.toCharArray());
				SecretKeySpec key = new SecretKeySpec(aesKeyByte, "AES");
				IvParameterSpec ivParameterSpec = new IvParameterSpec(
						aesKeyIvByte);
				cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
				byte[] dataAesEncode = cipher.doFinal(dataNoEncode
						.getBytes("UTF-8"));
				data = String.valueOf(Hex.encodeHex(dataAesEncode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If encryption threw, data is still null, so index 0 is null while index 1 is still
			// filled.
			cencodeData = data;
			encodeData[0] = cencodeData;
			LOG.i(TAG, "走加密");
		} else {
			LOG.i(TAG, "没走加密");
			encodeData[0] = dataNoEncode;
		}
		encodeData[1] = aesKeyEnocode;
		return encodeData;
	}

	/**
	 * Uses only the static key, IV and cipher; it returns "" on any failure, including when
	 * initEncrypt has not run.
	 */
	public String jiami(String content) {
		String result = "";
		try {
			byte[] aesKeyByte = Hex.decodeHex(aesKey.toCharArray());
			byte[] aesKeyIvByte = Hex.decodeHex(aesIv.toCharArray());
			SecretKeySpec key = new SecretKeySpec(aesKeyByte, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(aesKeyIvByte);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
			byte[] dataAesEncode = cipher.doFinal(content.getBytes("UTF-8"));
			result = String.valueOf(Hex.encodeHex(dataAesEncode));
		} catch (Exception e) {

		}
		return result;

	}

	/**
	 * Works the same way as paramsToEncodeData but takes a raw string, with no map joining and no
	 * lazy initialisation.
	 */
	public static String[] commandToEncodeData(Cipher cipher, String aesIv,
			String aesKey, String commandData) {
		String[] encodeData = new String[2];
		String data = null;
		String cencodeData;
		String aesKeyPair = aesKey + "|" + aesIv;
		String aesKeyEnocode = aesKeyRSAEncode(aesKeyPair);
		String dataNoEncode = commandData;
		if (MessageDigestUtils.isEncrypt) {
			try {
				byte[] aesKeyByte = Hex.decodeHex(aesKey.toCharArray());
				byte[] aesKeyIvByte = Hex.decodeHex(aesIv.toCharArray());
				SecretKeySpec key = new SecretKeySpec(aesKeyByte, "AES");
				IvParameterSpec ivParameterSpec = new IvParameterSpec(
						aesKeyIvByte);
				cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
				byte[] dataAesEncode = cipher.doFinal(dataNoEncode
						.getBytes("UTF-8"));
				data = String.valueOf(Hex.encodeHex(dataAesEncode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cencodeData = data;
			encodeData[0] = cencodeData;
		} else {
			encodeData[0] = dataNoEncode;
		}
		encodeData[1] = aesKeyEnocode;
		return encodeData;
	}

	public static String getAesKey() {
		// Before initEncrypt both fields are null, so the pair becomes the text "null|null".
		String aesKeyPair = aesKey + "|" + aesIv;
		return aesKeyRSAEncode(aesKeyPair);
	}

	public static String aesKeyRSAEncode(String aesKey) {
		String aesKeyEncode = null;
		try {
			// A null key from getPublicKey throws on toString below; the exception is caught and
			// the method returns null.
			PublicKey publicKey = getPublicKey();
			LOG.d(TAG, "publicKey:" + publicKey.toString());
			// getBytes uses the platform default charset, not an explicit UTF-8.
			byte[] rsaDecode = RSAUtil.encrypt(publicKey, aesKey.getBytes());
			aesKeyEncode = String.valueOf(Hex.encodeHex(rsaDecode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aesKeyEncode;
	}

	private static PublicKey getPublicKey() {
		PublicKey pubkObj = null;
		byte[] pubkData = null;
		try {
			pubkData = Base64.decodeBase64(publicKey.getBytes());
			// The BouncyCastle provider is passed directly to this factory instead of being
			// registered globally.
			KeyFactory keyf = KeyFactory.getInstance("RSA",
					new BouncyCastleProvider());
			pubkObj = generatePublicKey(keyf, pubkData);
		} catch (Exception e1) {
			LOG.i(TAG, e1.toString());
		}
		return pubkObj;
	}

	public static PublicKey generatePublicKey(KeyFactory keyFactory,
			byte[] publicKeyData) throws InvalidKeySpecException,
			FileNotFoundException, IOException {
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyData);
		return keyFactory.generatePublic(pubKeySpec);
	}

	/**
	 * Joins entries as key=value separated by &, in the map's iteration order, with no URL
	 * escaping; for example, a map iterating a=1 then b=2 gives "a=1&b=2". The counter i keeps a
	 * trailing & off the last pair.
	 */
	public static String mapToUrlString(Map<String, String> map) {
		if (map == null || map.size() == 0) {
			return null;
		}
		int i = 0;
		StringBuilder param = new StringBuilder();
		for (String key : map.keySet()) {
			param.append(key);
			param.append("=");
			param.append(map.get(key));
			++i;
			if (i < map.size()) {
				param.append("&");
			}
		}
		LOG.i(TAG, "参数：" + param.toString());
		return param.toString();
	}

	public static boolean isPublicKeyExist() {
		// Checks the key stored by SettingUtils, not the publicKey field of this class.
		return SettingUtils.getPublicKey() == null ? false : true;
	}
}
