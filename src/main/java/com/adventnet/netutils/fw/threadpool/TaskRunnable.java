package com.adventnet.netutils.fw.threadpool;

/**
 * A job handed to a {@link ThreadPool}.
 */
public interface TaskRunnable extends Runnable {
}
