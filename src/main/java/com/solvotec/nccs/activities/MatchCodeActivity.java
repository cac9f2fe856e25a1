/*
 * Pairing screen: hands a new MatchCodeFragment to SingleFragmentActivity, which shows it as the
 * screen's only content.
 */
package com.solvotec.nccs.activities;

import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.MatchCodeFragment;

/**配对*/
public class MatchCodeActivity extends SingleFragmentActivity {
	@Override
	public Fragment createFragment() {
		return new MatchCodeFragment();

	}
}
