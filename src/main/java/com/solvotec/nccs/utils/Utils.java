/*
 * Application-wide helpers: resource strings, connectivity and URLs go through the FarmApplication
 * instance and HttpHelper, and the passcode checks read the preference that the gesture lock
 * writes. The rest are regex validators and small conversions. The regexes are compiled once and
 * shared.
 */
package com.solvotec.nccs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solvotec.frame.net.http.HttpHelper;
import com.solvotec.frame.util.PreferenceUtils;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * An optional +, then 7 to 20 characters that begin and end with a digit, with spaces or
	 * hyphens allowed inside: "123-4567" matches, but "12345" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9][0-9 -]{5,18}[0-9]$");
	private static final Pattern IP = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public static String getStringById(int resId) {
		return FarmApplication.getInstance().getString(resId);
	}

	/**
	 * The message to show for a failed reply: the server's or the client's text, or a generic one.
	 */
	public static String getErrorMsg(Object data) {
		String msg = null;
		if (data instanceof String) {
			msg = (String) data;
		} else if (data instanceof JSONObject) {
			// The null fallback means a missing returnMsg falls through to the generic text.
			msg = ((JSONObject) data).optString("returnMsg", null);
		}
		// An empty message counts as missing as well.
		return TextUtils.isEmpty(msg) ? getStringById(R.string.load_error) : msg;
	}

	public static boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) FarmApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when the device has no network at all.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String stringListToString(List<String> list) {
		return TextUtils.join(",", list);
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 rounds to nearest: at density 1.5, 3 dp gives 5, where UIUtil.dp2px truncates
		// to 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A gesture passcode is set.
	 */
	public static boolean checkPassCodeState() {
		// A null or empty stored pattern means no passcode is set.
		return !TextUtils.isEmpty(PreferenceUtils.getString(InterfaceCacheUtils.GETPASSWORD));
	}

	public static void clearPassCode() {
		PreferenceUtils.remove(InterfaceCacheUtils.GETPASSWORD);
	}

	public static String getUrl(int urlId) {
		// Prefixes HttpHelper.host, so the result depends on the host having been set first.
		return HttpHelper.appendHost(getStringById(urlId));
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	public static boolean isMobileNO2(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static boolean isIP(String text) {
		return text != null && IP.matcher(text).matches();
	}

	public static boolean isDNS(String text) {
		// Accepts exactly what isIP accepts.
		return isIP(text);
	}

	public static String intToString(int value) {
		return String.valueOf(value);
	}

	public static boolean hasMorePage(int count, String pageIndex, String pageSize) {
		try {
			// True while items remain beyond the pages already loaded: count 25 with page 2 of 10
			// gives 25 > 20, true; page 3 gives 30, false. Non-numeric input gives false.
			return count > Integer.parseInt(pageIndex) * Integer.parseInt(pageSize);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static Bitmap HexToBitmap(String hex) {
		if (TextUtils.isEmpty(hex)) {
			return null;
		}
		byte[] bytes = Hex.hexStringToBytes(hex);
		// Returns null when the hex cannot be converted or the bytes are not a decodable image.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
