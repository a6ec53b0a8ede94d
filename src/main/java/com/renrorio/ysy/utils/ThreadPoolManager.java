/*
 * Lazily created singleton that wraps three worker threads; at most three tasks run at once and
 * the rest wait in the queue.
 */
package com.renrorio.ysy.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的后台线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ExecutorService service = Executors.newFixedThreadPool(3);

	/**
	 * Synchronized so that two threads can't each create a pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
