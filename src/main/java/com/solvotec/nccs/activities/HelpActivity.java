package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.MyHelpFragment;

public class HelpActivity extends SingleFragmentActivity {

	/**
	 * Builds a fresh MyHelpFragment through its factory on every call.
	 */
	@Override
	public Fragment createFragment() {
		return MyHelpFragment.newInstance();
	}
}
