/*
 * Serializable page of news items with paging fields; newsList starts empty rather than null.
 */
package com.solvotec.nccs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Help implements Serializable {//帮助类
	public int count;
	public String pageIndex;
	public int pageSize;
	public List<New> newsList = new ArrayList<New>();
}
