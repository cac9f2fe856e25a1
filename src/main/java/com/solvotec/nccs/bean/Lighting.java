/*
 * A single light parsed from JSON: NccsUtils.getFormatRtuState turns its raw status into a code,
 * which then selects one of four STATE_ constants.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import org.json.JSONObject;

public class Lighting {

	public static final int STATE_DISCONNECT = 0;
	public static final int STATE_OFF = 1;
	public static final int STATE_ON = 2;
	public static final int STATE_FAULT = 3;
	public int state;
	public String rtuId;
	public String rtuName;
	public String status;
	public String mStatus;
	public String selfDefinedName;
	public boolean isSelected = false;

	public static Lighting createFromJSONObject(JSONObject jsonObject) {
		Lighting l = JSONUtil.getObjectByJsonObject(jsonObject, Lighting.class);
		l.mStatus = NccsUtils.getFormatRtuState(l.status);
		// C1, C2, C8 and C9 map to on, off, fault and disconnect; any other code leaves state at
		// its default 0, which equals STATE_DISCONNECT.
		switch (l.mStatus) {
		case "C1":
			l.state = Lighting.STATE_ON;
			break;
		case "C2":
			l.state = Lighting.STATE_OFF;
			break;
		case "C8":
			l.state = Lighting.STATE_FAULT;
			break;
		case "C9":
			l.state = Lighting.STATE_DISCONNECT;
			break;

		default:
			break;
		}
		return l;

	}

}
