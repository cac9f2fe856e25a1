/*
 * Builds a settings screen that sends taps on its rows to other activities and logs the user out
 * through LoginManager. onCreate inflates the layout and registers this fragment for logout,
 * login-state-clear and login completion callbacks. It then binds the views and shows the logout
 * button only while a login is held; onDestroy removes the same three registrations. My account,
 * passcode lock and notifications open only with a login, and otherwise a dialog offers to go to
 * login. General and about always open. Logout is confirmed by a dialog, runs behind a loading
 * dialog, and closes the host activity when the callback reports state 0.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AboutActivity;
import com.solvotec.nccs.activities.GeneralActivity;
import com.solvotec.nccs.activities.MyAccountActivity;
import com.solvotec.nccs.activities.NotificationActivity;
import com.solvotec.nccs.activities.PassCodeStateActivity;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

/**
 * Acts as its own click listener for every row and the logout button, and as the listener for
 * three LoginManager callbacks.
 */
public class SettingFragment extends BaseTitleFragment implements View.OnClickListener,LoginManager.OnLogoutCompleteListener,LoginManager.OnLoginStateClearCompleteListener,LoginManager.OnLoginCompleteListener {
	public static final String TAG = SettingFragment.class.getSimpleName();
	private LinearLayout linear_my_account,linear_general,linear_about,linear_notifications,linear_Passcode_lock;
	private Button btnLogout;
	private LoginManager loginManager;
	private TextView passcodestate;

	public static SettingFragment newInstance() {
		SettingFragment f = new SettingFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_setting);

		// The manager gets this fragment's activity as context before any listener is added or
		// logout is called.
		loginManager = LoginManager.getInstance();
		loginManager.setContext(activity);

		// Each of these registrations is removed in onDestroy.
		loginManager.addOnLogoutCompleteListener(this);
		loginManager.addOnLoginStateClearCompleteListener(this);
		loginManager.addOnLoginCompleteListener(this);

		// bindViews must run before the visibility check below, because it assigns btnLogout.
		bindViews();
		
		if (LoginManager.hasLogin()) {
			btnLogout.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so the on/off label shows a change made while another activity
		// such as PassCodeStateActivity was on top.
		setTextViewPassCodeState();
	}
	

	/**
	 * Looks up the views of the layout set in onCreate and routes clicks on the five rows and the
	 * logout button to onClick; the passcode label gets no listener.
	 */
	private void bindViews() {
		linear_my_account = (LinearLayout) findViewById(R.id.linear_my_account);
		linear_notifications = (LinearLayout) findViewById(R.id.linear_notifications);
		linear_general = (LinearLayout) findViewById(R.id.linear_general);
		linear_about = (LinearLayout) findViewById(R.id.linear_about);
		linear_Passcode_lock=(LinearLayout)findViewById(R.id.linear_Passcode_lock);
		
		btnLogout = (Button) findViewById(R.id.btn_log_out);

		passcodestate=(TextView)findViewById(R.id.passcodestate);
		
		linear_my_account.setOnClickListener(this);
		linear_notifications.setOnClickListener(this);
		linear_general.setOnClickListener(this);
		linear_about.setOnClickListener(this);
		linear_Passcode_lock.setOnClickListener(this);
		
		btnLogout.setOnClickListener(this);
	}
	
	private void setTextViewPassCodeState(){
		if(Utils.checkPassCodeState()){
			passcodestate.setText(R.string.on);
		}else{
			passcodestate.setText(R.string.off);
		}
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_setting);
		// The title bar's left control closes the whole host activity, not only this fragment.
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			};
		});
	}

	private void finish() {
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id with no case does nothing.
		switch (v.getId()) {
		// My account, passcode lock and notifications follow one pattern: open the activity when
		// logged in, otherwise show the login prompt.
		case R.id.linear_my_account: {
			if (LoginManager.hasLogin()) {
				Intent intent = new Intent(activity, MyAccountActivity.class);
				startActivity(intent);
			} else {
				showWarningDialogForlogin();
			}

		}
			break;
		case R.id.linear_Passcode_lock: {
			if (LoginManager.hasLogin()) {
				Intent intent = new Intent(activity, PassCodeStateActivity.class);
				startActivity(intent);
			} else {
				showWarningDialogForlogin();
			}
			
		}

		break;

		case R.id.linear_notifications: {
			if (LoginManager.hasLogin()) {
				Intent intent = new Intent(activity, NotificationActivity.class);
				startActivity(intent);
			} else {
				showWarningDialogForlogin();
			}
			
		}
			break;

		// General and about need no login check.
		case R.id.linear_general: {
			Intent intent = new Intent(activity, GeneralActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.linear_about: {
			Intent intent = new Intent(activity, AboutActivity.class);
			startActivity(intent);
		}
			break;

		// Logout is not called here; it runs from the confirmation dialog's positive button.
		case R.id.btn_log_out:
			showWarningDialog();
			break;
		}
	}

	private void showWarningDialog() {
		// Two-button dialog: the positive button logs out and then dismisses, the negative button
		// only dismisses.
		final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon,
				getResources().getString(R.string.Are_you_sure_to_log_out), 2,
				new String[] { "Log Out", "Cancel" });
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
			@Override
			public void positiveListener(View v) {
				logout();
				dialog.dismiss();
			}
			@Override
			public void negativeListener(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void logout() {
		// The loading dialog stays up until onLogoutComplete dismisses it, whether the logout
		// succeeded or failed.
		AlertUtils.showLoadingDialog(activity, "");
		loginManager.logout();
	}

	@Override
	public void onLogoutComplete(int state, String msg) {
		AlertUtils.dismissLoadingDialog();
		// State 0 counts as success and closes the host activity; any other state keeps the screen
		// and toasts the message.
		if (state == 0) {
			finish();
		} else {
			AlertUtils.toast(activity, msg);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		loginManager.removeOnLogoutCompleteListener(this);
		loginManager.removeOnLoginStateClearCompleteListener(this);
		loginManager.removeOnLoginCompleteListener(this);
	}
	
	private void showWarningDialogForlogin() {
		final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon,
				getResources().getString(R.string.please_login), 2,
				new String[] { "OK", "Cancel" });
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
			@Override
			public void positiveListener(View v) {
				// A login that completes after this ends up in onLoginComplete, which shows the
				// logout button if it succeeded.
				LoginManager.goLogin(activity);
				dialog.dismiss();
			}
			@Override
			public void negativeListener(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onLoginComplete(int state, final String msg, int type) {
		// The button follows the login state held by LoginManager once the attempt ends.
		btnLogout.setVisibility(LoginManager.hasLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoginStateClearComplete() {
		btnLogout.setVisibility(View.GONE);
	}

}
