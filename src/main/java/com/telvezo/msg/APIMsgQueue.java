package com.telvezo.msg;

import java.util.LinkedList;

/**
 * First-in first-out queue of replies. APIMsgThread enqueues from its worker thread and the
 * screens dequeue on the UI thread, so every method is synchronized.
 */
public class APIMsgQueue {
	private LinkedList<APIMsgResponse> queue = new LinkedList<APIMsgResponse>();
	
	public APIMsgQueue() {
	}
	
	public synchronized void enqueue(APIMsgResponse response) {
		queue.addLast(response);
	}
	
	/**
	 * Returns the oldest reply, or null when the queue is empty.
	 */
	public synchronized APIMsgResponse dequeue() {
		return queue.poll();
	}
	
	public synchronized int size() {
		return queue.size();
	}
}
