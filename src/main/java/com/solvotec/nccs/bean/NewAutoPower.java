/*
 * Models one timed power entry whose start and end are "hour:minute" strings, kept both joined
 * (startTime, endTime) and split into hour and minute parts. Each hour or minute setter rebuilds
 * the joined string through packagingTime. createFromJSONObject goes the other way, splitting the
 * joined strings into parts. compareTime orders two joined times, endTimeAddAMinute moves an
 * entry's end on by one minute, and powersToString flattens a list into one delimited string.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class NewAutoPower implements Serializable {
	
	public String startTime;
	public String endTime;
	public String power;

	public static final String DEFAULT_POWER="100%";
	public static final String EQUAL="equal";
	public static final String LESS_THAN="less_than";
	public static final String MORE_THAN="more_than";
	public static final String NO_TIME="——";
	@Override
	public String toString() {
		return "AutoPower [startTime=" + startTime + ", endTime=" + endTime
				+ ", power=" + power + ", startTimeHour=" + startTimeHour
				+ ", startTimeMinute=" + startTimeMinute + ", endTimeHour="
				+ endTimeHour + ", endTimeMinute=" + endTimeMinute + ", mPower="
				+ mPower + "]";
	}

	private long time;
	
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private String startTimeHour;
	public String getStartTimeHour() {
		return startTimeHour;
	}

	public void setStartTimeHour(String startTimeHour) {
		this.startTimeHour = startTimeHour;
		// Rebuilds the joined time from both parts, so setting the hour before the minute briefly
		// leaves a value such as "08:null".
		this.startTime=packagingTime(startTimeHour,startTimeMinute);
	}

	public String getStartTimeMinute() {
		return startTimeMinute;
	}

	public void setStartTimeMinute(String startTimeMinute) {
		this.startTimeMinute = startTimeMinute;
		this.startTime=packagingTime(startTimeHour,startTimeMinute);
	}

	public String getEndTimeHour() {
		return endTimeHour;
	}

	public void setEndTimeHour(String endTimeHour) {
		this.endTimeHour = endTimeHour;
		this.endTime=packagingTime(endTimeHour, endTimeMinute);
	}

	public String getEndTimeMinute() {
		return endTimeMinute;
	}

	public void setEndTimeMinute(String endTimeMinute) {
		this.endTimeMinute = endTimeMinute;
		this.endTime=packagingTime(endTimeHour, endTimeMinute);
	}

	private String startTimeMinute;
	private String endTimeHour;
	private String endTimeMinute;
	/**
	 * Joins hour and minute with a colon, e.g. ("8","05") gives "8:05"; a null part shows as the
	 * text null.
	 */
	public static String packagingTime(String h,String m){
		return new StringBuilder(String.valueOf(h)).append(":").append(m).toString();
	}
	/**
	 * Acts on the argument, not on this object. It adds one minute and wraps 59 to "00", moving
	 * the hour on by one, so 23:59 gives 24:00. Minutes are padded to two digits, so 4 gives
	 * "05". A non-numeric minute throws NumberFormatException.
	 */
	public void endTimeAddAMinute(NewAutoPower nextAutoPwer){
		int timeMinute=Integer.valueOf(nextAutoPwer.endTimeMinute);
		timeMinute=timeMinute+1;
		if (timeMinute==60) {
			timeMinute=0;
			int timeHour=Integer.valueOf(nextAutoPwer.endTimeHour)+1;
			String newHour=String.valueOf(timeHour);
			// Pads with a zero only when the new hour is shorter than the old text, so "07"
			// becomes "08" while "7" becomes "8".
			if (newHour.length()<nextAutoPwer.endTimeHour.length()) {
				newHour="0"+newHour;
			}
			nextAutoPwer.setEndTimeHour(newHour);
		}
		String newMinute="";
		if (timeMinute<10) {
			newMinute="0"+timeMinute;
		}else{
			newMinute=String.valueOf(timeMinute);
		}
		// Setting the minute last rebuilds endTime from the already updated hour, e.g. 09:59 ends
		// as "10:00".
		nextAutoPwer.setEndTimeMinute(newMinute);
	}
	/**
	 * Drops colons and compares the rest as integers, e.g. "9:05" is 905 and "10:00" is 1000,
	 * giving LESS_THAN. A null or non-numeric input such as NO_TIME gives an empty string.
	 */
	public static String compareTime(String time1,String time2){
		String result="";
		try {
			time1 = time1.replace(":", "");
			time2 = time2.replace(":", "");
			int t1 = Integer.valueOf(time1);
			int t2 = Integer.valueOf(time2);
			if(t1<t2){
				result=NewAutoPower.LESS_THAN;
			}else if(t1==t2){
				result=NewAutoPower.EQUAL;
			}else if(t1>t2){
				result=NewAutoPower.MORE_THAN;
			}
		} catch (Exception e) {
		}
		return result;
		
	}
	/**
	 * Display form of power, filled by createFromJSONObject and written by powersToString.
	 */
	public String mPower;
	/**
	 * Writes each entry as start|end|mPower, with commas between entries and none after the last,
	 * e.g. "08:00|12:00|x,12:01|18:00|y". A null or empty list gives "".
	 */
	public static String powersToString(List<NewAutoPower> powers){
		if (powers!=null) {
			StringBuilder text=new StringBuilder();
			int j=0;
			for(int i=0;i<powers.size();i++){
				NewAutoPower ap=powers.get(i);
				String unitAp=new StringBuilder(String.valueOf(ap.startTime)).append("|").append(ap.endTime).append("|").append(ap.mPower).toString();
				text.append(unitAp);
				j++;
				if (j<powers.size()) {
					text.append(",");
				}
			}
			return text.toString();
		}else{
			return "";
		}
		
	}
	public static NewAutoPower createFromJSONObject(JSONObject jo) {
		NewAutoPower ap=JSONUtil.getObjectByJsonObject(jo, NewAutoPower.class);
		ap.mPower=NccsUtils.getFormatGroupPower(ap.power);
		// Parts are assigned directly, not through setters, so startTime and endTime stay as
		// received. A null time or one without a colon makes a split fail, and then all four parts
		// become NO_TIME, including any already parsed.
		try {
			ap.startTimeHour=ap.startTime.split(":")[0];
			ap.startTimeMinute=ap.startTime.split(":")[1];
			ap.endTimeHour=ap.endTime.split(":")[0];
			ap.endTimeMinute=ap.endTime.split(":")[1];
		} catch (Exception e) {
			ap.startTimeHour=NO_TIME;
			ap.startTimeMinute=NO_TIME;
			ap.endTimeHour=NO_TIME;
			ap.endTimeMinute=NO_TIME;
		}
		return ap;
	}
	/**
	 * Power and the hour and minute parts stay null here.
	 */
	public static NewAutoPower createNullAutoPower(){
		NewAutoPower ap=new NewAutoPower();
		ap.mPower=NO_TIME;
		ap.startTime=NO_TIME;
		ap.endTime=NO_TIME;
		return ap;
	}
}
