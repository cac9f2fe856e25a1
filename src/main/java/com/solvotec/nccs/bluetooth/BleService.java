package com.solvotec.nccs.bluetooth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the app's Ble for as long as the app is bound to it.
 */
public class BleService extends Service {
	private final IBinder binder = new LocalBinder();
	private Ble ble;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean initialize(BroadcastReceiver receiver) {
		if (ble == null) {
			ble = new Ble(this);
		}
		return ble.initialize(receiver);
	}

	public Ble getBle() {
		return ble;
	}
}
