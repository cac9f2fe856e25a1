/*
 * Plain holder for one Bluetooth DTU module: its id, name, address and connection state, each with
 * a getter and setter.
 */
package com.solvotec.nccs.bean.bluetooth;

/***
 * 蓝牙模块的实体类
 */

public class AvailableDtu {
	private String dtuId;
	private String name;
	private String address;
	/**
	 * False until setConnected is called; nothing in this class changes it.
	 */
	private boolean connected;

	public String getDtuId() {
		return dtuId;
	}

	public void setDtuId(String dtuId) {
		this.dtuId = dtuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
