/*
 * Wraps Android BLE for a single device link: scanning, connecting, turning on notifications,
 * writing requests in 20-byte pieces and rebuilding responses from notification pieces. Every
 * result goes out as a package-scoped broadcast to the receiver that start() registers. The
 * expected order is: construct on a Looper thread, initialize(receiver), setUUID, start(),
 * connectBT(address), wait for ACTION_GATT_SERVICES_DISCOVERED, then sendBT. Connect, request and
 * per-packet timeouts all run on mHandler. The GATT callback thread and mHandler share bufferData
 * under bufferLock. A response counts as complete when the buffer ends in bytes 0D 0A, which
 * clears every pending request timeout.
 */
package com.solvotec.nccs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.Hex;
import com.solvotec.nccs.bluetooth.protocol.Request;
import com.solvotec.nccs.bluetooth.protocol.TimeOutRequest;
import com.solvotec.nccs.bluetooth.protocol.TypeConvert;
import com.solvotec.nccs.manager.DTUManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Ble {

    /**
     * Log tag for connection-lifecycle messages, kept apart from TAG so that link events can be
     * filtered on their own.
     */
    public static final String TAG2 = "Ble2";

    /**
     * Extras key under which cancelRequest stores the TimeOutRequest in an
     * ACTION_GATT_REQUEST_TIME_OUT broadcast.
     */
    public static final String TIME_OUT_REQUEST = "time_out_request";

    /**
     * Prefix shared by every action and extra name below, keeping them distinct from other
     * broadcasts the receiver may also handle.
     */
    private static final String actionPre = "solvotec_lib_ble.";

    public static final String ACTION_BLUETOOTH_ENABLED = actionPre + "ACTION_BLUETOOTH_ENABLED";
    public static final String ACTION_BLUETOOTH_DISABLED = actionPre + "ACTION_BLUETOOTH_DISABLED";



    /**
     * REQUEST_TIME_OUT means a sent request got no complete response in time; CONNECTED_TIME_OUT
     * means services were not discovered within CONNECTI_TIME_OUT of connectBT.
     */
    public final static String ACTION_GATT_REQUEST_TIME_OUT = actionPre + "ACTION_GATT_REQUEST_TIME_OUT";
    public final static String ACTION_GATT_CONNECTED_TIME_OUT = actionPre + "ACTION_GATT_CONNECTED_TIME_OUT";

    /**
     * ACTION_FIND_DEVICE carries the extras "Device", "RSSI" and "ScanRecord" from onLeScan.
     */
    public final static String ACTION_FIND_DEVICE = actionPre + "ACTION_FIND_DEVICE";
    public final static String ACTION_SCAN_FINISHED = actionPre + "ACTION_SCAN_FINISHED";


    /**
     * The connected, disconnected and services-discovered broadcasts carry the BluetoothDevice
     * under "Device"; ACTION_DATA_AVAILABLE carries the whole reassembled response under "Data".
     */
    public final static String ACTION_GATT_CONNECTED = actionPre + "ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = actionPre + "ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = actionPre + "ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = actionPre + "ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = actionPre + "EXTRA_DATA";
    /**
     * Largest gap in milliseconds allowed between two notification pieces of one response before
     * responseTimeoutRunnable drops the partial buffer.
     */
    protected final static long A_PACKAGE_RESPONSE_TIME_OUT = 350;

    /**
     * These UUID strings are passed to UUID.fromString in setCharacteristicNotification and send,
     * so setUUID must run before connecting; a null here throws inside those methods.
     */
    private String uuidService;
    private String uuidCharacteristicWrite;
    private String uuidCharacteristicNotify;
    private String uuidCharacteristicNotifyDescriptor;

    /**
     * Built once in the static block and shared by every instance; start() registers bleReceiver
     * against it.
     */
    private static final IntentFilter intentFilter;

    private BroadcastReceiver bleReceiver;

    private Context context;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Bound to the Looper of the thread that constructs this object; connect, request and packet
     * timeouts and the DATA_AVAILABLE broadcast all run there.
     */
    private Handler mHandler;

    /**
     * Guards bufferData, which onCharacteristicChanged appends to on the GATT callback thread and
     * responseTimeoutRunnable clears on mHandler's thread.
     */
    private final Object bufferLock = new Object();

    private static final String TAG = Ble.class.getSimpleName();

    private static final int RETRY_COUNT = 2;

    /**
     * mConnectionState becomes STATE_CONNECTED only in onServicesDiscovered, so the connect
     * timeout covers service discovery as well as the link itself.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Request states: send2 and send set STATE_REQUESTING, and responseCompleteRunnable sets
     * STATE_REQUESTED; a sendRunnable that fires in any other state broadcasts a timeout. The
     * initial value 0 is STATE_REQUESTING.
     */
    private static final int STATE_REQUESTING = 0;
    private static final int STATE_REQUESTED = 1;
    private static final int STATE_READY_FOR_REQUEST = 2;
    private static final int STATE_REQUEST_NO_RESPONSE = 3;
    private int mRequestState = 0;
    private String mBluetoothDeviceAddress;

    private int retryCount = RETRY_COUNT + 1;

    /**
     * Durations in milliseconds: 10 s for connect, 20 s for a normal request, 100 s and 240 s for
     * the two message IDs singled out in send2.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final long CONNECTI_TIME_OUT = 10000;
    private static final long REQUEST_TIME_OUT = 20000;
    private static final long REQUEST_FIRMWARE_UPLOAD_TIME_OUT = 240000;
    private static final long REQUEST_WIFI_CONFIG_TIME_OUT = 100000;

    /**
     * Partial response made of the notification pieces received so far; null means nothing is
     * buffered. Only touched under bufferLock.
     */
    byte[] bufferData = null;
    private byte[] frame = null;

    /**
     * Set only after a successful service discovery, so ACTION_GATT_DISCONNECTED is broadcast only
     * for a link that was fully up; a failed attempt is reported by the connect timeout instead.
     */
    private boolean isConnectBefore = false;

    /**
     * Records the MTU agreed in onMtuChanged; send splits data by its own fixed length of 20.
     */
    private int mtuSize = 20;

    static {
        // Every action this class broadcasts must be listed here, otherwise bleReceiver never sees
        // it.
        intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_BLUETOOTH_ENABLED);
        intentFilter.addAction(ACTION_BLUETOOTH_DISABLED);

        intentFilter.addAction(ACTION_FIND_DEVICE);
        intentFilter.addAction(ACTION_SCAN_FINISHED);

        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_CONNECTED_TIME_OUT);
        intentFilter.addAction(ACTION_GATT_REQUEST_TIME_OUT);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(EXTRA_DATA);
    }

    /**
     * Every advertisement the adapter reports becomes its own ACTION_FIND_DEVICE broadcast; a
     * device seen repeatedly is broadcast repeatedly, so receivers must de-duplicate.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Device", device);
            bundle.putInt("RSSI", rssi);
            bundle.putByteArray("ScanRecord", scanRecord);
            broadcast(ACTION_FIND_DEVICE, bundle);
        }
    };

    /**
     * These callbacks run on a Bluetooth binder thread, not on mHandler's thread; that is why
     * buffer access is locked and parsing is posted to mHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "----onConnectionStateChange----连接状态发现改变-----");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LOG.d(TAG2, "-------------连接成功--------onConnectionStateChange----开始发送发现服务-------------------");
                // Notifications are enabled and readiness (ACTION_GATT_SERVICES_DISCOVERED) is
                // broadcast only after service discovery succeeds; link-up is ACTION_GATT_CONNECTED.
                Bundle bundle = new Bundle();
                bundle.putParcelable("Device", gatt.getDevice());
                broadcast(ACTION_GATT_CONNECTED, bundle);
                // Uses the handle stored by connect(); services, notification setup and the ready
                // broadcast follow in onServicesDiscovered.
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LOG.d(TAG2, "-------------连接断开--------onConnectionStateChange----连接状态发生改变--------------------");
                LOG.e("BTCommunication", "连接断开:");
                if (isConnectBefore) {
                    String intentAction = ACTION_GATT_DISCONNECTED;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Device", gatt.getDevice());
                    // The connection state is reset only inside this branch; after a failed first
                    // attempt it stays STATE_CONNECTING until the next connect.
                    mConnectionState = STATE_DISCONNECTED;
                    Log.i(TAG, "Disconnected from GATT server.");
                    broadcast(intentAction, bundle);
                    LOG.d(TAG2, "----------断开---发送断开通知--------------------");
                    LOG.e("BTCommunication", "-断开---发送断开通知");
                }
                isConnectBefore = false;
                // Closing releases the GATT handle and nulls mBluetoothGatt, so the next connect()
                // goes through connectGatt again instead of reusing the old handle.
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LOG.i(TAG2, "------------onServicesDiscovered----发现服务-----");
                // Marking the link up and removing connectRunnable here is what stops the
                // 10-second connect timeout from firing on a successful connection.
                isConnectBefore = true;
                mHandler.removeCallbacks(connectRunnable);
                mConnectionState = STATE_CONNECTED;
                if (gatt != null) {
                    mBluetoothDeviceAddress = gatt.getDevice().getAddress();
                    mBluetoothGatt = gatt;
                }
                // The descriptor write this starts is asynchronous, so
                // ACTION_GATT_SERVICES_DISCOVERED can reach receivers before the device has
                // actually turned notifications on.
                setCharacteristicNotification(true);
                // The nested loops only log service, characteristic and descriptor UUIDs; nothing
                // is stored.
                List<BluetoothGattService> services = gatt.getServices();
                if (services != null) {
                    for (int i = 0; i < services.size(); i++) {
                        BluetoothGattService service = services.get(i);
                        Log.i(TAG, "Service UUID:" + service.getUuid());
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        if (characteristics != null) {
                            for (int j = 0; j < characteristics.size(); j++) {
                                BluetoothGattCharacteristic characteristic = characteristics.get(j);
                                Log.d(TAG, "Characteristic UUID:" + characteristic.getUuid());
                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                for (int k = 0; k < descriptors.size(); k++) {
                                    BluetoothGattDescriptor descriptor = descriptors.get(k);
                                    Log.v(TAG, "Descriptor UUID:" + descriptor.getUuid());
                                }
                            }
                        }
                    }
                }
                Log.i(TAG, "----发送发现服务的通知---------");
                Bundle bundle = new Bundle();
                bundle.putParcelable("Device", gatt.getDevice());
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, bundle);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            LOG.i("BTCommunication", "某一次返回包收到数据(16进制):" + Hex.bytesToHexString(data));
            LOG.d(TAG, "此次接收包的长度：" + data.length);
            // Notifications arrive in pieces, so each piece is appended to bufferData until the
            // terminator shows up. A complete response or responseTimeoutRunnable resets
            // bufferData.
            synchronized (bufferLock) {
                mHandler.removeCallbacks(responseTimeoutRunnable);
                bufferData = TypeConvert.byteMerge(bufferData, data);
                String dataStr = Hex.bytesToHexString(bufferData);
                // Bytes become two hex digits each, so the last four characters are the last two
                // bytes. For example, a buffer ending in 0x41 0x0D 0x0A gives "...410d0a" and
                // lastStr "0d0a", which completes the response.
                String lastStr = dataStr.length() >= 4 ? dataStr.substring(dataStr.length() - 4) : dataStr;
                LOG.e(TAG, "lastStr:" + lastStr.toLowerCase());
                // a complete response ends with "\r\n"
                if (TextUtils.equals(lastStr.toLowerCase(), "0d0a")) {
                    LOG.i("BTCommunication", "一次整体返回的数据(16进制):" + Hex.bytesToHexString(bufferData));
                    LOG.i("BTCommunication", "长度:" + bufferData.length);
                    LOG.i("BTCommunication", "一次整体的接收完成等待解析");
                    // The complete response is taken out of the buffer here, and parsing is handed
                    // to mHandler, so the broadcast runs on the thread whose Looper the Handler was
                    // created with, not on the GATT callback thread.
                    final byte[] response = bufferData;
                    bufferData = null;
                    mHandler.post(new Runnable() {
                        public void run() {
                            responseCompleteRunnable.run();
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putByteArray("Data", response);
                                broadcast(ACTION_DATA_AVAILABLE, bundle);
                            } catch (Exception e) {
                                LOG.e(TAG, e.toString());
                            }
                        }
                    });
                } else {
                    // Each incomplete piece restarts the 350 ms timer, which was removed at the
                    // top of the block. If pieces arrive at 0 ms and 200 ms and nothing follows,
                    // the partial buffer is dropped at 550 ms.
                    mHandler.postDelayed(responseTimeoutRunnable, A_PACKAGE_RESPONSE_TIME_OUT);
                }
            }
        }

        // Empty because send writes with WRITE_TYPE_NO_RESPONSE and paces itself with sleeps
        // rather than waiting for write confirmations.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LOG.e(TAG, "onReliableWriteCompleted");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // A successful MTU change also broadcasts ACTION_GATT_SERVICES_DISCOVERED, so
            // receivers get a second readiness signal after the negotiation.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("Device", gatt.getDevice());
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, bundle);
                mtuSize = mtu;
                LOG.i(TAG, "约定成功:");
                LOG.i(TAG, "mtu:" + mtu);
            } else {
                LOG.i(TAG, "约定失败:" + mtu);
            }
        }
    };

    /**
     * new Handler() with no arguments needs a Looper on the calling thread and throws otherwise,
     * so construct this on the main thread or another Looper thread.
     */
    public Ble(Context context) {
        this.context = context;
        mHandler = new Handler();
    }

    /**
     * Stores the receiver that start() registers, and fetches the manager and adapter. scan,
     * stopScan and isBluetoothEnabled use mBluetoothAdapter without a null check, so this must
     * return true before they are called.
     */
    public boolean initialize(BroadcastReceiver bleReceiver) {
        this.bleReceiver = bleReceiver;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public void setUUID(String uuidService, String uuidCharacteristicWrite, String uuidCharacteristicNotify, String uuidCharacteristicNotifyDescriptor) {
        this.uuidService = uuidService;
        this.uuidCharacteristicWrite = uuidCharacteristicWrite;
        this.uuidCharacteristicNotify = uuidCharacteristicNotify;
        this.uuidCharacteristicNotifyDescriptor = uuidCharacteristicNotifyDescriptor;
    }

    /**
     * Registering is separate from initialize so that callers can pause and resume broadcasts;
     * call stop() once for each start().
     */
    public void start() {
        if (bleReceiver != null) {
            context.registerReceiver(bleReceiver, intentFilter);
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that exception is caught
     * here, so stop() may be called more than once.
     */
    public void stop() {
        try {
            if (bleReceiver != null) {
                context.unregisterReceiver(bleReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * A started scan keeps running until scan(false) or stopScan(); nothing here stops it after a
     * period.
     */
    public void scan(boolean enable) {
        if (!enable) {
            stopScan();
            return;
        }
        mBluetoothAdapter.startLeScan(mLeScanCallback);

    }

    public void stopScan() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Broadcasts ACTION_BLUETOOTH_ENABLED after adapter.enable() returns; that call only starts
     * turning the radio on, so isBluetoothEnabled() may still be false when receivers get the
     * broadcast.
     */
    public void enable() {
        EnableTask enableTask = new EnableTask();
        enableTask.execute();
    }

    public void disable() {
        DisableTask task = new DisableTask();
        task.execute();
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    private void broadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // Limiting the intent to this package keeps other apps from receiving device data and lets
        // receivers skip checking the sender.
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Arms the connect timeout before connecting. If services are not discovered within 10 s, the
     * runnable tears the GATT down, but only when DTUManager reports no BT-connected DTU, and then
     * always broadcasts ACTION_GATT_CONNECTED_TIME_OUT.
     */
    public void connectBT(String address) {
        connectRunnable = new Runnable() {
            @Override
            public void run() {
                if (mConnectionState != STATE_CONNECTED) {
                    if (DTUManager.getInstance().getBtConnectedDtu() == null) {
                        disconnect();
                        close();
                    }
                    broadcast(ACTION_GATT_CONNECTED_TIME_OUT, null);
                }
            }
        };
        mHandler.postDelayed(connectRunnable, CONNECTI_TIME_OUT);
        connect(address);
    }

    /**
     * Returns true when a connection attempt was started, not when the link is up; completion is
     * reported through onConnectionStateChange and onServicesDiscovered. connectGatt is called
     * with autoConnect false, so it makes one direct attempt.
     */
    public boolean connect(final String address) {
        LOG.d(TAG2,"----------------------发送蓝牙连接的请求--------------------");
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // An open handle for the same address is reconnected instead of opening a second GATT
        // client; after close() the handle is null and this branch is skipped.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                Log.d(TAG, "用一个 existing mBluetoothGatt for connection. 返回了true");
                return true;
            } else {
                Log.d(TAG, "用一个 existing mBluetoothGatt for connection. 返回了false  根本连不上 也许它已经不存在了  比如（DTU已经断电了）");
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Disconnecting is asynchronous; the STATE_DISCONNECTED callback later broadcasts the event if
     * the link was fully up, and then closes the handle.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Unlike disconnect, this releases the handle right away; after it, no further callbacks
     * arrive for that handle.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns true once setCharacteristicNotification has been called, even when the descriptor is
     * missing or its write is refused; false only when the handle, service or characteristic is
     * missing.
     */
    public boolean setCharacteristicNotification(boolean enable) {
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(uuidService));
        if (gattService == null) {
            Log.w(getClass().getSimpleName(), "BluetoothGattService is null.");
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuidCharacteristicNotify));
        if (characteristic == null) {
            Log.w(getClass().getSimpleName(), "BluetoothGattCharacteristic is null.");
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        // The device only notifies once its client configuration descriptor says so.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uuidCharacteristicNotifyDescriptor));
        if (descriptor != null) {
            // Writes ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE according to enable.
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
        LOG.d(TAG2, "-------------setCharacteristicNotification--------------------");
        return true;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    private Runnable connectRunnable;
    private Runnable sendRunnable;
    private static final Object SEND_TIME_OUT_TOKEN = new Object();

    /**
     * Entry point for one request: resets retryCount, then arms the request timeout and writes the
     * data through send2.
     */
    public void sendBT(final byte[] data, final Request request) {
        retryCount = RETRY_COUNT;
        send2(data, request);
    }

    public void send2(final byte[] data, final Request request) {
        // Each call replaces sendRunnable; every pending timeout is posted with SEND_TIME_OUT_TOKEN,
        // so a complete response removes them all.
        mRequestState = STATE_REQUESTING;
        // The timeout broadcasts a TimeOutRequest carrying the request's UUID and message ID,
        // unless responseCompleteRunnable has set STATE_REQUESTED first.
        sendRunnable = new Runnable() {
            public void run() {
                if (mRequestState != STATE_REQUESTED) {
                    TimeOutRequest timeOutRequest = new TimeOutRequest();
                    timeOutRequest.setUuid(request.getUuid());
                    timeOutRequest.setMessageId(request.getMessageID());
                    cancelRequest(timeOutRequest);
                }
            }
        };
        // postAtTime measures against uptimeMillis, so the deadline must use the same clock; for
        // example, a normal request sent at uptime 5000 times out at 25000.
        long now = SystemClock.uptimeMillis();
        // Message ID "S0013" waits 100 s and "S0023" waits 240 s; every other ID waits 20 s.
        if (TextUtils.equals(request.getMessageID(), "S0013")) {
            mHandler.postAtTime(sendRunnable, SEND_TIME_OUT_TOKEN, now + REQUEST_WIFI_CONFIG_TIME_OUT);
        } else if (TextUtils.equals(request.getMessageID(), "S0023")) {
            mHandler.postAtTime(sendRunnable, SEND_TIME_OUT_TOKEN, now + REQUEST_FIRMWARE_UPLOAD_TIME_OUT);
        } else {
            mHandler.postAtTime(sendRunnable, SEND_TIME_OUT_TOKEN, now + REQUEST_TIME_OUT);
        }
        // The timeout is armed before writing, so the time spent in send's sleeps counts toward
        // the deadline.
        send(data, request);
    }

    private void cancelRequest(TimeOutRequest timeOutRequest) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TIME_OUT_REQUEST, timeOutRequest);
        broadcast(ACTION_GATT_REQUEST_TIME_OUT, bundle);
    }

    // One frame at a time: the 20-byte writes of two sends from the background threads would interleave.
    public synchronized void send(byte[] data, Request request) {

        try {
            // A local copy keeps this loop on one handle even if close() nulls mBluetoothGatt from
            // the callback thread in the meantime.
            BluetoothGatt bluetoothGatt = mBluetoothGatt;
            if (bluetoothGatt != null) {
                BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(this.uuidService));
                if (gattService == null) {
                    Log.w(Ble.class.getSimpleName(), "Service not found,the UUID is:" + this.uuidService.toString());
                } else {
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(this.uuidCharacteristicWrite));
                    if (characteristic == null) {
                        Log.w(Ble.class.getSimpleName(), "Characteristic not found,the UUID is:" + this.uuidCharacteristicWrite.toString());
                    } else {
                        LOG.i(TAG,"data总长度："+data.length);
                        mRequestState = STATE_REQUESTING;
                        // Writes without response let the loop send the next packet without
                        // waiting for onCharacteristicWrite.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        request.getMessageID();
                        byte[] sendByte;
                        // data is written in 20-byte packets
                        int sendLength = 20;

                        int index = 0;
                        int groupWriteNum = 0;
                        // The data is cut into consecutive 20-byte packets, with a shorter last
                        // one. For 45 bytes: index 0 writes 0–20, index 20 writes 20–40, index 40
                        // writes 40–45, then index becomes 60 and the loop ends after three
                        // writes.
                        while (index < data.length) {
                            int endLength;
                            if (index + sendLength > data.length) {
                                endLength = data.length;
                            } else {
                                endLength = index + sendLength;
                            }

                            sendByte = Arrays.copyOfRange(data, index, endLength);
                            characteristic.setValue(sendByte);
                            LOG.i(TAG, "分包次数： " + (groupWriteNum++));
                            // A refused packet is logged and skipped; the loop goes on with the
                            // next one and does not report the failure to the caller.
                            if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                                Log.w(TAG, "write failed");
                            }

                            try {
                                // Waits 100 ms after each packet, so a 45-byte request blocks the
                                // calling thread for about 300 ms while holding this object's
                                // lock.
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                            index += sendLength;
                        }
                    }
                }
            }
        } catch (Exception ex) {

            // Any exception, such as a null UUID string, ends the send here without telling the
            // caller; only the request timeout will report it later.
            LOG.e(TAG, "------send----------");
            LOG.e(TAG,"send出错了："+"  "+ex.toString());

        }
    }




    /**
     * Copies length bytes starting at index. For example, {1,2,3,4,5} with index 1 and length 3
     * gives {2,3,4}; a range past the end throws IndexOutOfBoundsException from System.arraycopy.
     */
    public static byte[] getByteByIndex(byte[] data, int index, int length) {
        byte[] frame = new byte[length];
        System.arraycopy(data, index, frame, 0, length);
        return frame;
    }

    /**
     * Runs the adapter call off the calling thread, then broadcasts on the thread that executed
     * the task once doInBackground returns.
     */
    private class EnableTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            if (!isBluetoothEnabled()) {
                mBluetoothAdapter.enable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            broadcast(ACTION_BLUETOOTH_ENABLED, null);
        }
    }

    /**
     * Mirror of EnableTask: disables the adapter if it is on, then broadcasts
     * ACTION_BLUETOOTH_DISABLED either way.
     */
    private class DisableTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            if (isBluetoothEnabled()) {
                mBluetoothAdapter.disable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            broadcast(ACTION_BLUETOOTH_DISABLED, null);
        }
    }

    /**
     * Fires when no piece arrived within A_PACKAGE_RESPONSE_TIME_OUT of the last one, dropping the
     * partial response so the next notification starts a fresh buffer.
     */
    private Runnable responseTimeoutRunnable = new Runnable() {
        public void run() {
            try {
                LOG.e(TAG, "-----************-----某次接收包超时--------**********------");
                synchronized (bufferLock) {
                    if (bufferData != null) {
                        bufferData = null;
                    }
                }
            } catch (Exception e) {
                LOG.e(TAG, e.toString());
            }
        }
    };

    /**
     * onCharacteristicChanged posts this right before the DATA_AVAILABLE broadcast, so the request
     * timeout is already cancelled when receivers see the data.
     */
    private Runnable responseCompleteRunnable = new Runnable() {
        public void run() {
            try {
                LOG.i(TAG,"-------------一次整体的接收完成-------------");
                // This cancels every pending request timeout, so a complete response suppresses
                // ACTION_GATT_REQUEST_TIME_OUT.
                mRequestState = STATE_REQUESTED;
                mHandler.removeCallbacksAndMessages(SEND_TIME_OUT_TOKEN);
            } catch (Exception e) {
                LOG.e(TAG, e.toString());
            }
        }
    };


}
