// Stands in for xUtils 2 HttpUtils: file download over HttpURLConnection, callbacks on the main thread.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {
	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)");

	public void download(String url, String target, RequestCallBack<File> callBack) {
		download(url, target, false, false, callBack);
	}

	/**
	 * GETs url into the file target on a background thread. autoResume: an existing target is
	 * continued with a Range request (a 416 reply counts as already complete). autoRename: a fresh
	 * download is saved under the Content-Disposition file name, in target's directory.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Each download gets its own thread, and nothing is returned that could cancel it, so
		// onCancelled is never called; xUtils 2 returns an HttpHandler and runs requests on a
		// shared pool.
		new Thread("HttpUtils.download") {
			@Override
			public void run() {
				try {
					final ResponseInfo<File> info = fetch(url, new File(target), autoResume, autoRename, main, callBack);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static ResponseInfo<File> fetch(String url, File file, boolean autoResume, boolean autoRename,
			Handler main, final RequestCallBack<File> callBack) throws Exception {
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code == 416 && have > 0)
				return new ResponseInfo<File>(file, have);
			if (code >= 300)
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			boolean append = code == 206;
			if (!append) {
				have = 0;
				String disposition = conn.getHeaderField("Content-Disposition");
				Matcher m = FILENAME.matcher(disposition == null ? "" : disposition);
				if (autoRename && m.find())
					file = new File(file.getParentFile(), new File(m.group(1).trim()).getName());
			}
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			int length = conn.getContentLength();
			final long total = length < 0 ? -1 : have + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					have += n;
					long now = System.currentTimeMillis();
					// Progress is posted at most every 200 ms, plus once more when the stated
					// length is reached, whereas xUtils 2 defaults to one update per second.
					if (now - last >= 200 || (total >= 0 && have >= total)) {
						last = now;
						final long current = have;
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, current, false);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return new ResponseInfo<File>(file, have);
		} finally {
			conn.disconnect();
		}
	}
}
