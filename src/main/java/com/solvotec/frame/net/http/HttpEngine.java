/*
 * Runs each request on the shared thread pool. The URL is HttpHelper.host followed by the string
 * resource named by the request's url id, and the params go as a URL-encoded UTF-8 form body. A
 * 200 reply body is read in full and passed to the current ResponseHandler. Other statuses and
 * caught exceptions end in backRequestError with a NET_* flag. The engine is a lazily made
 * singleton, and after release the next getInstance builds a fresh one with a default handler.
 */
package com.solvotec.frame.net.http;

import com.solvotec.frame.BaseApplication;
import com.solvotec.frame.action.HttpResponseListener;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests off the main thread as form POSTs to the host and hands a 200 reply to the
 * response handler; failures reach the listener as NET_* codes.
 */
public class HttpEngine {
	private static final String TAG = "HttpEngine";
	private static HttpEngine instance;

	/**
	 * Replaceable through setResponseHandler, so a subclass can process bodies before the listener
	 * sees them.
	 */
	private ResponseHandler responseHandler = new ResponseHandler();

	public static synchronized HttpEngine getInstance() {
		if (instance == null) {
			instance = new HttpEngine();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Returns at once; the request runs later on a pool thread, so listener calls come from that
	 * thread, not the caller's.
	 */
	public void execute(final Request request) {
		ThreadPools.getPool().execute(new Runnable() {
			@Override
			public void run() {
				send(request);
			}
		});
	}

	static String errorMessage(int flag) {
		// Passed to the listener in place of data for every error, e.g. a flag of 7 gives "Network
		// error (7)".
		return "Network error (" + flag + ")";
	}

	private void send(Request request) {
		int flag;
		HttpURLConnection conn = null;
		try {
			// Host and path are joined with no separator added, so one of them must supply the
			// slash between them.
			String path = BaseApplication.getInstance().getString(request.getUrlId());
			conn = (HttpURLConnection) new URL(HttpHelper.appendHost(path)).openConnection();
			// 15 s to connect and 30 s to read; a timeout is an IOException and so ends as
			// NET_CONNECT_ERROR.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body must be written before getResponseCode, which completes the request and
			// waits for the status.
			out.write(formBody(request.getParams()).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				byte[] body = readAll(conn.getInputStream());
				// The connection is closed before the handler runs, so it is not held while the
				// body is processed.
				conn.disconnect();
				responseHandler.handleResponse(request, body);
				return;
			}
			conn.disconnect();
			// 404 and 500 get their own flags; every other status that is not 200 gives
			// NET_SERVER_RESPONSE_NOT_200.
			flag = code == 404 ? HttpResponseListener.NET_NOT_FUND_404
					: code == 500 ? HttpResponseListener.NET_SERVER_ERROR_500
					: HttpResponseListener.NET_SERVER_RESPONSE_NOT_200;
		} catch (MalformedURLException e) {
			// Caught before IOException, of which it is a subclass, so a malformed URL gets its
			// own flag.
			flag = HttpResponseListener.NET_MALFORMED_URL;
		} catch (java.io.IOException e) {
			LOG.e(TAG, "request failed: " + e);
			flag = HttpResponseListener.NET_CONNECT_ERROR;
		} catch (RuntimeException e) {
			LOG.e(TAG, "request failed: " + e);
			flag = HttpResponseListener.NET_UNKNOW_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only on failure, because the success branch returns before it.
		responseHandler.backRequestError(flag, request, null);
	}

	private static String formBody(Map<String, String> params) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		// A null map sends an empty body and a null value is sent as empty, e.g. {a=1, b=null}
		// becomes a=1&b= in the map's iteration order.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until end of stream; the stream is closed here rather than by the caller.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
