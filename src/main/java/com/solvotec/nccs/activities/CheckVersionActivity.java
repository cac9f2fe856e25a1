/*
 * Hosts a CheckVersionFragment and gives callers actionActivity, which starts it with a device id,
 * a connection type, an immediate-update flag and a DTUVersionInfo as Intent extras. The first
 * back key press goes to the fragment's onKeyDown and is consumed, so leaving the screen is up to
 * the fragment.
 */
package com.solvotec.nccs.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.fragments.CheckVersionFragment;

public class CheckVersionActivity extends SingleFragmentActivity {

	private CheckVersionFragment checkVersionFragment;

	@Override
	public Fragment createFragment() {
		checkVersionFragment = CheckVersionFragment.newInstance();
		return checkVersionFragment;
	}

	public static void actionActivity(Context context, String dtuId,
			String connType, boolean isUpdateRightNow,
			DTUVersionInfo dtuVersionInfo) {
		Intent intent = new Intent(context, CheckVersionActivity.class);
		intent.putExtra("dtuId", dtuId);
		intent.putExtra("connect_type", connType);
		intent.putExtra("isUpdateRightNow", isUpdateRightNow);
		intent.putExtra("DTUVersionInfo", dtuVersionInfo);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this branch to the initial press; held-key repeats and all
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			checkVersionFragment.onKeyDown(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
