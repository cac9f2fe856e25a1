/*
 * Lets the user set a new password with a verification code for the customer whose id arrives in
 * the launching intent under Param.COSTOM_ID. Tapping submit runs validate, which copies the three
 * fields into members. Only if validation passes does it show a loading dialog and call
 * FarmAction.resetPassword with those values. The reply comes back through response, which moves
 * to the UI thread, dismisses the dialog only for the reset-password URL id, and closes the screen
 * on state 0.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChangePwdFragment extends BaseTitleFragment implements FarmHttpResponseListener{

	public static final class Param{
		public static final String COSTOM_ID = "customerId";
	}
	
	@ViewInject(R.id.et_verification_code) private EditText etCode;
	@ViewInject(R.id.et_pwd) private EditText etPwd;
	@ViewInject(R.id.et_confirm_pwd) private EditText etConfirmPwd;
	@ViewInject(R.id.tv_submit) private TextView tvSubmit;
	
	private String customerId;
	private String code;
	private String password;
	private String confirmPassword;
	
	private FarmAction mAction;
	
	
	
	public static ChangePwdFragment newInstance(){
		ChangePwdFragment fragment = new ChangePwdFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_change_password);
		ViewUtils.inject(this,root);
		// Read once at creation; if it is missing, validate later closes the screen instead of
		// sending a request.
		customerId = activity.getIntent().getStringExtra(
				Param.COSTOM_ID);
		mAction = new FarmAction(this);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation runs first, so the dialog appears only when a request is actually
				// sent; the dialog stays up until response handles the reset-password reply.
				if(validate()){
					AlertUtils.showLoadingDialog(activity, "");
					submit();
				}
			}
		});
	}

	/**
	 * 提交修改的密码
	 */
	protected void submit() {
		mAction.resetPassword(customerId, code, password);
	}
	
	/**
	 * 验证密码的合法性
	 */
	protected boolean validate() {
		boolean validate = false;
		code = etCode.getText().toString();
		password = etPwd.getText().toString();
		confirmPassword = etConfirmPwd.getText().toString();
		// Checks run in this order and stop at the first failure, each with its own toast. The
		// match test comes before the length test, so "abc12" typed twice passes the match and
		// then fails at 5 < 6, while "abcdef" against "abcdeg" reports a mismatch.
		if(TextUtils.isEmpty(customerId)){
			AlertUtils.toast(activity,getResources().getString(R.string.load_error));
			activity.finish();
		}else if(TextUtils.isEmpty(code)){
			AlertUtils.toast(activity,getResources().getString(R.string.Please_input_varification_code));
		}else if(TextUtils.isEmpty(password)){
			AlertUtils.toast(activity,getResources().getString(R.string.pwd_is_notnull));
		}else if(!password.equals(confirmPassword)){
			AlertUtils.toast(activity,getResources().getString(R.string.Password_and_Confirm_Password_are_different));
		}else if(password.length() < 6){
			AlertUtils.toast(activity,getResources().getString(R.string.Password_cannot_less_than_6_characters));
		}else{
			validate = true;
		}
		return validate;
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.change_the_password);
		setTitleBarLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void response(final int state, final Object data, final int urlId,int connectionId) {
		// All handling is posted to the UI thread because it touches dialogs, toasts and the
		// activity.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("tag", "data == " +  data);
				String msg = null;
				if(data instanceof String){
					msg = (String)data;
					Log.i("tag", "msg == " + msg);
					if(TextUtils.isEmpty(msg)){
						msg = FarmApplication.getInstance().getString(R.string.load_error);
					}
				}
				// Other request ids are ignored. For the reset, state 0 closes the screen, 2000
				// only dismisses the dialog, and any other state toasts the text Utils.getErrorMsg
				// builds from data.
				if(urlId == R.string.url_resetPassword){
					AlertUtils.dismissLoadingDialog();
					if(state == 0){
						Log.i("tag", "msg2 == " + msg);
						activity.finish();
					}else if(state != 2000){
						AlertUtils.toast(activity, Utils.getErrorMsg(data));
					}
				}
			}
		});
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
}
