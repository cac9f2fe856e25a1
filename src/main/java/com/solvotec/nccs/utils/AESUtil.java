package com.solvotec.nccs.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AESUtil {
    /**
     * The format of keyStr and ivStr is a hex string: every character should be in "[0-9,a-f,A-F]",
     * and every two characters compose one byte.
     */
    public static String keyStr = "6e6363736474757274756e756d626572";

    public static String ivStr = "34373137633662313631633964323965";

    public static Cipher getCipher(int opmode) {
        Cipher cipher = null;

        try {
            /**
             * Decode the hex string to bytes.
             */
            byte[] keyBytes = Hex.decodeHex(keyStr.toCharArray());

            //generate key with key bytes and algorithm "AES"
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            //get iv bytes
            byte[] ivBytes = Hex.decodeHex(ivStr.toCharArray());

            //generate IV with iv bytes
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            //get cipher with algorithm transformation "AES/CBC/PKCS5Padding"
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            //init cipher with mode, key and iv
            cipher.init(opmode, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
            cipher = null;
        }
        return cipher;
    }

    public static byte[] encrypt(byte[] encryptByte) {
        byte[] bytes = null;
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            bytes = cipher.doFinal(encryptByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static byte[] decrypt(byte[] decryptByte) {
        byte[] bytes = null;
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            bytes = cipher.doFinal(decryptByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }
}
