/*
 * Gives SingleFragmentActivity one AddPUMPFragment, created with the activity and returned by
 * every createFragment call.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AddPUMPFragment;

public class AddPUMPActivity extends SingleFragmentActivity {
	private AddPUMPFragment fragment = new AddPUMPFragment();

	@Override
	public Fragment createFragment() {
		return fragment;
	}
}
