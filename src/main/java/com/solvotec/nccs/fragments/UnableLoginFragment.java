/*
 * Handles a user who cannot log in: they enter an email, FarmAction asks the server to send a
 * reset code, and on success ChangePwdActivity opens with the customerId the server returned. A
 * tap on Next runs validate, then sendEmailForResetPwd. The reply comes into response on any
 * thread, is moved to the UI thread, and is handled by responseOnUi, which either opens the
 * password screen or shows the server error.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.ChangePwdActivity;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 无法登录界面
 * 
 */
public class UnableLoginFragment extends BaseTitleFragment implements
		View.OnClickListener, FarmHttpResponseListener {
	@ViewInject(R.id.et_user_email)
	private EditText etEmail;

	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	
	private FarmAction mAction;
	private String userName;

	public static UnableLoginFragment newInstance() {
		UnableLoginFragment fragment = new UnableLoginFragment();
		return fragment;
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_unable_to_login);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unablelogin);
		ViewUtils.inject(this, root);
		bindViews();
		// The action must exist before Next can be tapped, since sendEmailForResetPwd uses it.
		mAction = new FarmAction(this);
	}

	public void bindViews() {
		tv_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			if (validate()) {
				sendEmailForResetPwd();
			}
			break;
		}
	}


	/**
	 * Only checks that the field is not empty, and stores the text in userName for the request.
	 */
	private boolean validate() {
		userName = etEmail.getText().toString();
		boolean isValid = true;
		if(TextUtils.isEmpty(userName)) {
			AlertUtils.toast(activity,getResources().getString(R.string.Please_input_E_mail_Address));
			isValid = false;
		}
		return isValid;
	}

	private void sendEmailForResetPwd() {
		AlertUtils.showLoadingDialog(activity, "");
		mAction.sendEamilCode(userName);
	}

	/**
	 * Moves handling onto the UI thread because the reply may arrive on another thread.
	 */
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
		
	}

	/**
	 * Only the email-code request is handled here. The loading dialog is dismissed before
	 * branching, so it closes on both success and failure.
	 */
	protected void responseOnUi(int state, Object data, int urlId, int connectionId) {
		if (urlId == R.string.url_sendEamilCode) {
			AlertUtils.dismissLoadingDialog();
			if (state == 0) {
				JSONObject jsonObject = (JSONObject) data;
				String customId = JSONUtil.getString(jsonObject,
						"customerId");
				goChangeThePassWord(customId);
				
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			
		}
	}
	/**
	 * Finishes this activity after starting the next one, so Back from the password screen does
	 * not come back here.
	 */
	private void goChangeThePassWord(String customId) {
		Intent intent = new Intent(activity ,ChangePwdActivity.class);
		intent.putExtra("customerId", customId);
		startActivity(intent);
		activity.finish();
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
	



}
