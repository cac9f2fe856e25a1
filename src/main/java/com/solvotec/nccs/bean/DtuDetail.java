/*
 * Describes one device category under a DTU, doser or lighting, with string counts of its groups
 * and RTUs plus an icon and display name chosen from the category. Both factories map the raw
 * deviceType to a TYPE_ constant, a drawable and a NAME_ constant. setLightingGroups stores a
 * group list and recomputes both counts from it. Each count setter notifies its own single
 * listener, so registered UI code refreshes when the groups change. getLightGroupById works only
 * after that list has been set.
 */
package com.solvotec.nccs.bean;

import android.text.TextUtils;

import com.solvotec.nccs.R;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class DtuDetail {
	public static final String TYPE_LIGHTING = "type_lighting";
	public static final String TYPE_DOSER = "type_doser";
	/*
	 * 灯光组
	 */
	public static final String NAME_LIGHINT = "Lighting";
	public static final String NAME_DOSER = "Doser";
	private String deviceType;
	/**
	 * Counts are decimal strings and start at "0" for the no-argument constructor; the
	 * three-argument constructor overwrites them directly without firing listeners.
	 */
	private String groupCount = "0";
	private String rtuCount = "0";
	private String type;
	private String name;
	private long time;
	private int imageId;

	private OnRtuCountChangeListener onRtuCountChangeListener;
	private OnLightGroupCountChangeListener onLightGroupCountChangeListener;
	/**
	 * Null until setLightingGroups runs, and getLightGroupById iterates it, so calling that first
	 * throws NullPointerException.
	 */
	private List<LightingGroup> lightingGroups;

	public List<LightingGroup> getLightingGroups() {
		return lightingGroups;
	}

	/**
	 * The new list is stored first, then the group-count listener fires, then the RTU-count
	 * listener; e.g. two groups with num "3" and "5" give groupCount "2" and pass 8 to
	 * Utils.intToString for rtuCount.
	 */
	public void setLightingGroups(List<LightingGroup> lightingGroups) {
		this.lightingGroups = lightingGroups;
		setGroupCount(lightingGroups.size() + "");//更改其GroupCount
		setRtuCountByLightList(lightingGroups);
	}

	private void setRtuCountByLightList(List<LightingGroup> lightingGroups) {//根据灯光组列表刷新其RTUCount
		int allRtuNum = 0;
		for (int i = 0; i < lightingGroups.size(); i++) {
			// Each num must parse as an int: Integer.valueOf throws NumberFormatException on null
			// or non-numeric text, leaving groupCount already updated but rtuCount unchanged. An
			// empty list gives a total of 0.
			allRtuNum += Integer.valueOf(lightingGroups.get(i).getNum());
		}
		setRtuCount(Utils.intToString(allRtuNum));
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setOnLightGroupCountChangeListener(
			OnLightGroupCountChangeListener onLightGroupCountChangeListener) {
		this.onLightGroupCountChangeListener = onLightGroupCountChangeListener;
	}

	public void setOnRtuCountChangeListener(
			OnRtuCountChangeListener onRtuCountChangeListener) {
		this.onRtuCountChangeListener = onRtuCountChangeListener;
	}

	/**
	 * Fires on every call, even when the value is unchanged; the same holds for setRtuCount.
	 */
	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
		if (onLightGroupCountChangeListener != null) {
			onLightGroupCountChangeListener.onLightGroupCountChange();
		}
	}

	public String getRtuCount() {
		return rtuCount;
	}

	public void setRtuCount(String rtuCount) {
		this.rtuCount = rtuCount;
		if (onRtuCountChangeListener != null) {
			onRtuCountChangeListener.onRtuCountChange();
		}
	}

	public DtuDetail() {
	}

	public DtuDetail(String groupCount, String rtuCount, String deviceType) {
		super();
		this.groupCount = groupCount;
		this.rtuCount = rtuCount;
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * time is read separately with JSONUtil.getLong and set after construction; a null deviceType
	 * makes the String switch throw NullPointerException.
	 */
	public static DtuDetail createFromJSONObject(JSONObject json) {
		String groupCount = JSONUtil.getString(json, "groupCount");
		String rtuCount = JSONUtil.getString(json, "rtuCount");
		String deviceType = JSONUtil.getString(json, "deviceType");
		long time = JSONUtil.getLong(json, "time");
		DtuDetail dtuDetail = new DtuDetail(groupCount, rtuCount, deviceType);
		dtuDetail.setTime(time);
		// Only exact lowercase "doser" and "lighting" are recognised; any other type leaves type
		// and name null and imageId 0.
		switch (deviceType) {
		case "doser":
			dtuDetail.setType(TYPE_DOSER);
			dtuDetail.setImageId(getIconByType(TYPE_DOSER));
			dtuDetail.setName(NAME_DOSER);
			break;
		case "lighting":
			dtuDetail.setType(TYPE_LIGHTING);
			dtuDetail.setImageId(getIconByType(TYPE_LIGHTING));
			dtuDetail.setName(NAME_LIGHINT);
			break;

		default:
			break;
		}
		return dtuDetail;
	}

	/**
	 * Same category mapping as createFromJSONObject, but for a new entry with both counts at "0"
	 * and time 0.
	 */
	public static DtuDetail createFromType(String deviceType) {
		DtuDetail dtuDetail = new DtuDetail("0", "0", deviceType);
		switch (deviceType) {
		case "doser":
			dtuDetail.setType(TYPE_DOSER);
			dtuDetail.setImageId(getIconByType(TYPE_DOSER));
			dtuDetail.setName(NAME_DOSER);
			break;
		case "lighting":
			dtuDetail.setType(TYPE_LIGHTING);
			dtuDetail.setImageId(getIconByType(TYPE_LIGHTING));
			dtuDetail.setName(NAME_LIGHINT);
			break;

		default:
			break;
		}
		return dtuDetail;

	}

	/**
	 * Linear search that returns the first group whose groupId equals the argument, or null when
	 * none does; TextUtils.equals lets a null id match a group whose groupId is null.
	 */
	public LightingGroup getLightGroupById(String groupId) {
		LightingGroup lg = null;
		for (int i = 0; i < lightingGroups.size(); i++) {
			LightingGroup tempLightGroup = lightingGroups.get(i);
			if (TextUtils.equals(groupId, tempLightGroup.groupId)) {
				lg = tempLightGroup;
				break;
			}
		}
		return lg;
	}

	/*
	 * Icon由类型决定
	 */
	public static int getIconByType(String type) {
		// Any type other than TYPE_DOSER and TYPE_LIGHTING falls back to ic_launcher; the cases
		// compare against the TYPE_ constants, not the raw "doser" and "lighting" device types.
		int imageId = R.drawable.ic_launcher;
		switch (type) {
		case TYPE_DOSER:
			imageId = R.drawable.doser_icon;
			break;
		case TYPE_LIGHTING:
			imageId = R.drawable.lighting_icon;
			break;

		default:
			break;
		}
		return imageId;
	}

	public static interface OnRtuCountChangeListener {
		public void onRtuCountChange();
	}

	public static interface OnLightGroupCountChangeListener {
		public void onLightGroupCountChange();
	}
}
