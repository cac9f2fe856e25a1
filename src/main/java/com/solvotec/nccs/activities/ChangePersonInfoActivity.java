/*
 * Hosts a new ChangePersonInfoFragmnet and publishes the key string Parames.CHAGE_TYPE
 * ("change_type") for other code to share.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.ChangePersonInfoFragmnet;

public class ChangePersonInfoActivity extends SingleFragmentActivity {

	public static class Parames {
		public static final String CHAGE_TYPE = "change_type";
	}

	@Override
	public Fragment createFragment() {
		return new ChangePersonInfoFragmnet();
	}

}
