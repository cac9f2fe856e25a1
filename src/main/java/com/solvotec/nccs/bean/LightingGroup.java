/*
 * A lighting group parsed from JSON, holding its ids and names, light count as a string, raw and
 * formatted power, AutoPower schedule and member lights. createFromJSONObject formats power
 * through NccsUtils.getFormatGroupPower and picks mType from the result. setNum and setmType
 * notify listeners so views can refresh. DtuDetail.setLightingGroups sums the num values of its
 * groups into an RTU count.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LightingGroup {

	public static final String TYPE_GENERAL = "0";
	public static final String TYPE_AUTO = "1";
	public static final String SUPER = "SUPER";
	public static final String OFF = "OFF";
	public static final String AUTO = "AUTO";

	public String groupId;
	public String groupName;
	private String selfDefinedName;
	public List<AutoPower> autoList;
	private String num;
	private String mType;
	public String power;
	public String mPower;
	private List<Lighting> lights = new ArrayList<>();
	/**
	 * UI flags: enable starts true and selected starts false.
	 */
	public boolean isPowerSettingEnable = true;
	public boolean isPowerSettingSelected;

	/**
	 * Any number of light-count listeners, called in the order added; adding one twice makes it
	 * run twice per setNum, and this class has no way to remove one.
	 */
	private List<OnLightCountChangeListener> onLightCountChangeListeners = new ArrayList<>();
	private OnTypeChangeListener onTypeChangeListener;

	public void addOnLightCountChangeListener(
			OnLightCountChangeListener onLightCountChangeListener) {
		onLightCountChangeListeners.add(onLightCountChangeListener);
	}

	public String getNum() {
		return num;
	}

	/**
	 * Notifies on every call, even if num is unchanged; num must hold an integer string for
	 * DtuDetail.setLightingGroups to sum it.
	 */
	public void setNum(String num) {
		this.num = num;
		for (int i = 0; i < onLightCountChangeListeners.size(); i++) {
			onLightCountChangeListeners.get(i).onLightCountChange();
		}
	}

	public String getSelfDefinedName() {
		return selfDefinedName;
	}

	public void setSelfDefinedName(String selfDefinedName) {
		this.selfDefinedName = selfDefinedName;
	}

	public List<Lighting> getLights() {
		return lights;
	}

	public void setLights(List<Lighting> lights) {
		this.lights = lights;
	}

	public String getmType() {
		return mType;
	}

	public void setOnTypeChangeListener(
			OnTypeChangeListener onTypeChangeListener) {
		this.onTypeChangeListener = onTypeChangeListener;
	}

	/**
	 * Unlike setNum, only one type listener is kept; it fires after mType is stored.
	 */
	public void setmType(String mType) {
		this.mType = mType;
		if (onTypeChangeListener != null) {
			onTypeChangeListener.onTypeChange();
		}
	}

	public static LightingGroup createFromJSONObject(JSONObject jsonObject) {
		LightingGroup lightingGroup = JSONUtil.getObjectByJsonObject(
				jsonObject, LightingGroup.class);
		lightingGroup.mPower = NccsUtils.getFormatGroupPower(lightingGroup.power);
		// AUTO gives TYPE_AUTO and any other value, OFF and SUPER included, gives TYPE_GENERAL; a
		// null result would throw NullPointerException here. mType is assigned directly, so no
		// type listener fires.
		switch (lightingGroup.mPower) {
		case AUTO:
			lightingGroup.mType = LightingGroup.TYPE_AUTO;
			break;

		default:
			lightingGroup.mType = LightingGroup.TYPE_GENERAL;

			break;
		}
		return lightingGroup;

	}

	@Override
	public String toString() {
		return "LightingGroup [groupId=" + groupId + ", groupName=" + groupName
				+ ", num=" + num + ", power=" + power + ", autoList="
				+ autoList + ", mType=" + mType + ", mPower=" + mPower
				+ ", lights=" + lights + ", isPowerSettingEnable="
				+ isPowerSettingEnable + ", isPowerSettingSelected="
				+ isPowerSettingSelected + ", onLightCountChangeListeners="
				+ onLightCountChangeListeners + ", onTypeChangeListener="
				+ onTypeChangeListener + "]";
	}

	public static interface OnLightCountChangeListener {
		public void onLightCountChange();
	}

	public static interface OnTypeChangeListener {
		public void onTypeChange();
	}
}
