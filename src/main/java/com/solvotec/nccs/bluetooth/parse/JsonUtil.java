/*
 * Wraps a result map in a JSON envelope with returnCode, returnMsg and an optional responseBody. A
 * null or empty code becomes "1000", and a null or empty message becomes a success text, so
 * callers can pass "" to mean success.
 */
package com.solvotec.nccs.bluetooth.parse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {
    public static String dataResult(Map<String, Object> resultData, String reCode, String reMsg) {
        Map<String, Object> resultJson = new HashMap<>();
        JSONObject resultJsonStr = null;
        try {
            reCode = (reCode == null || reCode.equals("") ? "1000" : reCode);
            reMsg = (reMsg == null || reMsg.equals("") ? "处理成功" : reMsg);
            resultJson.put("returnCode", reCode);
            resultJson.put("returnMsg", reMsg);

            // A null resultData leaves the responseBody key out entirely instead of writing a JSON
            // null.
            if (resultData != null) {
                resultJson.put("responseBody", resultData);
            }
            resultJsonStr = new JSONObject(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJsonStr.toString();
    }
}
