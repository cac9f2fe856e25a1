/*
 * Names the preference keys for locally cached interface responses and user settings, and stores
 * or reads string values under those keys through PreferenceUtils.
 */
package com.solvotec.nccs.utils;

import com.solvotec.frame.util.PreferenceUtils;

public class InterfaceCacheUtils {
	/**
	 * 头像的key
	 */
	public static final String HEADERIMG = "headerimg";

	/**
	 * 用户信息key
	 */
	public static final String USERINFO = "userinfo";

	/**
	 * 帮助界面缓存key
	 */
	public static final String HELPCACHE = "helpcache";

	/**
	 * 新闻界面缓存key
	 */
	public static final String NEWSCENTERCACHE = "newscentercache";

	/**
	 * 关于界面缓存key
	 */
	public static final String ABOUT = "about";

	/**
	 * 手势密码
	 */
	public static final String GETPASSWORD = "Gesture_pwd";

	/**
	 * 手机网络连接状态
	 */
	public static final String NETWORKSTATE = "phoneNetState";

	final static String TAG = InterfaceCacheUtils.class.getSimpleName();

	/**
	 * 设置接口返回值缓存到本地
	 */
	public static void put(String key, String value) {
		PreferenceUtils.putString(key, value);
	}

	/**
	 * 从本地获取缓存的接口缓存数据
	 */
	public static String get(String key) {
		// Whatever PreferenceUtils returns for an absent key is passed straight to the caller.
		return PreferenceUtils.getString(key);
	}

}
