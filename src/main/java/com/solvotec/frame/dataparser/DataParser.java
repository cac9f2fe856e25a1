/*
 * Converts raw response bytes into a TreeHashMap.
 */
package com.solvotec.frame.dataparser;

public interface DataParser {
	public TreeHashMap<String, Object> parseData(byte[] data) throws Exception;
}
