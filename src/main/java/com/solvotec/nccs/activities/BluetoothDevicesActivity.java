/*
 * Hosts a BluetoothDevicesFragment created with the activity, and tells it to stop scanning
 * whenever a back key event arrives.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.BluetoothDevicesFragment;

public class BluetoothDevicesActivity extends SingleFragmentActivity {

	BluetoothDevicesFragment bluetoothDevicesFragment = BluetoothDevicesFragment
			.newInstance();

	@Override
	public Fragment createFragment() {
		return bluetoothDevicesFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The check uses the event's own key code, and because the event still goes to super
		// afterwards, normal back behaviour is kept.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			bluetoothDevicesFragment.stopScan();
		}
		return super.onKeyDown(keyCode, event);
	}
}
