/*
 * Lazily creates one shared Logger; the first caller's class fixes its tag for all.
 */
package com.solvotec.nccs.bluetooth.protocol;

public class Log {
	
	private static Logger logger;

	public static Logger getLogger(Class<?> cls) {
		if (logger == null) {
			logger = new Logger(cls);
		}
		return logger;
	}

}
