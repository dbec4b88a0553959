package com.talrotia.storage.struct.fieldstruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Futures depth entries keyed by spread number followed by the side: "0B" is the best bid, "0A"
 * the best ask.
 */
public class FutureDepthMap {
	private Map<String, FutureDepthStruct> map;
	
	public FutureDepthMap() {
		map = new HashMap<String, FutureDepthStruct>();
	}
	
	public Map<String, FutureDepthStruct> getMap() {
		return map;
	}
	
	public FutureDepthStruct getStruct(String key) {
		return map.get(key);
	}
	
	public void updateMap(String key, FutureDepthStruct futureDepthStruct) {
		map.put(key, futureDepthStruct);
	}
	
	public int size() {
		return map.size();
	}
}
