/*
 * Holds a tag and an unread BleService field beside a static sendMessage that takes a request map
 * and returns null.
 */
package com.solvotec.nccs.bluetooth.parse;

import com.solvotec.nccs.bluetooth.BleService;

import java.util.Map;

public class HttpSocketClient {

    public static final String TAG = HttpSocketClient.class.getSimpleName();

    private BleService bleService;


    public static Map<String, Object> sendMessage(Map<String, Object> map) {
        return null;
    }
}
