/*
 * Changes the signed-in user's password, with the old password taken from the "oldpassword" intent
 * extra. Submit checks the two trimmed fields and then sends the change request with the stored
 * session id. The result comes back through response, which runs on the UI thread. On success it
 * saves the new password to settings and closes the screen; on failure it shows the server's
 * error.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AlertPasswordFragment extends BaseTitleFragment implements
		FarmHttpResponseListener {

	@ViewInject(R.id.et_pass_word)
	private EditText et_pass_word;
	@ViewInject(R.id.et_confirm_password)
	private EditText et_confirm_password;
	/**
	 * This is null if the launching intent has no "oldpassword" extra, and it is sent to the
	 * server as it stands.
	 */
	private String oldpwd;
    private FarmAction mAction;
	private UserInfoManager userInfoManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_reset_password);
		ViewUtils.inject(this, root);
		// The action is built with this fragment as its listener, which is how replies reach
		// response.
		mAction = new FarmAction(this);
	    oldpwd = activity.getIntent().getStringExtra("oldpassword");
		userInfoManager = UserInfoManager.getInstance();
		// The singleton is given this activity as its context each time the fragment is created.
		userInfoManager.setContext(activity);
	}

	@Override
	protected void setAboutTitle() {
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		setTitle(R.string.change_password);
	}

	/**
	 * Takes no arguments; the old password comes from the host activity's intent.
	 */
	public static AlertPasswordFragment newInstance() {

		AlertPasswordFragment fragment = new AlertPasswordFragment();
		return fragment;
	}
	
	@OnClick(R.id.submit)
	public void Submit(View v)
	{
		String pwd = et_pass_word.getText().toString().trim();
		String confimpwd = et_confirm_password.getText().toString().trim();
		// The checks run in this order: empty, mismatch, length. For example, "abc" typed twice
		// passes the equality check and then fails the length check (3 < 6). Trimming also counts
		// here: " 12345 " becomes 5 characters and is rejected.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confimpwd)) {
			AlertUtils.toast(activity, getResources().getString(R.string.Please_enter_your_password));
			return;
		}
		if (!pwd.equals(confimpwd)) 
		{
			AlertUtils.toast(activity, getResources().getString(R.string.The_two_passwords_differ));
			return;
		}
		if (pwd.length() < 6) 
		{
			AlertUtils.toast(activity, getResources().getString(R.string.pwd_min));
			return;
		}
		AlertUtils.showLoadingDialog(activity, "");
		// Any other activity is blocked only by the loading dialog until response dismisses it.
		mAction.changePassword(SettingUtils.getSessionId(), oldpwd, pwd);
	}

	@Override
	public void response(final int state,final Object data, final int urlId,int connectionId) {
		// It switches to the UI thread because the body works with views, toasts and the dialog.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replies for other URLs are ignored, which also leaves the loading dialog
				// untouched.
				if (urlId == R.string.url_changePassword) {
					AlertUtils.dismissLoadingDialog();
					if (state == 0) {
						// The value stored is read again from the field at reply time, not taken
						// from the value that was submitted.
						SettingUtils.putSessionPassword(et_pass_word.getText().toString().trim());
						AlertUtils.toast(activity, getResources()
								.getString(R.string.Password_is_changed));
						activity.finish();
					} else {
						AlertUtils
								.toast(activity, Utils.getErrorMsg(data));
					}

				}
			}
		});
	}

	/**
	 * Hands this screen's FarmAction to whatever uses the listener interface.
	 */
	@Override
    public FarmAction getAction() {
    	return mAction;
    }
}
