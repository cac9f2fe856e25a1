/*
 * Holds one DTU device record built from a server JSON object, plus its local connection state and
 * attached detail entries. createFromJSONObject reads eleven string keys through JSONUtil and
 * passes them to the full constructor. It then derives a display name from aliasId and marks the
 * device as reached over WIFI with no MAC address. Connection-type changes go through
 * setmConnectTypeAndAddress, which updates type and address together and then notifies the one
 * registered OnConnectTypeChangedListener, if any. Besides that, the Wi-Fi state setter normalises
 * its input and the MAC getter never returns null.
 */
package com.solvotec.nccs.bean;

import android.text.TextUtils;

import com.solvotec.nccs.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Dtu {
	/**
	 * Connect-type values for setmConnectTypeAndAddress; createFromJSONObject starts every parsed
	 * device on WIFI.
	 */
	public static final String WIFI = "wifi";
	public static final String BLUETOOTH = "bluetooth";
	public static final String NONE = "none";
	/**
	 * Normalised Wi-Fi states that setmWifiConnectState stores in place of the raw "on" and "off"
	 * inputs.
	 */
	public static final String CONNECTED = "Connected";
	public static final String DIS_CONNECTED = "Disconnected";
	private String id;
	private String customerId;
	private String aliasId;
	private String serialNumber;
	private String status;
	private String linkedType;
	private String onlineStatus;
	private String bindTime;
	private String name;
	private String softwareVersion;
	private String selfDefinedName;
	private String macAddress;
	/**
	 * Only setmConnectTypeAndAddress writes mConnectType, so every type change reaches the
	 * listener, while setMacAddress alone changes the address without any callback.
	 */
	private String mConnectType;
	private String mWifiConnectState;
	private String mBluetoothConnectState;
	private String dtuName;
	private String displayname;
	/**
	 * A list and a string-keyed map of details, both empty at construction; each setter stores the
	 * caller's collection itself, so later changes to it show here.
	 */
	private List<DtuDetail> details = new ArrayList<DtuDetail>();
	private Map<String, DtuDetail> dtuDetails = new HashMap<String, DtuDetail>();
	public Map<String, DtuDetail> getDtuDetails() {
		return dtuDetails;
	}

	public void setDtuDetails(Map<String, DtuDetail> dtuDetails) {
		this.dtuDetails = dtuDetails;
	}

	/**
	 * Single listener slot: registering again replaces the previous listener, and passing null
	 * turns notification off.
	 */
	private OnConnectTypeChangedListener onConnectTypeChangedListener;

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	/**
	 * Writes an empty string into the field when it is null before returning, so callers never get
	 * null, including after createFromJSONObject stores a null address.
	 */
	public String getMacAddress() {
		if(macAddress==null){
			macAddress="";
		}
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getSelfDefinedName() {
		return selfDefinedName;
	}

	public void setSelfDefinedName(String selfDefinedName) {
		this.selfDefinedName = selfDefinedName;
	}

	public Dtu() {
	}

	/**
	 * Sets only the eleven JSON-backed fields; connection state, display names and detail
	 * collections keep their defaults until set afterwards.
	 */
	public Dtu(String id, String customerId, String aliasId,
			String serialNumber, String status, String linkedType,
			String onlineStatus, String bindTime, String name,String softwareVersion,String selfDefinedName) {
		super();
		this.id = id;
		this.customerId = customerId;
		this.aliasId = aliasId;
		this.serialNumber = serialNumber;
		this.status = status;
		this.linkedType = linkedType;
		this.onlineStatus = onlineStatus;
		this.bindTime = bindTime;
		this.name = name;
		this.softwareVersion = softwareVersion;
		this.selfDefinedName = selfDefinedName;
	}

	public List<DtuDetail> getDetails() {
		return details;
	}

	public void setDetails(List<DtuDetail> details) {
		this.details = details;
	}

	public String getmConnectType() {
		return mConnectType;
	}

	public void setOnConnectTypeChangedListener(
			OnConnectTypeChangedListener onConnectTypeChangedListener) {
		this.onConnectTypeChangedListener = onConnectTypeChangedListener;
	}

	/**
	 * Both fields are assigned before the callback, so a listener that reads getmConnectType or
	 * getMacAddress already sees the new values; the callback itself receives only the type.
	 */
	public void setmConnectTypeAndAddress(String mConnectType, String macAddress) {
		this.mConnectType = mConnectType;
		this.macAddress = macAddress;
		if (onConnectTypeChangedListener != null) {
			onConnectTypeChangedListener.onConnectTypeTypeChanged(mConnectType);
		}
	}

	public String getmWifiConnectState() {
		return mWifiConnectState;
	}

	/**
	 * Only exact, case-sensitive "on" and "off" change the stored state, to CONNECTED or
	 * DIS_CONNECTED; any other value, null included, keeps the previous state, e.g. "ON" leaves
	 * whatever was stored.
	 */
	public void setmWifiConnectState(String mWifiConnectState) {
		if (TextUtils.equals(mWifiConnectState, "on")) {
			this.mWifiConnectState = CONNECTED;
		} else if (TextUtils.equals(mWifiConnectState, "off")) {
			this.mWifiConnectState = DIS_CONNECTED;
		}
	}

	public String getmBluetoothConnectState() {
		return mBluetoothConnectState;
	}

	/**
	 * Unlike the Wi-Fi setter, this stores the value as given with no mapping.
	 */
	public void setmBluetoothConnectState(String mBluetoothConnectState) {
		this.mBluetoothConnectState = mBluetoothConnectState;
	}

	public String getDtuName() {
		return dtuName;
	}

	public void setDtuName(String dtuName) {
		this.dtuName = dtuName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getAliasId() {
		return aliasId;
	}

	public void setAliasId(String aliasId) {
		this.aliasId = aliasId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLinkedType() {
		return linkedType;
	}

	public void setLinkedType(String linkedType) {
		this.linkedType = linkedType;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getBindTime() {
		return bindTime;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static Dtu createFromJSONObject(JSONObject json) {
		String id = JSONUtil.getString(json, "id");
		String customerId = JSONUtil.getString(json, "customerId");
		String aliasId = JSONUtil.getString(json, "aliasId");
		String serialNumber = JSONUtil.getString(json, "serialNumber");
		String status = JSONUtil.getString(json, "status");
		String linkedType = JSONUtil.getString(json, "linkedType");
		String onlineStatus = JSONUtil.getString(json, "onlineStatus");
		String bindTime = JSONUtil.getString(json, "bindTime");
		String name = JSONUtil.getString(json, "name");
		String softwareVersion = JSONUtil.getString(json, "softwareVersion");
		String selfDefinedName = JSONUtil.getString(json, "selfDefinedName");
		Dtu dtu = new Dtu(id, customerId, aliasId, serialNumber, status,
				linkedType, onlineStatus, bindTime, name,softwareVersion,selfDefinedName);
		// The display name is the alias with a DTU_ prefix, e.g. aliasId "7" gives "DTU_7".
		dtu.setDisplayname("DTU_" + aliasId);
		// The new object has no listener yet, so this only sets WIFI and a null address with no
		// callback; getMacAddress later turns that null into an empty string.
		dtu.setmConnectTypeAndAddress(WIFI, null);
		return dtu;

	}

	/**
	 * Debug text over most fields plus class, hash code and Object's own toString;
	 * softwareVersion, selfDefinedName, macAddress, displayname and dtuDetails are not included.
	 */
	@Override
	public String toString() {
		return "Dtu [id=" + id + ", customerId=" + customerId + ", aliasId="
				+ aliasId + ", serialNumber=" + serialNumber + ", status="
				+ status + ", linkedType=" + linkedType + ", onlineStatus="
				+ onlineStatus + ", bindTime=" + bindTime + ", name=" + name
				+ ", mConnectType=" + mConnectType + ", mWifiConnectState="
				+ mWifiConnectState + ", mBluetoothConnectState="
				+ mBluetoothConnectState + ", details=" + details
				+ ", dtuName=" + dtuName + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	/**
	 * Callback fired only from setmConnectTypeAndAddress.
	 */
	public static interface OnConnectTypeChangedListener {
		/**
		 * Called after the connect type has been set, with the new connect type.
		 */
		public void onConnectTypeTypeChanged(String newConnectType);
	}
}
