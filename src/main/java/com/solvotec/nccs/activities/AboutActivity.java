/*
 * Gives SingleFragmentActivity an AboutFragment built by AboutFragment.newInstance, through its
 * only override, createFragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AboutFragment;

public class AboutActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return AboutFragment.newInstance();
	}

}
