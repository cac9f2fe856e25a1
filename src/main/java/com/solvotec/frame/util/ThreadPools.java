package com.solvotec.frame.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool of the frame: HTTP requests and other background work run on it.
 */
public class ThreadPools {
	private static ExecutorService pool;

	public static synchronized ExecutorService getPool() {
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(4);
		}
		return pool;
	}

	public static synchronized void clear() {
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}
}
