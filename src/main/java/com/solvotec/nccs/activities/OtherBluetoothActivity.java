/*
 * Screen for other Bluetooth devices: createFragment returns a new OtherBluetoothFragment as the
 * activity's only content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.OtherBluetoothFragment;

/**其他蓝牙设备*/
public class OtherBluetoothActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return new OtherBluetoothFragment();
    }
}
