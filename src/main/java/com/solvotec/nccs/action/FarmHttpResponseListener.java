/*
 * Extends the framework response listener with the numeric result codes this project passes to
 * listeners, and with access to the FarmAction tied to the listener. FarmResponseHandler sends
 * ERROR_UNKNOWN when a JSON reply has no returnCode. It also casts a listener to this type before
 * decrypting an encrypted reply.
 */
package com.solvotec.nccs.action;

import com.solvotec.frame.action.HttpResponseListener;

/**
 * 农环项目所用接口
 */
public interface FarmHttpResponseListener extends HttpResponseListener {
    
    /** 其他异常 */
    int ERROR_UNKNOWN = 1000;
    /** 服务器异常 */
    int ERROR_SYSTEM_HANDLE_FAILURE = 1001;
    /** AES解密失败 */
    int ERROR_AES_DECODE_FAILURE = 1004;
    /** RSA解密失败 */
    int ERROR_RSA_DECODE_FAILURE = 1003;
    /** sessionId失效 */
    int SESSION_INVALID = 1;
    /** 未保存密码 */
    int ERROR_PASS_WORD_UNSAVED = 500;
    /** 网络异常 */
    int NET_ERROR = 8;
    /** 请求被篡改 */
    int ERROR_REQUEST_ILLEGAL = 1002;
    /** 公钥重置 */
    int ERROR_PUBLICK_KEY_RESET = 999;
    
    /** 加密失败 */
    int ERROR_ENCRYPT_FAILURE = -1;
    
    /** 系统正在维护 */
    int ERROR_SYSTEM_MAINTAINING = 1005;
    
    public FarmAction getAction();
}
