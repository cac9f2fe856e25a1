/*
 * Returns a DimmingProgramHistoryFragment from newInstance through createFragment, and also keeps
 * the same instance in the private fragment field.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DimmingProgramHistoryFragment;

public class DimmingProgramHistoryActivity extends SingleFragmentActivity {
	private DimmingProgramHistoryFragment fragment;

	@Override
	public Fragment createFragment() {
		fragment = DimmingProgramHistoryFragment.newInstance();
		return fragment;
	}
}
