/*
 * Represents one device record read from JSON, turning its raw isOn value into a state code
 * through NccsUtils and then into one of the four state constants.
 */
package com.solvotec.nccs.bean;

import android.text.TextUtils;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import org.json.JSONObject;

public class Doser {
	public String doserName;// : 染料配比的仪器别名,
	public String doserId;// : 染料配比的ID,
	public String state;// ： 仪器状态，
	public String ph;// : ph值,
	public String ec;// : 当前的ec值,
	public String ratios;// : 染料或酸碱，
	public String temp;
	public String ecTarget = "设置目标EC";
	public String phTarget = "设置目标PH";
	public String isOn;
	public String mState;
	public int natio;

	public final static String STATE_ON = "on";
	public final static String STATE_OFF = "off";
	public final static String STATE_FAULT = "fault";
	public final static String STATE_DISCONNECTED = "disconnected";

	/**
	 * Stores natio as given; other fields keep their declared defaults.
	 */
	public Doser(int natio) {
		this.natio = natio;
	}

	public static Doser createFromJSONObject(JSONObject jsonObject) {
		Doser d = JSONUtil.getObjectByJsonObject(jsonObject, Doser.class);
		d.mState = NccsUtils.getFormatRtuState(d.isOn);
		// Mapping: C1 gives on, C2 off, C8 fault and C9 disconnected; any other code leaves state
		// as the JSON set it, possibly null.
		if (TextUtils.equals(d.mState, "C1")) {
			d.state = Doser.STATE_ON;
		} else if (TextUtils.equals(d.mState, "C2")) {
			d.state = Doser.STATE_OFF;
		} else if (TextUtils.equals(d.mState, "C8")) {
			d.state = Doser.STATE_FAULT;
		} else if (TextUtils.equals(d.mState, "C9")) {
			d.state = Doser.STATE_DISCONNECTED;
		}
		return d;
	}
}
