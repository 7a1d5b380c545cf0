/*
 * Passes items from writers to a reader through two bounded deques. offer appends to writeBuf
 * while holding writeLock alone. poll takes from readBuf while holding readLock, and takes
 * writeLock as well only to swap the two deques once readBuf is empty. Locks are always taken
 * readLock first and then writeLock, and offer never holds readLock. Both conditions belong to
 * writeLock, so blocked writers and readers both wait on it.
 */
package com.example.androidwcftest;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 双缓冲队列：写入者填写缓冲，读取者取读缓冲，读缓冲取空时两者交换。每个缓冲最多容纳 capacity 项。
 */
public class CircularDoubleBufferedQueue<E> {

	private final int capacity;
	private ArrayDeque<E> readBuf;
	private ArrayDeque<E> writeBuf;
	/**
	 * readLock lets only one poller at a time touch readBuf. writeLock guards writeBuf and the
	 * swap of the two deques.
	 */
	private final ReentrantLock readLock = new ReentrantLock();
	private final ReentrantLock writeLock = new ReentrantLock();
	private final Condition notFull = writeLock.newCondition();
	private final Condition notEmpty = writeLock.newCondition();

	public CircularDoubleBufferedQueue(int capacity) {
		this.capacity = capacity;
		readBuf = new ArrayDeque<E>(capacity);
		writeBuf = new ArrayDeque<E>(capacity);
	}

	/**
	 * 写入一项，写缓冲满时最多等待 timeout
	 * @return 超时仍无空位时返回false
	 */
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		writeLock.lockInterruptibly();
		try {
			// The loop re-checks after every wake, because awaitNanos can return while the deque
			// is still full. The remaining nanos shrink each time, so the total wait never exceeds
			// timeout. With a timeout of 0 and a full deque it returns false at once.
			while (writeBuf.size() >= capacity) {
				if (nanos <= 0)
					return false;
				nanos = notFull.awaitNanos(nanos);
			}
			writeBuf.add(e);
			notEmpty.signal();
			return true;
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 取出一项，读缓冲为空时与写缓冲交换，两者都空时最多等待 timeout
	 * @return 超时仍无数据时返回null
	 */
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		readLock.lockInterruptibly();
		try {
			if (readBuf.isEmpty()) {
				writeLock.lockInterruptibly();
				try {
					while (writeBuf.isEmpty()) {
						if (nanos <= 0)
							return null;
						// awaitNanos releases writeLock while waiting, so offer can add an item
						// and signal. readLock stays held, so other pollers queue behind this one.
						nanos = notEmpty.awaitNanos(nanos);
					}
					// The filled write deque becomes the read deque, and the drained one is reused
					// for writing. Example with capacity 2: write [a,b] and read [] become read
					// [a,b] and write []. signalAll then wakes every blocked writer, since there
					// are capacity free slots again.
					ArrayDeque<E> swap = readBuf;
					readBuf = writeBuf;
					writeBuf = swap;
					notFull.signalAll();
				} finally {
					writeLock.unlock();
				}
			}
			// readBuf is non-empty here, either from the start or because the swap filled it.
			return readBuf.poll();
		} finally {
			readLock.unlock();
		}
	}

	public int getReadCount() {
		readLock.lock();
		try {
			return readBuf.size();
		} finally {
			readLock.unlock();
		}
	}

	public int getWriteCount() {
		writeLock.lock();
		try {
			return writeBuf.size();
		} finally {
			writeLock.unlock();
		}
	}

	public int getCount() {
		return getReadCount() + getWriteCount();
	}
}
