/*
 * Shows one checkbox that turns JPush notifications on or off for the app: clicking it calls
 * resumePush when checked and stopPush when cleared.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NotificationFragment extends BaseTitleFragment{	
	@ViewInject(R.id.ck_toggle)
	private CheckBox ck_toggle;
	
	@Override
	protected void setAboutTitle() {
		setTitle(R.string.notifications_title);
		setTitleBarLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	
	public static NotificationFragment newInstance() {
		return new NotificationFragment();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notifications);
		ViewUtils.inject( this, root) ;
		ck_toggle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if (ck_toggle.isChecked())
					JPushInterface.resumePush(activity);
				else
					JPushInterface.stopPush(activity);
				
			}});
		// The initial state comes from isPushStopped. setChecked does not fire the
		// OnClickListener, so this line only updates the box and makes no JPush call.
		ck_toggle.setChecked(!JPushInterface.isPushStopped(activity));
		
	}

	}
