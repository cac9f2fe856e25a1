/*
 * Shows one DTU's details: its name, a ticking device clock, and lighting and doser RTU and group
 * counts, loaded over HTTP or over Bluetooth depending on connectType. Over wifi, onCreate calls
 * getDtuDetail and the reply returns through response and responseOnUi. Over Bluetooth it loads
 * the cached DTUVersionInfo and asks the device for its firmware version; the S0022 reply in
 * onMessageRecive runs compareVersion and then actionDTUVersion, which either offers an upgrade or
 * requests the detail. Both paths end in setUpDtuDetails, which writes the "type_lighting" and
 * "type_doser" entries into the Dtu's dtuDetails map, and refreshUi, which reads them back. The
 * count-change listener methods also call refreshUi.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.CheckVersionActivity;
import com.solvotec.nccs.activities.DTUSettingActivity;
import com.solvotec.nccs.activities.DoserActivity;
import com.solvotec.nccs.activities.LightingActivity;
import com.solvotec.nccs.activities.OtherBluetoothActivity;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bean.DtuDetail;
import com.solvotec.nccs.bean.LightingGroup;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.manager.ConnectTypeManager;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.utils.DtuUpgradeManager;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.MarqueeText;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTUDetailFragment extends BaseBluetoothFragment implements FarmHttpResponseListener,OnClickListener,
		DtuDetail.OnLightGroupCountChangeListener, DtuDetail.OnRtuCountChangeListener, LightingGroup.OnLightCountChangeListener {

	/**
	 * Intent extra keys the host activity supplies: DTU_ID is read in onCreate and DTU_ADDRESS in
	 * getDtuAddress.
	 */
	public static class Param {
		public static final String DTU_ID = "dtuId";
		public static final String DTU_ADDRESS = "dtu_address";
	}

	public static final String TAG = "DTUDetailFragment";

	private Dtu dtu;
	/**
	 * Taken from dtu.getDtuDetails() in onCreate. refreshUi dereferences both "type_lighting" and
	 * "type_doser" entries, so it relies on both keys being present.
	 */
	private Map<String, DtuDetail> dtuDetails;
	private String dtuId;
	/**
	 * Firmware version the device reported in its Bluetooth S0022 reply.
	 */
	private String currentVersionFromBt = "";
	private DtuUpgradeManager dtuUpgradeManager;
	/**
	 * Intent extra key for the version the backend holds; its value goes into softwareVersion,
	 * which compareVersion checks against the Bluetooth version.
	 */
	public static final String SOFTWAREVERSION = "SoftwareVersion";
	private String softwareVersion = "";

	/**
	 * Placeholder entries until setUpDtuDetails replaces them; onClick reads getDeviceType from
	 * them.
	 */
	private DtuDetail lightingDtuDetail = new DtuDetail();
	private DtuDetail doserDtuDetail = new DtuDetail();

	/**
	 * Created with no Looper argument, so ticks run on the thread that built the fragment; it only
	 * carries timeRunnable.
	 */
	private Handler handler = new Handler();

	private LinearLayout llLighting;
	private LinearLayout llDoser;

	private TextView tvLightingRtuNum;
	private TextView tvLightingGroupNum;
	private TextView tvDoserGroupNum;
	private TextView tvDtuName;
	private TextView tvDtuTime;
    private TextView detail;

	private FarmAction mAction;
	/**
	 * DTU clock in epoch milliseconds, advanced 1000 per tick; initTime treats 0 as unknown and
	 * shows nothing.
	 */
	private long currentTime;
	
	private MarqueeText ano_subscriber;

	/**
	 * Starts empty, may be replaced by the cached copy in getDTUNewestVersion; cuurentVersion is
	 * filled from Bluetooth and versionNumber is the newest version to compare with.
	 */
	private DTUVersionInfo dtuVersionInfo = new DTUVersionInfo();

	public static DTUDetailFragment newInstance(){
		DTUDetailFragment fragment = new DTUDetailFragment();
		return  fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dtu_detail);
		dtuUpgradeManager = new DtuUpgradeManager(this.activity);
		this.dtuId = activity.getIntent().getStringExtra(Param.DTU_ID);
		this.dtu = DTUManager.getInstance().getDtuById(this.dtuId);
		this.dtuDetails = dtu.getDtuDetails();
		softwareVersion = activity.getIntent().getStringExtra(SOFTWAREVERSION);
		this.mAction = new FarmAction(this);
		// connectType comes from the base class; a value other than "wifi" or "bluetooth" starts
		// no fetch.
		if(TextUtils.equals("wifi",connectType)){
			getDtuDetail(this.dtuId);
		} else if (TextUtils.equals("bluetooth",connectType)){
			getDTUNewestVersion();
			getVersionByBt();
		}
		bindView();
		this.initHeadUi();
		this.setSettingByConnectType();
	}

	/**
	 * The version reply arrives later as message S0022 in onMessageRecive; the loading dialog
	 * stays up until that flow dismisses it.
	 */
	private void getVersionByBt() {
		if(DTUManager.getInstance().isConnectedBT(dtuId)){
			AlertUtils.showLoadingDialog(activity, "");
			mBluetoothClient.getDTUVersion(dtuId);
		}else{
			AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
		}
	}

	/**
	 * Example: an ignore stored at time T and checked at T+23h gives a span of 82,800,000 ms,
	 * which is within 86,400,000 ms, so true; at T+25h it is false. A stored value of 0 means no
	 * ignore is recorded.
	 */
	private boolean hasIgnoreToday() {
		long ignoreTimeMillis = SettingUtils.getDTUUpgradTimeMillis();
		boolean hasIgnore = false;
		if(ignoreTimeMillis != 0){
			long currentTimeMillis = System.currentTimeMillis();
			long span = currentTimeMillis - ignoreTimeMillis;
			if(span <= 24*60*60*1000){
				hasIgnore = true;
			} else {
				hasIgnore = false;
			}
		}
		return hasIgnore;
	}

	private void setSettingByConnectType() {
		// Over wifi the settings button only shows a toast; over Bluetooth it opens
		// DTUSettingActivity with the alias id and the current version info.
		setTitleBarRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.equals("wifi",
						connectType)) {
					AlertUtils.toast(activity, getResources().getString(R.string.only_wifi));
				} else if (TextUtils.equals("bluetooth",
						connectType)) {
					Intent intent = ConnectTypeManager
							.getIntentByConnectType(connectType);
                    intent.setClass(activity, DTUSettingActivity.class);
                    intent.putExtra("dtuId", dtu.getAliasId());
                    intent.putExtra("dtu_sersion_info",dtuVersionInfo);
                    DTUDetailFragment.this.startActivity(intent);
				}

			}
		});
	}

	Button otherBlue;
	/**
	 * Makes the otherBlue button visible and wires it to open OtherBluetoothActivity for this
	 * DTU's alias id.
	 */
	private void testOtherBlue(){
		otherBlue = (Button)findViewById(R.id.otherBlue);
		otherBlue.setVisibility(View.VISIBLE);
		otherBlue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = ConnectTypeManager.getIntentByConnectType(connectType);
	            intent.setClass(activity, OtherBluetoothActivity.class);
	            intent.putExtra("dtuId", dtu.getAliasId());
	            DTUDetailFragment.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * With a self-defined name "Tank" and alias id "A1", both the header and the title read
	 * "Tank-A1"; otherwise the display name is used.
	 */
	private void initHeadUi(){
		if(!TextUtils.isEmpty(this.dtu.getSelfDefinedName())){
			String dtuTitle = new StringBuilder(this.dtu.getSelfDefinedName()).append("-").append(this.dtu.getAliasId()).toString();
			this.tvDtuName.setText(dtuTitle);
			setTitle(dtuTitle);
		}else{
			this.tvDtuName.setText(dtu.getDisplayname());
			setTitle(dtu.getDisplayname());
		}
	}

	/**
	 * Falls back to getDtuDetailByBt when an ignore was recorded in the last 24 hours, the info is
	 * null, either version is empty, or the versions match. When they differ, it shows an
	 * Update/Ignore dialog. With upgrateFlag "1", Ignore records the time and closes the activity.
	 * Otherwise Ignore records the time and loads the detail. Update opens the upgrade screen
	 * without loading the detail.
	 */
	private void actionDTUVersion() {
		if (!hasIgnoreToday()) {
			if(null != dtuVersionInfo) {
				String upgrateFlag = dtuVersionInfo.upgrateFlag;
				if (TextUtils.isEmpty(dtuVersionInfo.cuurentVersion)
						|| TextUtils.isEmpty(dtuVersionInfo.versionNumber)) {
					getDtuDetailByBt(dtuId);
				} else if (!TextUtils.equals(dtuVersionInfo.versionNumber, dtuVersionInfo.cuurentVersion)) {
					//升级到最新版本
					AlertUtils.dismissLoadingDialog();
					if ("1".equals(upgrateFlag)) {
						final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon, getString(R.string.must_update),
								2, new String[]{"Update", "Ignore"});
						dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
							@Override
							public void positiveListener(View v) {
								dialog.dismiss();
								goUpgradeFirmwareActivity();
							}

							@Override
							public void negativeListener(View v) {
								long timeMillis = System.currentTimeMillis();
								SettingUtils.putDTUUpgradTimeMillis(timeMillis);
								dialog.dismiss();
								//直接消失
								finish();
							}
						});
						// The dialog cannot be dismissed by back or outside touch, so one of the
						// two branches always runs.
						dialog.setCancelable(false);
						dialog.show();
					} else {
						final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon, getString(R.string.want_update),
								2, new String[]{"Update", "Ignore"});
						dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
							@Override
							public void positiveListener(View v) {
								dialog.dismiss();
								goUpgradeFirmwareActivity();
							}

							@Override
							public void negativeListener(View v) {
								long timeMillis = System.currentTimeMillis();
								SettingUtils.putDTUUpgradTimeMillis(timeMillis);
								dialog.dismiss();
								getDtuDetailByBt(dtuId);
							}
						});
						dialog.setCancelable(false);
						dialog.show();
					}
				} else {
					//dtu为最新版本
					getDtuDetailByBt(dtuId);
				}
			} else {
				getDtuDetailByBt(dtuId);
			}
		} else {
			getDtuDetailByBt(dtuId);
		}
	}


	/**
	 * Hands the version info to CheckVersionActivity so the upgrade screen gets both the current
	 * and the target version.
	 */
	protected void goUpgradeFirmwareActivity() {
		CheckVersionActivity.actionActivity(getActivity(), dtuId, "bluetooth",true,dtuVersionInfo);
	}


	/**
	 * Each run adds one second and re-renders; initTime reposts this runnable, so it loops once a
	 * second until onDestroyView removes it.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			currentTime+=1000l;
			initTime(currentTime);
		}
	};
	
	private void refreshTime(){
		// Removing first keeps at most one pending tick, so repeated initTime calls from new
		// detail replies do not speed up the clock.
		handler.removeCallbacks(timeRunnable);
		handler.postDelayed(timeRunnable, 1000);
	}
	
	/**
	 * A time of 0 returns early and starts no ticking. An empty formatted string stops the loop,
	 * because refreshTime is skipped.
	 */
	private void initTime(long time){
		if(0 == time){
			return;
		}
		currentTime = time;
		String timeStr = String.valueOf(currentTime);
		String showTime = DataUtils.toWestAndTimeString(timeStr);
		tvDtuTime.setText(showTime);
		if(!TextUtils.isEmpty(showTime)){
			refreshTime();
		}
	}
	
	@Override
	public void onDestroyView() {
		System.out.println("停止刷新时间");
		// Drops every pending tick so timeRunnable cannot write to tvDtuTime after the view is
		// gone; the following removeCallbacks repeats part of this.
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(timeRunnable);
		super.onDestroyView();
	}

	@Override
	protected void setAboutTitle() {
		this.setTitleBarRight(R.drawable.setup_icon);
		this.isTitleBarRightVisible(true);
		this.setTitleBarLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};

	 

	
	private void getDtuDetail(String dtuId){
		AlertUtils.showLoadingDialog(activity, "");
		this.mAction.getDtuDetail(dtuId);
	}
	
	/**
	 * The backend's reply comes back in responseOnUi under url_dtuUpdateVersion.
	 */
	private void upDateVersion(String dtuId,String softwareVersion){
		this.mAction.updateDtuVersion(dtuId, softwareVersion);
	}
	
	private void getDTUNewestVersion(){
		// Keeps the empty default when nothing is cached, so the later null check in
		// actionDTUVersion still sees an object.
		DTUVersionInfo stored = SettingUtils.getDTUVersionInfo();
		if (stored != null)
			dtuVersionInfo = stored;
		LOG.i(TAG, "dtuVersionInfo:"+dtuVersionInfo);
	}
	
	/**
	 * The reply is handled in onMessageRecive only while BCListenerManager.CURRENT_ACTION equals
	 * url_dtuDetail.
	 */
	private void getDtuDetailByBt(String dtuId){
		if(DTUManager.getInstance().isConnectedBT(dtuId)){
			AlertUtils.showLoadingDialog(activity, "");
			mBluetoothClient.getDtuDetail(dtuId);
		}else{
			AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
		}
	}
	
	 /**
	  * Formatting then parsing drops the milliseconds. Date.toString has the fields "dow mon dd
	  * hh:mm:ss zone yyyy", so indexes 1, 2, 5 and 3 give "mon   dd,  yyyy hh:mm:ss".
	  */
	 public String getCurrentTime() {
		 	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");      
	        ParsePosition pos = new ParsePosition(0);  
	       
	        Date strtodate = formatter.parse(formatter.format(new Date()), pos); 
	        String[] k =  strtodate.toString().split(" ");
	        return k[1]+"   "+k[2]+",  "+k[5]+" "+k[3]; 
	}

	/**
	 * Must run before any reply reaches refreshUi, because it assigns every view that refreshUi
	 * and initTime write to. The doser row is hidden for every connect type; it only gets a click
	 * listener over wifi.
	 */
	public void bindView() {
		ano_subscriber = (MarqueeText) findViewById(R.id.ano_subscriber);
		tvLightingRtuNum = (TextView) findViewById(R.id.tv_lighting_rtu_num);
		tvLightingGroupNum = (TextView) findViewById(R.id.tv_lighting_group_num);
		tvDoserGroupNum = (TextView) findViewById(R.id.tv_doser_rtu_num);
		detail = (TextView) findViewById(R.id.detail);
		detail.setText(String.format(getString(R.string.dtu_detail), 0));
		tvDtuName = (TextView) findViewById(R.id.tv_dtu_name);
		tvDtuTime = (TextView) findViewById(R.id.date);
		llLighting = (LinearLayout) findViewById(R.id.linear_lighting);
		llLighting.setOnClickListener(this);
		llDoser = (LinearLayout) findViewById(R.id.linear_doser);
		if(TextUtils.equals("wifi", this.connectType))
			llDoser.setOnClickListener(this);
		else if(TextUtils.equals("bluetooth", this.connectType)) {
			//Doser 功能暂时没有
		}
		llDoser.setVisibility(View.GONE);
	 
	}

	@Override
	public void response(int state, final Object data, final int urlId,
			int connectionId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	/**
	 * A state of 0 means success; urlId selects which request this reply belongs to.
	 */
	public void responseOnUi(int state, Object data, int urlId, int connectionId) {
		LOG.i(TAG, "state:"+state+", data:"+data);
		if (urlId == R.string.url_dtuDetail) {
			if (state == 0) {
				setUpDtuDetails(data);
				refreshUi();
			} else {
				AlertUtils.toast(activity, Utils.getErrorMsg(data));
			}
			AlertUtils.dismissLoadingDialog();
		} else if (urlId == R.string.url_dtuUpdateVersion) {
			if (state == 0) {
				// Over bluetooth actionDTUVersion has already fetched the detail or offered the update.
				if(TextUtils.equals("wifi", connectType)){
					getDtuDetail(dtuId);
				}
				//调用获取DTU详细信息接口, 更新DTU版本
				DTUManager.getInstance().getDtuById(dtuId).setSoftwareVersion(dtuVersionInfo.cuurentVersion);
			}
		} else if(urlId == R.string.url_dtuUpgrate){
			//更新后台保存的版本号
			if (state == 0) {
				// After an upgrade succeeds, tells the backend the new version, which re-enters
				// this method under url_dtuUpdateVersion.
				mAction.updateDtuVersion(dtuId, dtuVersionInfo.versionNumber);
			}
		}
	}

	@Override
	public void onMessageRecive(int state, String returnMsg, Object data, String messageId) {
		// The two checks are independent. A detail reply is recognised by the static
		// CURRENT_ACTION, and a version reply by messageId S0022.
		if(state == 0){
			if(BCListenerManager.CURRENT_ACTION == R.string.url_dtuDetail){
				setUpDtuDetails(data);
				LOG.i(TAG, "Dtu 蓝牙后 data： "+ data.toString());
				LOG.i(TAG, "Dtu 蓝牙后："+ DTUManager.getInstance().getDtuById(dtuId));
				refreshUi();
				AlertUtils.dismissLoadingDialog();
			}
			if(messageId.equals("S0022")){
				// Stores the device's firmware version, then reports a mismatch to the backend
				// before deciding whether to prompt for an upgrade.
				currentVersionFromBt = JSONUtil.getString((JSONObject) data, "firmwareVer");
				dtuVersionInfo.cuurentVersion = currentVersionFromBt;
				//比较蓝牙读取的版本和后台保存的版本
				compareVersion();
				//与最新版本比较, 需要时提示升级
				actionDTUVersion();
			};
		}else{
			AlertUtils.toast(activity, returnMsg);
		}
	}

	/**
	 * Only reports when both versions are known and differ. For example, backend "1.0" and device
	 * "1.2" gives upDateVersion(dtuId, "1.2").
	 */
	private void compareVersion() {
		if (null != dtuVersionInfo && !TextUtils.isEmpty(dtuVersionInfo.cuurentVersion) && !TextUtils.isEmpty(softwareVersion)
				&& !TextUtils.equals(softwareVersion, dtuVersionInfo.cuurentVersion)) {
			//蓝牙版本和后台版本不一致
			//将版本传给后台
			upDateVersion(dtuId, dtuVersionInfo.cuurentVersion);
		}
	}

	@Override
	public void onRequestTimeout(TimeOutRequest timeOutRequest) {
		super.onRequestTimeout(timeOutRequest);
		activity.finish();
	}

	/**
	 * Counts are strings. The total is their integer sum, for example "3" and "2" give 5. A
	 * non-numeric count is caught and logged, which leaves the previous total text on screen.
	 */
	private void refreshUi() {
		String lightingRtuNum = dtuDetails.get("type_lighting").getRtuCount();
		String lightingGroupNum = dtuDetails.get("type_lighting").getGroupCount();
		String doerRtuNum = dtuDetails.get("type_doser").getRtuCount();
		tvLightingRtuNum.setText(lightingRtuNum);
		tvLightingGroupNum.setText(lightingGroupNum);
		tvDoserGroupNum.setText(doerRtuNum);
		try {
			detail.setText(String.format(getString(R.string.dtu_detail),
					Integer.parseInt(lightingRtuNum) + Integer.parseInt(doerRtuNum)));
		}catch (Exception e){
			LOG.e(TAG,"----refreshUi--"+e.toString());
		}
	}

	/**
	 * A missing rechargeNotifyMsg is caught and leaves the banner as it was. typeList sets the
	 * entries by its length. 0 resets both to defaults, and 1 fills the matching type from JSON
	 * with the other as a default. If that one entry's deviceType is neither type, the old values
	 * are put back. 2 fills each by type; a longer list, or a missing typeList, leaves the map
	 * unchanged.
	 */
	private void setUpDtuDetails(Object data) {
		JSONObject jsonObject = (JSONObject) data;
		try {
			String rechargeNotifyMsg = jsonObject.getString("rechargeNotifyMsg");
			if(connectType.equals("wifi")) {
				if(!"".equals(rechargeNotifyMsg)) {
					ano_subscriber.setVisibility(View.VISIBLE);
					ano_subscriber.setText(rechargeNotifyMsg);
				} else {
					ano_subscriber.setVisibility(View.GONE);
				}
			} else {
				ano_subscriber.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
 
		JSONArray dtuDetailList;
		try {
			dtuDetailList = jsonObject.getJSONArray("typeList");
 
			String deviceType ;
	 
			switch (dtuDetailList.length()) {
			case 0:
				lightingDtuDetail = DtuDetail.createFromType("lighting");
				doserDtuDetail = DtuDetail.createFromType("doser");
				dtuDetails.put("type_lighting", lightingDtuDetail);
				dtuDetails.put("type_doser", doserDtuDetail);
				break;
			case 1:
				JSONObject json = dtuDetailList.getJSONObject(0);// 服务器返回的JsonData是一个List
				deviceType = JSONUtil.getString(json, "deviceType");
				if(TextUtils.equals(deviceType, "lighting")){
					lightingDtuDetail = DtuDetail.createFromJSONObject(json);
					doserDtuDetail = DtuDetail.createFromType("doser");
				}
				if(TextUtils.equals(deviceType, "doser")){
					lightingDtuDetail = DtuDetail.createFromType("lighting");
					doserDtuDetail = DtuDetail.createFromJSONObject(json);
				}
				dtuDetails.put("type_lighting", lightingDtuDetail);
				dtuDetails.put("type_doser", doserDtuDetail);
				break;
			case 2:
				for (int i = 0; i < dtuDetailList.length(); i++) {
					JSONObject jsonObjectChildren = dtuDetailList.getJSONObject(i);
					deviceType = JSONUtil.getString(jsonObjectChildren, "deviceType");
					if(TextUtils.equals(deviceType, "lighting")){
						lightingDtuDetail = DtuDetail.createFromJSONObject(jsonObjectChildren);
					}
					if(TextUtils.equals(deviceType, "doser")){
						doserDtuDetail = DtuDetail.createFromJSONObject(jsonObjectChildren);
					}
				}
				dtuDetails.put("type_lighting", lightingDtuDetail);
				dtuDetails.put("type_doser", doserDtuDetail);
				// Only the two-entry case updates the clock. The wifi path reads dtuTime from the
				// top-level object, and the Bluetooth path reads it from the lighting entry.
				if(TextUtils.equals("wifi", connectType)) {
					long time = JSONUtil.getLong(jsonObject,"dtuTime");
					Log.d("currentTimeDate",time+"");
					if(0 != time){
						try {
							String timeStr = String.valueOf(time);
							 // The number's decimal digits are read as yyyyMMddHHmmss in local
							 // time. If parsing fails, currentTime keeps its earlier value and
							 // initTime still runs with it.
							 SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss");
							 Date dt=sdf.parse(timeStr);
							 currentTime = dt.getTime();
						} catch (Exception e) {
							Log.d("currentTimeDate",e.getMessage());
						}
					}
					initTime(currentTime);
				} else if(TextUtils.equals("bluetooth", connectType)){
					long time = lightingDtuDetail.getTime();
					if(0 != time){
						try {
							String timeStr = String.valueOf(time);
							 SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss");
							 Date dt=sdf.parse(timeStr);
							 currentTime = dt.getTime();
						} catch (Exception e) {
							Log.d("currentTimeDate",e.getMessage());
						}
					}
					initTime(currentTime);
				}
				// Count listeners are attached only in the two-entry case, so later count changes
				// in other cases do not refresh the screen.
				lightingDtuDetail.setOnLightGroupCountChangeListener(this);
				lightingDtuDetail.setOnRtuCountChangeListener(this);
				doserDtuDetail.setOnRtuCountChangeListener(this);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.linear_lighting:
			// Blocks opening the lighting screen while either count view still shows the "--"
			// placeholder.
			if(TextUtils.equals("--", tvLightingRtuNum.getText().toString())
					||TextUtils.equals("--", tvLightingGroupNum.getText().toString())){
				return ;
			}
			intent = ConnectTypeManager.getIntentByConnectType(connectType);
			intent.setClass(activity, LightingActivity.class);
			intent.putExtra("dtu_id", dtu.getAliasId());
			intent.putExtra("device_type", lightingDtuDetail.getDeviceType());
			startActivity(intent);
			break;
		case R.id.linear_doser:
			intent = ConnectTypeManager.getIntentByConnectType(connectType);
			intent.setClass(activity, DoserActivity.class);
			intent.putExtra("dtu_id", dtu.getAliasId());
			intent.putExtra("device_type", doserDtuDetail.getDeviceType());
			startActivity(intent);
			break;
		}
	}

	private void finish() {
		activity.finish();
	}

	@Override
	public FarmAction getAction() {
		return this.mAction;
	}

	@Override
	public void onLightGroupCountChange() {
		refreshUi();
	}

	@Override
	public void onRtuCountChange() {
		refreshUi();
	}
	
	@Override
	public void onLightCountChange() {
		refreshUi();
	}

	@Override
	public String getDtuAddress() {
		// Read from the host intent on each call; getStringExtra returns null when the extra is
		// absent.
		String address = activity.getIntent().getStringExtra(Param.DTU_ADDRESS);
		LOG.i(TAG, "address:"+address);
		return address;
	}
	
	/**
	 * "dtu_update_success" closes the host activity; "get_dtu_detail" requests the detail again
	 * over Bluetooth; any other string is ignored.
	 */
	public void onEventMainThread(String string){
		if(TextUtils.equals(string, "dtu_update_success")){
			this.activity.finish();
		}else if(TextUtils.equals(string, "get_dtu_detail")){
			getDtuDetailByBt(this.dtuId);
		}
	}
	 
}
