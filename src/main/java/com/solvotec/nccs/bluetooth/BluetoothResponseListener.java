/*
 * Defines the callback contract for the Bluetooth client's users. An implementer receives scan,
 * connection, disconnection and device-found events, raw messages and parsed device requests, and
 * exposes the BluetoothClient in use via getBTClient. The integer fields are implicitly public
 * static final and serve as shared status codes. BT_FAILURE and BT_REFUSE both equal 1, so the
 * value alone cannot tell them apart.
 */
package com.solvotec.nccs.bluetooth;

import android.content.Intent;

import com.solvotec.nccs.bluetooth.protocol.RequestFromDevice;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.bluetooth.protocol.UpgradeInfo;

public interface BluetoothResponseListener
{

	public int BLUETOOTH_CONNECTED_TIME_OUT = 2;

	public int BLUETOOTH_CONNECTED = 1;// 请求连接
	public int SERVICE_DISCOVERD = 0;// 服务开启

	static final int BT_SUCCESS = 0;
	static final int BT_FAILURE = 1;
	static final int BT_REFUSE = 1;
	static final int BT_PARSER_FAILURE = -1;

	/** 扫描完成 **/
	public void onScanFinished(Intent extras);

	/** 连接成功 **/
	public void onBluetoothConnectSucceed(int connState, Intent extras);

	/** 蓝牙已经打开 **/
	public void onBluetoothOpened();

	/** 蓝牙断开 **/
	public void onBluetoothDisconnect();

	
	/** 发现设备 **/
	public void onDeviceFind(Intent extras);

	public BluetoothClient getBTClient();

	/**
	 * 这里做一些异常处理，防止APkcrash.
	 * 
	 * @param e
	 */
	public void onErrorS0024(byte[] e);

	/**
	 * Bluetooth message recive
	 * 
	 * @param mMsgType
	 * @param arg0
	 * @param obj
	 * @param who
	 */
	public void onMessageRecive(int mMsgType, String arg0, Object obj, String who);

	public void onRequestS0024(UpgradeInfo upgradeInfo);

	public void onRequestTimeout(TimeOutRequest timeOutRequest);

	public void onRequestFromReciveRecive(RequestFromDevice request);
}
