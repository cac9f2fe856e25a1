/*
 * Single-fragment screen whose content is a new DoserFragment, placed by SingleFragmentActivity at
 * creation.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DoserFragment;

public class DoserActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return DoserFragment.newInstance();
	}

}
