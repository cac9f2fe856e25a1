/*
 * Wraps one listener and sends requests for it: each overload builds or takes a Request, marks
 * this client on it, and hands it to the shared HttpEngine, which runs it on a pool thread.
 */
package com.solvotec.frame.action;

import com.solvotec.frame.net.http.HttpEngine;
import com.solvotec.frame.net.http.Request;

import java.util.Map;

/**
 * Sends requests through the HttpEngine; replies reach the given listener.
 */
public class AsyncHttpClient {
	protected HttpResponseListener mHttpDataHandler;

	public AsyncHttpClient(HttpResponseListener httpDataHandler) {
		mHttpDataHandler = httpDataHandler;
	}

	public void sendRequest(Request request) {
		request.setAsyncHttpClient(this);
		HttpEngine.getInstance().execute(request);
	}

	public void sendRequest(int urlId, Map<String, String> params) {
		// With one map, the same params are both sent and kept as the original params, and -1 is
		// used as the connection id, which comes back to the listener unchanged.
		sendRequest(urlId, params, params, -1);
	}

	public void sendRequest(int urlId, Map<String, String> sendParams, Map<String, String> originalParams) {
		sendRequest(urlId, sendParams, originalParams, -1);
	}

	public void sendRequest(int urlId, Map<String, String> sendParams, Map<String, String> originalParams,
			int connectionId) {
		// Reply type 3 and both cache flags false; the listener is the one given at construction.
		Request request = new Request(urlId, sendParams, mHttpDataHandler, connectionId, 3, false, false);
		request.setDecrypt(true);
		request.setOriginalParam(originalParams);
		sendRequest(request);
	}
}
