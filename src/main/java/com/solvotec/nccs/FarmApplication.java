/*
 * Sets up process-wide services when the Android application starts and tears them down on exit.
 * onCreate installs the HTTP response handler, image loader, encryption and push client, then
 * binds BleService if the device supports Bluetooth LE. Binding completes asynchronously in
 * mServiceConnection, which fills bleService and mBluetoothClient; until then both getters return
 * null. closeBT and exit undo the Bluetooth link, DTU state, home-key receiver and open activities
 * before ending the process.
 */
package com.solvotec.nccs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvotec.frame.BaseApplication;
import com.solvotec.frame.net.http.HttpEngine;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.ThreadPools;
import com.solvotec.nccs.action.FarmResponseHandler;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bluetooth.BTConnManager;
import com.solvotec.nccs.bluetooth.Ble;
import com.solvotec.nccs.bluetooth.BleService;
import com.solvotec.nccs.bluetooth.BluetoothClient;
import com.solvotec.nccs.bluetooth.BluetoothDataReceiver;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.receiver.HomeWatcherReceiver;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class FarmApplication extends BaseApplication {
	public static final String TAG = "FarmApplication";

	protected BleService bleService;
	protected BluetoothClient mBluetoothClient;
	
	private int visibleActivityCount;

	private final static String uuidService = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private final static String uuidCharacteristicNotify = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private final static String uuidCharacteristicWrite = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/**
	 * The standard Bluetooth Client Characteristic Configuration Descriptor UUID; the notify and
	 * write entries above name the same characteristic.
	 */
	private final static String uuidCharacteristicNotifyDescriptor = "00002902-0000-1000-8000-00805f9b34fb";

	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * Set when binding is requested, not when the service has connected, and cleared by
	 * stopBluetooehService.
	 */
	public static boolean isStartBluetoothService = false;
	public static boolean hadOpenGesturePasswordActivity = false;

	@Override
	public void onCreate() {
		super.onCreate();
		HttpEngine.getInstance().setResponseHandler(new FarmResponseHandler());
		initImageLoader(this);
		initEncrypt();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// Without BLE support the service is never bound, so bleService stays null and closeBT
		// stops at its first line.
		if (!Ble.isSupportBLE(this)) {
			AlertUtils.toast(this, getString(R.string.unsupport_ble));
		} else {
			startBluetooehService();
		}

		LOG.i(TAG, "----onCreate---------");

		registerHomeKeyReceiver(this);
	}

	private void initEncrypt() {
		EncryptUtil.initEncrypt();
	}

	public void startBluetooehService() {
		Intent gattServiceIntent = new Intent(this, BleService.class);
		bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		isStartBluetoothService = true;
		Log.i(TAG, "bluetooth service is start!");
	}

	/**
	 * Requires onServiceConnected to have run, since bleService is dereferenced without a check.
	 */
	public void stopBluetooehService() {
		bleService.getBle().stop();
		isStartBluetoothService = false;
		Log.i(TAG, "bluetooth service is stop!");
	}

	public BluetoothClient getBluetoothClient() {
		return mBluetoothClient;
	}

	public BleService getBleService() {
		return bleService;
	}

	public static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), the most recently queued
		// image loads first, disk-cache files are named by MD5, and memory holds one size per
		// image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	public void closeBT() {
		try {
			// Any exception, including a null bleService, silently skips every remaining step, so
			// DTU state below is reset only after the link closes without error. The list from
			// getDtus is emptied in place, so other holders of it see it empty.
			bleService.getBle().disconnect();
			bleService.getBle().close();
			BTConnManager.isHandlerClose = true;
			SettingUtils.putDTUAddress(null);
			BTConnManager.getInstance().closeAutoConn();
			DTUManager dtuManager = DTUManager.getInstance();
			dtuManager.setBtConnectedDtu(null);
			List<Dtu> dtus = dtuManager.getDtus();
			if(dtus != null){
				dtus.clear();
			}
			dtuManager.clearDTUState();
			dtuManager.timeoutRequestUUIDList.clear();
		} catch (Exception e) {

		}
	}

	public void exit() {
		HttpEngine.release();
		ThreadPools.clear();
		closeBT();
		unregisterHomeKeyReceiver(this);
		finishAllActivity();
		// Killing the process must come last; nothing after this call runs, so all cleanup happens
		// above it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static void registerHomeKeyReceiver(Context context) {
		// Kept in a static field so unregisterHomeKeyReceiver can find the same instance; the
		// filter catches system-dialog closing, screen on and off, and user unlock.
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(Intent.ACTION_SCREEN_ON);
		homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		homeFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver)
			context.unregisterReceiver(mHomeKeyReceiver);
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			// A failed initialize is only logged; UUID setup, start and client creation still
			// proceed.
			if (!bleService
					.initialize(new BluetoothDataReceiver())) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			bleService.getBle().setUUID(uuidService,
					uuidCharacteristicNotify, uuidCharacteristicWrite,
					uuidCharacteristicNotifyDescriptor);
			bleService.getBle().start();
			mBluetoothClient = new BluetoothClient(
					bleService.getBle());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only bleService is cleared; mBluetoothClient keeps its reference to the old Ble
			// object.
			bleService = null;
		}
	};
}
