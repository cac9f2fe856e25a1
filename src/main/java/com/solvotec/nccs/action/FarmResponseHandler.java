/*
 * Turns the raw bytes of each finished request into a listener callback. Type 4 replies are parsed
 * as XML. Type 3 replies may first be AES-decrypted with the keys held in EncryptUtil, are then
 * wrapped in a ResponseBean, and are sent on according to their returnCode. Code 1000 caches the
 * body and hands it to the listener. Code 2004 can start a silent re-login through loginManager2,
 * and onLoginComplete then resends the request stored in sessionIdTimeoutRequest. Code 2005 closes
 * Bluetooth, clears DTU state and shows a relogin dialog. onPublicKeySaved resends
 * publickInvalidRequest in the same way.
 */
package com.solvotec.nccs.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.solvotec.frame.action.HttpResponseListener;
import com.solvotec.frame.dataparser.DataParserFactory;
import com.solvotec.frame.dataparser.TreeHashMap;
import com.solvotec.frame.net.http.Request;
import com.solvotec.frame.net.http.ResponseHandler;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.MessageDigestUtils;
import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.base.BaseControlActivity;
import com.solvotec.nccs.fragments.base.BaseFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.NccsHttpManager;
import com.solvotec.nccs.manager.RSAManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.CThreadUtils;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.JSONUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农环响应器
 *
 */
public class FarmResponseHandler extends ResponseHandler
implements RSAManager.OnPublicKeySavedListener, LoginManager.OnLoginCompleteListener{
	
	static final String TAG = FarmResponseHandler.class.getSimpleName();
	
	private Handler mHandler = new Handler();

	/**
	 * 登录管理器单例
	 */
	private LoginManager loginManager;
	
	/**
	 * Own login manager whose completion calls back into onLoginComplete on this handler, used
	 * only for the automatic re-login on code 2004.
	 */
	private LoginManager loginManager2;
	
	/**
	 * Request that got code 2004; onLoginComplete reads it to resend or report failure, and only
	 * one is kept, so a later 2004 replaces it.
	 */
	private Request sessionIdTimeoutRequest;
	
	/**
	 * Resent by onPublicKeySaved when non-null.
	 */
	private Request publickInvalidRequest;
	
	private RSAManager rsaManager;

	/**
	 * Registers this handler as the login-complete listener of loginManager2 and as the key-saved
	 * listener of rsaManager.
	 */
	@SuppressWarnings("deprecation")
	public FarmResponseHandler() {
		super();
		loginManager = LoginManager.getInstance();
		
		loginManager2 = new LoginManager();
		loginManager2.addOnLoginCompleteListener(this);
		
		rsaManager=new RSAManager();
		rsaManager.setOnPublicKeySavedListener(this);
	}
	
	/**
	 * 原有方法的重写
	 */
	@Override
	@SuppressLint("NewApi")
	public void handleResponse(Request currentRequest, byte []  datas) {
		// The listener set on the request receives every callback below.
		HttpResponseListener listener = currentRequest.getHttpResponseListener();
		
		// Replies for an Activity that is finishing are dropped with no callback, so no result
		// reaches a screen that is closing.
		if (listener instanceof Activity) {
		    Activity running = (Activity) listener;
            if (running != null &&
                running.isFinishing()) {
                return;
            }
        }
        
        // Same rule for a Fragment whose host Activity is finishing; a detached Fragment returns
        // null from getActivity and its reply is still delivered.
        if (listener instanceof Fragment) {
            Fragment runningFragment = (Fragment) listener;
            if (runningFragment != null) {
                Activity running = runningFragment.getActivity();
                if (running != null &&
                    running.isFinishing()) {
                    return;
                }
            }
        }
		
		// Only 4 (XML) and 3 (JSON) are handled; any other type returns with no callback.
		int resType = currentRequest.getResponseType();
		String text;
		switch(resType) {
		case 4://解析Xml			
			try {
				LOG.i(TAG, "response data:" + new String(datas) );
				TreeHashMap<String, Object> data = DataParserFactory
						.createDataParser(DataParserFactory.parserType).parseData(datas);
				LOG.i(TAG, "parse data: " + data );

				// Parsed data is cached before the listener is called.
				cache(currentRequest, data);
				if (listener != null) {
					listener.response(0, data, currentRequest.getUrlId(), currentRequest.getConnectionId());
				}
			} catch (Exception e) {
				LOG.i(TAG, "XML解析失败", e);
				// Any parse failure is reported through backRequestError with code 6 and the raw
				// bytes.
				backRequestError(6, currentRequest, datas);
			}

			break;
			
		case 3://解析JSON
			// The URL text is looked up from the urlId resource only to log it.
			String soureUrl=FarmApplication.getInstance().getResources().getString(currentRequest.getUrlId());
			Log.i(TAG, "请求:"+soureUrl);
			// Keeps the raw, undecrypted text so the JSONException handler can still read
			// returnCode from it.
			String textTmp = "";
			try {
				text = new String(datas, "utf-8");
				textTmp = text;
				// Decrypts only when both the request flag and the global
				// MessageDigestUtils.isEncrypt are set. On failure getDecodeJsonText returns "",
				// and new JSONObject("") throws JSONException, which leads to the error path
				// below.
				if (currentRequest.isDecrypt() && MessageDigestUtils.isEncrypt) {
				    text = getDecodeJsonText((FarmHttpResponseListener) listener ,text);
				    LOG.i(TAG, "解密后text:"+text);
				}
				JSONObject jsonObj = new JSONObject(text);
				
				ResponseBean responseBean = ResponseBean.createFromJsonObject(jsonObj);
				
				final String returnCode = responseBean.getReturnCode();
				String returnMsg = responseBean.getReturnMsg();
				
				// A missing or empty returnCode becomes ERROR_UNKNOWN with the message "Unknow
				// error".
				if (TextUtils.isEmpty(returnCode)) {
				    // 必定错误，返回错误消息
				    if (TextUtils.isEmpty(returnCode)) {
				        returnMsg = "Unknow error";
				    }
				    
		            listener.response(FarmHttpResponseListener.ERROR_UNKNOWN, returnMsg, currentRequest.getUrlId(), currentRequest.getConnectionId());
				} else {
				    // A non-numeric code such as "abc" makes parseInt throw NumberFormatException,
				    // which neither catch clause below handles.
				    int iErrorCode = Integer.parseInt(returnCode);
				    switch (iErrorCode) {
				        case 1000:   // 1000 表示成功
				            // The body is null when responseBody is missing or is not an object.
				            // It is still cached, and the listener then gets -1 with "解密失败"
				            // instead of data.
				            JSONObject responseBody = responseBean.getResponseBody();
				            
				            // 缓存数据
	                        cache(currentRequest, responseBody);
	                        
	                        // 返回数据
	                        if (responseBody != null) {
	                            listener.response(0, responseBody, currentRequest.getUrlId(), currentRequest.getConnectionId());
	                        } else {
	                            listener.response(-1, "解密失败", currentRequest.getUrlId(), currentRequest.getConnectionId());
	                        }
	                        break;
	                    case 2118: {
	                        // 仅提示消息，不回调监听器
	                        Context context = null;
	                        if (listener instanceof Activity) {
	                            context = (Activity) listener;
	                        } else if (listener instanceof BaseFragment) {
	                            context = ((BaseFragment) listener).activity;
	                        } else if (listener instanceof NccsHttpManager) {
	                            context = ((NccsHttpManager) listener).getContext();
	                        }
	                        AlertUtils.toast(context, returnMsg);
	                        AlertUtils.dismissLoadingDialog();
	                        break;
	                    }
	                    case 2002:
	                        // 不回调监听器
	                        break;
	                    // Session expired. When Utils.checkPassCodeState() is true and both stored
	                    // session credentials are non-empty, a silent login starts and the request
	                    // is kept for onLoginComplete. Otherwise MainActivity is opened with
	                    // open_type notification_other_device_login, and the Msg extra is added
	                    // only when the top screen is in front.
	                    case 2004: 
	                    	
	                    	if (Utils.checkPassCodeState()) {
	                    		String sessionUsername = SettingUtils.getSessionUsername();
	                            String sessionPassword = SettingUtils.getSessionPassword();
	                            boolean hasSessionCredentials = (!TextUtils.isEmpty(sessionUsername) & 
	                                    !TextUtils.isEmpty(sessionPassword));
	                            if (hasSessionCredentials) {
	                            	loginManager2.autoLoginSession(sessionUsername, sessionPassword);
	                            	sessionIdTimeoutRequest = currentRequest;
	                            	Log.i(TAG, "FarmResponse sessionId失效重先登录......");

	    	                        LOG.i(TAG, "FarmResponse 重先登录的接口: "+Utils.getUrl(sessionIdTimeoutRequest.getUrlId()));
	                            }
							} else {	
								
								 Log.i(TAG, "FarmResponse sessionId失效......弹出对话框");
								Activity running = FarmApplication.getInstance().getTopActivity();
								BaseControlActivity control = (BaseControlActivity) running;
								if (control != null && !control.isFinishing()) {
									if (control.isForeHead) {
				                        final Intent intent = new Intent();
				                        intent.setClass(control, MainActivity.class);
				                        intent.putExtra("open_type", "notification_other_device_login");
				                        intent.putExtra("Msg", returnMsg);
				                        control.startActivity(intent);
				                    } else {
				                        Intent intent = new Intent();
				                        intent.setClass(control, MainActivity.class);
				                        intent.putExtra("open_type", "notification_other_device_login");
				                        control.startActivity(intent);
				                    }
								}		                        
							}
	                        
	                        // The listener gets 2004 on every path, even when a re-login was
	                        // started and the request may later be resent.
	                        listener.response(iErrorCode, returnMsg, currentRequest.getUrlId(), currentRequest.getConnectionId());
	                        break;
	                        
	                    // Kicked off by a login elsewhere. Dismissing the dialog runs on the main
	                    // thread, while closeBT and clearDTUState run on the calling thread. The
	                    // relogin dialog appears only if the top BaseControlActivity is not
	                    // finishing and isForeHead is set, and the listener is told 2005 either
	                    // way.
	                    case 2005:{
	                    	// 别处登录，用于提示被踢下线
	                    	CThreadUtils.runOnMainThread(new Runnable() {
								
								@Override
								public void run() {
									AlertUtils.dismissLoadingDialog();
								}
							});
	                        
	                        // 先关闭蓝牙并清除DTU状态
	                        FarmApplication farmApp = (FarmApplication) FarmApplication.getInstance();
	                        farmApp.closeBT();
	                        DTUManager.getInstance().clearDTUState();
	                        
	                        Activity running = farmApp.getTopActivity();
	                        BaseControlActivity control = (BaseControlActivity) running;
	                        if (control != null && !control.isFinishing() && control.isForeHead) {
	                            CThreadUtils.runOnMainThread(new Runnable() {
									
									@Override
									public void run() {
										AlertUtils.showWarningDialogRelogin(control);
									}
								});
	                            Log.i(TAG, "FarmResponse 别处登陆......弹出对话框");
	                        }
	                        listener.response(iErrorCode, returnMsg, currentRequest.getUrlId(), currentRequest.getConnectionId());
					}  
	                        break;
				        default://其他服务器错误代码
				        	listener.response(iErrorCode, returnMsg, currentRequest.getUrlId(), currentRequest.getConnectionId());
				        	break;
				    }
				}
				
			} catch (JSONException e) {
				// Reparses the raw text only to log its returnCode, then reports error 6 with the
				// raw bytes.
				LOG.i(TAG, "Josn解析异常");
				try {
                    JSONObject jsonObj2 = new JSONObject(textTmp);
                    String returnCode = JSONUtil.getString(jsonObj2, "returnCode");
                    LOG.i(TAG, "returnCode: " + returnCode);
                } catch (JSONException e1) {
                    LOG.i(TAG, "json解析失败", e);
                }
                backRequestError(6, currentRequest, datas);
			} catch (UnsupportedEncodingException e1) {
				
			}
			break;
			
		}
	}
	
	/**
	 * 解密
	 * @param farmListener 
	 * @param text 待解密的json
	 * @return 返回解密后的json
	 */
	private String getDecodeJsonText(FarmHttpResponseListener farmListener, String text) {
	    
		String decodeData = "";
		// Uses the Cipher, key and IV held statically in EncryptUtil. The reply text, key and IV
		// are hex strings decoded to bytes, and the cipher is reinitialised for decryption on each
		// call.
		Cipher cipher = EncryptUtil.cipher;
		
		String aesIv = EncryptUtil.aesIv;

		String aesKey = EncryptUtil.aesKey;
		
		byte[] dataByte = null;
		try {
			dataByte = Hex.decodeHex(text.toCharArray());
			
			byte[] aesKeyByte = Hex.decodeHex(aesKey.toCharArray());
			byte[] aesKeyIvByte = Hex.decodeHex(aesIv.toCharArray());
			
			SecretKeySpec key = new SecretKeySpec(aesKeyByte, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(aesKeyIvByte);
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
		} catch (Exception e) {
		    LOG.e(TAG, "11111" + e.toString());
			e.printStackTrace();
		}


		try {
			// Decrypted bytes are turned into text with the platform default charset, and
			// decodeData stays "" if doFinal throws.
			decodeData = new String(cipher.doFinal(dataByte));
		} catch (Exception e) {
            LOG.e(TAG, "22222" + e.toString());
			e.printStackTrace();
		}
		return decodeData;
	}

	/**
	 * State 0 resends the stored request with the new sessionId; any other state is passed, with
	 * its data, to that request's own listener.
	 */
	@Override
	public void onLoginComplete(int state, String data,
			int loginType) {
		if ( state == 0 ) {
			// 登录成功，则重新发送原来的请求
			reSendRequest(sessionIdTimeoutRequest);
		} else {
			//	登录失败提示
			sessionIdTimeoutRequest.getHttpResponseListener().response(state, data, sessionIdTimeoutRequest.getUrlId(), sessionIdTimeoutRequest.getConnectionId());
		}
	}
	
	@Override
	public void onPublicKeySaved() {
		// 重新发送请求
		if (publickInvalidRequest != null) {
			reSendRequest(publickInvalidRequest);
		}
	}
	
	/**
	 * A failed key save is ignored, so publickInvalidRequest is not resent.
	 */
	@Override
	public void onPublicKeySavedFailed() {
	}
	
	/**
	 * Writes the current saved sessionId into the request's original parameter map, then sends the
	 * same urlId and connectionId again through the FarmAction that sent the request.
	 */
	private void reSendRequest(Request request) {

		Map<String, String> originalParams = request.getOriginalParam();
		
		//重新设置SessionId
		originalParams.put("sessionId", SettingUtils.getSessionId());

		int urlId = request.getUrlId();

		FarmAction mAction = (FarmAction) request.getAsyncHttpClient();
		mAction.sendRequest(urlId, originalParams, request.getConnectionId());
	}
}
