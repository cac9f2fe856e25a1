/*
 * Hosts a newly constructed WifiConfigFragment as the single fragment of this screen.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.WifiConfigFragment;

public class WifiConfigActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new WifiConfigFragment();
	}
}
