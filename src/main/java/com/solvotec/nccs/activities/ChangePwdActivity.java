/*
 * Overrides only createFragment, handing SingleFragmentActivity the fragment made by
 * ChangePwdFragment.newInstance.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.ChangePwdFragment;

/**
 * 修改密码页面
 */
public class ChangePwdActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return ChangePwdFragment.newInstance();
	}

}
