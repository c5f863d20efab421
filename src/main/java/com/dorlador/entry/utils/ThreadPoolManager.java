/*
 * One eagerly created instance runs network tasks on five threads; any further tasks wait in the
 * queue.
 */
package com.dorlador.entry.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance = new ThreadPoolManager();
	private ExecutorService pool = Executors.newFixedThreadPool(5);

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
