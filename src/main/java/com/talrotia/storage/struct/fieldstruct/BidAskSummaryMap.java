package com.talrotia.storage.struct.fieldstruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Bid/ask queue levels keyed by spread number, 0 being the best price.
 */
public class BidAskSummaryMap {
	private Map<Integer, BidAskSummaryStruct> map;
	
	public BidAskSummaryMap() {
		map = new HashMap<Integer, BidAskSummaryStruct>();
	}
	
	public Map<Integer, BidAskSummaryStruct> getMap() {
		return map;
	}
	
	/**
	 * Merges into the level already stored: the sides set on the new struct replace the stored
	 * ones, the others are kept. So a bid record and an ask record of one level end in one struct.
	 */
	public void updateMap(Integer spreadNo, BidAskSummaryStruct bidAskSummaryStruct) {
		BidAskSummaryStruct oldStruct = map.get(spreadNo);
		if (oldStruct == null) {
			map.put(spreadNo, bidAskSummaryStruct);
			return;
		}
		if (bidAskSummaryStruct.getBidVolume() != null) {
			oldStruct.setBidVolume(bidAskSummaryStruct.getBidVolume());
		}
		if (bidAskSummaryStruct.getBidNumber() != null) {
			oldStruct.setBidNumber(bidAskSummaryStruct.getBidNumber());
		}
		if (bidAskSummaryStruct.getAskVolume() != null) {
			oldStruct.setAskVolume(bidAskSummaryStruct.getAskVolume());
		}
		if (bidAskSummaryStruct.getAskNumber() != null) {
			oldStruct.setAskNumber(bidAskSummaryStruct.getAskNumber());
		}
	}
	
	public boolean containKey(int spreadNo) {
		return map.containsKey(spreadNo);
	}
	
	public BidAskSummaryStruct getStruct(int spreadNo) {
		return map.get(spreadNo);
	}
}
