/*
 * Stores and reads the app's persisted settings through PreferenceUtils, with the fixed keys
 * defined in SettingItems. The string getters for session id, DTU address and upgrade-ignore time
 * turn a missing or empty value into "". User names and passwords go through NccsDesCoder, so they
 * are stored as hex ciphertext tied to the device id and decrypted on read. Some keys are built
 * from a user name: the per-user first-login flag uses the raw name, and the upgrade-ignore millis
 * key appends the decrypted stored user name, so it follows whatever putUsername last saved.
 */
package com.solvotec.nccs.utils;

import android.text.TextUtils;

import com.solvotec.frame.util.PreferenceUtils;
import com.solvotec.nccs.bean.DTUVersionInfo;

import java.security.PublicKey;

public class SettingUtils {

	/**
	 * Key strings under which values are saved; changing one leaves data saved under the old key
	 * unreachable.
	 */
	public static class SettingItems {
		/*** 上一次session id **/
		public static final String SESSION_ID = "sessionId";
		/*** 上一次的地址 **/
		public static final String DTU_ADDRESS = "dtu_address";
		/**
		 * 首次启动app
		 */
		public static final String IS_FIRST_START = "is_first_start";
		/**
		 * 是否第一次登录
		 */
		public static final String IS_FIRST_LOGIN = "is_first_login";
		/**
		 * 用于记录用户名
		 */
		public static final String USER_NAME = "username";
		/**
		 * Holds the encrypted session user name, kept apart from USER_NAME.
		 */
		public static final String SEESION_USER_NAME = "session_username";
		/**
		 * 用于记录密码
		 */
		public static final String PASSWORD = "password";
		/**
		 * 用于记录密码
		 */
		public static final String SESSION_PASSWORD = "session_password";
		/**
		 * 服务器公钥
		 */
		public static final String RSA_PUBLIC_KEY = "rsa_public_key";
		/**
		 * 当前的登陆通知Id
		 */
		public static final String LOGIN_NOTIFY_ID = "login_notify_id";
		/*首次修改*/
		public static final String FIRST_EDIT = "first_edit";
		/**
		 * 忽略dtu升级信息
		 */
		public static final String IGNORE_DTU_UPGRAD_INFO = "ignore_dtu_upgrade_time";
		/**
		 * 毫秒
		 */
		public static final String IGNORE_DTU_UPGRAD_INFO_MILLIS = "ignore_dtu_upgrade_timemillis";
		/**
		 * 推送的ID
		 */
		public final static String JPUSH_ID = "jpush_id";
		
		public static final String DTU_VERSION_INFO = "dtuVersionInfo";
	}

	public static void putSessionId(String sessionId) {
		// Null is stored as "", which getSessionId reads back the same way as an absent value.
		if (TextUtils.isEmpty(sessionId))
			sessionId = "";
		PreferenceUtils.putString(SettingItems.SESSION_ID, sessionId);
	}

	public static void clearSessionId() {
		// Removes the entry instead of writing ""; getSessionId returns "" in both cases.
		PreferenceUtils.remove(SettingItems.SESSION_ID);
	}
	
	public static void putDTUAddress(String address) {
		if (TextUtils.isEmpty(address))
			address = "";
		PreferenceUtils.putString(SettingItems.DTU_ADDRESS, address);
	}

	public static String getDTUAddress() {
		String address = PreferenceUtils.getString(SettingItems.DTU_ADDRESS);
		if (TextUtils.isEmpty(address))
			address = "";
		return address;
	}
	
	public static void setFirstEdit (){
	    // Writes false. Because isFirstEdit defaults to true, the flag reads true until this has
	    // been called once.
	    PreferenceUtils.putBoolean(SettingItems.FIRST_EDIT, false);
	}
	public static boolean isFirstEdit () {
	    return PreferenceUtils.getBoolean(SettingItems.FIRST_EDIT,true);
    }

	public static String getSessionId() {
		String sessionId = PreferenceUtils.getString(SettingItems.SESSION_ID);
		if (TextUtils.isEmpty(sessionId))
			sessionId = "";
		return sessionId;
	}

	/**
	 * @param isFirstLogin
	 *            the isFirstLogin to set
	 */
	public static void putIsFirstLogin(String isFirstLogin) {
		if (TextUtils.isEmpty(isFirstLogin))
			isFirstLogin = "";
		PreferenceUtils.putString(SettingItems.IS_FIRST_LOGIN, isFirstLogin);
	}

	/**
	 * @return the isFirstLogin
	 */
	public static String getIsFirstLogin() {
		String isFirstLogin = PreferenceUtils
				.getString(SettingItems.IS_FIRST_LOGIN);
		if (TextUtils.isEmpty(isFirstLogin))
			isFirstLogin = "";
		return isFirstLogin;
	}
	/**
	 * 得到对应用户的首次登录标志位
	 * @param userName 用户名
	 * @return
	 */
	public static boolean getIsFirstLogin(String userName){
		// The user name itself is the preference key, so these flags share one namespace with the
		// fixed SettingItems keys.
		return PreferenceUtils
				.getBoolean(userName);
	}
	/**
	 * 设置对应用户的首次登录标志位
	 * @param userName 用户名
	 */
	public static void putIsFirstLogin(String userName,boolean isFirstLogin){
		PreferenceUtils.putBoolean(userName, isFirstLogin);
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public static void putSessionUsername(String username) {
		String mUsername = "";
		if (!TextUtils.isEmpty(username)) {
			// Stores the hex ciphertext and stores "" for an empty name. If encryption fails, the
			// null returned by encrypt is what gets passed on.
			mUsername = NccsDesCoder.encrypt(username);
		}
		PreferenceUtils.putString(SettingItems.SEESION_USER_NAME,
				mUsername);
	}

	/**
	 * @return the username
	 */
	public static String getSessionUsername() {
		String email = PreferenceUtils
				.getString(SettingItems.SEESION_USER_NAME);
		if (!TextUtils.isEmpty(email)) {
			// Empty stored values are returned without decrypting. A value that fails to decrypt,
			// e.g. after the device id changed, comes back as null.
			email = NccsDesCoder.decrypt(email);
		}
		return email;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public static void putUsername(String username) {
		String mUsername = "";
		if (!TextUtils.isEmpty(username)) {
			mUsername = NccsDesCoder.encrypt(username);
		}
		PreferenceUtils.putString(SettingItems.USER_NAME, mUsername);
	}
	public static void clearUsername (){
	    // After removal, the per-user upgrade-ignore millis key no longer uses the old name.
	    PreferenceUtils.remove(SettingItems.USER_NAME);
	}

	/**
	 * @return the username
	 */
	public static String getUsername() {
		String email = PreferenceUtils.getString(SettingItems.USER_NAME);
		if (!TextUtils.isEmpty(email)) {
			email = NccsDesCoder.decrypt(email);
		}
		return email;
	}

	public static void putIsFirstStart(boolean isFirstStart) {
		PreferenceUtils.putBoolean(SettingItems.IS_FIRST_START, isFirstStart);
	}

	public static boolean isFirstStart() {
		// Defaults to true when nothing has been stored yet.
		return PreferenceUtils.getBoolean(SettingItems.IS_FIRST_START, true);
	}

	public static void putPublicKey(PublicKey publicKey) {
		// Null is ignored, so this method cannot clear a stored key.
		if (publicKey != null) {
			PreferenceUtils.putObject(SettingItems.RSA_PUBLIC_KEY, publicKey);
		}
	}

	public static PublicKey getPublicKey() {
		return (PublicKey) PreferenceUtils.getObject(
				SettingItems.RSA_PUBLIC_KEY, null);
	}

	public static void putDTUVersionInfo(DTUVersionInfo dtuVersionInfo) {
		// Null is ignored, leaving any earlier version info in place.
		if (dtuVersionInfo != null) {
			PreferenceUtils.putObject(SettingItems.DTU_VERSION_INFO, dtuVersionInfo);
		}
	}
	
	public static DTUVersionInfo getDTUVersionInfo() {
		return (DTUVersionInfo) PreferenceUtils.getObject(
				SettingItems.DTU_VERSION_INFO, null);
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public static void putPassword(String password) {
		String mPassword = "";
		if (!TextUtils.isEmpty(password)) {
			mPassword = NccsDesCoder.encrypt(password);
		}
		PreferenceUtils.putString(SettingItems.PASSWORD, mPassword);
	}

	/**
	 * @return the password
	 */
	public static String getPassword() {
		String password = PreferenceUtils.getString(SettingItems.PASSWORD);
		if (!TextUtils.isEmpty(password)) {
			password = NccsDesCoder.decrypt(password);
		}
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public static void putSessionPassword(String password) {
		String mPassword = "";
		if (!TextUtils.isEmpty(password)) {
			mPassword = NccsDesCoder.encrypt(password);
		}
		PreferenceUtils.putString(SettingItems.SESSION_PASSWORD, mPassword);
	}

	/**
	 * @return the password
	 */
	public static String getSessionPassword() {
		String password = PreferenceUtils
				.getString(SettingItems.SESSION_PASSWORD);
		if (!TextUtils.isEmpty(password)) {
			password = NccsDesCoder.decrypt(password);
		}
		return password;
	}

	public static String getEncryptPassword() {
		// Returns the stored ciphertext as is, without decrypting.
		return PreferenceUtils.getString(SettingItems.SESSION_PASSWORD);
	}

	/**
	 * 登录 通知ID
	 * 
	 * @param notifyId
	 */
	public static void putLoginNotificationId(int notifyId) {
		PreferenceUtils.putInt(SettingItems.LOGIN_NOTIFY_ID, notifyId);
	}

	/**
	 * 当前登录通知ID
	 * 
	 * @return
	 */
	public static int getLoginNotificationId() {
		// -1 means no notification id has been stored.
		return PreferenceUtils.getInt(SettingItems.LOGIN_NOTIFY_ID, -1);
	}

	/**
	 * 忽略的dtu升级信息 时间
	 * 
	 * @param ignoreTime
	 */
	public static void putDTUUpgradTime(String ignoreTime) {
		// Empty values are ignored, so an earlier time stays stored.
		if (!TextUtils.isEmpty(ignoreTime)) {
			PreferenceUtils.putString(SettingItems.IGNORE_DTU_UPGRAD_INFO,
					ignoreTime);
		}
	}
	/**
	 * 忽略的dtu升级信息 时间
	 * 
	 * @return
	 */
	public static String getDTUUpgradTime() {
		String ignoreTime = PreferenceUtils.getString(SettingItems.IGNORE_DTU_UPGRAD_INFO);
		if (TextUtils.isEmpty(ignoreTime))
			ignoreTime = "";
		return ignoreTime;
	}
	/**
	 * 忽略的dtu固件升级信息时间 毫秒
	 * @param ignoreTime
	 */
	public static void putDTUUpgradTimeMillis(long ignoreTime) {
			// The key is the constant plus the decrypted user name, e.g. "operator1" gives
			// "ignore_dtu_upgrade_timemillisoperator1". A null name appends the text "null", so
			// putUsername must run first for the value to be per user.
			PreferenceUtils.putLong(SettingItems.IGNORE_DTU_UPGRAD_INFO_MILLIS+SettingUtils.getUsername(), ignoreTime);
	}
	/**
	 * 忽略的dtu固件升级信息时间 毫秒
	 * @return
	 */
	public static long getDTUUpgradTimeMillis() {
		long ignoreTime = PreferenceUtils.getLong(SettingItems.IGNORE_DTU_UPGRAD_INFO_MILLIS+SettingUtils.getUsername());
		return ignoreTime;
	}
	/**
	 * 推送的ID
	 * @param id
	 */
	public static void putJpushId(String id) {
		// Stored as given, with no empty check, unlike most string setters here.
		PreferenceUtils.putString(SettingItems.JPUSH_ID, id);
	}
	/**
	 * 推送的ID
	 * @return
	 */
	public static String getJpushId() {
		return PreferenceUtils.getString(SettingItems.JPUSH_ID);
	}

}
