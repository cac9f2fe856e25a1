/*
 * Overrides only createFragment, handing back the fragment built by
 * DTUSettingWIFIFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DTUSettingWIFIFragment;

public class DTUSettingWIFIActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return DTUSettingWIFIFragment.newInstance();
	}

}
