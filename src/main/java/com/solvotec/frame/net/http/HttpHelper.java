package com.solvotec.frame.net.http;

import android.content.res.Resources;

/**
 * Server address helpers; the host comes from res/xml/frame_config.xml.
 */
public class HttpHelper {
	public static String host = "";

	public static String getUrlStrByResId(Resources resources, int resId) {
		return resources.getString(resId);
	}

	public static String appendHost(String path) {
		return host + path;
	}
}
