/*
 * Hosts SwitchAccountFragment as the screen's single fragment; the instance is built with the
 * activity and each createFragment call returns that same object.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.SwitchAccountFragment;

public class SwitchAccountActivity extends SingleFragmentActivity {

	SwitchAccountFragment fragment = new SwitchAccountFragment();
	
	@Override
	public Fragment createFragment() {
		return fragment;
	}
}
