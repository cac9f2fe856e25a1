/*
 * Overrides only createFragment, handing back the fragment built by
 * DTUSettingDataFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DTUSettingDataFragment;

public class DTUSettingDataActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return DTUSettingDataFragment.newInstance();
	}

}
