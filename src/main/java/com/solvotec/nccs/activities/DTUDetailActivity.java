/*
 * Overrides only createFragment, returning the fragment built by DTUDetailFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DTUDetailFragment;

public class DTUDetailActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return DTUDetailFragment.newInstance();
	}

}
