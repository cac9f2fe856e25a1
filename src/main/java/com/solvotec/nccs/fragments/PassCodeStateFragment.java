/*
 * Shows and manages the gesture-pattern lock setting with a toggle checkbox plus change and forget
 * buttons, whose checked and enabled states follow Utils.checkPassCodeState(). The toggle and
 * change actions open SetGesturePasswordActivity through the hosting PassCodeStateActivity, using
 * a request code of SETPASSWORD, CHANGEPASSWORD or CLEARPASSWORD. onActivityResult acts on the
 * outcome and then re-syncs the views with the stored state. The fragment listens on the shared
 * LoginManager singleton from onCreate until onDestroyView, so the forget path can log out and
 * then move to LoginActivity.
 */
package com.solvotec.nccs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.activities.PassCodeStateActivity;
import com.solvotec.nccs.activities.SetGesturePasswordActivity;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PassCodeStateFragment extends BaseTitleFragment  implements 
    LoginManager.OnLogoutCompleteListener {

	/**
	 * These values serve as request codes and as the "state" extra that tells the pattern screen
	 * which mode to run; onActivityResult branches on them, so they must stay distinct.
	 */
	private final static int SETPASSWORD = 0;
	private final static int CHANGEPASSWORD = 1;
	private final static int CLEARPASSWORD = 2;
	
	/**
	 * This is a shared singleton, and this fragment registers on it as a logout listener.
	 */
	private LoginManager loginManager = LoginManager.getInstance();
	
	@ViewInject(R.id.ck_toggle)
	private CheckBox ck_toggle;
	
	@ViewInject(R.id.btn_change_passwordcode)
	private Button btn_change_passwordcode;
	
	@ViewInject(R.id.btn_forget_passwordcode)
	private Button btn_forget_passwordcode;

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.passcode_lock);
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public static PassCodeStateFragment newInstance(){
		PassCodeStateFragment fragment = new PassCodeStateFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before ViewUtils.inject, which fills the @ViewInject fields
		// from root; every later call in onCreate uses those fields.
		setContentView(R.layout.fragment_passcode_lock);
		ViewUtils.inject(this, root);
		
		// The manager is given the host activity as its context before any logout can be started
		// from this screen.
		loginManager.setContext(activity);
		// register to logout complete notification.
		loginManager.addOnLogoutCompleteListener(this);
		// This first sync sets the checkbox and both buttons from the stored pattern state before
		// any click.
		checkIsSetGuesturePwd();

		ck_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the checkbox. Unchecked means the user is turning
				// the lock off, so the pattern screen opens in clear mode with "isColse" set.
				// Checked means a new pattern should be set.
				if(!ck_toggle.isChecked()) {
					Intent intentUnlock = new Intent(activity, SetGesturePasswordActivity.class);
				    intentUnlock.putExtra("state", CLEARPASSWORD);
				    intentUnlock.putExtra("isColse", true);
				    intentUnlock.putExtra("title", getResources().
				    		getString(R.string.gesture_password));
				    // The cast requires the host to be a PassCodeStateActivity. Starting through
				    // startActivityFromFragment delivers the result to this fragment's
				    // onActivityResult.
				    PassCodeStateActivity passcodestateactivity = (PassCodeStateActivity)activity;
				    passcodestateactivity.startActivityFromFragment(PassCodeStateFragment.this, intentUnlock, CLEARPASSWORD);
				}else {
					Intent intentSetPwd = new Intent(activity, SetGesturePasswordActivity.class);
					intentSetPwd.putExtra("state", SETPASSWORD);
					intentSetPwd.putExtra("title", getResources().
							getString(R.string.gesture_password));
					PassCodeStateActivity passcodestateactivity = (PassCodeStateActivity)activity;
				    passcodestateactivity.startActivityFromFragment(PassCodeStateFragment.this, intentSetPwd, SETPASSWORD);
				}
			}
		});
	}
	
	private void checkIsSetGuesturePwd(){
		if(!Utils.checkPassCodeState()) {
			ck_toggle.setChecked(false);
			btn_change_passwordcode.setEnabled(false);
			btn_forget_passwordcode.setEnabled(false);
		}else {
			ck_toggle.setChecked(true);
			btn_change_passwordcode.setEnabled(true);
			btn_forget_passwordcode.setEnabled(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
		// A successful set needs nothing here. Any other result for a set request unchecks the box
		// that the click had checked.
		if (requestCode == SETPASSWORD && resultCode == Activity.RESULT_OK) {
	    	
	    } else if (requestCode == SETPASSWORD) {
	    	ck_toggle.setChecked(false);
	    } 
		if (requestCode == CHANGEPASSWORD && resultCode == Activity.RESULT_OK) {
			AlertUtils.toast(activity, getResources().getString(R.string.The_pattern_updated));
		}
		// The stored pattern is removed only when clear mode returns RESULT_OK. On cancel, the
		// sync below re-checks the box because a pattern still exists.
		if (requestCode == CLEARPASSWORD && resultCode == Activity.RESULT_OK) {
			Utils.clearPassCode();
		}
		// This runs for every request code and result, so the checkbox and both buttons end up
		// matching the stored pattern state.
		checkIsSetGuesturePwd();
    }
	
	@OnClick(R.id.btn_change_passwordcode )
	public void changePwd(View v) {
		Intent intentPws = new Intent(activity, SetGesturePasswordActivity.class);
		intentPws.putExtra("state", CHANGEPASSWORD);
		intentPws.putExtra("title", getResources().
				getString(R.string.gesture_password));
		PassCodeStateActivity passcodestateactivity = (PassCodeStateActivity)activity;
	    passcodestateactivity.startActivityFromFragment(this, intentPws, CHANGEPASSWORD);
	}
	
	@OnClick(R.id.btn_forget_passwordcode )
	public void  forgetPwd(View v) {
		// A forgotten pattern is cleared and the user logged out; onLogoutComplete then opens the
		// login screen.
		Utils.clearPassCode();
		loginManager.logout();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registration in onCreate so the singleton stops calling back into a
		// fragment whose views are gone.
		loginManager.removeOnLogoutCompleteListener(this);
	}
	
	@Override
	public void onLogoutComplete(int state, String msg) {
		Intent intent = new Intent(activity, LoginActivity.class);
		startActivity(intent);
		activity.finish();
	}
}
