/*
 * Returns a DimmingProgramFragment from newInstance through createFragment, and also stores that
 * instance in the private fragment field.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DimmingProgramFragment;

public class DimmingProgramActivity extends SingleFragmentActivity {
	private DimmingProgramFragment fragment;

	@Override
	public Fragment createFragment() {
		fragment = DimmingProgramFragment.newInstance();
		return fragment;
	}

}
