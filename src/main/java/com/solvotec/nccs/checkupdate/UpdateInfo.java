/*
 * Built from server JSON by createFromJSONObject; missing fields do not throw but fall back to 0
 * or an empty string, so an absent versionNumber reads as 0.
 */
package com.solvotec.nccs.checkupdate;

import org.json.JSONObject;

/**
 * The app version the server offers.
 */
public class UpdateInfo {
	private int versionNumber;
	private String description;
	public String fileUrl;

	public static UpdateInfo createFromJSONObject(JSONObject json) {
		UpdateInfo info = new UpdateInfo();
		info.versionNumber = json.optInt("versionNumber");
		info.description = json.optString("description");
		info.fileUrl = json.optString("fileUrl");
		return info;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "UpdateInfo [versionNumber=" + versionNumber + ", description=" + description + ", fileUrl=" + fileUrl + "]";
	}
}
