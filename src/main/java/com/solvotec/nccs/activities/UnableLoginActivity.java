/*
 * Hosts the fragment from UnableLoginFragment.newInstance as the single fragment of this screen.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.UnableLoginFragment;

public class UnableLoginActivity extends SingleFragmentActivity{

	@Override
	public Fragment createFragment() {
		return UnableLoginFragment.newInstance();
	}

}
