package com.solvotec.nccs.bean;

import org.json.JSONObject;

/**
 * The splash ads: image URLs separated by commas.
 */
public class Ad {
	private String url;

	public static Ad createFromJSONObject(JSONObject json) {
		Ad ad = new Ad();
		ad.url = json.optString("url");
		return ad;
	}

	public String getUrl() {
		return url;
	}
}
