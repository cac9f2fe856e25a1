/*
 * Supplies SingleFragmentActivity with an AddAccountFragment through createFragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AddAccountFragment;

public class AddAccountActivity extends SingleFragmentActivity {
	/**
	 * Built when the activity is constructed, so repeated createFragment calls return this same
	 * instance.
	 */
	AddAccountFragment fragment = new AddAccountFragment();
	@Override
	public Fragment createFragment() {
		return fragment;
	}

}
