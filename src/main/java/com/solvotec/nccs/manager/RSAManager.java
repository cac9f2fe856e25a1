/*
 * Fetches the server's RSA public key through FarmAction and stores it via SettingUtils.
 * getPublicKey starts the request, and the reply arrives in response, which moves to the Handler's
 * thread. There it turns the JSON into an RSAPublicKey and calls savePublicKey. savePublicKey
 * Base64-decodes the key, builds a PublicKey with a BouncyCastle-backed KeyFactory and persists
 * it. The optional OnPublicKeySavedListener hears success or failure, and isPublicExited reports
 * whether a key is already stored.
 */
package com.solvotec.nccs.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.RSAPublicKey;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.EncryptUtil;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;

import java.security.KeyFactory;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

public class RSAManager extends NccsHttpManager implements FarmHttpResponseListener {

	private static final String TAG = RSAManager.class.getSimpleName();
	
	private OnPublicKeySavedListener onPublicKeySavedListener;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, so
	 * that thread must have one.
	 */
	private Handler mHandler = new Handler();
	private FarmAction mAction = new FarmAction(this);
	
	
	
	public RSAManager(){
		
	}
	
	public RSAManager(OnPublicKeySavedListener onPublicKeySavedListener){
		this.onPublicKeySavedListener = onPublicKeySavedListener;
	}
	
	public void getPublicKey(){
		mAction.getRSAPublicKey();
	}
	
	public void setOnPublicKeySavedListener(OnPublicKeySavedListener l){
		onPublicKeySavedListener = l;
	}
	
	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Replies for any other URL are ignored. A state of 0 means success; anything else
				// is shown as a toast and reported to the listener as a failure.
				if(urlId == R.string.url_getPublicKey){
					if(state == 0){
						JSONObject json = (JSONObject)data;
						RSAPublicKey rpk = RSAPublicKey.createFromJSONObject(json);
						savePublicKey(rpk);
					}else{
						AlertUtils.toast(FarmApplication.getInstance(), Utils.getErrorMsg(data));
						if(onPublicKeySavedListener != null){
							onPublicKeySavedListener.onPublicKeySavedFailed();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Any failure in decoding or key generation is logged and reported to the listener through
	 * onPublicKeySavedFailed.
	 */
	private void savePublicKey(RSAPublicKey rpk){
		try {
			String publicKeyData = rpk.getPublicKey();
			// A null key string throws here and lands in the catch below, so the listener receives
			// onPublicKeySavedFailed instead of onPublicKeySaved.
			byte[] datas = Base64.decodeBase64(publicKeyData.getBytes());
			KeyFactory factory = KeyFactory.getInstance("RSA",new BouncyCastleProvider());
			PublicKey publicKey = EncryptUtil.generatePublicKey(factory, datas);
			SettingUtils.putPublicKey(publicKey);
			if(onPublicKeySavedListener != null){
				onPublicKeySavedListener.onPublicKeySaved();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			if(onPublicKeySavedListener != null){
				onPublicKeySavedListener.onPublicKeySavedFailed();
			}
		}
	}
	
	public boolean isPublicExited(){
		return SettingUtils.getPublicKey() != null;
	}
	
	
	public interface OnPublicKeySavedListener{
		void onPublicKeySaved();
		void onPublicKeySavedFailed();
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public FarmAction getAction() {
		return null;
	}

}
