/*
 * Retries a Bluetooth connection to one address on a timer through a shared singleton:
 * startAutoConn schedules an AutoConnTask, each run asks the application's Ble instance to
 * connect, and closeAutoConn stops both the task and the timer. Ble is fetched on the first run
 * and then cached on the manager. The last connected address is stored and read back through
 * SettingUtils.
 */
package com.solvotec.nccs.bluetooth;

import android.text.TextUtils;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.utils.SettingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BTConnManager {
    private static BTConnManager instance;
    private Ble ble;
    private Timer timer;
    private AutoConnTask autoConnTask;
    private boolean isStartAutoConn; //是否开启自动重连

    public static BTConnManager getInstance(){
        if (instance == null){
            synchronized (BTConnManager.class){
                if (instance == null){
                    instance = new BTConnManager();
                }
            }
        }
        return instance;
    }

    private static final String TAG = BTConnManager.class.getSimpleName();

    /**
     * Milliseconds between reconnect attempts: 12 * 1000 = 12000, i.e. 12 seconds.
     */
    private static final long AUTO_CONN_PERIOD = 12 * 1000;

    public static boolean isHandlerClose = false;  //判断handler是否已经关闭

    public void startAutoConn(String address) {
        // Cancelling the earlier task keeps only one address being retried when startAutoConn is
        // called again.
        if (autoConnTask != null) {
            autoConnTask.cancel();
        }
        autoConnTask = new AutoConnTask(address);

        if (timer == null) {
            timer = new Timer();
        }
        // A delay of 0 makes the first attempt run at once, then again every AUTO_CONN_PERIOD on
        // the timer's thread.
        timer.schedule(autoConnTask, 0, AUTO_CONN_PERIOD);
        this.isStartAutoConn = true;
    }

    public void closeAutoConn() {
        if (autoConnTask != null) {
            autoConnTask.cancel();
            autoConnTask = null;
        }

        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so clearing it lets the next startAutoConn
            // build a new one.
            timer = null;
        }
        this.isStartAutoConn = false;
        LOG.i(TAG, "关闭定时器");
    }

    public boolean isStartAutoConn() {
        return isStartAutoConn;
    }


    public static String getRecentlyDTUAddress() {
        String address = SettingUtils.getDTUAddress();
        LOG.i(TAG, "获取地址：" + address);
        return address;
    }

    public static void  saveCurrentConnDTUAdress(String address){
        LOG.i(TAG, "保存地址：" + address);
        SettingUtils.putDTUAddress(address);
    }

    class AutoConnTask extends TimerTask{
        private String address;

        public AutoConnTask(String address){
            this.address = address;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(address)) {
                LOG.i(TAG, "正在重连：" + address);
                if (ble == null){
                    ble = ((FarmApplication)FarmApplication.getInstance()).getBleService().getBle();
                }
                if (!TextUtils.isEmpty(address))
                    ble.connect(address);
            }
        }
    }


}
