/*
 * Hosts an AddDTUFragment and forwards a scan result to it. createFragment keeps the fragment in
 * mFragment, and onActivityResult reads the "result" string extra and passes it to goAddDTU, so
 * createFragment must have run before such a result arrives.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.AddDTUFragment;

public class AddDTUActivity extends SingleFragmentActivity {
	public static final int MIPCAACT = 2500; // 二维码扫描 Activity Result

	private AddDTUFragment mFragment; // addDTU页面Fragment

	@Override
	public Fragment createFragment() {
		mFragment = AddDTUFragment.newInstance();
		return mFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			finish();
		}
		Bundle bundle;
		// The switch tests resultCode, not requestCode, so only a result code of MIPCAACT (2500)
		// reaches goAddDTU; every other code is ignored.
		switch (resultCode) {

		case MIPCAACT: //二维码代码
			bundle = data.getExtras();
			String result = bundle.getString("result");
			Intent intent = new Intent();
			intent.putExtra("result", result);
			mFragment.goAddDTU(result); //跳转到完成添加设备页面
			break;
		default:
			break;

		}

	}
}
