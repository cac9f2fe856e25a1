/*
 * Supplies an EmailValidateFragment from newInstance through createFragment. The onCreate override
 * only calls super, so creation behaves as in SingleFragmentActivity.
 */
package com.solvotec.nccs.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.EmailValidateFragment;

public class EmailValidateActivity extends SingleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Fragment createFragment() {
		EmailValidateFragment fragment = EmailValidateFragment.newInstance();
		return fragment;
	}
}
