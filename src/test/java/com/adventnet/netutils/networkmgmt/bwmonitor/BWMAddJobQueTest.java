/*
 * Tests that BWMAddJobQue runs jobs one at a time, in the order added, on a thread whose name
 * starts with BWM. It also checks that a job that throws does not stop later ones, and that
 * waitTillCompletion returns once the queue is empty. A log handler blocks the queue thread on its
 * "After synchronized" message, which keeps jobs pending long enough to start a waiter and add a
 * fourth job.
 */
package com.adventnet.netutils.networkmgmt.bwmonitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.threadpool.TaskRunnable;

import org.junit.jupiter.api.Test;

class BWMAddJobQueTest {

	@Test
	void jobsRunOnTheBWMPoolInTheOrderAddedAndWaitReturnsOnceDrained() throws Exception {
		// Synchronized because the queue thread adds to it while the test thread reads it.
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch done = new CountDownLatch(4);
		// The queue thread is held after it took the first job, so the others stay pending while a
		// caller waits and a fourth job is added.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Logger queLogger = Logger.getLogger(BWMAddJobQue.class.getName());
		Handler hold = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// The check on release lets records pass through untouched once the test has
				// released the queue.
				if (record.getMessage().contains("After synchronized") && release.getCount() > 0) {
					held.countDown();
					try {
						// An interrupt just ends the hold early.
						release.await();
					} catch (InterruptedException e) {
					}
				}
			}
			@Override
			public void flush() {
			}
			@Override
			public void close() {
			}
		};
		queLogger.addHandler(hold);
		try {
			BWMAddJobQue que = BWMAddJobQue.getInstance();
			for (int i = 1; i <= 3; i++) {
				que.addJob(job(i, ran, done));
			}
			assertTrue(held.await(10, TimeUnit.SECONDS));
			Thread waiter = new Thread(que::waitTillCompletion);
			waiter.start();
			// Loops until the waiter is parked in WAITING, so it is already inside
			// waitTillCompletion before the fourth job is added.
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
			que.addJob(job(4, ran, done));
			// The queue stays held for a moment, so the fourth job is still pending when the queue
			// resumes.
			Thread.sleep(300);
			release.countDown();
			waiter.join(10000);
			assertFalse(waiter.isAlive());
			assertTrue(done.await(10, TimeUnit.SECONDS), "ran: " + ran);
		} finally {
			// Releasing again makes sure a failed assertion never leaves the queue thread stuck in
			// the handler; countDown at zero does nothing.
			release.countDown();
			queLogger.removeHandler(hold);
		}
		assertEquals(4, ran.size());
		for (int i = 0; i < 4; i++) {
			// Entry i must be job i+1 on a BWM thread, so the second entry starts with "2@BWM".
			assertTrue(ran.get(i).startsWith((i + 1) + "@BWM"), ran.toString());
		}
	}

	/**
	 * Records the job number and thread name before counting down; job 1 then throws, after it has
	 * already been recorded.
	 */
	static TaskRunnable job(int n, List<String> ran, CountDownLatch done) {
		return () -> {
			ran.add(n + "@" + Thread.currentThread().getName());
			done.countDown();
			if (n == 1) {
				throw new IllegalStateException("a failing job must not stop the next ones");
			}
		};
	}
}
