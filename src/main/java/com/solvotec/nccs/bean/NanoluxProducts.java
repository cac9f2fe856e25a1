/*
 * Paged product listing with news and photo lists; photoList starts empty while newsList stays
 * null until assigned, and toString shows all five fields.
 */
package com.solvotec.nccs.bean;

import java.util.ArrayList;

public class NanoluxProducts {
	public int count;
	public ArrayList<New> newsList;
	public String pageIndex;
	public String pageSize;
	public ArrayList<Photo> photoList = new ArrayList<Photo>();

	@Override
	public String toString() {
		return "NanoluxProducts [count=" + count + ", newsList=" + newsList
				+ ", pageIndex=" + pageIndex + ", pageSize=" + pageSize
				+ ", photoList=" + photoList + "]";
	}

}
