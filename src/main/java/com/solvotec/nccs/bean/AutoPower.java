/*
 * Models one timed power segment of a schedule: start and end as "H:M" strings plus their hour and
 * minute parts, a raw power value and its display form. Part setters rebuild the matching combined
 * string, while the JSON factory splits the combined strings into parts. Static helpers compare
 * times, join a list of segments into comma-separated text, and convert between 24-hour and
 * 12-hour AM/PM text, where "12AM " with a trailing space stands for hour 24.
 */
package com.solvotec.nccs.bean;

import android.text.TextUtils;
import android.util.Log;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AutoPower implements Serializable {
	public String startTime;
	public String endTime;
	public String power;
	private String startTimeHour;
	private String startTimeMinute;
	private String endTimeHour;
	private String endTimeMinute;
	private long time;

	/**
	 * Placeholder for any time or power part that is absent or could not be parsed.
	 */
	public static final String NO_TIME = "——";

	public static final String EQUAL = "equal";

	public static final String LESS_THAN = "less_than";
	public static final String MORE_THAN = "more_than";

	public static final String DEFAULT_POWER = "100%";

	/**
	 * Display form of power from NccsUtils.getFormatGroupPower; powersToString writes this one,
	 * powersToString2 the raw power.
	 */
	public String mPower;

	@Override
	public String toString() {
		return "AutoPower [startTime=" + startTime + ", endTime=" + endTime
				+ ", power=" + power + ", startTimeHour=" + startTimeHour
				+ ", startTimeMinute=" + startTimeMinute + ", endTimeHour="
				+ endTimeHour + ", endTimeMinute=" + endTimeMinute
				+ ", mPower=" + mPower + "]";
	}

	public AutoPower() {
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getStartTimeHour() {
		return startTimeHour;
	}

	/**
	 * Each part setter rebuilds the combined time from both parts, so a part still unset shows as
	 * "null", e.g. hour "7" alone gives "7:null".
	 */
	public void setStartTimeHour(String startTimeHour) {
		this.startTimeHour = startTimeHour;
		startTime = packagingTime(startTimeHour, startTimeMinute);
	}

	public String getStartTimeMinute() {
		return startTimeMinute;
	}

	public void setStartTimeMinute(String startTimeMinute) {
		this.startTimeMinute = startTimeMinute;
		startTime = packagingTime(startTimeHour, startTimeMinute);
	}

	public String getEndTimeHour() {
		return endTimeHour;
	}

	public void setEndTimeHour(String endTimeHour) {
		this.endTimeHour = endTimeHour;
		endTime = packagingTime(endTimeHour, endTimeMinute);
	}

	public String getEndTimeMinute() {
		return endTimeMinute;
	}

	public void setEndTimeMinute(String endTimeMinute) {
		this.endTimeMinute = endTimeMinute;
		endTime = packagingTime(endTimeHour, endTimeMinute);
	}

	/**
	 * Joins without padding, so hour "7" and minute "5" give "7:5".
	 */
	public static String packagingTime(String hour, String minute) {
		return hour + ":" + minute;
	}

	/**
	 * Changes the argument, not this object: its end minute is parsed, incremented and stored
	 * through the setter so endTime is rebuilt. 59 wraps to "00" with no carry into the hour, and
	 * other results are unpadded, e.g. "04" becomes "5". A null or NO_TIME minute throws
	 * NumberFormatException.
	 */
	public void endTimeAddAMinute(AutoPower nextAutoPwer) {
		int endTimeMinuteInt = Integer.valueOf(nextAutoPwer.endTimeMinute);
		int endTimeAddingAMinute = endTimeMinuteInt + 1;
		if (endTimeAddingAMinute == 60) {
			endTimeAddingAMinute = 0;
		}
		String endTimeMinuteString;
		if (endTimeAddingAMinute == 0) {
			endTimeMinuteString = "00";
		} else {
			endTimeMinuteString = String.valueOf(endTimeAddingAMinute);
		}
		nextAutoPwer.setEndTimeMinute(endTimeMinuteString);
	}

	/**
	 * Strips the colons and compares the digits as integers, e.g. "09:30" gives 930 and "10:15"
	 * gives 1015, so the result is LESS_THAN. Ordering holds only with two-digit minutes. Any
	 * failure, including null input, is swallowed and yields an empty string.
	 */
	public static String compareTime(String time1, String time2) {
		String result = "";
		try {
			time1 = time1.replace(":", "");
			time2 = time2.replace(":", "");
			int time1Int = Integer.valueOf(time1);
			int time2Int = Integer.valueOf(time2);
			if (time1Int < time2Int) {
				result = LESS_THAN;
			} else if (time1Int == time2Int) {
				result = EQUAL;
			} else if (time1Int > time2Int) {
				result = MORE_THAN;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Each segment becomes "start|end|mPower", joined by commas, and the last one's end is written
	 * as "24:00" whatever its endTime. E.g. segments 00:00-06:00 and 06:00-12:00 with mPower A and
	 * B give "00:00|06:00|A,06:00|24:00|B". A null or empty list gives an empty string.
	 */
	public static String powersToString(List<AutoPower> powers) {
		if (powers != null) {
			StringBuilder text = new StringBuilder();
			int j = 0;
			for (int i = 0; i < powers.size(); i++) {
				AutoPower ap = powers.get(i);
				if (i == powers.size() - 1) {
					String unitAp = ap.startTime + "|" + "24:00" + "|"
							+ ap.mPower;
					text.append(unitAp);
				} else {
					String unitAp = ap.startTime + "|" + ap.endTime + "|"
							+ ap.mPower;
					text.append(unitAp);
				}
				// j always equals i + 1 here, so a comma follows every segment but the last.
				j++;
				if (j < powers.size()) {
					text.append(",");
				}
			}
			return text.toString();
		} else {
			return "";
		}
	}

	/**
	 * Same layout as powersToString but with the raw power field in the third slot.
	 */
	public static String powersToString2(List<AutoPower> powers) {
		if (powers != null) {
			StringBuilder text = new StringBuilder();
			int j = 0;
			for (int i = 0; i < powers.size(); i++) {
				AutoPower ap = powers.get(i);
				if (i == powers.size() - 1) {
					String unitAp = ap.startTime + "|" + "24:00" + "|"
							+ ap.power;
					text.append(unitAp);
				} else {
					String unitAp = ap.startTime + "|" + ap.endTime + "|"
							+ ap.power;
					text.append(unitAp);
				}
				j++;
				if (j < powers.size()) {
					text.append(",");
				}
			}
			return text.toString();
		} else {
			return "";
		}
	}

	public static AutoPower createFromJSONObject(JSONObject jo) {
		AutoPower ap = JSONUtil.getObjectByJsonObject(jo, AutoPower.class);
		ap.mPower = NccsUtils.getFormatGroupPower(ap.power);
		try {
			// Parts are assigned directly, not through the setters, so startTime and endTime keep
			// their JSON text. If either is null or lacks a colon, all four parts become NO_TIME
			// while the combined strings stay as parsed.
			ap.startTimeHour = ap.startTime.split(":")[0];
			ap.startTimeMinute = ap.startTime.split(":")[1];
			ap.endTimeHour = ap.endTime.split(":")[0];
			ap.endTimeMinute = ap.endTime.split(":")[1];
		} catch (Exception e) {
			ap.startTimeHour = AutoPower.NO_TIME;
			ap.startTimeMinute = AutoPower.NO_TIME;
			ap.endTimeHour = AutoPower.NO_TIME;
			ap.endTimeMinute = AutoPower.NO_TIME;
		}
		return ap;
	}

	/**
	 * Builds a placeholder segment whose start, end and display power are NO_TIME; the hour and
	 * minute parts and raw power stay null.
	 */
	public static AutoPower createNullAutoPower() {
		AutoPower ap = new AutoPower();
		ap.mPower = AutoPower.NO_TIME;
		ap.startTime = AutoPower.NO_TIME;
		ap.endTime = AutoPower.NO_TIME;
		return ap;
	}

	/***
	 * 将24小时制的小时转换为12小时制（AM/PM），24点表示为"12AM "
	 */
	public static String formatHour(String hour) {
		if (TextUtils.isEmpty(hour)) {
			return "";
		}
		int hourInt = Integer.parseInt(hour);
		StringBuilder stringBuilder = new StringBuilder();
		// Worked values: "0" gives "12AM", "9" gives "09AM", "12" gives "12PM", "15" gives "03PM",
		// and "24" gives "12AM " with the trailing space that parseHour reads as hour 24. A
		// non-numeric hour throws NumberFormatException at the parse above.
		if (hourInt < 12) {
			if (hourInt == 0) {
				stringBuilder.append("12");
			} else {
				if (hourInt < 10) {
					stringBuilder.append("0");
				}
				stringBuilder.append(hourInt);
			}
			stringBuilder.append("AM");
		} else {
			if (hourInt - 12 == 0) {
				stringBuilder.append("12");
			} else {
				if (hourInt - 12 < 10) {
					stringBuilder.append("0");
				}
			}
			if (hourInt == 24) {
				stringBuilder.append("12");
				stringBuilder.append("AM ");
			} else {
				if (hourInt - 12 != 0) {
					stringBuilder.append(hourInt - 12);
				}
				stringBuilder.append("PM");
			}
		}
		Log.e("autopower", "format, param:" + hour + ",return:"
				+ stringBuilder.toString());
		return stringBuilder.toString();
	}

	/***
	 * 将12小时制（AM/PM）的小时转换回24小时制
	 */
	public static String parseHour(String hour) {
		if (TextUtils.isEmpty(hour)) {
			return "";
		}
		boolean is24 = false;
		boolean isAm = true;
		// The three-character "AM " suffix is tested first, since it does not end with "AM"; the
		// other suffixes are two characters. Input with no suffix keeps isAm true and still loses
		// its last two characters.
		if (hour.endsWith("AM ")) {
			is24 = true;
			isAm = true;
		}
		if (hour.endsWith("AM")) {
			isAm = true;
		}
		if (hour.endsWith("PM")) {
			isAm = false;
		}

		String newHour;
		if (is24) {
			newHour = hour.substring(0, hour.length() - 3);
		} else {
			newHour = hour.substring(0, hour.length() - 2);
		}
		int newHourInt = Integer.parseInt(newHour);
		StringBuilder stringBuilder = new StringBuilder();
		// Examples: "12AM " gives "24", "12AM" gives "00", "07AM" gives "07", "12PM" gives "12"
		// and "03PM" gives "15".
		if (isAm) {
			if (is24) {
				stringBuilder.append("24");
			} else {
				if (newHourInt == 12) {
					stringBuilder.append("00");
				} else {
					if (newHourInt < 10) {
						stringBuilder.append("0");
					}
					stringBuilder.append(newHourInt);
				}
			}

		} else {
			if (newHourInt == 12) {
				stringBuilder.append("12");
			} else {
				stringBuilder.append(newHourInt + 12);
			}
		}

		Log.e("autopower", "parse, param:" + hour + ",return:"
				+ stringBuilder.toString());

		return stringBuilder.toString();
	}

	/***
	 * 将24小时制的"时:分"转换为12小时制（AM/PM）
	 */
	public static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// Minutes are copied unchanged, and input without a colon is returned as is. E.g. "00:15"
		// gives "12:15AM", "13:05" gives "01:05PM" and "24:00" gives "12:00AM ".
		String[] split = time.split(":");
		if (split.length >= 2) {
			int hour = Integer.parseInt(split[0]);
			String minu = split[1];
			StringBuilder stringBuilder = new StringBuilder();
			if (hour < 12) {
				if (hour == 0) {
					stringBuilder.append("12");
				} else {
					if (hour < 10) {
						stringBuilder.append("0");
					}
					stringBuilder.append(hour);
				}
				stringBuilder.append(":");
				stringBuilder.append(minu);
				stringBuilder.append("AM");
			} else {
				if (hour == 12) {
					stringBuilder.append("12");
				} else {
					if (hour - 12 < 10) {
						stringBuilder.append("0");
					}
				}
				if (hour == 24) {
					stringBuilder.append("12");
					stringBuilder.append(":");
					stringBuilder.append(minu);
					stringBuilder.append("AM ");
				} else {
					if (hour != 12) {
						stringBuilder.append(hour - 12);
					}
					stringBuilder.append(":");
					stringBuilder.append(minu);
					stringBuilder.append("PM");
				}
			}
			Log.e("autopower", "format2, param:" + time + ",return:"
					+ stringBuilder.toString());
			return stringBuilder.toString();
		} else {
			return time;
		}
	}

	/***
	 * 将12小时制（AM/PM）的"时:分"转换回24小时制
	 */
	public static String parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		boolean is24 = false;
		boolean isAm = true;
		// Suffix handling matches parseHour, and the minutes pass through. E.g. "12:00AM " gives
		// "24:00", "12:15AM" gives "00:15" and "01:05PM" gives "13:05".
		if (time.endsWith("AM ")) {
			is24 = true;
			isAm = true;
		}
		if (time.endsWith("AM")) {
			isAm = true;
		}
		if (time.endsWith("PM")) {
			isAm = false;
		}
		String newTime;
		if (is24) {
			newTime = time.substring(0, time.length() - 3);
		} else {
			newTime = time.substring(0, time.length() - 2);
		}
		String[] split = newTime.split(":");
		if (split.length >= 2) {
			int hour = Integer.parseInt(split[0]);
			String minu = split[1];
			StringBuilder stringBuilder = new StringBuilder();
			if (isAm) {
				if (is24) {
					stringBuilder.append("24");
				} else {
					if (hour == 12) {
						stringBuilder.append("00");
					} else {
						if (hour < 10) {
							stringBuilder.append("0");
						}
						stringBuilder.append(hour);
					}
				}

				stringBuilder.append(":");
				stringBuilder.append(minu);
			} else {
				if (hour == 12) {
					stringBuilder.append("12");
				} else {
					stringBuilder.append(hour + 12);
				}
				stringBuilder.append(":");
				stringBuilder.append(minu);
			}
			Log.e("autopower", "parse2, param:" + time + ",return:"
					+ stringBuilder.toString());
			return stringBuilder.toString();
		} else {
			return time;
		}
	}
}
