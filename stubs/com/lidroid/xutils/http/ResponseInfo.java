// Stands in for xUtils 2 ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	/** Length in bytes of the result; for a download, the length of the file written. */
	public final long contentLength;

	public ResponseInfo(T result, long contentLength) {
		this.result = result;
		this.contentLength = contentLength;
	}
}
