/*
 * Holds one item of a News list as four public strings, with a toString that prints them in order.
 */
package com.solvotec.nccs.bean;

//"newsList":[{"content":"","createBy":"","createTime":"","title":""}]
public class NewContent {
	
	public String content;
	public String createBy;
	public String createTime;
	public String title;
	@Override
	public String toString() {
		return "NewContent [content=" + content + ", createBy=" + createBy
				+ ", createTime=" + createTime + ", title=" + title + "]";
	}
	
	
}
