/*
 * Encrypts and decrypts short strings with DESede through DESedeCoder, keyed by the device id, and
 * carries the ciphertext as hex text. Both methods load the key lazily into the shared static KEY
 * before use. Empty input or any thrown exception yields null, with the exception message logged.
 */
package com.solvotec.nccs.utils;

import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.device.Device;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.DESedeCoder;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.FarmApplication;

import java.io.UnsupportedEncodingException;

public abstract class NccsDesCoder {
	
	public static final String DES_KEY = "YOUR_DES_KEY";
	static final String TAG = NccsDesCoder.class.getSimpleName();
	static String KEY = null;
	static {
		Device.getDeviceId(FarmApplication.getInstance());
	}

	// The device id serves as the encryption key
	private static void getKey() {
		// Reads the device id only while KEY is null or empty, so after one successful read the
		// cached value is reused.
		if (TextUtils.isEmpty(KEY)) {
			KEY = Device.getDeviceId(FarmApplication.getInstance());
		}
	}
	

	public static String encrypt(String aps){
		getKey();
		String encodeValue = null;
		if (!TextUtils.isEmpty(aps)) {
			try {
				// The key bytes come from getBytes() with the platform default charset, while the
				// text uses UTF-8.
				byte[] encodeByte =DESedeCoder.encrypt(aps.getBytes("utf-8"), KEY.getBytes());
				encodeValue = Hex.bytesToHexString(encodeByte);
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, e.getMessage());
			} catch (Exception e) {
				LOG.e(TAG, e.getMessage());
			}
		}
		return encodeValue;
	}
	
	public static String decrypt(String dps){
		
		String decodeValue = null;
		if (!TextUtils.isEmpty(dps)) {
			getKey();
			try {
				byte[] decodeByte =DESedeCoder.decrypt(Hex.hexStringToBytes(dps), KEY.getBytes());
				decodeValue =  new String(decodeByte,"utf-8");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return decodeValue;
	}

}
