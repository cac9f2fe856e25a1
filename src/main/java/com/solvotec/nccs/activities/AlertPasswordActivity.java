/*
 * Overrides only createFragment, returning the AlertPasswordFragment made by
 * AlertPasswordFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AlertPasswordFragment;

public class AlertPasswordActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return AlertPasswordFragment.newInstance();
	}

}
