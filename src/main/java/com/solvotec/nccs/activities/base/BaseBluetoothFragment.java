/*
 * Reads the connection type and DTU id from the host activity's intent in onCreate and looks the
 * DTU up. For the bluetooth type it also fetches the application's BLE service, wraps it in a
 * BluetoothClient and registers itself with BCListenerManager to receive callbacks. onStart
 * registers again for that type, and onDestroy unregisters whatever the type. Most callbacks only
 * log. Failed message states, disconnects and timeouts close the loading dialog, and failures and
 * disconnects also show a toast. A command handler is created for every connection type.
 */
package com.solvotec.nccs.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.bean.Dtu;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.bluetooth.BleService;
import com.solvotec.nccs.bluetooth.BluetoothClient;
import com.solvotec.nccs.bluetooth.BluetoothCommandHandler;
import com.solvotec.nccs.bluetooth.BluetoothResponseListener;
import com.solvotec.nccs.bluetooth.protocol.RequestFromDevice;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.bluetooth.protocol.UpgradeInfo;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;

/**
 * 可以进行蓝牙命令交互的基类Fragment
 * 
 * 使用注意： 
 * 1.通过Intent传参数, 需要在onCreate方法里绑定参数 
 * 2.进行蓝牙命令交互，同意通过 bcHandler进行操作
 * 
 */

public abstract class BaseBluetoothFragment extends BaseTitleFragment implements BluetoothResponseListener {
    /**
     * Intent extra key read by getConnectType; in this class only a value equal to BT_TYPE turns
     * on the bluetooth setup.
     */
    public static final String CONNECT_TYPE = "connect_type";
    public static final String BT_TYPE = "bluetooth";
    public static final String WIFI_TYPE = "wifi";
    public static final String TAG = "BaseBluetoothFragment";
    protected BluetoothCommandHandler bcHandler;
    protected String connectType;
    protected String dtuId;
    protected String dtuAddress;
    /**
     * In this class it is assigned only in the bluetooth branch of onCreate, so it and
     * mBluetoothClient stay null for any other connection type.
     */
    protected BleService bleService;
    protected Dtu dtu;
    protected BluetoothClient mBluetoothClient;

    protected boolean isBluetooth = false;

    /**
     * Activity参数集合
     */
    public static class Param {
        public static final String DTU_ID = "dtuId";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both reads must run before the lookup and the type check below, because those use the
        // fields these calls fill.
        getConnectType();
        getDtuId();
        dtu = DTUManager.getInstance().getDtuById(dtuId);

        if (TextUtils.equals(BT_TYPE, connectType)) {
            bleService = ((FarmApplication) FarmApplication.getInstance()).getBleService();
            mBluetoothClient = new BluetoothClient(bleService.getBle());
            BCListenerManager.registerListener(this);
            LOG.i(TAG, "----onCreate----registerListener---" + this);

        }
        bcHandler = new BluetoothCommandHandler(this.activity);

    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.i(TAG, "--onStart---");
        if (TextUtils.equals(BT_TYPE, connectType)) {
            BCListenerManager.registerListener(this);
            LOG.i(TAG, "----onStart----registerListener---" + this);
        }
    }

    public String getConnectType() {
        this.connectType = getActivity().getIntent().getStringExtra(CONNECT_TYPE);
        return this.connectType;
    }

    private String getDtuId() {
        this.dtuId = getActivity().getIntent().getStringExtra(Param.DTU_ID);
        return this.dtuId;
    }


    /**
     * Needs the bluetooth connection type, since bleService is assigned only in that case.
     */
    protected void connectDtu(String dtuAddress) {
        LOG.i(TAG, "连接-----------connectDtu-------");
        bleService.getBle().connectBT(dtuAddress);
    }

    public String getDtuAddress() {
        return null;
    }


    /**
     * Returns null unless the connection type was bluetooth.
     */
    @Override
    public BluetoothClient getBTClient() {
        return this.mBluetoothClient;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs for every connection type, including ones that never registered.
        BCListenerManager.unRegisterListener(this);
    }


    @Override
    public void onBluetoothOpened() {
        LOG.i(this.getClass().getSimpleName(), "---onBluetoothOpened----");
    }


    @Override
    public void onDeviceFind(Intent i) {
        LOG.i(this.getClass().getSimpleName(), "---onDeviceFind----");
    }

    @Override
    public void onBluetoothConnectSucceed(int state, Intent intent) {
        LOG.i(this.getClass().getSimpleName(), "---onBluetoothConnectSucceed----");

    }

    /**
     * Delegates to the three-argument overload and then logs; data must not be null because
     * toString is called on it.
     */
    @Override
    public void onMessageRecive(int state, String returnMsg, Object data, String messageId) {

        onMessageRecive(state, returnMsg, data);
        LOG.i(this.getClass().getSimpleName(), "蓝牙返回data: " + data.toString());
    }

    /**
     * A non-zero state counts as failure: returnMsg is toasted and the loading dialog closed. Any
     * exception from these UI calls is caught and printed, so the log line still runs.
     */
    public void onMessageRecive(int state, String returnMsg, Object data) {
        if (state != 0) {
            try {
                AlertUtils.toast(activity, returnMsg);
                AlertUtils.dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LOG.i(this.getClass().getSimpleName(), "蓝牙返回data: " + data.toString());
    }
    
    @Override
    public void onRequestFromReciveRecive(RequestFromDevice rfd) {
    }

    @Override
    public void onScanFinished(Intent i) {
        LOG.i(this.getClass().getSimpleName(), "---onScanFinished----");
    }

    @Override
    public void onErrorS0024(byte[] dataResponse) {

    }


    @Override
    public void onBluetoothDisconnect() {
    	// Closes any pending loading dialog before telling the user the link dropped.
    	AlertUtils.dismissLoadingDialog();
    	AlertUtils.toast(activity, "Bluetooth is disconnected.");
        LOG.i(this.getClass().getSimpleName(), "---onBluetoothDisconnect----");
    }


    @Override
    public void onRequestTimeout(TimeOutRequest timeOutRequest) {
        AlertUtils.dismissLoadingDialog();
    }

    @Override
    public void onRequestS0024(UpgradeInfo upgradeInfo) {

    }
    
}
