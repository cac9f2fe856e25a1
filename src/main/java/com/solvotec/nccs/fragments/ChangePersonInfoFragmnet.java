/*
 * Edits one profile field, the name or the phone number, using the type, title and starting value
 * read from the intent before super.onCreate runs. Save calls changeInfo, which checks the type;
 * any value other than "name" or "phone" does nothing. The request goes out through FarmAction
 * with CHANGE_NAME or CHANGE_PHONE as its code. The response comes back through response, which
 * returns to the UI thread: on success it refreshes the stored user info and closes the screen,
 * and on failure it shows the server's error.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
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

/**
 * 修改个人信息
 */
public class ChangePersonInfoFragmnet extends BaseTitleFragment implements FarmHttpResponseListener
{

	static class Params
	{
		public static final String	TITLE			= "title";
		public static final String	ORG_VALUE	= "org_value";
	}

	public final static int	CHANGE_PHONE		= 1;
	public final static int	CHANGE_NAME			= 2;

	private EditText			etNewValue;
	private String				type, orgValue, newValue;
	private FarmAction		mAction;
	private String				title;
	private UserInfoManager	userInfoManager	= UserInfoManager.getInstance();
	
	@Override
	protected void setAboutTitle()
	{
		setTitle(title);
		setTitleBarRightText(R.string.save);
		setTitleBarLeftClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});
		setTitleBarRightTextClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeInfo();
			}
		});
	}
	
	protected void changeInfo()
	{
		// The type comes from the "change_type" extra; a missing extra is null and matches neither
		// branch.
		if (TextUtils.equals(type, "name"))
		{
			goChangeNickName();
		}

		else if (TextUtils.equals(type, "phone"))
		{
			changePhone();
		}
	}
	
	private void goChangeNickName()
	{
		// The name is sent after trimming and nothing else; an empty value is still sent.
		newValue = etNewValue.getText().toString().trim();
		String sessionId = SettingUtils.getSessionId();
		mAction.changeMyInfo(sessionId, CHANGE_NAME, newValue);
	}

	private void changePhone()
	{
		newValue = etNewValue.getText().toString().trim();
		// A phone number that fails Utils.isMobileNO2 only shows a toast and sends no request.
		if (!Utils.isMobileNO2(newValue))
		{
			AlertUtils.toast(activity, getResources().getString(R.string.please_input_phone));
		}
		else
		{
			String sessionId = SettingUtils.getSessionId();
			mAction.changeMyInfo(sessionId, CHANGE_PHONE, newValue);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The extras are read before super.onCreate so that title and orgValue are already set
		// when the base class and bindViews use them.
		Intent intent = getActivity().getIntent();
		type = intent.getStringExtra("change_type");
		title = intent.getStringExtra("title");
		orgValue = intent.getStringExtra("org_value");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_change_person_info);
		bindViews();
		// Created after the views are bound; saving before this line would hit a null action.
		mAction = new FarmAction(this);
	}
	
	private void bindViews()
	{
		etNewValue = (EditText) findViewById(R.id.et_new_value);
		if (null != orgValue && !orgValue.isEmpty())
		{
			etNewValue.setText(orgValue);
		}
	}

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId)
	{
		// Moved to the UI thread because the toast and finish below touch the activity.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A state of 0 means success; both change codes make the same refresh call, and
				// the screen closes on success even when urlId is a different URL.
				if (state == 0)
				{
					if (urlId == R.string.url_changePersonalInfo)
					{
						if (connectionId == CHANGE_PHONE)
						{
							userInfoManager.getUserInfo(UserInfoManager.CHANGE_PERSONNAL_INFO);
						}
						else if (connectionId == CHANGE_NAME)
						{
							userInfoManager.getUserInfo(UserInfoManager.CHANGE_PERSONNAL_INFO);
						}
					}
					activity.finish();
				}
				else
				{
					AlertUtils.toast(activity, Utils.getErrorMsg(data));
				}
			}
		});
	}

	@Override
	public FarmAction getAction()
	{
		return mAction;
	}

}
