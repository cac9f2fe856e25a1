/*
 * Carries one request from the caller through HttpEngine to the ResponseHandler. The url id,
 * params, listener, connection id and reply type are fixed at construction. The decrypt flag, the
 * original params and the sending client are set afterwards. The client and the connection id let
 * the receiving side tell requests apart and reach the sender.
 */
package com.solvotec.frame.net.http;

import com.solvotec.frame.action.AsyncHttpClient;
import com.solvotec.frame.action.HttpResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: the url id (an R.string holding the path), the form params sent, the plain
 * params kept for a re-send, and how the reply is read (3 JSON, 4 XML).
 */
public class Request {
	private final int urlId;
	/**
	 * Stored as given, not copied; HttpEngine encodes it only when the request runs on the pool,
	 * so a change made after sending can still reach the body.
	 */
	private final Map<String, String> params;
	private final HttpResponseListener listener;
	/**
	 * The engine only echoes it back to the listener with the reply or the error, so one listener
	 * can tell its requests apart.
	 */
	private final int connectionId;
	private final int responseType;
	private boolean decrypt = true;
	/**
	 * Starts as an empty map, but setOriginalParam stores whatever it is given, null included.
	 */
	private Map<String, String> originalParam = new HashMap<String, String>();
	/**
	 * Set by AsyncHttpClient.sendRequest just before queueing; stays null for a request handed
	 * straight to HttpEngine.execute.
	 */
	private AsyncHttpClient asyncHttpClient;

	public Request(int urlId, Map<String, String> params, HttpResponseListener listener,
			int connectionId, int responseType, boolean cache, boolean useCache) {
		this.urlId = urlId;
		this.params = params;
		this.listener = listener;
		this.connectionId = connectionId;
		this.responseType = responseType;
	}

	public int getUrlId() {
		return urlId;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public HttpResponseListener getHttpResponseListener() {
		return listener;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public int getResponseType() {
		return responseType;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

	public void setDecrypt(boolean decrypt) {
		this.decrypt = decrypt;
	}

	public Map<String, String> getOriginalParam() {
		return originalParam;
	}

	public void setOriginalParam(Map<String, String> originalParam) {
		this.originalParam = originalParam;
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	public void setAsyncHttpClient(AsyncHttpClient asyncHttpClient) {
		this.asyncHttpClient = asyncHttpClient;
	}
}
