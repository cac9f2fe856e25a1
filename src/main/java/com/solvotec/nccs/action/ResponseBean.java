/*
 * Holds the envelope of a JSON reply: return code, message, system time, mobile number and the
 * responseBody object. FarmResponseHandler builds one with createFromJsonObject after parsing or
 * decrypting the reply text. It then decides what to do from the code and hands the body to the
 * listener on success.
 */
package com.solvotec.nccs.action;

import com.solvotec.nccs.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBean {
    
    public String returnCode;
    public String returnMsg;
    public String systemTime;
    public String mobileNum;
    private JSONObject responseBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public JSONObject getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(JSONObject responseBody) {
        this.responseBody = responseBody;
    }
    
    /**
     * A null object gives null; otherwise the four string fields are read with JSONUtil.getString
     * and copied into a new bean along with the body.
     */
    public static ResponseBean createFromJsonObject(JSONObject jsonObject) {
        
        if (jsonObject == null) {
            return null;
        }
        
        String errorCode = JSONUtil.getString(jsonObject, "returnCode");
        String errorMsg = JSONUtil.getString(jsonObject, "returnMsg");
        String systemTime = JSONUtil.getString(jsonObject, "systemTime");
        String mobileNum = JSONUtil.getString(jsonObject, "mobileNum");
        
        JSONObject data = null;
		// getJSONObject throws when responseBody is absent or not an object; the exception is only
		// printed, data stays null, and a bean is still returned, so a success code with no body
		// reaches the handler's "解密失败" branch.
		try {
			data = jsonObject.getJSONObject("responseBody");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        ResponseBean rb = new ResponseBean();
        rb.setReturnCode(errorCode);
        rb.setReturnMsg(errorMsg);
        rb.setMobileNum(mobileNum);
        rb.setSystemTime(systemTime);
        rb.setResponseBody(data);
        return rb;
    }
}
