/*
 * A single-button screen whose button click goes to doEmailValidate, and whose FarmAction, built
 * with this fragment as listener, reports back through response(). Each response is passed to the
 * UI thread, logged, and shown as a toast when its state is 0.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;

public class EmailValidateFragment extends BaseTitleFragment implements FarmHttpResponseListener, View.OnClickListener {
	public static final String TAG = EmailValidateFragment.class.getSimpleName();

	private Button btnEmailValidate;
	
	private FarmAction mAction;
	


	public EmailValidateFragment() {

	}

	public static EmailValidateFragment newInstance() {
		EmailValidateFragment fragment = new EmailValidateFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because bindViews looks the button up in it.
		setContentView(R.layout.fragment_email_validate);

		bindViews();
		
		// Passing this makes the fragment the listener, so replies reach response(); getAction()
		// returns this same instance.
		mAction = new FarmAction(this);
	}

	private void bindViews() {

		btnEmailValidate = (Button) findViewById(R.id.btn_email_validate);

		btnEmailValidate.setOnClickListener(this);
	}

	@Override
	protected void setAboutTitle() {

		setTitle(R.string.title_fragment_email_validate);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email_validate:
			doEmailValidate();
			break;
		default:
			break;
		}
	}

	private void doEmailValidate() {
		
		
	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		
		// 在UI线程显示
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}
	
	private void responseOnUi(int state, Object data, int urlId, int connectionId) {
		LOG.i(TAG, "state:" + state + ", data:" + data);

		// Only state 0 counts as success; any other state is just logged.
		if (state == 0) {
			Toast.makeText(getActivity(), "通过验证", Toast.LENGTH_SHORT).show();
		
		}
	}
	

	@Override
	public FarmAction getAction() {
		
		return mAction;
	}

}
