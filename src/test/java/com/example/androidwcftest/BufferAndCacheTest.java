/*
 * Checks the two containers as plain Java objects. For the buffer it covers the swap when the read
 * side is empty, timeouts on both sides, and a waiting poll being woken by a later offer. For the
 * cache it covers evicting the oldest values.
 */
package com.example.androidwcftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

/** The paper buffer and the cache of shown papers. */
public class BufferAndCacheTest {

	@Test
	public void bufferSwapsWhenTheReadSideIsEmptyAndTimesOut() throws Exception {
		CircularDoubleBufferedQueue<String> buf = new CircularDoubleBufferedQueue<String>(2);
		assertNull(buf.poll(1, TimeUnit.MILLISECONDS));
		assertTrue(buf.offer("a", 1, TimeUnit.MILLISECONDS));
		assertTrue(buf.offer("b", 1, TimeUnit.MILLISECONDS));
		// The capacity applies to each deque separately. With a and b waiting on the write side, a
		// third offer times out even though the read side is empty.
		assertFalse("write side full", buf.offer("c", 1, TimeUnit.MILLISECONDS));
		// This poll swaps the deques: [a,b] becomes the read side and a is taken. That leaves 1
		// item to read and 0 written, which is why c then fits.
		assertEquals("a", buf.poll(1, TimeUnit.MILLISECONDS));
		assertEquals(1, buf.getReadCount());
		assertEquals(0, buf.getWriteCount());
		assertTrue(buf.offer("c", 1, TimeUnit.MILLISECONDS));
		assertEquals(2, buf.getCount());
		assertEquals("b", buf.poll(1, TimeUnit.MILLISECONDS));
		assertEquals("c", buf.poll(1, TimeUnit.MILLISECONDS));
		// The writer sleeps 50 ms so that the poll below is already waiting on notEmpty when d
		// arrives. The 5 s timeout limits how long the test can hang.
		new Thread(() -> {
			try {
				Thread.sleep(50);
				buf.offer("d", 1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}).start();
		assertEquals("a waiting reader gets what is written", "d", buf.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void cacheKeepsTheLastValuesAddedOldestFirst() {
		FIFOCache<String, String> cache = new FIFOCache<String, String>(2, 0);
		cache.add("a");
		cache.add("b");
		cache.add("c");
		assertEquals(2, cache.size());
		assertEquals("b", cache.get(0));
		assertEquals("c", cache.get(1));
	}
}
