/*
 * Hosts SettingFragment as the single fragment of this screen, obtained from its newInstance
 * factory.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.SettingFragment;

public class SettingActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return SettingFragment.newInstance();
	}

}
