/*
 * Holds two public strings, photo and id, with no behavior.
 */
package com.solvotec.nccs.bean;

public class Photo {
	
	public String photo;
	public String id;
}
