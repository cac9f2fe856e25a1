/*
 * Bluetooth fragment base that also builds a BluetoothCommandHandler from the host activity after
 * the parent onCreate has run, storing it in bs.
 */
package com.solvotec.nccs.activities.base;

import android.os.Bundle;

import com.solvotec.nccs.bluetooth.BluetoothCommandHandler;

public class BaseBTCommandFragment extends BaseBluetoothFragment {

    protected BluetoothCommandHandler bs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bs = new BluetoothCommandHandler(this.activity);
    }


}
