/*
 * Holds a network configuration as private strings behind getters and setters: an identifier named
 * dtuId, SSID and password, DHCP mode, IP and DNS addresses, and two connection states.
 * createFromJSONObject leaves all filling to JSONUtil.getObjectByJsonObject, so the class itself
 * does no parsing or checking of any field.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.JSONUtil;

import org.json.JSONObject;

public class WifiConfig {
	/**
	 * These codes are strings, so comparing against them needs String.equals rather than ==.
	 */
	public static final String CONNECT="1";
	public static final String NOT_CONNECT="0";

	public static WifiConfig createFromJSONObject(JSONObject jo) {
		return JSONUtil.getObjectByJsonObject(jo, WifiConfig.class);
	}

	private String dtuId;
	private String ssid;
	private String password;
	private String DHCPMode;
	private String netIP;
	private String netDNS;
	private String connectNet;
	private String connectServer;
	public String getDtuId() {
		return dtuId;
	}
	public void setDtuId(String dtuId) {
		this.dtuId = dtuId;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDHCPMode() {
		return DHCPMode;
	}
	/**
	 * The parameter differs from the field only in letter case, so the plain assignment reaches
	 * the field without this.
	 */
	public void setDHCPMode(String dHCPMode) {
		DHCPMode = dHCPMode;
	}
	public String getNetIP() {
		return netIP;
	}
	public void setNetIP(String netIP) {
		this.netIP = netIP;
	}
	public String getNetDNS() {
		return netDNS;
	}
	public void setNetDNS(String netDNS) {
		this.netDNS = netDNS;
	}
	public String getConnectNet() {
		return connectNet;
	}
	public void setConnectNet(String connectNet) {
		this.connectNet = connectNet;
	}
	public String getConnectServer() {
		return connectServer;
	}
	public void setConnectServer(String connectServer) {
		this.connectServer = connectServer;
	}
	@Override
	public String toString() {
		return "WifiConfig [dtuId=" + dtuId + ", ssid=" + ssid + ", password="
				+ password + ", DHCPMode=" + DHCPMode + ", netIP=" + netIP
				+ ", netDNS=" + netDNS + ", connectNet=" + connectNet
				+ ", connectServer=" + connectServer + "]";
	}
}
