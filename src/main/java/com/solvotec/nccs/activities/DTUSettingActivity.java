/*
 * Overrides only createFragment, returning the fragment built by DTUSettingFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DTUSettingFragment;

public class DTUSettingActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return DTUSettingFragment.newInstance();
	}

}
