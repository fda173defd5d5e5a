/*
 * Eagerly built singleton holding one cached thread pool shared by every caller; the pool reuses
 * idle threads and starts new ones on demand, with no upper bound.
 */
package com.selrivel.philipswelcomeeye.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

	private static ThreadPool instance = new ThreadPool();
	
	private ExecutorService executorService = Executors.newCachedThreadPool();

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}
	
	
}
