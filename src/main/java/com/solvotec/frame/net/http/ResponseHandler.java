package com.solvotec.frame.net.http;

import com.solvotec.frame.action.HttpResponseListener;

/**
 * Turns the body of a successful reply into a call of the request's listener; subclasses parse it.
 */
public class ResponseHandler {

	public void handleResponse(Request request, byte[] body) {
		HttpResponseListener listener = request.getHttpResponseListener();
		if (listener != null) {
			listener.response(HttpResponseListener.NET_SUCCESS, body, request.getUrlId(), request.getConnectionId());
		}
	}

	/**
	 * Hook for keeping a parsed reply; replies are not cached by default.
	 */
	protected void cache(Request request, Object data) {
	}

	public void backRequestError(int flag, Request request, byte[] data) {
		HttpResponseListener listener = request.getHttpResponseListener();
		if (listener != null) {
			listener.response(flag, HttpEngine.errorMessage(flag), request.getUrlId(), request.getConnectionId());
		}
	}
}
