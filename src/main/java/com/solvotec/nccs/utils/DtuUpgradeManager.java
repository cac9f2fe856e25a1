/*
 * Reads the upgrade binary cached in the application's cache directory and turns it into a
 * lowercase hex string using commons-codec. getDtuUpdateString reads that fixed path through
 * getFileByte and encodes the bytes it gets back. getSDPath reports the external storage root on
 * its own and has no link to the upgrade file.
 */
package com.solvotec.nccs.utils;

import android.content.Context;
import android.os.Environment;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;

public class DtuUpgradeManager {

	private Context context;

	public static final String DTU_UPLODE_FILE_NAME = "dtuUpdate.bin";

	/**
	 * The path is computed once, when the class loads, from the application singleton's cache
	 * directory, so FarmApplication must exist before this class is first used.
	 */
	public static final String DTU_UPLODE_FILE_PATH = FarmApplication
			.getInstance().getCacheDir().getPath()
			+ "/"
			+ DTU_UPLODE_FILE_NAME;

	private static final String TAG = "DtuUpgradeManager";

	public DtuUpgradeManager(Context context) {
		super();
		this.context = context;
	}

	// 获得SD卡路径
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}

		// Returns null instead of a path when external storage is not mounted.
		return sdDir == null ? null : sdDir.toString();
	}

	public static String getDtuUpdateString() {

		String path = DTU_UPLODE_FILE_PATH;
		LOG.i(TAG, "DTU_UPLODE_FILE_PATH: " + path);

		byte[] buffer;
		// A missing file makes getFileByte return null, encodeHex then throws, and the caught
		// exception leaves this empty string as the result.
		String encodeStr = "";
		try {

			buffer = getFileByte(path);

			// Each byte becomes two hex characters; for example, bytes 0x0A 0xFF give "0aff".
			char[] encodeHex = Hex.encodeHex(buffer);

			encodeStr = new String(encodeHex);

		} catch (Exception e) {
			LOG.i(TAG, "getDtuUpdateString E:" + e.toString());
		}

		return encodeStr;
	}

	public static byte[] getFileByte(String path) {
		FileInputStream fis = null;
		File file = null;
		BufferedInputStream bis = null;
		byte[] bfile = null;
		file = new File(path);
		try {
			LOG.i(TAG, "path:" + path);
			LOG.i(TAG,"getAbsolutePath:" + file.getAbsolutePath());
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// The array is sized from the file length, so an empty file yields a zero-length array
			// and an empty hex string.
			bfile = new byte[(int) file.length()];

			bis.read(bfile);

		} catch (Exception e) {
			e.printStackTrace();
			LOG.i(TAG, "getDtuUpdateString E:" + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Stays null when opening the file failed.
		return bfile;
	}

	/*
	 * 读取文件内容，始终返回null
	 */
	public static byte[] getFileByte2(String filePath) {
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			while (fis.read(buffer) != -1) {
				// 数据存入到byte[]中
			}

		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}
}
