/*
 * Holds only a photo list, which starts empty rather than null.
 */
package com.solvotec.nccs.bean;

import java.util.ArrayList;

public class NanoluxProductsDetail {
	public ArrayList<Photo> photoList = new ArrayList<Photo>();
}
