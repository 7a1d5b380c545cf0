/*
 * Keeps the most recently added capacity + reserve values, oldest first, and drops values from the
 * front as new ones arrive. Every method is synchronized on the instance.
 */
package com.example.androidwcftest;

import java.util.ArrayList;
import java.util.List;

/**
 * 先进先出缓存：保留最近加入的 capacity 个值，超出时丢弃最早的。
 */
public class FIFOCache<K, V> {

	private final int capacity;
	private final List<V> values = new ArrayList<V>();

	/**
	 * @param reserve 为预留的缓存位数，计入容量之外；0 不增加容量
	 */
	public FIFOCache(int capacity, int reserve) {
		this.capacity = capacity + reserve;
	}

	public synchronized void add(V value) {
		values.add(value);
		// With capacity 2, adding a, b, c leaves [b, c]. If capacity + reserve is 0 or less, every
		// added value is removed at once.
		while (values.size() > capacity)
			values.remove(0);
	}

	/** 按位置取值，0 为最早加入的 */
	public synchronized V get(int index) {
		return values.get(index);
	}

	public synchronized int size() {
		return values.size();
	}
}
