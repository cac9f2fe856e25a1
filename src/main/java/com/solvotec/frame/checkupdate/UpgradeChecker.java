/*
 * Decides from a parsed update-configuration map whether the installed app should upgrade, and
 * returns the outcome as an UpdateInfo. checkUpdate reads the latest version, the update address
 * and the force-update text under the Application key, then compares the latest version with the
 * installed versionName. When the installed version is older, it looks that version up in the
 * upgrade list to choose the status. SettingUtils keeps a per-version "no reminder" flag in shared
 * preferences; savedNoTip writes it, and checkUpdate reads it back for suggested updates.
 * UpdateInfo has private setters, so only this class fills it in.
 */
package com.solvotec.frame.checkupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solvotec.frame.dataparser.TreeHashMap;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UpgradeChecker {
	/**
	 * Returns a non-null UpdateInfo in every case; a null map, or an empty latest version or
	 * address, gives UPDATE_STATUS_ERROR with no other fields set.
	 */
	public static UpdateInfo checkUpdate(Context context,
			TreeHashMap<String, Object> dataMap) {
		UpdateInfo updateInfo = new UpdateInfo();
		if (dataMap != null) {
			String latestVersion = (String) dataMap.getObjectByKey(Tools
					.getKey(KeyConstants.APPLICATION,
							KeyConstants.ANDROID_LATEST_VERSION));
			String forceUpdateMsg = (String) dataMap.getObjectByKey(Tools
					.getKey(KeyConstants.APPLICATION,
							KeyConstants.ANDROID_FORCE_UPDATE_DETAILS));
			if (forceUpdateMsg != null) {
				// Turns the two-character sequence backslash-n from the data into real line
				// breaks.
				forceUpdateMsg = forceUpdateMsg.replace("\\n", "\n");
			}
			String updateAddress = (String) dataMap.getObjectByKey(Tools
					.getKey(KeyConstants.APPLICATION,
							KeyConstants.ANDROID_UPDATE_ADDRESS));
			if (!TextUtils.isEmpty(latestVersion)
					&& !TextUtils.isEmpty(updateAddress)) {
				String localVersion = getLocalVersion(context);
				// Versions are compared part by part, numbers by value; an installed version equal
				// to or above the latest, e.g. "1.10" against "1.9", counts as up to date.
				int result = compareVersions(localVersion, latestVersion);
				if (result >= 0) {
					updateInfo
							.setUpdateStatus(UpdateInfo.UPDATE_STATUS_IS_LATEST_VERSION);
					updateInfo.setUpdateDetails("当前版本已经是最新版本!");
				} else {
					// updaterDetails中不包含版本升级信息，返回命令的默认值
					Map<String, Object> map = getUpdateVersion(dataMap,
							localVersion);
					// An installed version that has no entry in the upgrade list is always treated
					// as a forced update.
					if (map == null) {
						updateInfo
								.setUpdateStatus(UpdateInfo.UPDATE_STATUS_FORCE_UPDATE);
						updateInfo.setLatestVersion(latestVersion);
						updateInfo.setUpdateAddress(updateAddress);
						updateInfo.setForceUpdateDetails(forceUpdateMsg);
					} else {
						String updateDetails = (String) map
								.get(KeyConstants.UPDATE_DETAILS);
						if (updateDetails != null) {
							updateDetails = updateDetails.replace("\\n", "\n");
						}
						String updateState = (String) map
								.get(KeyConstants.UPDATE_STATE);
						// The state is compared as text: "2" gives NO_TIP with details, "1" forces
						// the update, and any other value, null included, suggests the update.
						if ("2".equals(updateState)) {
							updateInfo
									.setUpdateStatus(UpdateInfo.UPDATE_STATUS_NO_TIP);
							updateInfo.setLatestVersion(latestVersion);
							updateInfo.setUpdateAddress(updateAddress);
							updateInfo.setForceUpdateDetails(forceUpdateMsg);
							updateInfo.setUpdateDetails(updateDetails);
						} else if ("1".equals(updateState)) {
							updateInfo
									.setUpdateStatus(UpdateInfo.UPDATE_STATUS_FORCE_UPDATE);
							updateInfo.setLatestVersion(latestVersion);
							updateInfo.setUpdateAddress(updateAddress);
							updateInfo.setForceUpdateDetails(forceUpdateMsg);
						} else {
							// The stored dismissal counts only if it was saved for this same
							// latest version. A user who dismissed 1.2 is asked again once 1.3 is
							// published.
							if (SettingUtils
									.isNoTip(context, latestVersion)) {
								updateInfo
										.setUpdateStatus(UpdateInfo.UPDATE_STATUS_USER_SELECT_NO_TIP);
							} else {
								updateInfo
										.setUpdateStatus(UpdateInfo.UPDATE_STATUS_SUGGEST_UPDATE);
							}
							updateInfo.setLatestVersion(latestVersion);
							updateInfo.setUpdateAddress(updateAddress);
							updateInfo.setForceUpdateDetails(forceUpdateMsg);
							updateInfo.setUpdateDetails(updateDetails);
						}
					}
				}
			} else {
				updateInfo.setUpdateStatus(UpdateInfo.UPDATE_STATUS_ERROR);
			}
		} else {
			updateInfo.setUpdateStatus(UpdateInfo.UPDATE_STATUS_ERROR);
		}
		return updateInfo;
	}

	/**
	 * Later calls overwrite the stored version, so only one dismissed version is remembered at a
	 * time.
	 */
	public static void savedNoTip(Context context, String version) {
		SettingUtils.setNoTip(context, version, true);
	}

	/**
	 * Finds the upgrade-list entry whose version text equals the installed version exactly.
	 * Returns null when the list is absent or nothing matches; "1.0" does not match "1.0.0" here,
	 * unlike in compareVersions.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getUpdateVersion(
			TreeHashMap<String, Object> dataMap, String versionNumber) {
		List<Map<String, Object>> upgradeList = dataMap.getListByKey(Tools
				.getKey(KeyConstants.APPLICATION,
						KeyConstants.ANDROID_UPGRADE_DELIST),
				KeyConstants.ELEMENT);
		if (upgradeList != null) {
			int size = upgradeList.size();
			String ver;
			Map<String, Object> vMap;
			for (int i = 0; i < size; i++) {
				vMap = upgradeList.get(i);
				if (vMap != null) {
					ver = (String) vMap.get(KeyConstants.VERSION);
					if (versionNumber.equals(ver)) {
						return vMap;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compares dotted versions part by part: parts of digits by their value, others as text; a
	 * missing part counts as "0".
	 */
	private static int compareVersions(String version, String other) {
		// split takes a regex, so the dot is escaped to split on literal dots.
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// Padding the shorter version with "0" makes "1.2" equal to "1.2.0".
			String part = i < parts.length ? parts[i] : "0";
			String otherPart = i < otherParts.length ? otherParts[i] : "0";
			// BigInteger compares digit runs of any length without overflow, so "1.10" beats "1.9"
			// (10 > 9). Parts that are not all digits, such as "2a" and "2b", fall back to
			// lexicographic comparison.
			int result = part.matches("\\d+") && otherPart.matches("\\d+")
					? new java.math.BigInteger(part).compareTo(new java.math.BigInteger(otherPart))
					: part.compareTo(otherPart);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Returns the installed versionName, or null when the package info cannot be found.
	 */
	private static String getLocalVersion(Context context) {
		String version = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Reads and writes a single preferences file that holds the last dismissed latest version and
	 * its flag.
	 */
	static class SettingUtils {
		static final String SHARE_PREFERENCE_UPDATE_STATUS = "update_status";
		static final String IS_NO_TIP = "isNoTip";
		static final String LATEST_VERSION = "latestVersion";

		static void setNoTip(Context context, String latestVersion, boolean isNoTip) {
			SharedPreferences sp = context.getSharedPreferences(
					SHARE_PREFERENCE_UPDATE_STATUS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(LATEST_VERSION, latestVersion);
			edit.putBoolean(IS_NO_TIP, isNoTip);
			// commit writes to disk synchronously before returning.
			edit.commit();
		}

		/**
		 * Returns false for an empty version, when nothing is stored, or when the stored version
		 * differs.
		 */
		static boolean isNoTip(Context context, String latestVersion) {
			boolean isNotTip = false;
			if (!TextUtils.isEmpty(latestVersion)) {
				SharedPreferences sp = context.getSharedPreferences(
						SHARE_PREFERENCE_UPDATE_STATUS, Context.MODE_PRIVATE);
				String oldLatestVersion = sp.getString(LATEST_VERSION, null);
				if (latestVersion.equals(oldLatestVersion)) {
					isNotTip = sp.getBoolean(IS_NO_TIP, false);
				}
			}
			return isNotTip;
		}
	}

	/**
	 * 升级信息
	 */
	public static class UpdateInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int UPDATE_STATUS_SUGGEST_UPDATE = 0; // 普通升级（建议升级）
		public static final int UPDATE_STATUS_FORCE_UPDATE = 1; // 强制升级
		public static final int UPDATE_STATUS_NO_TIP = 2; // 忽略该版本升级
		public static final int UPDATE_STATUS_USER_SELECT_NO_TIP = 3; // 用户选择了本版本不再提示
		public static final int UPDATE_STATUS_IS_LATEST_VERSION = 4; // 已经是最新版本
		public static final int UPDATE_STATUS_ERROR = 5; // 检测升级失败

		/**
		 * Only the status is set for ERROR. IS_LATEST_VERSION also sets updateDetails to a fixed
		 * message. FORCE_UPDATE leaves updateDetails null; the other statuses set all the fields.
		 */
		private int updateStatus;
		private String updateDetails;
		private String latestVersion;
		private String forceUpdateDetails;
		private String updateAddress;

		public int getUpdateStatus() {
			return updateStatus;
		}

		private void setUpdateStatus(int updateStatus) {
			this.updateStatus = updateStatus;
		}

		public String getUpdateDetails() {
			return updateDetails;
		}

		private void setUpdateDetails(String updateDetails) {
			this.updateDetails = updateDetails;
		}

		public String getLatestVersion() {
			return latestVersion;
		}

		private void setLatestVersion(String latestVersion) {
			this.latestVersion = latestVersion;
		}

		public String getForceUpdateDetails() {
			return forceUpdateDetails;
		}

		private void setForceUpdateDetails(String forceUpdateDetails) {
			this.forceUpdateDetails = forceUpdateDetails;
		}

		public String getUpdateAddress() {
			return updateAddress;
		}

		private void setUpdateAddress(String updateAddress) {
			this.updateAddress = updateAddress;
		}

		@Override
		public String toString() {
			return "UpdateInfo [updateStatus=" + updateStatus
					+ ", updateDetails=" + updateDetails + ", latestVersion="
					+ latestVersion + ", forceUpdateDetails="
					+ forceUpdateDetails + ", updateAddress=" + updateAddress
					+ "]";
		}
	}

}
