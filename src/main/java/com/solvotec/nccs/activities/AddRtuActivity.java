/*
 * Hosts an AddRtuFragment and offers actionActivity as its entry point, which packs the device
 * identifiers into the launching Intent. onBackPressed runs the default back handling first and
 * then calls revocationMatchCode on the fragment stored by createFragment.
 */
package com.solvotec.nccs.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AddRtuFragment;

/***
 * 添加RTU
 */
public class AddRtuActivity extends SingleFragmentActivity {
	public static String DTU_ID = "dtu_id";
	public static String GROUP_ID = "group_id";
	public static String DEVICE_TYPE = "device_type";

	private AddRtuFragment mFragment;

	@Override
	public Fragment createFragment() {
		mFragment = new AddRtuFragment();
		return mFragment;
	}

	/**
	 * The extras use the keys DTU_ID, GROUP_ID and DEVICE_TYPE plus the literal "connect_type";
	 * any code reading them must use the same strings.
	 */
	public static void actionActivity(Context context, String dtuId,
			String groupId, String device_type, String coonectType) {
		Intent intent = new Intent(context, AddRtuActivity.class);
		intent.putExtra(DTU_ID, dtuId);
		intent.putExtra(GROUP_ID, groupId);
		intent.putExtra(DEVICE_TYPE, device_type);
		intent.putExtra("connect_type", coonectType);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mFragment.revocationMatchCode();
	}
}
