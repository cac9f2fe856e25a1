/*
 * Static helpers that turn a byte count into a short size label and copy one stream into another,
 * closing both afterwards.
 */
package com.solvotec.frame.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static String formatFileSize(long fileLen) {
		String[] units = { "B", "KB", "M", "G", "T", "P" };
		int delta = 1024;
		int index = 0;
		// Divides by 1024 with integer truncation until the value drops below 1024, so 5,000,000
		// becomes 4882, then 4, giving "4M"; values under 1024, including negatives, keep the unit
		// "B".
		while (fileLen >= delta) {
			fileLen = fileLen / delta;
			index++;
		}

		StringBuilder ret = new StringBuilder();
		ret.append(Math.round(fileLen));
		ret.append(units[index]);

		return ret.toString();
	}

	public static void copyStream(InputStream in, OutputStream out) {
		if (in == null || out == null) {
			return;
		}

		try {
			final int BUFFER_SIZE = 2048;
			byte[] buffer = new byte[BUFFER_SIZE];
			while (true) {
				int readLen = in.read(buffer);
				if (readLen == -1) {
					break;
				}
				out.write(buffer, 0, readLen);
			}
			out.flush();
		} catch (IOException e) {
			// Read or write failures are printed, not thrown, so a caller cannot tell a partial
			// copy from a full one.
			e.printStackTrace();
		} finally {
			try {
				in.close();
				out.close();
			} catch (IOException e) {
			}
		}
	}
}
