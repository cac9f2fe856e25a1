/*
 * Hosts the fragment from WebViewFragment.newInstance as this screen's single fragment.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.WebViewFragment;

public class WebViewActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {
		return WebViewFragment.newInstance();
	}

}
