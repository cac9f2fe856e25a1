/*
 * Holds the key names used to read update data: APPLICATION is passed to Tools.getKey together
 * with each Android_ key, and ELEMENT, VERSION, UPDATE_DETAILS and UPDATE_STATE select fields of
 * each upgrade-list entry.
 */
package com.solvotec.frame.checkupdate;

class KeyConstants {
	public static final String APPLICATION = "Application";
	public static final String ANDROID_LATEST_VERSION = "Android_LatestVersion";
	public static final String ANDROID_FORCE_UPDATE_DETAILS = "Android_forceUpdateDetails";
	public static final String ANDROID_UPDATE_ADDRESS = "Android_UpdateAddress";
	public static final String ANDROID_UPGRADE_DELIST = "Android_upgradeList";
	public static final String ELEMENT = "Element";
	public static final String VERSION = "version";
	public static final String UPDATE_DETAILS = "updateDetails";
	public static final String UPDATE_STATE = "updateState";
}
