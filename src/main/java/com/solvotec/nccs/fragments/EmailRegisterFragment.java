/*
 * Email registration screen: the submit button reads the email field and checks that it is filled
 * in and that Utils.isEmail accepts it before calling doEmailRegister. A FarmAction created in
 * onCreate reports to this fragment. Each response is moved onto the UI thread, logged, and a
 * state of 0 shows a confirmation toast.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.Utils;

public class EmailRegisterFragment extends BaseTitleFragment implements View.OnClickListener,FarmHttpResponseListener {
	
	public static final String TAG = EmailRegisterFragment.class.getSimpleName();
    private EditText etEmail;
    private String email;
    private Button btnSubmit;
    private FarmAction mAction;

    public static EmailRegisterFragment newInstance() {
        EmailRegisterFragment fragment = new EmailRegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.fragment_email_register);
        bindViews();
        mAction = new FarmAction(this);
    }

    private void bindViews() {
        etEmail = (EditText)findViewById(R.id.et_email);
        btnSubmit = (Button)findViewById(R.id.btn_email_register);
        btnSubmit.setOnClickListener(this);
    }


    @Override
    protected void setAboutTitle() {
        setTitle(R.string.title_fragment_email_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_email_register:
                if(validate()){
                	doEmailRegister();
                }
                break;
        }
    }

    private void doEmailRegister() {
	}

	private boolean validate() {
        email = etEmail.getText().toString();
        // Returns true only for a non-empty string that Utils.isEmail accepts; an empty field
        // gives false. The text is also stored in email.
        return TextUtils.isEmpty(email) || !Utils.isEmail(email)? false: true;
    }


	@Override
	public void response(final int state, final Object data, final int urlId,
			final int connectionId) {
		// The callback may come off the UI thread, so the handling runs through runOnUiThread
		// before the Toast is shown.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				responseOnUi(state,data,urlId,connectionId);
				
			}
		});
	}

	private void responseOnUi(int state, Object data, int urlId,
			int connectionId) {
		LOG.i(TAG,"state:"+state+", data:"+data);
		// State 0 means success; other states are only logged.
		if(state==0){
			Toast.makeText(getActivity(), "邮箱合法，验证码已发到你的邮箱", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
}
