package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.GeneralFragment;

public class GeneralActivity extends SingleFragmentActivity {

	/**
	 * Builds a fresh GeneralFragment through its factory on every call.
	 */
	@Override
	public Fragment createFragment() {
		return GeneralFragment.newInstance();
	}

}
