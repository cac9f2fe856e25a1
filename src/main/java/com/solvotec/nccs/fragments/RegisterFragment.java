/*
 * Runs a sign-up form with email, name, mobile, password and confirmation fields, a terms checkbox
 * and a tappable terms line. The sign-up click runs validate, which copies the field text into
 * member fields and stops at the first failing rule with a toast. Only when every rule passes does
 * doRegister send those values through FarmAction. Answers come back in response and are handled
 * on the UI thread in responseOnUi. A successful registration opens ActivateActivity and closes
 * the host, and a failure toasts the server's error. A help-centre answer opens the first news
 * item in WebViewActivity.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.ActivateActivity;
import com.solvotec.nccs.activities.WebViewActivity;
import com.solvotec.nccs.bean.Help;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;

@SuppressWarnings("deprecation")
public class RegisterFragment extends BaseTitleFragment implements View.OnClickListener,
		FarmHttpResponseListener {
	private static final String TAG = RegisterFragment.class.getName();
	
	private TextView tvAgreed;
	
	private EditText etEmailAdress;
	private EditText etName;
	private EditText etMobile;
	private EditText etPassWord;
	private EditText etConfirmPasword;
	private Button btnSignUp;
	/**
	 * These fields hold the values captured by the last validate call, and doRegister sends
	 * exactly those values.
	 */
	private String email;
	private String name;
	private String phone;
	private String password;
	private String confirmPassword;
	private FarmAction mAction;
	
	private CheckBox checkBox;
	
	public static RegisterFragment newInstance(){
		RegisterFragment fragment = new RegisterFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before bindViews looks up views in it.
		super.setContentView(R.layout.fragment_register);
		bindViews();
		
		// The one-argument Html.fromHtml is deprecated, which is why the class carries
		// @SuppressWarnings("deprecation").
		Spanned sp = Html.fromHtml("<font size=\"1\">I have read and agreed to the</font><font size=\"1\" color=\"#61B756\"> Terms of Service & Privacy Policy.</font>");  
		tvAgreed.setText(sp);
		
		tvAgreed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog shown here is dismissed only in the url_getNewsHelpCentry
				// branch of responseOnUi.
				AlertUtils.showLoadingDialog(activity, "");
				mAction.getAgreement("5");
			}
		});
		
		// mAction is assigned after the terms listener is attached. The listener reads the field
		// only when it is tapped, and that happens after onCreate has finished.
		mAction = new FarmAction(this);
	}
	
	private void bindViews() {
		tvAgreed = (TextView) findViewById(R.id.agreed);
		etEmailAdress = (EditText) findViewById(R.id.et_eamil_address);
		etName = (EditText) findViewById(R.id.et_name);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etPassWord = (EditText) findViewById(R.id.et_pass_word);
		etConfirmPasword = (EditText) findViewById(R.id.et_confirm_password);
		btnSignUp = (Button) findViewById(R.id.btn_sign_up);
		btnSignUp.setOnClickListener(this);
		checkBox = (CheckBox)findViewById(R.id.cb);
		// The terms box starts checked, so validate's first rule passes unless the user unchecks
		// it.
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
			
		});
	}
	
	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_register);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_up:
			if (validate())
				doRegister();
			break;
		default:
			break;
		}

	}

	private boolean validate() {
		// The rules run in order and the first failure wins: terms checked, email present and
		// valid, phone valid if given, name at most 30 characters if given, password present and
		// at least 6 characters, confirmation present and equal. For example, an empty email with
		// a short password shows only the email toast.
		boolean yes = false;
		email = etEmailAdress.getText().toString();
		name = etName.getText().toString();
		phone = etMobile.getText().toString();
		
		password = etPassWord.getText().toString();
		confirmPassword = etConfirmPasword.getText().toString();
		
		if (!checkBox.isChecked()) {
			AlertUtils.toast(activity, getResources().getString(R.string.Please_read_and_agree_to_Terms_and_Privacy));
			return yes;
		} else if (TextUtils.isEmpty(email)) {
			AlertUtils.toast(activity, getResources().getString(R.string.Please_input_E_mail_Address));
			return yes;
		}else if (!Utils.isEmail(email)) {
			AlertUtils.toast(activity, getResources().getString(R.string.E_mail_Address_is_invalid));
			return yes;
		} 
		
		// Phone is optional. An empty value passes, and only a non-empty value is checked with
		// isMobileNO2.
		if (!TextUtils.isEmpty(phone) && !Utils.isMobileNO2(phone)) {
			AlertUtils.toast(activity, getResources().getString(R.string.Phone_Number_is_invalid));
			return yes;
		} 
		
		// A 30-character name passes and a 31-character name is rejected; an empty name passes.
		if (!TextUtils.isEmpty(name) && name.length() > 30) {
			AlertUtils.toast(activity, getResources().getString(R.string.The_Name_cannot_exceed_30_characters));
			return yes;
		} 
		
		if (TextUtils.isEmpty(password)) {
			AlertUtils.toast(activity, getResources().getString(R.string.pwd_is_notnull));
			return yes;
		}else if(password.length() < 6) {
			AlertUtils.toast(activity, getResources().getString(R.string.pwd_min));
			return yes;
		}
		
		if (TextUtils.isEmpty(confirmPassword)) {
			AlertUtils.toast(activity, getResources().getString(R.string.confirm_pwd_is_notnull));
			return yes;
		}
		
		if (!TextUtils.equals(password, confirmPassword)) {
			AlertUtils.toast(activity, getResources().getString(R.string.Password_and_Confirm_Password_are_different));
			return yes;
		}else{
			yes = true;
		}

		return yes;
	}

	private void doRegister() {
		// Sends the values captured by the last successful validate, including the confirmation.
		mAction.register(email,name,phone,password,confirmPassword);
	}

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
				// The state is logged after the response has been handled.
				Log.e("doRegister", state+"");
			}
		});
	}

	
	public void responseOnUi(int state, Object data, int urlId, int connectionId) {
		LOG.i(TAG, "state:" + state + ", data:" + data);
		if (urlId == R.string.url_register) {

			if (state == 0) {
				AlertUtils.toast(activity, getResources().getString(R.string.Registration_successful));
				Intent intent=new Intent(activity,ActivateActivity.class);
				startActivity(intent);
				finish();
			} else {
				// The toast text is taken from the error payload by Utils.getErrorMsg.
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
		}
		
		if (urlId == R.string.url_getNewsHelpCentry) {
			AlertUtils.dismissLoadingDialog();
			if (state == 0) {
				Gson gson = new Gson();
				// Only the first entry of newsList is used, both for the title extra and as the
				// "newList" extra.
				Help result = gson.fromJson(data.toString(), Help.class);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", result.newsList.get(0).title);		
				intent.putExtra("newList", result.newsList.get(0));
				startActivity(intent);
			}
		}
	}

	private void finish() {
		activity.finish();
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
}
