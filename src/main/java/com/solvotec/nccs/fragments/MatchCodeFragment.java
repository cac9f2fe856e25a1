/*
 * Screen for the first Bluetooth code-matching step: it sends a model and group id to the device
 * named by the hosting activity's dtuId extra. The button's own listener first checks that neither
 * field is empty, then asks DTUManager whether that device is connected over Bluetooth, and only
 * then calls mBluetoothClient.matchCode. The reply comes back in onMessageRecive. State 0 shows a
 * success toast; otherwise the reply data is shown.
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
 * 蓝牙对码的第一个页面
 */
public class MatchCodeFragment extends BaseBluetoothFragment implements
		View.OnClickListener {

	/** 设置型号的按钮 **/
	private Button btnMatchCode;

	/**
	 * Read from the hosting activity's intent in onCreate; the connection check and the match call
	 * both use it.
	 */
	private String dtuId;

	private EditText etGroupid;

	private EditText etModel;

	private String groupId;

	private String model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_match_code);
		// 绑定控件
		bindViews();

		// Read after bindViews, but it is only needed once the button is clicked.
		dtuId = activity.getIntent().getStringExtra("dtuId");
	}

	public void bindViews() {
		btnMatchCode = (Button) findViewById(R.id.btnMatchCode);
		etModel = (EditText) findViewById(R.id.etModel);
		etGroupid = (EditText) findViewById(R.id.etGroupid);

		btnMatchCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证数据合法性
				model = etModel.getText().toString();
				groupId = etGroupid.getText().toString();
				// Inputs are not trimmed here, so a field holding only spaces still passes.
				if (TextUtils.isEmpty(model)) {
					AlertUtils.toast(activity, "please input model");
				} else if (TextUtils.isEmpty(groupId)) {
					AlertUtils.toast(activity, "please input groupId");
				} else {
					// Input is validated before the connection check; with no connection nothing
					// is sent and a disconnect toast appears.
					if (DTUManager.getInstance().isConnectedBT(dtuId)) {
						mBluetoothClient.matchCode(dtuId, model,
								groupId);
					} else {
						AlertUtils.toast(activity,
								Utils.getStringById(R.string.bluetooth_disconnect));
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The base class handles the reply first; data is logged and, on a non-zero state, shown as
	 * the error text.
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
		setTitle("对码");
	}
}
