/*
 * Serializable news item with author, creation time, title, id, summary and thumbnail, plus full
 * content for the detail view; toString leaves out content.
 */
package com.solvotec.nccs.bean;

import java.io.Serializable;

public class New implements Serializable {//新闻
	public String createBy;
	public String createTime;
	public String title;
	public String id;
	public String summary;
	public String thumbnail;// 小图片
	// Detail
	public String content;

	@Override
	public String toString() {
		return "New [ createBy=" + createBy + ", createTime="
				+ createTime + ", title=" + title
				+ ", id=" + id + ", summary=" + summary + ", thumbnail="
				+ thumbnail + "]";
	}

}
