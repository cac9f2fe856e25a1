/*
 * Keeps one process-wide BluetoothResponseListener in a static field, so the last registered
 * listener replaces any earlier one and other code reads it through getListener.
 */
package com.solvotec.nccs.bluetooth;

import android.util.Log;

public class BCListenerManager {
    public static final String TAG = BCListenerManager.class.getSimpleName();
    public static int CURRENT_ACTION = 0;
    private static BluetoothResponseListener listener;

    public static boolean isTransferLastestUpdatePackBefore = false;


    public static BluetoothResponseListener getListener() {
        return listener;
    }

    public static void registerListener(BluetoothResponseListener brl) {
        listener = brl;
        Log.i(TAG, "registerListener: " + listener);
    }

    /**
     * This clears the held listener only if it is the listener passed in.
     */
    public static void unRegisterListener(BluetoothResponseListener brl) {
        // Comparing references means a stale listener that unregisters late cannot clear a newer
        // one that replaced it.
        if (listener != null && listener == brl) {
            listener = null;
            Log.i(TAG, "unRegisterListener: " + listener);
        }

    }
}
