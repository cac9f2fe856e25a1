package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.FeedBackFragment;

public class FeedBackActivity extends SingleFragmentActivity {

	/**
	 * Builds a fresh FeedBackFragment through its factory on every call.
	 */
	@Override
	public Fragment createFragment() {
		return FeedBackFragment.newInstance();
	}

}
