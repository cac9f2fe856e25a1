/*
 * Hosts TemperatureFragment as the single fragment and passes the back key to that fragment's
 * finish method instead of the default handling.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.TemperatureFragment;

public class TemperatureActivity extends SingleFragmentActivity {

	private TemperatureFragment fragment;

	@Override
	public Fragment createFragment() {
		fragment = TemperatureFragment.newInstance();
		return fragment;
	}

	@Override
	public void onBackPressed() {
		// Relies on createFragment having run, since fragment is only set there.
		fragment.finish();
	}

}
