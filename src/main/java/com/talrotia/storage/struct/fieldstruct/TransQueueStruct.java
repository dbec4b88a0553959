package com.talrotia.storage.struct.fieldstruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Trades in the order received, oldest first.
 */
public class TransQueueStruct {
	private List<TransStruct> transQueue;
	
	public TransQueueStruct() {
		transQueue = new ArrayList<TransStruct>();
	}
	
	public void add(TransStruct transStruct) {
		transQueue.add(transStruct);
	}
	
	/**
	 * The newest trade, or null when there is none.
	 */
	public TransStruct getLastQueueItem() {
		if (transQueue.size() == 0) {
			return null;
		}
		return transQueue.get(transQueue.size() - 1);
	}
	
	public int size() {
		return transQueue.size();
	}
	
	public List<TransStruct> getTransQueueStruct() {
		return transQueue;
	}
}
