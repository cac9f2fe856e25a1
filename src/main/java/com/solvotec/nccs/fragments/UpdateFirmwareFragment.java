/*
 * Bluetooth firmware-update screen: it reads dtuId from the intent, and its button shows a
 * disconnect toast when that device has no Bluetooth connection. Bluetooth replies reach
 * onMessageRecive, which first runs the base handling, logs the data and then toasts success when
 * state is 0 or failure otherwise.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

/**
 * 蓝牙更新固件
 *
 */
public class UpdateFirmwareFragment extends BaseBluetoothFragment implements View.OnClickListener{
	private String dtuId;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews looks up the button.
		setContentView(R.layout.fragment_update_firmware);
		 bindViews();
		 dtuId = activity.getIntent().getStringExtra("dtuId");
	}
	private Button btnUpdateFirmware;
	public void bindViews(){
		btnUpdateFirmware = (Button) findViewById(R.id.btnUpdataFirmware);
		btnUpdateFirmware.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DTUManager.getInstance().isConnectedBT(dtuId)){
					
				}else{
					AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});
	}
	@Override
	protected void setAboutTitle() {
		setTitle("更新固件");
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * data.toString() needs a non-null data object.
	 */
	@Override
	public void onMessageRecive(int state, String returnMsg, Object data) {
		super.onMessageRecive(state, returnMsg, data);
		LOG.i("BaseBluetoothFragment", data.toString());
		if(state == 0){
			AlertUtils.toast(activity, "更新固件成功");
		}else{
			AlertUtils.toast(activity, "蓝牙处理失败");
		}
	}

}
