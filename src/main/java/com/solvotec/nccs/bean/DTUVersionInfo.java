/*
 * Holds version and upgrade data for a DTU, parsed by Gson from JSON text, and stamps each parsed
 * instance with the current date from DataUtils.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.DataUtils;
import com.google.gson.Gson;

import java.io.Serializable;

public class DTUVersionInfo implements Serializable {

	/**
	 * Gson fills these by field name, so the JSON keys must match these spellings exactly, e.g.
	 * upgrateFlag.
	 */
	public String upgrateFlag;
	public String description;
	public String versionNumber;
	public String fileUrl;
	public String cuurentVersion;

	public String saveDate;

	/**
	 * 从JSON解析版本信息，并记录当前日期
	 */
	public static DTUVersionInfo createFromJSONObject(String json) {
		Gson gson = new Gson();
		DTUVersionInfo dtuVersionInfo = gson.fromJson(json,
				DTUVersionInfo.class);
		/** 将当前的日期传入 */
		dtuVersionInfo.saveDate = DataUtils.getNowData();
		return dtuVersionInfo;
	}

	@Override
	public String toString() {
		return "DTUVersionInfo [upgrateFlag=" + upgrateFlag + ", description="
				+ description + ", versionNumber=" + versionNumber
				+ ", fileUrl=" + fileUrl + ", cuurentVersion=" + cuurentVersion
				+ ", saveDate=" + saveDate + "]";
	}

}
