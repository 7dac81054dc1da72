package com.adventnet.netutils.networkmgmt.bwmonitor;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BWMAddJobQueTest {

	@Test
	void jobsRunOnTheBWMPoolInTheOrderAddedAndWaitReturnsOnceDrained() throws Exception {
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch done = new CountDownLatch(3);
		BWMAddJobQue que = BWMAddJobQue.getInstance();
		for (int i = 1; i <= 3; i++) {
			int n = i;
			que.addJob(() -> {
				ran.add(n + "@" + Thread.currentThread().getName());
				done.countDown();
				if (n == 1) {
					throw new IllegalStateException("a failing job must not stop the next ones");
				}
			});
		}
		assertTimeoutPreemptively(Duration.ofSeconds(10), que::waitTillCompletion);
		assertTrue(done.await(10, TimeUnit.SECONDS), "ran: " + ran);
		assertEquals(3, ran.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(ran.get(i).startsWith((i + 1) + "@BWM"), ran.toString());
		}
	}
}
