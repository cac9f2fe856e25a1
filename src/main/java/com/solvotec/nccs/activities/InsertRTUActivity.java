/*
 * Hosts an InsertRTUFragment and is started through actionActivity, which places the dtu, group,
 * device type and connection type strings in the Intent. The activity relays window focus changes
 * and back presses to the fragment, calling onWindowFocusChanged and, after default back handling,
 * revocationMatchCode. Both relays use the field set in createFragment, so that method must run
 * before either one.
 */
package com.solvotec.nccs.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.InsertRTUFragment;

public class InsertRTUActivity extends SingleFragmentActivity {

	InsertRTUFragment insertRTUFragment;

	public static String DTU_ID = "dtu_id";
	public static String GROUP_ID = "group_id";
	public static String DEVICE_TYPE = "device_type";
	
	String model = "1";

	String dtuId;
	String groupId;
	String deviceType;

	@Override
	public Fragment createFragment() {
		insertRTUFragment = new InsertRTUFragment();
		return insertRTUFragment;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		insertRTUFragment.onWindowFocusChanged();
	}



	public static void actionActivity(Context context, String dtuId,
			String groupId, String device_type, String connectType) {

		Intent intent = new Intent(context, InsertRTUActivity.class);
		intent.putExtra(DTU_ID, dtuId);
		intent.putExtra(GROUP_ID, groupId);
		intent.putExtra(DEVICE_TYPE, device_type);
		// Unlike the other three keys, this one is a literal with no constant, so readers must
		// repeat the exact string.
		intent.putExtra("connect_type", connectType);
		context.startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		insertRTUFragment.revocationMatchCode();
	}
}
