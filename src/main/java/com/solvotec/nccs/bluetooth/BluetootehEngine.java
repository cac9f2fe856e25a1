/*
 * Resolves a command id to its action string, writes it into the caller's map under "action", then
 * passes that same map to the private sendRequest overload.
 */
package com.solvotec.nccs.bluetooth;

import com.solvotec.nccs.utils.Utils;

import java.util.Map;

public class BluetootehEngine {
    public void sendRequest(Map<String, String> paramsMap, int cmdId) {

        String action = Utils.getStringById(cmdId);
        paramsMap.put("action", action);

        sendRequest(paramsMap);

    }

    private void sendRequest(Map<String, String> paramsMap) {

    }


}
