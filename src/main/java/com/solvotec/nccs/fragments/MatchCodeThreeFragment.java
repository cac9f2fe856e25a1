/*
 * Screen for the third Bluetooth code-matching step, which sends a model and group id to the
 * device given by the activity's dtuId extra. Unlike the first step, the button listener checks
 * DTUManager's Bluetooth connection before reading any input. It then requires both fields to be
 * non-empty and calls mBluetoothClient.matchCodeThree. onMessageRecive shows a success toast for
 * state 0 and otherwise shows the reply data.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

/**
 * 蓝牙对码的第三个页面
 */
public class MatchCodeThreeFragment extends BaseBluetoothFragment implements
		View.OnClickListener {

	/** 设置型号的按钮 **/
	private Button btnMatchCodeThree;

	/**
	 * Device id from the hosting activity's intent, used for both the connection check and the
	 * match call.
	 */
	private String dtuId;

	private EditText etGroupid;

	private EditText etModel;

	private String groupId;

	private String model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_match_code_three);
		// 绑定控件
		bindViews();
		dtuId = activity.getIntent().getStringExtra("dtuId");
	}

	public void bindViews() {
		btnMatchCodeThree = (Button) findViewById(R.id.btnMatchCodeThree);
		etModel = (EditText) findViewById(R.id.etModel);
		etGroupid = (EditText) findViewById(R.id.etGroupid);

		btnMatchCodeThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connection is checked first, so with no connection the fields are never read
				// and only the disconnect toast appears.
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					// 验证数据合法性
					model = etModel.getText().toString();
					groupId = etGroupid.getText().toString();
					// Values are not trimmed, so whitespace-only input counts as filled.
					if (TextUtils.isEmpty(model)) {
						AlertUtils.toast(activity, "请输入model");
					} else if (TextUtils.isEmpty(groupId)) {
						AlertUtils.toast(activity, "请输入groupId");
					} else {
						// Runs only when connected and both fields are non-empty; the reply
						// arrives in onMessageRecive.
						mBluetoothClient.matchCodeThree(dtuId,
								model, groupId);
					}
				} else {
					AlertUtils.toast(activity,
							Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * After the base handler runs, state 0 shows a success toast and any other state shows data as
	 * text.
	 */
	@Override
	public void onMessageRecive(int state, String returnMsg, Object data) {
		super.onMessageRecive(state, returnMsg, data);
		LOG.i("BaseBluetoothFragment", data.toString());
		if(state == 0){
			AlertUtils.toast(activity, "success");
		}else{
			AlertUtils.toast(activity, data.toString());
		}
	}

	@Override
	protected void setAboutTitle() {
		super.setAboutTitle();
		setTitle("对码3");
	}
}
