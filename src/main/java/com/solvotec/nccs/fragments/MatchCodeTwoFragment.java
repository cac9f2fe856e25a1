/*
 * Screen for the second Bluetooth code-matching step, which sends an rtu id and name to the device
 * given by the activity's dtuId extra. The button listener checks DTUManager's Bluetooth
 * connection first and then reads both fields, trimmed. Empty values stop it with a toast;
 * otherwise it calls mBluetoothClient.matchCodeTwo. onMessageRecive shows success for state 0 and
 * otherwise shows the reply data.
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
 * 蓝牙对码的第二个页面
 */
public class MatchCodeTwoFragment extends BaseBluetoothFragment implements
		View.OnClickListener {

	private Button btnMatchCodeTwo;

	/**
	 * Taken from the hosting activity's intent in onCreate and passed to every connection check
	 * and match call.
	 */
	private String dtuId;

	private EditText etRtuId;

	private EditText etRtuName;

	private String rtuId;

	private String rtuName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_match_code_two);
		// 绑定控件
		bindViews();

		dtuId = activity.getIntent().getStringExtra("dtuId");
	}

	public void bindViews() {
		btnMatchCodeTwo = (Button) findViewById(R.id.btnMatchCodeTwo);
		etRtuId = (EditText) findViewById(R.id.etRtuId);
		etRtuName = (EditText) findViewById(R.id.etRtuName);

		btnMatchCodeTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no Bluetooth connection the inputs are skipped and a disconnect toast is
				// shown.
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					// Unlike the other two steps, these inputs are trimmed, so "  " counts as
					// empty and triggers the toast.
					rtuId = etRtuId.getText().toString().trim();
					rtuName = etRtuName.getText().toString().trim();
					if (TextUtils.isEmpty(rtuId)) {
						AlertUtils.toast(activity, "请输入rtuId");
					} else if (TextUtils.isEmpty(rtuName)) {
						AlertUtils.toast(activity, "请输入rtuName");
					} else {
						// Sent only when both trimmed values are non-empty; the reply comes back
						// through onMessageRecive.
						mBluetoothClient.matchCodeTwo(dtuId,
								rtuId, rtuName);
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
	 * The base handler runs first; state 0 then shows a success toast, and any other state shows
	 * data as text.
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
		setTitle("对码2");
	}

}
