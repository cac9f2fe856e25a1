/*
 * Lets the user read and change a DTU's Wi-Fi settings over a Bluetooth link. When the DTU with
 * dtuId is connected, onCreate requests its stored configuration and shows a loading dialog.
 * Replies arrive in onMessageRecive, which fills the form for S0020 and reports the outcome of a
 * set request for S0013. The join button reads the form, derives DHCPMode, validates the fields
 * and sends them through mBluetoothClient. The SSID field can also be filled from a phone Wi-Fi
 * scan, picked in WifiDialog and passed back through mHandler.
 */
package com.solvotec.nccs.fragments;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.WifiConfig;
import com.solvotec.nccs.dialog.BaseNccsOKDiaolg;
import com.solvotec.nccs.dialog.WifiDialog;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DTUSettingWIFIFragment extends BaseBluetoothFragment {

	public static final String TAG = "DTUSettingWIFIFragment";
	@ViewInject(R.id.ssid)
	private EditText ssid;
	@ViewInject(R.id.pwd)
	private EditText pwd;
	@ViewInject(R.id.iv_jiantou)
	private ImageView iv;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.more_option)
	private LinearLayout more_option;
	@ViewInject(R.id.ip)
	private EditText ip;
	@ViewInject(R.id.dns)
	private EditText dns;
	@ViewInject(R.id.txt_is_wifi)
	private TextView isWifiTxt;
	@ViewInject(R.id.img_is_wifi)
	private ImageView isWifiImg;

	private String ssidstr = "";
	private String pwdstr = "";
	private String ipstr = "";
	private String dnsstr = "";

	// "1" when both IP and DNS are filled in, otherwise "0"
	private String DHCPMode = "";

	/**
	 * True until the first reply reaches onMessageRecive, so the attention dialog appears once per
	 * fragment creation.
	 */
	private boolean first = true;

	private WifiManager wifiManager;
	private List<ScanResult> ssidList;

	public static DTUSettingWIFIFragment newInstance() {
		return new DTUSettingWIFIFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting);
		ViewUtils.inject(this, root);
		bindviews();
		first = true;
		wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		// Without a Bluetooth link nothing is requested and the form stays empty; the loading
		// dialog is dismissed only when a reply comes in.
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			getWifiConfigByBT();
			AlertUtils.showLoadingDialog(activity, "");
		}
	}

	private void getWifiConfigByBT() {
		mBluetoothClient.getWifiConfigByBT(dtuId);
	}

	/**
	 * One-button dialog showing the wifi_attention text; its button only dismisses it.
	 */
	public void showAttentionDialog() {
		final BaseNccsOKDiaolg confirmDialog = new BaseNccsOKDiaolg(activity);
		confirmDialog.setMessage(getString(R.string.wifi_attention));
		confirmDialog.setUpBtnText(activity.getString(R.string.dialog_ok));
		confirmDialog
				.setOnUpBtnClickListener(new BaseNccsOKDiaolg.OnUpBtnClickListener() {

					@Override
					public void onUpBtnClick() {
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
					}
				});
		confirmDialog.show();
	}

	/**
	 * tv_more and iv toggle the advanced options panel the same way; the arrow icon switches to
	 * its selected form while the panel is shown.
	 */
	private void bindviews() {
		setTitle(R.string.wi_fi_setting);
		tv_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (more_option.getVisibility() == View.VISIBLE) {
					more_option.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.advancedsettings_icon);
				} else {
					more_option.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.advancedsettings_icon_selected);
				}
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (more_option.getVisibility() == View.VISIBLE) {
					more_option.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.advancedsettings_icon);
				} else {
					more_option.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.advancedsettings_icon_selected);
				}
			}
		});
	}

	@Override
	protected void setAboutTitle() {
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void finish() {
		activity.finish();
	}

	/**
	 * Called both for set results and for a loaded configuration, so the status shown is whichever
	 * arrived last.
	 */
	private void setIsWifi(boolean isWifiConnected) {
		if (isWifiConnected) {
			isWifiImg.setImageResource(R.drawable.ic_wifi_conn);
			isWifiTxt.setText("WIFI is connected");
		} else {
			isWifiImg.setImageResource(R.drawable.ic_wifi_not_conn);
			isWifiTxt.setText("WIFI is not connected");
		}
	}

	/**
	 * openWifi only asks for Wi-Fi to be turned on, and getScanResults is read straight after, so
	 * a radio that was just enabled may report no networks yet.
	 */
	@OnClick(R.id.ssid_scan)
	public void ssidScan(View v) {
		openWifi();
		ssidList = wifiManager.getScanResults();

		// A null list while Wi-Fi is enabled shows no message at all.
		if (ssidList == null) {
			if (!wifiManager.isWifiEnabled()) {
				AlertUtils.toast(activity, Utils.getStringById(R.string.wifi_no_open));
			}

		} else {
			if (ssidList.size() > 0) {
				// SSIDs are passed in scan order; duplicates and blank names are kept.
				List<String> li = new ArrayList<String>();
				for (int i = 0; i < ssidList.size(); i++)
					li.add(ssidList.get(i).SSID);
				new WifiDialog(getActivity(), li, mHandler).show();
			} else {
				if (!wifiManager.isWifiEnabled()) {
					AlertUtils.toast(activity, Utils.getStringById(R.string.wifi_no_open));
				} else {
					AlertUtils.toast(activity, Utils.getStringById(R.string.wifi_no_scan));
				}
			}
		}
	}

	private void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	@OnClick(R.id.bt_join)
	public void join(View v) {

		// The form is read and sent only while the Bluetooth link is up.
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			ssidstr = ssid.getText().toString();
			pwdstr = pwd.getText().toString();
			ipstr = ip.getText().toString();
			dnsstr = dns.getText().toString();

			if (TextUtils.isEmpty(ipstr) || TextUtils.isEmpty(dnsstr)) {
				DHCPMode = "0";
			} else {
				DHCPMode = "1";
			}

			if (validate()) {
				mBluetoothClient.wifiConfig(dtuId, ssidstr, pwdstr, DHCPMode, ipstr,
						dnsstr);
				// The loading dialog stays up until the next reply reaches onMessageRecive.
				AlertUtils.showLoadingDialog(activity, "");
			}

		} else {
			AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
		}

	}

	/**
	 * Checks run in order and only the first failure is toasted; IP and DNS are optional and are
	 * checked with Utils.isIP and Utils.isDNS only when non-empty.
	 */
	private boolean validate() {
		boolean valid = false;

		if (TextUtils.isEmpty(ssidstr)) {
			AlertUtils.toast(activity, "Please input SSID");
		} else if (TextUtils.isEmpty(pwdstr)) {
			AlertUtils.toast(activity, "Please input password");
		} else if (!TextUtils.isEmpty(ipstr) && !Utils.isIP(ipstr)) {
			AlertUtils.toast(activity, "Please input the correct ip");
		} else if (!TextUtils.isEmpty(dnsstr) && !Utils.isDNS(dnsstr)) {
			AlertUtils.toast(activity, "Please input the correct dns");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Handles every Bluetooth reply: the loading dialog is dismissed whatever the state, but only
	 * state 0 replies are acted on.
	 */
	@Override
	public void onMessageRecive(int state, String returnMsg, Object data,
			String messageId) {
		super.onMessageRecive(state, returnMsg, data);
		AlertUtils.dismissLoadingDialog();
		// The attention dialog is tied to the first reply, not to its success.
		if (first) {
			first = false;
			showAttentionDialog();
		}
		if (state == 0) {
			// S0013 reports a set attempt: S means success, F failure, W still in progress; W
			// leaves the status icon unchanged and other values are ignored.
			if (TextUtils.equals(messageId, "S0013")) {
				String responseState = JSONUtil.getString((JSONObject) data,
						"responseState");
				if (TextUtils.equals(responseState, "S")) {
					AlertUtils
							.toast(activity,
									"WiFi has been set successfully if WiFi signal on the top of DTU is flashing, or check if the SSID & passowrd is correct.");
					setIsWifi(true);
				} else if (TextUtils.equals(responseState, "F")) {
					AlertUtils
							.toast(activity,
									"Wifi setting failed, Please retry Wifi Setting again.");
					setIsWifi(false);
				} else if (TextUtils.equals(responseState, "W")) {
					AlertUtils.toast(activity,
							"Please wait while wifi is being set");
				}

			} else if (TextUtils.equals(messageId, "S0020")) {
				// S0020 carries the stored configuration requested in onCreate; data is cast to
				// JSONObject without a type check.
				JSONObject jo = (JSONObject) data;
				WifiConfig wifiConfig = WifiConfig.createFromJSONObject(jo);
				setUpWifiConfigView(wifiConfig);
			}
		}
	}

	/**
	 * Fills the form from a read-back configuration; a connectNet of "1" marks Wi-Fi as connected,
	 * and anything else, including null, as not connected.
	 */
	private void setUpWifiConfigView(WifiConfig wifiConfig) {
		LOG.i(TAG, wifiConfig.toString());
		ssid.setText(wifiConfig.getSsid());
		pwd.setText(wifiConfig.getPassword());
		ip.setText(wifiConfig.getNetIP());
		dns.setText(wifiConfig.getNetDNS());
		if (TextUtils.equals("1", wifiConfig.getConnectNet())) {
			setIsWifi(true);
		} else {
			setIsWifi(false);
		}
	}

	// Receives the SSID picked in WifiDialog
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Other message codes are ignored; the password is cleared so an old one is not sent
			// with the newly chosen SSID.
			if (message.what == 1122867) {
				ssid.setText(message.obj + "");
				pwd.setText("");
			}
		}
	};

}
