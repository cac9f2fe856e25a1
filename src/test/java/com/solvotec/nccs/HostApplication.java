package com.solvotec.nccs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solvotec.nccs.bluetooth.BleService;

import org.robolectric.Robolectric;

/**
 * The app as a phone hosts it under Robolectric: BLE present and switched on, the BleService
 * binder handed to bindService, phone state readable.
 */
public class HostApplication extends FarmApplication {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(this).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BleService.class),
				Robolectric.setupService(BleService.class).onBind(null));
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		super.onCreate();
	}
}
