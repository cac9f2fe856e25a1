/*
 * Hosts a LoginFragment built with a login type taken from the starting Intent's Param.TYPE extra,
 * and uses its own activity_login layout. The type also steers back navigation: after default
 * handling, the other-device and session-invalid types start MainActivity, and any other type
 * calls finish. Every finish plays a custom exit animation.
 */
package com.solvotec.nccs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.SingleFragmentActivity;
import com.solvotec.nccs.fragments.LoginFragment;

public class LoginActivity extends SingleFragmentActivity {

	public static final int REQ_CODE_LOGIN = 0x11; // 登陆result

	public static final int NOTIFICATION_OTHER_DEVICE_LOGIN = 0x12;// 重新登陆

	public static final int SESSION_INVALID = 0x13; // 登陆信息过期

	public static final int FORGET_GESTURES_PASSWORD = 0x14;// 忘记手势密码

	public static class Param {
		public static final String TYPE = "type";
	}

	static final String TAG = LoginActivity.class.getSimpleName();

	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without the extra, the type is 0x11 + 126 = 143, which matches none of the four
		// constants, so a back press takes the finish branch.
		loginType = this.getIntent()
				.getIntExtra(Param.TYPE, REQ_CODE_LOGIN + 126);
		// loginType is read before super.onCreate, so it is already set if createFragment is
		// called during the base class's creation.
		super.onCreate(savedInstanceState);
	}

	protected void setBackgroundBlurred() {

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	public Fragment createFragment() {
		LoginFragment loginFragment = LoginFragment.newInstance(loginType);
		return loginFragment;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (loginType== NOTIFICATION_OTHER_DEVICE_LOGIN) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else if (loginType == SESSION_INVALID) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so this animation pair replaces the default exit transition.
		overridePendingTransition(R.anim.disppear_no_dispear, R.anim.disappear_top_out);
	}
}
