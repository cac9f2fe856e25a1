/*
 * Gives SingleFragmentActivity an EmailRegisterFragment built by newInstance each time
 * createFragment runs; the class adds no other behaviour.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.EmailRegisterFragment;

public class EmailRegisterActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		EmailRegisterFragment emailRegisterFragment = EmailRegisterFragment
				.newInstance();
		return emailRegisterFragment;
	}

}
