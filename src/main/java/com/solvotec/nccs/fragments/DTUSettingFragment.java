/*
 * Shows the DTU settings menu, whose three rows open the WiFi setting screen, the date and time
 * screen and the version check. The WiFi and date rows build their intent from the current connect
 * type and pass the DTU id. The version check also passes version info read from the hosting
 * activity's intent. The screen closes when the string event dtu_update_success arrives.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.CheckVersionActivity;
import com.solvotec.nccs.activities.DTUSettingDataActivity;
import com.solvotec.nccs.activities.DTUSettingWIFIActivity;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.manager.ConnectTypeManager;

/**
 * DTU设置页
 */
public class DTUSettingFragment extends BaseBluetoothFragment {
	private LinearLayout layout;
	private View wifi;
	private View data;
	private View check;
	private DTUVersionInfo dtuVersionInfo;
	/**
	 * Extra key under which the hosting activity's intent carries the DTUVersionInfo.
	 */
	protected static final String DTU_VERSION_INFO = "dtu_sersion_info";
	private LinearLayout check_version;

	public static DTUSettingFragment newInstance() {
		return new DTUSettingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dtu_setting_wifi_and_time);
		bindview();
		getDatas();
	}

	private void getDatas() {
		Intent intent = getActivity().getIntent();
		dtuVersionInfo = (DTUVersionInfo) intent
				.getSerializableExtra(DTU_VERSION_INFO);
	}

	private void bindview() {
		// Rows are taken by position, so the layout's children must stay in the order WiFi, date,
		// version check.
		layout = (LinearLayout) root.findViewById(R.id.linear_wifi);
		wifi = layout.getChildAt(0);
		data = layout.getChildAt(1);
		check = layout.getChildAt(2);
		wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ConnectTypeManager
						.getIntentByConnectType(connectType);
				intent.putExtra("dtuId", dtuId);
				intent.setClass(activity, DTUSettingWIFIActivity.class);
				startActivity(intent);
			}
		});
		data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ConnectTypeManager
						.getIntentByConnectType(connectType);
				intent.putExtra("dtuId", dtuId);
				intent.setClass(activity, DTUSettingDataActivity.class);
				startActivity(intent);
			}
		});
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dtuVersionInfo is read at click time, after getDatas has filled it in onCreate.
				// It is null if the intent had no such extra.
				CheckVersionActivity.actionActivity(activity, dtuId,
						"bluetooth", false, dtuVersionInfo);
			}
		});
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.settings);
		setTitleBarLeftClickListener(new View.OnClickListener() {
			// 增加返回按钮
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void finish() {
		activity.finish();
	}

	/**
	 * Any other string is ignored.
	 */
	public void onEventMainThread(String event) {
		if (TextUtils.equals(event, "dtu_update_success")) {
			finish();

		}
	}

}
