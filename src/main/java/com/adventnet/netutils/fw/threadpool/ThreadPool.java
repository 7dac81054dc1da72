package com.adventnet.netutils.fw.threadpool;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named pool of worker threads. The threads start on startThreadPool and take the jobs given to
 * execute first in, first out; jobs given before the start wait for it.
 */
public class ThreadPool {

	private static Logger logger = Logger.getLogger(ThreadPool.class.getName());

	private String name;
	private int threadCount;
	private boolean started = false;
	private LinkedList tasks = new LinkedList();

	public ThreadPool(String name, int threadCount) {
		this.name = name;
		this.threadCount = threadCount;
	}

	public synchronized boolean isThreadPoolStarted() {
		return started;
	}

	/**
	 * Starts the worker threads, named after the pool; a second call does nothing. They are
	 * daemons, so they do not keep the JVM alive.
	 */
	public synchronized void startThreadPool() {
		if (started) {
			return;
		}
		started = true;
		for (int i = 1; i <= threadCount; i++) {
			Thread worker = new Thread(this::work, name + "-" + i);
			worker.setDaemon(true);
			worker.start();
		}
		logger.log(Level.INFO, "ThreadPool {0} started with {1} thread(s)", new Object[]{name, threadCount});
	}

	public void execute(TaskRunnable task) {
		synchronized (tasks) {
			tasks.addLast(task);
			tasks.notify();
		}
	}

	private void work() {
		while (true) {
			TaskRunnable task;
			synchronized (tasks) {
				while (tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				task = (TaskRunnable) tasks.removeFirst();
			}
			// A failing job is logged; the worker goes on with the next one.
			try {
				task.run();
			} catch (Throwable e) {
				logger.log(Level.WARNING, "ThreadPool " + name + " : job failed", e);
			}
		}
	}
}
