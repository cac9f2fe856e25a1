package com.solvotec.nccs.bean;

import android.util.Log;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import org.json.JSONObject;

public class LightingDetail {

	public String rtuId;
	public String power;
	public String mPower;

	public static LightingDetail createFromJSONObject(JSONObject jsonObject) {
		LightingDetail ld = JSONUtil.getObjectByJsonObject(jsonObject,
				LightingDetail.class);
		// Without power, the parsed object is replaced by an empty one that keeps only rtuId, so
		// mPower stays null.
		if (ld.power!=null) {
			Log.i("LightGroupFragment", "ld not null");
			ld.mPower = NccsUtils.getFormatLightPower(ld.power);
		}else{
			Log.i("LightGroupFragment", "ld is null");
			String rtuId = ld.rtuId;
			ld = new LightingDetail();
			ld.rtuId = rtuId;
		}
		return ld;

	}

	@Override
	public String toString() {
		return "LightingDetail [rtuId=" + rtuId + ", power=" + power + "]";
	}

}
