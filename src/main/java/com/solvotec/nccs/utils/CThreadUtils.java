/*
 * Queues work on the main looper or on the shared ThreadPools executor; runOnMainThread posts even
 * when it is already called on the main thread.
 */
package com.solvotec.nccs.utils;

import android.os.Handler;
import android.os.Looper;

import com.solvotec.frame.util.ThreadPools;

public class CThreadUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void runOnMainThread(Runnable runnable) {
		MAIN.post(runnable);
	}

	public static void runInBackground(Runnable runnable) {
		ThreadPools.getPool().execute(runnable);
	}
}
