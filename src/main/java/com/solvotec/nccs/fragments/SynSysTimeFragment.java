/*
 * Sends the phone's current date and time to a device over Bluetooth and shows the device's reply
 * as a toast. The device id comes from the host intent's "dtuId" extra in onCreate. The button
 * sends through mBluetoothClient only when DTUManager reports that id as connected, and otherwise
 * shows the disconnected message. Replies arrive in onMessageRecive, where state 0 means success.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.utils.Utils;

public class SynSysTimeFragment extends BaseBluetoothFragment implements View.OnClickListener {
	public static final String TAG = "SynSysTimeFragment";
	private Button btnSycSysTime;
	private EditText etDate;
	private EditText ettime;
	String date;
	String time;
	private String dtuId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_synsys_time);
		bindViews();
		// Read after bindViews; this is fine because the listener only reads dtuId when the button
		// is clicked.
		dtuId=activity.getIntent().getStringExtra("dtuId");

	}

	public void bindViews() {
		btnSycSysTime = (Button)findViewById(R.id.btnSycSysTime);
		btnSycSysTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(DTUManager.getInstance().isConnectedBT(dtuId)){
					String nowTime = DataUtils.getNowDataAndTime();
					// The first 8 characters of getNowDataAndTime are sent as the date and the
					// rest as the time.
					date=nowTime.substring(0, 8);
					time=nowTime.substring(8, nowTime.length());
					// Sent only after the connection check above; the outcome comes back through
					// onMessageRecive.
					mBluetoothClient.SynSysTime(dtuId, date, time);
				}else{
					AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});
	}

	@Override
	public void onMessageRecive(int state, String returnMsg, Object data) {
		super.onMessageRecive(state, returnMsg, data);
		// data is logged with toString before state is checked, so every reply must carry non-null
		// data.
		LOG.i(TAG, data.toString());
		if (state == 0){
			AlertUtils.toast(activity, "同步成功");
		}else{
			AlertUtils.toast(activity, "蓝牙处理失败");
		}
	}

	@Override
	protected void setAboutTitle() {
		setTitle("同步系统时间");

	}

	@Override
	public void onClick(View v) {


	}
}
