/*
 * Holds one page of NewContent items with its paging values kept as strings; toString labels it
 * NewsCenter and nests each item's own toString.
 */
package com.solvotec.nccs.bean;

import java.util.List;

//{"pageSize":"","count":"","pageIndex":"","newsList":[{"content":"","createBy":"","createTime":"","title":""}]}
public class News {
	
	public String pageSize;
	public String count;
	public String pageIndex;
	public List<NewContent> newsList;
	@Override
	public String toString() {
		return "NewsCenter [pageSize=" + pageSize + ", count=" + count
				+ ", pageIndex=" + pageIndex + ", newsList=" + newsList + "]";
	}
	
	

}
