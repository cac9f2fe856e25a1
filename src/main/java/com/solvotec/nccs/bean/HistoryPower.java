/*
 * Serializable holder of a named power configuration for a group under a DTU and customer, with
 * its AutoPower entries and issue_time kept as a string. It has only plain accessors and does no
 * parsing or checking.
 */
package com.solvotec.nccs.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryPower implements Serializable {//历史功率类
	private String configName;
	private String groupAliasId;
	private String dtuId;
	private String dtuAliasId;
	private String groupId;
	private String customerId;
	/**
	 * Null until set; the setter stores the caller's list itself, so later changes to that list
	 * show here.
	 */
	private List<AutoPower> detailList;
	/**
	 * Kept as whatever text is given; no date parsing or format is applied here.
	 */
	private String issue_time;
	public String getConfigName() {
		return configName;
	}
	public void setConfigName(String configName) {
		this.configName = configName;
	}
	public String getGroupAliasId() {
		return groupAliasId;
	}
	public void setGroupAliasId(String groupAliasId) {
		this.groupAliasId = groupAliasId;
	}
	public String getDtuId() {
		return dtuId;
	}
	public void setDtuId(String dtuId) {
		this.dtuId = dtuId;
	}
	public String getDtuAliasId() {
		return dtuAliasId;
	}
	public void setDtuAliasId(String dtuAliasId) {
		this.dtuAliasId = dtuAliasId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public List<AutoPower> getDetailList() {
		return detailList;
	}
	public void setDetailList(List<AutoPower> detailList) {
		this.detailList = detailList;
	}
	public String getIssue_time() {
		return issue_time;
	}
	public void setIssue_time(String issue_time) {
		this.issue_time = issue_time;
	}
	
}
