package com.talrotia.storage.struct.fieldstruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Broker queue levels keyed by spread number, with the number of levels in use on each side.
 */
public class BrokerMap {
	private Map<Integer, BrokerStruct> map;
	private int askLim;
	private int bidLim;
	
	public BrokerMap() {
		map = new HashMap<Integer, BrokerStruct>();
	}
	
	public BrokerStruct getStruct(Integer spreadNo) {
		return map.get(spreadNo);
	}
	
	public void updateMap(Integer spreadNo, BrokerStruct brokerStruct) {
		map.put(spreadNo, brokerStruct);
	}
	
	public int getAskLim() {
		return askLim;
	}
	
	public void setAskLim(int askLim) {
		this.askLim = askLim;
	}
	
	public int getBidLim() {
		return bidLim;
	}
	
	public void setBidLim(int bidLim) {
		this.bidLim = bidLim;
	}
	
	/**
	 * Lowers the ask limit to lim; a limit already at or below lim is kept.
	 */
	public void reduceAskLim(int lim) {
		if (askLim > lim) {
			askLim = lim;
		}
	}
	
	public void reduceBidLim(int lim) {
		if (bidLim > lim) {
			bidLim = lim;
		}
	}
}
