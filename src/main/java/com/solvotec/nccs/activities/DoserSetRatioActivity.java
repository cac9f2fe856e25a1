/*
 * Hosts a DoserSetRatioFragment from newInstance and overrides onActivityResult with a switch on
 * resultCode whose only branch is default, so returned results lead to no action here.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.DoserSetRatioFragment;

public class DoserSetRatioActivity extends SingleFragmentActivity {


	@Override
	public Fragment createFragment()  {
	 
		return DoserSetRatioFragment.newInstance();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent date) {
		switch (resultCode) {
		 
		default:
			break;
		}
	}
}
