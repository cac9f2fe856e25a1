/*
 * Plain holder for one upgrade result: a dtuId, a success flag, a firmware version and hex data
 * text.
 */
package com.solvotec.nccs.bluetooth.protocol;

public class UpgradeInfo {
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;
	
	private String dtuId;
	/**
	 * Holds FAILURE or SUCCESS; until it is set it reads 0, the same as FAILURE.
	 */
	private int isSuccess;
	private String firmwareVer;
	private String hexDataStr;
	
	public String getDtuId() {
		return dtuId;
	}
	public void setDtuId(String dtuId) {
		this.dtuId = dtuId;
	}
	public int getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public String getFirmwareVer() {
		return firmwareVer;
	}
	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}
	public String getHexDataStr() {
		return hexDataStr;
	}
	public void setHexDataStr(String hexDataStr) {
		this.hexDataStr = hexDataStr;
	}
	
	@Override
	public String toString() {
		// hexDataStr is left out of this text.
		return "UpgradeInfo [dtuId=" + dtuId + ", isSuccess=" + isSuccess
				+ ", firmwareVer=" + firmwareVer + "]";
	}
	
}
