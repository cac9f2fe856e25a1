/*
 * Overrides only createFragment, which hands SingleFragmentActivity a newly constructed
 * ActivateFragment on each call.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.ActivateFragment;

public class ActivateActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new ActivateFragment();
	}

}
