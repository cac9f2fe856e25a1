/*
 * Prints tagged lines to standard output, with the tag taken from the given class's simple name.
 */
package com.solvotec.nccs.bluetooth.protocol;

public class Logger {
	private String tag = "";
	public Logger(Class<?> cls) {
		tag = cls.getSimpleName();
	}
	
	public void info(String msg) {
		System.out.println(new StringBuilder().append(tag).append(":")
				.append(msg).toString());
	}

	/**
	 * Prints only the exception's message, not its trace.
	 */
	public void info(String msg, Exception e) {
		System.out.println(new StringBuilder().append(tag).append(":")
				.append(msg).append("\n")
				.append(e.getMessage()).toString());
	}
}
