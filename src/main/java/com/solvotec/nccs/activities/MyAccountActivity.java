/*
 * Account screen of the personal centre: builds its single fragment with
 * MyAccountFragment.newInstance and keeps a reference to it.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.MyAccountFragment;

/**我的中心-我的帐户*/
public class MyAccountActivity extends SingleFragmentActivity {
	/**
	 * Set when createFragment runs; holds the same instance the base class shows.
	 */
	MyAccountFragment fragment;

    @Override
    public Fragment createFragment() {
		fragment = MyAccountFragment.newInstance();
        return fragment;
    }

}
