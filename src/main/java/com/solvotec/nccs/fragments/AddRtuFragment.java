/*
 * Pairs an RTU with a DTU over Bluetooth, using the group, DTU and device type read from the
 * launching intent. The Add button sends a match-code request, but only while that DTU's Bluetooth
 * link is up. A reply shows a loading dialog until it arrives. On success the reply opens the RTU
 * insert screen, and on failure it shows the error. The back button withdraws a match code that
 * was already sent instead of closing the screen.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddRtuActivity;
import com.solvotec.nccs.activities.InsertRTUActivity;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.fragments.base.BaseLoadingFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

/**
 * 
 * @ClassName: AddRtuFragment
 * @Description: 添加RTU
 */
public class AddRtuFragment extends BaseLoadingFragment {

	private Button addRtu;

	String dtuId;
	String groupId;
	String model = "1";
	String deviceType;
	/**
	 * Becomes true once a match code has been sent, and nothing here sets it back; it decides what
	 * the back button does.
	 */
	private boolean hasMatchCodeOne = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent extras are read before the base onCreate runs, so the IDs are already filled
		// in by the time the base class does its setup.
		getDatas();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_add_rtu);
		bindMyViews();
		initEvents();
	}

	private void getDatas() {
		Intent intent = getActivity().getIntent();
		groupId = intent.getStringExtra(AddRtuActivity.GROUP_ID);
		dtuId = intent.getStringExtra(AddRtuActivity.DTU_ID);
		deviceType = intent.getStringExtra(AddRtuActivity.DEVICE_TYPE);
	}
	
	private void initEvents() {
		addRtu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					matchCodeOne();
				} else {
					AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});
	}
	
	protected void matchCodeOne() {
		AlertUtils.showLoadingDialog(activity, "");
		hasMatchCodeOne = true;
		// The reply arrives later through onMessageRecive, and the fixed model "1" goes with the
		// request.
		mBluetoothClient.matchCode(dtuId, model, groupId);
	}

	@Override
	public void onMessageRecive(int state, String url, Object data)
	{
		super.onMessageRecive(state, url, data);
		// This checks the shared current action instead of the url argument, to decide whether
		// this reply belongs to the match-code request.
		if (BCListenerManager.CURRENT_ACTION == R.string.url_matchCode) {
			if (state == 0)
			{
				InsertRTUActivity.actionActivity(activity, dtuId, groupId, deviceType, "bluetooth");
			}
			else
			{
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
		}
		// This runs for every message that reaches this method, whatever its action or state, so a
		// reply to the revocation also closes the screen.
		activity.finish();
		AlertUtils.dismissLoadingDialog();
	}

	private void bindMyViews() {
		addRtu = (Button) findViewById(R.id.addRtu);
	}

	@Override
	protected void reload() {
		
	}

	@Override
	protected void setAboutTitle() {
		setTitle("Add RTU");
		setTitleBarLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				revocationMatchCode();
			}
		});
	}
	

	/**
	 * If a match code was sent but Bluetooth has since dropped, it only shows a toast and the
	 * screen stays open.
	 */
	public void revocationMatchCode() 
	{
		if (hasMatchCodeOne == true) 
		{
			if (DTUManager.getInstance().isConnectedBT(dtuId))
			{
				mBluetoothClient.revocationMatchCode(dtuId, model, groupId);
			}
			else
			{
				AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
			}
		}
		else {
			activity.finish();
		}
	}
}
