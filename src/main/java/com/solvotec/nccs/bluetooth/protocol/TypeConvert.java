/*
 * Static helpers that convert between bytes and numbers, text and hex strings. Multi-byte values
 * are treated as big-endian, and each byte as unsigned 0..255. The ranged readers first copy
 * length bytes from startIndex into a scratch array, so src must hold startIndex+length bytes or
 * System.arraycopy throws.
 */
package com.solvotec.nccs.bluetooth.protocol;

import org.bouncycastle.util.Arrays;

public class TypeConvert {
	
	/**
	 * Masking with 0xFF drops sign extension, so (byte)0xF0, which is -16, gives 240.
	 */
	public static int byteToInt(byte b) {
		int value = 0;
		value = b & 0xFF;
		return value;
	}
	
	/**
	 * A new joined array is built only when both inputs are non-null. If one is null, the other
	 * array itself is returned, and if both are null the result is null.
	 */
	public static byte[] byteMerge (byte[] frontBytes, byte[] behindBytes) {
		byte[] resultBytes = null;
		if (null == frontBytes && null == behindBytes) {
			resultBytes = null;
		} else if (null != frontBytes && null == behindBytes) {
			resultBytes = frontBytes;
		} else if (null == frontBytes && null != behindBytes) {
			resultBytes = behindBytes;
		} else {
			resultBytes = new byte[frontBytes.length + behindBytes.length];
			System.arraycopy(frontBytes, 0, resultBytes, 0, frontBytes.length);
			System.arraycopy(behindBytes, 0, resultBytes, frontBytes.length, behindBytes.length);
		}
		
		return resultBytes;
	}
	
	/**
	 * Writes the low byteCount bytes of a, most significant first: a=0x1234 gives {0x12,0x34} for
	 * byteCount 2 and {0x34} for byteCount 1. Higher bytes of a are dropped, and a byteCount above
	 * 8 falls to default and returns an all-zero array of that length.
	 */
	public static byte[] longToByteArray(long a, int byteCount) {
		byte[] values = new byte[byteCount];
		
		switch (byteCount) {
		case 1:
			values[0] = (byte) (a & 0xFF);
			break;
		case 2:
			values[0] = (byte) ((a >> 8) & 0xFF);
			values[1] = (byte) (a & 0xFF);
			break;
		case 3:
			values[0] = (byte) ((a >> 16) & 0xFF);
			values[1] = (byte) ((a >> 8) & 0xFF);
			values[2] = (byte) (a & 0xFF);
			break;
		case 4:
			values[0] = (byte) ((a >> 24) & 0xFF);
			values[1] = (byte) ((a >> 16) & 0xFF);
			values[2] = (byte) ((a >> 8) & 0xFF);
			values[3] = (byte) (a & 0xFF);
			break;
		case 5:
			values[0] = (byte) ((a >> 32) & 0xFF);
			values[1] = (byte) ((a >> 24) & 0xFF);
			values[2] = (byte) ((a >> 16) & 0xFF);
			values[3] = (byte) ((a >> 8) & 0xFF);
			values[4] = (byte) (a & 0xFF);
			break;
		case 6:
			values[0] = (byte) ((a >> 40) & 0xFF);
			values[1] = (byte) ((a >> 32) & 0xFF);
			values[2] = (byte) ((a >> 24) & 0xFF);
			values[3] = (byte) ((a >> 16) & 0xFF);
			values[4] = (byte) ((a >> 8) & 0xFF);
			values[5] = (byte) (a & 0xFF);
			break;
		case 7:
			values[0] = (byte) ((a >> 48) & 0xFF);
			values[1] = (byte) ((a >> 40) & 0xFF);
			values[2] = (byte) ((a >> 32) & 0xFF);
			values[3] = (byte) ((a >> 24) & 0xFF);
			values[4] = (byte) ((a >> 16) & 0xFF);
			values[5] = (byte) ((a >> 8) & 0xFF);
			values[6] = (byte) (a & 0xFF);
			break;
		case 8:
			values[0] = (byte) ((a >> 56) & 0xFF);
			values[1] = (byte) ((a >> 48) & 0xFF);
			values[2] = (byte) ((a >> 40) & 0xFF);
			values[3] = (byte) ((a >> 32) & 0xFF);
			values[4] = (byte) ((a >> 24) & 0xFF);
			values[5] = (byte) ((a >> 16) & 0xFF);
			values[6] = (byte) ((a >> 8) & 0xFF);
			values[7] = (byte) (a & 0xFF);
			break;
		default:
			break;
		}
		
		return values;
	}
	
	
	/**
	 * Big-endian read: {0x01,0x02} adds 2 shifted by 0 and 1 shifted by 8, giving 258. Int shift
	 * distances wrap at 32, so bytes keep their places only for lengths up to 4.
	 */
	public static int bytesToInt(byte[] src, int startIndex, int length) {
		int value = 0;
		byte[] bytes = new byte[length];
		System.arraycopy(src, startIndex, bytes, 0, length);
		
		for(int i=bytes.length-1;i>=0;i--){   
	       	  int b = bytes[i]&0xff;   
	          value += b<<((bytes.length-1-i)*8);   
		}  
		
		return value;
	}
	
	public static String bytesToDecString(byte[] src, int startIndex, int length) {
		
		int value = bytesToInt(src, startIndex, length);
		
		return String.valueOf(value);
	}
	
	/**
	 * Same big-endian read as bytesToInt but held in a long, so up to 8 bytes keep their places.
	 */
	public static long bytesToLong(byte[] src, int startIndex, int length) {
		long value = 0;
		byte[] bytes = new byte[length];
		System.arraycopy(src, startIndex, bytes, 0, length);
		
		for(int i=bytes.length-1;i>=0;i--){   
	       	  long b = bytes[i]&0xff;   
	          value += b<<((bytes.length-1-i)*8);   
		}  
		
		return value;
	}
	
	/**
	 * Long.MIN_VALUE is returned for null or for more than 8 bytes, and an empty array gives 0.
	 */
	public static long bytesToLong(byte[] src) {
		if (null == src) {
			return  Long.MIN_VALUE;
		}
		
		if (src.length > 8) {
			return  Long.MIN_VALUE;
		}
		
		long value = 0;
		
		for(int i=src.length-1;i>=0;i--){   
	       	  long b = src[i]&0xff;   
	          value += b<<((src.length-1-i)*8);   
		}  
		
		return value;
	}
	
	/**
	 * Stops before the first 0x00 or 0xFF (-1), so {0x41,0x42,0x00,0x43} gives "AB". Decoding uses
	 * the platform default charset.
	 */
	public static String bytesToStringStrip0x00(byte[] src, int startIndex, int length) {
		byte[] data = new byte[length];
		System.arraycopy(src, startIndex, data, 0, length);
		int len = 0;
		while(len < data.length && (data[len] != 0 && data[len] != -1)){   
			len++;
	    } 
		
		return new String(Arrays.copyOf(data, len));
	}
	
	
	public static String bytesToString(byte[] src, int startIndex, int length) {
		byte[] data = new byte[length];
		System.arraycopy(src, startIndex, data, 0, length);
		return new String(data);
	}
	
	/**
	 * Uses the platform default charset, as bytesToString does.
	 */
	public static byte[] stringToBytes(String src) {
		return src.getBytes();
	}
	
	/**
	 * Writes two uppercase hex digits per byte, zero-padded, so {0x0A,(byte)0xFF} gives "0AFF".
	 * Null gives null and an empty array gives "".
	 */
	public static String bytesToHexString(byte[] src) { 
		String ret = null;
		if(src == null){
			return ret;
		}
		ret = ""; 
		for (int i = 0; i < src.length; i++) { 
			String hex = Integer.toHexString(src[i] & 0xFF); 
			if (hex.length() == 1) 
				{ hex = '0' + hex;}
			ret += hex.toUpperCase(); 
		} 
		return ret; 
	}
	
	public static String bytesToHexString(byte[] src, int startIndex, int length) {
		String ret = null;
		if(src == null){
			return ret;
		}
		byte[] data = new byte[length];
		System.arraycopy(src, startIndex, data, 0, length);
		ret = ""; 
		for (int i = 0; i < data.length; i++) { 
			String hex = Integer.toHexString(data[i] & 0xFF); 
			if (hex.length() == 1) 
				{ hex = '0' + hex;}
			ret += hex.toUpperCase(); 
		} 
		
		return ret; 
	}
	
	/**
	 * Each digit pair becomes one byte, high digit first: "0aff" is uppercased, then '0'=0 and
	 * 'A'=10 give 0x0A, and "FF" gives 0xFF. Null or "" gives null, and an odd final digit is
	 * dropped because the length is halved.
	 */
	public static byte[] hexStringToBytes(String hexString) {  
        if (hexString == null || hexString.equals("")) {  
            return null;  
        }  
        hexString = hexString.toUpperCase();  
        int length = hexString.length() / 2;  
        char[] hexChars = hexString.toCharArray();  
        byte[] d = new byte[length];  
        for (int i = 0; i < length; i++) {  
            int pos = i * 2;  
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));  
        }  
        return d;  
    }  
  
     
    /**
     * Returns the index in the uppercase digit string, so 'A' gives 10; any other char, lowercase
     * included, gives -1.
     */
    public static byte hexCharToByte(char c) {  
        return (byte) "0123456789ABCDEF".indexOf(c);  
    }  
	
}
