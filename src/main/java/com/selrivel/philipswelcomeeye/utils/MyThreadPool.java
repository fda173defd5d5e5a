/*
 * Lazily creates and hands out one shared cached thread pool, which adds threads on demand and
 * reuses idle ones.
 */
package com.selrivel.philipswelcomeeye.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyThreadPool {
	
	private static ExecutorService cachedThreadPool = null;
	

	public static ExecutorService getInstance() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}
	
	private MyThreadPool() {
	}
}
