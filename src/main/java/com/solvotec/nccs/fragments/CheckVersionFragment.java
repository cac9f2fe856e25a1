/*
 * Checks a DTU's firmware version over Bluetooth and, on request, downloads a different image and
 * transfers it in 4096-byte packets. onCreate reads the offered version from the intent and asks
 * the device for its current one (S0022). When the two differ, the update button waits 3 s and
 * downloads the file, then sends its length and whole-file CRC16 with updateFirmware. An S0014
 * reply starts the transfer, and each S0023 reply advances currentPackNumber until every packet is
 * sent. Success is then confirmed by an S0024 report, or by re-reading the version 10 s later
 * under a 3 s failure timer; on success the new version goes to the server and DTU_UPDATE_SUCCESS
 * is posted on EventBus.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.DTUVersionInfo;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.bluetooth.protocol.UpgradeInfo;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.ui.libraries.LoadingDialog2;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DtuUpgradeManager;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.NccsUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class CheckVersionFragment extends BaseBluetoothFragment implements FarmHttpResponseListener {

	/**
	 * Values for currentGetVersionType, telling an S0022 reply whether it answers the initial read
	 * or the post-transfer check.
	 */
	private static final int AFTER_UPDATE = 1;
	private static final int BEFORE_UPDATE = 0;
	public static final String DTU_ID = "dtu_id";
	public static final String DTU_VERSION_INFO = "DTUVersionInfo";
	public static final String IS_LOAD_FIRMWARE_RIGHT_NOW = "isUpdateRightNow";
	protected static final String GET_DTU_DETAIL = "get_dtu_detail";
	public static final String DTU_UPDATE_SUCCESS = "dtu_update_success";
	/**
	 * Version offered by the DTUVersionInfo from the intent; it is compared as text with
	 * currentVersion, the one the device reports.
	 */
	private String avaliableVersion;
	private String currentVersion;
	Button btnUpdate;
	private TextView txtCurrentVersion;
	private TextView txtAvaliablelVersion;
	private TextView txtDesc;
	private String versionDesc;
	/**文件的包数量**/
	private int totalPakageCount;
	/**文件总长度   计算得来**/
	private int totalLength;
	/**文件剩余的长度   计算得来**/
	private int remaindDataSize;
	/**当前的包号**/
	private int currentPackNumber = 0;
	/**
	 * The whole firmware file, read back from DtuUpgradeManager.DTU_UPLODE_FILE_PATH after the
	 * download; every packet is sliced from it.
	 */
	private byte[] totalDatas;
	/**每包的最大长度**/
	private static final int MAX_PAKAGE_LENGTH = 4096;
	public static final String TAG = "CheckVersionFragment";
	private Intent intent;
	private DTUVersionInfo dtuVersionInfo;
	/** 是否立即更新**/
	private boolean isLoadFirmwareRightNow;
	/** Initialized to -1*/
	private int currentGetVersionType = -1;
	
	private FarmAction farmAction;
	/**是否点击更新按钮**/
	private boolean isSatrtUpdate;
	/**
	 * One handler holds the delayed version re-query and the failure timer, so onDestroy and the
	 * success paths can cancel them by reference.
	 */
	private Handler mHandler = new Handler();
	private GetVersionFailureRunnable getVersionFailureRunnable = new GetVersionFailureRunnable();
	private GetVersionRunnable getVersionRunnable = new GetVersionRunnable();
	private TextView testS0024TxtView1;
	private TextView testS0024TxtView2;
	private boolean isLoadingDialog2CanCancel = false;
	/**
	 * Set once an S0024 report confirms success, so later S0024 reports are ignored;
	 * hasHigherDtuVersion clears it for a new attempt.
	 */
	private boolean isUpdateSuccess = false;
	
	@Override
	protected void setAboutTitle() {
		setTitle(R.string.check_the_firmware_version);
		setTitleBarLeft(R.drawable.ic_back);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isLoadFirmwareRightNow)
					EventBus.getDefault().post(GET_DTU_DETAIL);
				activity.finish();
			}
		});
	}
	
	/**
	 * Returns true for every key. Back also posts GET_DTU_DETAIL when the screen was opened for an
	 * immediate load and then closes the screen, the same as the title-bar back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
				if(isLoadFirmwareRightNow)
					EventBus.getDefault().post(GET_DTU_DETAIL);
				activity.finish();
		}
		return true;
	}

	public static CheckVersionFragment newInstance() {
		CheckVersionFragment fragment = new CheckVersionFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置屏幕常亮
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Intent extras are read before bindViews, which fills the version texts from
		// dtuVersionInfo.
		getDatas();
		setContentView(R.layout.fragment_check_version);
		bindViews();
		getCurrentVersion(BEFORE_UPDATE);
		farmAction = new FarmAction(this);
		// Static flag kept in BCListenerManager; it is cleared here so a value left by an earlier
		// screen does not carry into this one. It is set true only after the last packet is
		// acknowledged.
		BCListenerManager.isTransferLastestUpdatePackBefore =false;
	}
	
	/**获取当前的版本号以及更新均需调用此请求   @param type :更新后调用还是更新前调用**/
	private void getCurrentVersion(int type) {
		// Recorded before the request so onMessageRecive can tell which S0022 reply this is. When
		// Bluetooth is down no request is sent, but the type is still overwritten.
		currentGetVersionType = type;
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			AlertUtils.showLoadingDialog(activity, "");
			mBluetoothClient.getDTUVersion(dtuId);
		} else {
			AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
		}
	}

	private void getDatas() {
		intent = getActivity().getIntent();
		isLoadFirmwareRightNow = intent.getBooleanExtra(IS_LOAD_FIRMWARE_RIGHT_NOW, false);
		dtuVersionInfo = (DTUVersionInfo) intent.getSerializableExtra(DTU_VERSION_INFO);
	}

	private void bindViews() {
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		txtCurrentVersion = (TextView) findViewById(R.id.txt_current_version);
		txtAvaliablelVersion = (TextView) findViewById(R.id.txt_available_version);
		testS0024TxtView1 = (TextView) findViewById(R.id.testS0024TxtView1);
		testS0024TxtView2 = (TextView) findViewById(R.id.testS0024TxtView2);
		// The two S0024 diagnostic views are visible only when LOG.isDebug is true.
		if(!LOG.isDebug){
			testS0024TxtView1.setVisibility(View.GONE);
			testS0024TxtView2.setVisibility(View.GONE);
		}
		txtDesc = (TextView) findViewById(R.id.txt_desc);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BCListenerManager.isTransferLastestUpdatePackBefore =false;
				if (DTUManager.getInstance().isConnectedBT(dtuId)) {
					// Nothing happens when the versions match or either one is still unknown, for
					// example before the first S0022 reply.
					if(hasHigherDtuVersion()){
						LoadingDialog2.show(activity,"Update with Bluetooth turned on",isLoadingDialog2CanCancel,null);
						// After 3 s the dialog text changes and the download starts. isSatrtUpdate
						// then makes later error replies show the retry message and relabel the
						// button.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog2.refreshLoadingText("Please do not leave this screen.\nDownloading Firmware...");
								isSatrtUpdate = true;
								goDownLoadFirware();
							}
						},3000);
					}
				} else {
					AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
				}
			}
		});
		if (dtuVersionInfo != null) {
			LOG.i(TAG, "dtuVersionInfo:" + dtuVersionInfo);
			avaliableVersion = dtuVersionInfo.versionNumber;
			if (!TextUtils.isEmpty(avaliableVersion))
				txtAvaliablelVersion.setText(avaliableVersion);
			versionDesc = dtuVersionInfo.description;
			if (!TextUtils.isEmpty(avaliableVersion))
				txtDesc.setText(versionDesc);
		}
	}
	
	/**是否有新版本的dtu*/
	protected boolean hasHigherDtuVersion() {
		// Any difference counts, not only a higher number: "1.2" against "1.10" returns true.
		// Clearing isUpdateSuccess lets onRequestS0024 act again for the new attempt.
		if(!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(avaliableVersion) && !TextUtils.equals(avaliableVersion,currentVersion)){
			isUpdateSuccess = false;
			return true;
		}
		return false;
	}
	
	/**下载固件*/
	private void goDownLoadFirware() {
		HttpUtils httpUtils = new HttpUtils();
		String target = DtuUpgradeManager.DTU_UPLODE_FILE_PATH;
		
		// The image is written to the same path that isInitDatesInfo reads back. After a 500 ms
		// delay the file is loaded and, if it is non-empty, its length and whole-file CRC16 are
		// sent as the update request.
		httpUtils.download(dtuVersionInfo.fileUrl, target,new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> result) {
						File file = result.result;
						long contentLength = result.contentLength;
						LOG.i(TAG, "文件下载完成");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isInitDatesInfo()) {
									LoadingDialog2.refreshLoadingText("Preparing DTU update...");
									int CRC16 = NccsUtils.getCRC16(totalDatas);
									readyUpdateFirmware(totalLength, CRC16);
								}
							}
						}, 500);
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LOG.i(TAG, "文件下载失败");
						LoadingDialog2.remove();
						// Clearing the flag makes later device errors show their own text instead
						// of the retry message.
						isSatrtUpdate = false;
						AlertUtils.toast(activity, "DTU Update failure,Please Retry");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LOG.i(TAG, "文件下载取消");
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						super.onLoading(total, current, isUploading);
						LOG.i(TAG, "正在下载" + current + " 总大小:" + total);
						System.out.println("正在下载" + current + " 总大小:" + total);
					}
				});
	}


	/***
	 * 准备上传固件---->开始上传辅件--->完成回调
	 */
	protected void uploadDtuUpgradeFile() {
		LOG.i(TAG, "准备上传--------");
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			LOG.i(TAG, "开始上传--------");
			Log.i(TAG, "totalPakageCount:" + totalPakageCount);
			Log.i(TAG, "currentPackNumber:" + currentPackNumber);
			int currentPackLen;
			byte[] currentPackData;
			// Packet n covers bytes n*4096 up to (n+1)*4096, except the last one when the length
			// is not a multiple of 4096, which ends at the remainder. If the count is 3 for a
			// 10000-byte file, packet 2 covers bytes 8192 to 9999, 1808 bytes. An 8192-byte file
			// has remainder 0, so each of its packets is a full 4096-byte slice.
			if (remaindDataSize > 0) {
				if (currentPackNumber == (totalPakageCount - 1)) {
					currentPackData = Arrays.copyOfRange(totalDatas,currentPackNumber * MAX_PAKAGE_LENGTH,
										(currentPackNumber * MAX_PAKAGE_LENGTH + remaindDataSize));
					currentPackLen = remaindDataSize;
				}
				else {
					currentPackData = Arrays.copyOfRange(totalDatas,currentPackNumber * MAX_PAKAGE_LENGTH,
										(currentPackNumber + 1)* MAX_PAKAGE_LENGTH);
					currentPackLen = MAX_PAKAGE_LENGTH;
				}
			} else {
				currentPackData = Arrays.copyOfRange(totalDatas,
						currentPackNumber * MAX_PAKAGE_LENGTH,
						(currentPackNumber + 1) * MAX_PAKAGE_LENGTH);
				currentPackLen = MAX_PAKAGE_LENGTH;
			}
			// Each packet carries its own CRC16, separate from the whole-file CRC that
			// readyUpdateFirmware sends.
			int CRC16 = NccsUtils.getCRC16(currentPackData);
			Log.i(TAG, "CRC16:" + CRC16);
			LOG.i(TAG, "正在上传包");
			Log.i(TAG, "totalPakageCount:" + totalPakageCount);
			Log.i(TAG, "currentPackNumber:" + currentPackNumber);
			Log.i(TAG, "currentPackLen:" + currentPackLen);
			mBluetoothClient.uploadFirmware(dtuId, currentPackNumber,
					currentPackLen, CRC16, currentPackData);
		}
	}

	/***
	 * 初始化数据
	 * */
	private boolean isInitDatesInfo() {
		boolean isSuccess = false;
		totalDatas = DtuUpgradeManager
				.getFileByte(DtuUpgradeManager.DTU_UPLODE_FILE_PATH);
		// A missing or empty file closes the dialog and returns false, so no update request is
		// sent.
		if (totalDatas == null || totalDatas.length == 0) {
			LoadingDialog2.remove();
			AlertUtils.toast(activity, "you have not download the firmware");
		} else {
			currentPackNumber = 0;
			totalLength = totalDatas.length;
			// remaindDataSize is 0 when the length is an exact multiple of 4096;
			// uploadDtuUpgradeFile uses that to decide whether the last slice is short.
			totalPakageCount = NccsUtils.getMyInt(totalLength, MAX_PAKAGE_LENGTH);
			remaindDataSize = totalLength % MAX_PAKAGE_LENGTH;
			LOG.i(TAG, "总长度:" + totalLength);
			LOG.i(TAG, "包的个数:" + totalPakageCount);
			LOG.i(TAG, "余包长度:" + remaindDataSize);
			isSuccess = true;
		}
		return isSuccess;
	}


	private void afterAPackageUploadSuccess() {
		// Called on each S0023 acknowledgement. Before the increment, currentPackNumber is the
		// packet just acknowledged; after it, the value is the next packet to send, shown 1-based
		// in the dialog.
		currentPackNumber++;
		Log.i(TAG, "上传第" + currentPackNumber + "个包成功");
		if (currentPackNumber < totalPakageCount) {
			LoadingDialog2.refreshLoadingText("Transfering "+ (currentPackNumber + 1) + "/" + totalPakageCount +" packages...");
			uploadDtuUpgradeFile();
		} else if (currentPackNumber == totalPakageCount) {
			BCListenerManager.isTransferLastestUpdatePackBefore = true;
			LoadingDialog2.refreshLoadingText("Waiting for DTU update...");
			mHandler.postDelayed(getVersionRunnable, 10*1000);//10秒后重新查询版本号
		}else{
			LoadingDialog2.remove();
		}
	}
	
	/**准备更新固件*/
	protected void readyUpdateFirmware(int totalLength, int CRC16) {
		mBluetoothClient.updateFirmware(dtuId, totalLength, CRC16);
	}

	@Override
	public void onMessageRecive(int state, String returnMsg, Object data, String messageId) {
		// The S0014 and S0023 branches drive the transfer. S0022 is checked separately because
		// version replies come both before and after an update.
		if (state == 0) {
			if (messageId.equals("S0023")) {
				// 上传包成功的回调
				afterAPackageUploadSuccess();
			} else if (messageId.equals("S0014")) {
				// 准备就绪 可以开始上传包
				LoadingDialog2.refreshLoadingText("Transfering "+ (currentPackNumber + 1) + "/" + totalPakageCount +" packages...");
				uploadDtuUpgradeFile();
			}
			if (messageId.equals("S0022")) {
				currentVersion = JSONUtil.getString((JSONObject) data, "firmwareVer");
				txtCurrentVersion.setText(currentVersion);
				LOG.i("BTCommunication", "s0022返回 ");
				// Only the post-transfer read decides the outcome: an empty version, or one that
				// differs from avaliableVersion, counts as failure.
				if(currentGetVersionType == AFTER_UPDATE){//这里是更新完成后 再次获取版本号的
					LOG.i("BTCommunication", "s0022返回   这是升级以后的查询:");
					if(!TextUtils.isEmpty(currentVersion)){
						LOG.i("BTCommunication", "s0022返回   当前版本:" + currentVersion + "   avaliableVersion:" + avaliableVersion);
						if(TextUtils.equals(currentVersion,avaliableVersion)){
							LOG.i("BTCommunication", "s0022返回   执行成功后的任务");
							afterUpdateSuccess(currentVersion);
						}else{
							afterUpdateFailure();
						}
					}else{
						afterUpdateFailure();
					}
				}
				AlertUtils.dismissLoadingDialog();
			}
		} else {
			// Any nonzero state closes the transfer dialog; during an update the button becomes
			// Reupdate so the user can start again.
			LoadingDialog2.remove();
			if(isSatrtUpdate){
				AlertUtils.toast(activity, "DTU Update failure,Please Retry");
				btnUpdate.setText("Reupdate");
			}else{
				AlertUtils.toast(activity, data.toString());
			}
			Log.i(TAG, "失败：" + data.toString());
		}
	}
	
	
	@Override
	public void onRequestTimeout(TimeOutRequest timeOutRequest) {
		super.onRequestTimeout(timeOutRequest);
		String messageId = timeOutRequest.getMessageId();
		// A timed-out S0014 ends the attempt by closing the dialog. A timed-out packet
		// acknowledgement leads to the same 10 s version check as a finished transfer, so a device
		// that did apply the image is still recognised.
		if(TextUtils.equals(messageId, "S0014")){
			LoadingDialog2.remove();
		}
		
		if(TextUtils.equals(messageId, "S0023")){
			LOG.e(TAG, "S0023请求超时了");
			mHandler.postDelayed(getVersionRunnable, 1000*10);//10秒后重新查询版本号
		}
	}

	
	/**蓝牙断开连接*/
	@Override
	public void onBluetoothDisconnect() {
		AlertUtils.toast(activity, "Bluetooth did disconnnect");
		afterUpdateFailure();
		LOG.i(TAG, "--Bluetooth did disconnnect---------");
	}
 
	/**升级成功*/
	private void afterUpdateSuccess(String firmwareVer) {
		LoadingDialog2.remove();
		AlertUtils.toast(activity, "Update Success");
		// Cancels the 3 s failure timer started by GetVersionRunnable. Outside debug the screen
		// closes, and the success event is posted either way.
		mHandler.removeCallbacks(getVersionFailureRunnable);
		txtCurrentVersion.setText(firmwareVer);
		sendNewUpdateInfo(firmwareVer);
		if(!LOG.isDebug)
			activity.finish();
		EventBus.getDefault().post(DTU_UPDATE_SUCCESS);
	}

	/**升级失败*/
	private void afterUpdateFailure() {
		// Also called on a Bluetooth disconnect at any point, so the dismiss calls sit inside a
		// try block.
		mHandler.removeCallbacks(getVersionFailureRunnable);
		AlertUtils.toast(activity, "Update Failure");
		try {
			AlertUtils.dismissLoadingDialog();
			LoadingDialog2.remove();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestS0024(UpgradeInfo upgradeInfo) {
		super.onRequestS0024(upgradeInfo);
		LOG.i(TAG,"S0024返回----------");
		BCListenerManager.isTransferLastestUpdatePackBefore = false;
		// isUpdateSuccess stops a repeated report from running the success steps twice. isSuccess
		// 1 cancels the pending version check; with a non-empty firmware version it also finishes
		// as success, otherwise the report is only logged.
		if(!isUpdateSuccess &&  upgradeInfo != null){
			testS0024TxtView2.setText("数据正确：" + upgradeInfo.getHexDataStr());
			int isSuccess = upgradeInfo.getIsSuccess();
			if(1 == isSuccess){
				mHandler.removeCallbacks(getVersionRunnable);
				String firmwareVer = upgradeInfo.getFirmwareVer();
				if(!TextUtils.isEmpty(firmwareVer)){
					isUpdateSuccess = true;
					afterUpdateSuccess(firmwareVer );
					return;
				}
			}
			LOG.i(TAG,"upgradeInfo:"+upgradeInfo);
		}
	}

	/**解析S0024数据错误的时候*/
	@Override
	public void onErrorS0024(byte[] dataResponse) {
		// Shows the undecodable S0024 reply as hex in a debug-only view.
		try {
			String bytesToHexString = Hex.bytesToHexString(dataResponse);
			LOG.e(TAG, "onErrorS0024： " + bytesToHexString);
			testS0024TxtView1.setText("数据有误：" + bytesToHexString);
		} catch (Exception e) {
		}
	}
	
	private void sendNewUpdateInfo(String version) {
		// Reports the new version for this DTU through FarmAction; the reply lands in response,
		// which does nothing with it.
		farmAction.sendNewDTUVersion(version,dtuId);
	}
	
	@Override
	public void response(int state, Object data, int urlId, int connectionId) {
	}

	@Override
	public FarmAction getAction() {
		return farmAction;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BCListenerManager.isTransferLastestUpdatePackBefore = false;
		// Pending runnables are removed so they do not run after the fragment is destroyed.
		mHandler.removeCallbacks(getVersionFailureRunnable);
		mHandler.removeCallbacks(getVersionRunnable);
	}
	
	/**重新查询版本号3秒后仍未确认成功   则认为升级失败*/
	class GetVersionFailureRunnable implements Runnable{

		@Override
		public void run() {
			// Runs 3 s after GetVersionRunnable unless a success or failure path removes it first.
			try {
				AlertUtils.dismissLoadingDialog();
				LoadingDialog2.remove();
				AlertUtils.toast(activity, "DTU Update failure");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**上传完数据以后开始执行这里的查询*/
	class GetVersionRunnable implements Runnable{

		@Override
		public void run() {
			// Swaps the transfer dialog for the ordinary loading dialog that getCurrentVersion
			// shows, and starts the 3 s timer before sending the AFTER_UPDATE query.
			LoadingDialog2.remove();
			mHandler.postDelayed(getVersionFailureRunnable, 1000*3);
			getCurrentVersion(AFTER_UPDATE );
		}
	}
	
}
