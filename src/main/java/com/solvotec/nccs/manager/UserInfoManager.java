/*
 * A process-wide singleton that loads the user's AccountInfo from the server, caches the raw JSON
 * under the key userinfo through InterfaceCacheUtils, and sends activation emails. Requests go out
 * through FarmAction. Replies come back to response, which reposts them to responseOnUi on the
 * Handler's thread. From there they go to every registered load listener, or to the single email
 * listener.
 */
package com.solvotec.nccs.manager;

import android.content.Context;
import android.os.Handler;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 从服务器端获得data cache并保持在本地
 */
public class UserInfoManager extends NccsHttpManager implements FarmHttpResponseListener {
	static final String TAG = UserInfoManager.class.getSimpleName();
	/**
	 * These are values for the type argument of getUserInfo, which passes them unchanged to
	 * FarmAction.getAccountInfo.
	 */
	public static final int LOGIN = 0;
	public static final int DEVICE_TAB_CLICK = 1;
	public static final int MAIN_SCREEN_CREATE = 2;
	public static final int RENEW_COMPLETE = 3;
	public static final int PULL_REFRESH = 4;
	public static final int CHANGE_PERSONNAL_INFO=5;
	static UserInfoManager instance;
	private AccountInfo myAccountInfo;
	private Context activity;
	/**
	 * This Handler is created when the singleton is, so it binds to the looper of whichever thread
	 * first calls getInstance.
	 */
	private Handler handler = new Handler();
	/**
	 * Listeners are kept in the order they were added and are not de-duplicated, so adding the
	 * same one twice makes it fire twice per reply.
	 */
	private List<OnUserInfoLoadCompleteListener> onUserInfoLoadCompleteListeners = new ArrayList<OnUserInfoLoadCompleteListener>();
	private FarmAction mAction = new FarmAction(this);

	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	private UserInfoManager() {

	}
	
	@Override
	public Context getContext() {
		return activity;
	}
	
	public void setContext(Context activity){
		this.activity = activity;
	}
	
	/**
	 * 从服务器去AccountInfo
	 * @param type 调用来源，如 LOGIN 登录
	 */
	public void getUserInfo(int type) {
		mAction.getAccountInfo(type);
	}
	
	/**
	 * 发送激活Email
	 */
	public void sendActivateEmail(){
		mAction.sendActivateEmail();
	}
	
	/**
	 * 返回保存的AccountInfo，如果保存为空则返回空
	 * 
	 * @return userInfo
	 */
	public AccountInfo getAccountInfo() {
		// This always re-reads the cached JSON rather than returning the field. A value set with
		// setAccountInfo is therefore replaced here by the last cached server reply.
		String json = InterfaceCacheUtils.get("userinfo");
		myAccountInfo = gson.fromJson(json, AccountInfo.class);
		return myAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		myAccountInfo = accountInfo;
	}

	public void addOnUserInfoLoadCompleteListener(OnUserInfoLoadCompleteListener l) {
		onUserInfoLoadCompleteListeners.add(l);
	}

	public void removeOnUserInfoLoadCompleteListener(OnUserInfoLoadCompleteListener l) {
		onUserInfoLoadCompleteListeners.remove(l);
	}
	
	public void setOnActiveEmailSendCompleteListener(OnActiveEmailSendCompleteListener listener) {
		onActiveEmailSendCompleteListener = listener;
	}

	private Gson gson = new Gson();
	private OnActiveEmailSendCompleteListener onActiveEmailSendCompleteListener;

	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseOnUi(state, data, urlId, connectionId);
			}
		});
	}

	public void responseOnUi(int state, Object data, int urlId, int connectionId) {
		LOG.i(TAG, "state:" + state + ", data:" + data);
		if (urlId == R.string.url_getAcountInfo) {
			if(state==0){
			JSONObject json = (JSONObject) data;
			// The raw JSON is cached before it is parsed. Listeners then receive the fixed text
			// success, or, when state is not 0, the error message from Utils.getErrorMsg.
			InterfaceCacheUtils.put("userinfo", json.toString());
			myAccountInfo = gson.fromJson(json.toString(), AccountInfo.class);
			callback(state, connectionId, "success");
			}else{
				callback(state, connectionId, Utils.getErrorMsg(data));
			}
		}
		if(urlId==R.string.url_sendActivateEmail){
			if(state==0){
				// On success the email listener receives null as data; on failure it receives the
				// extracted error message.
				callBackSendEmail(state,connectionId,null);
			}else{
				callBackSendEmail(state, connectionId, Utils.getErrorMsg(data));
			}
		}
	}

	private void callBackSendEmail(int state, int connectionId, String data) {
		if(onActiveEmailSendCompleteListener!=null){
			onActiveEmailSendCompleteListener.onActiveEmailSendComplete(state,connectionId,data);
		}	
	}

	private void callback(int state, int connectionId, String data) {
		// Listeners are called synchronously on the Handler's thread, in the order they were
		// added.
		for (int i = 0; i < onUserInfoLoadCompleteListeners.size(); i++) {
			onUserInfoLoadCompleteListeners.get(i).onUserInfoLoadComplete(state, connectionId, data);
		}
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}

	public interface OnUserInfoLoadCompleteListener {
		/**
		 * 数据是否从网络更新的回调
		 * 
		 * @param data
		 *            返回的数据
		 */
		public void onUserInfoLoadComplete(int state, int connectionId, String data);
	}
	
	/**
	 * 验证邮件发送回调
	 */
	public interface OnActiveEmailSendCompleteListener{
		public void onActiveEmailSendComplete(int state, int connectionId, String data);
	}
}
