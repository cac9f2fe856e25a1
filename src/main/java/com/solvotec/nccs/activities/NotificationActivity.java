/*
 * Device notification screen: SingleFragmentActivity shows the fragment that
 * NotificationFragment.newInstance returns.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.NotificationFragment;

/**设备-通知*/
public class NotificationActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return NotificationFragment.newInstance();
    }
}
