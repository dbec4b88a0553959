/*
 * Orders trade records held as string maps: first by execution price ascending, then, when prices
 * tie, by trade quantity ascending. Each map is wrapped in a JSONObject so that text values can be
 * read as doubles.
 */
package com.telvezo.util;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparatorOrderDetailList implements Comparator<Object> {
	private final String TAG = null;

	@Override
	public int compare(Object map1, Object map2) {
		
		int value = 0;
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> record1 = (Map<String, String>) map1;
			@SuppressWarnings("unchecked")
			Map<String, String> record2 = (Map<String, String>) map2;
			
			JSONObject jsonObj1 = new JSONObject(record1);
			JSONObject jsonObj2 = new JSONObject(record2);
			
			double jsonObj1Dbl = 0;
			double jsonObj2Dbl = 0;
			if (jsonObj1.has("exePrice")) {
				jsonObj1Dbl = jsonObj1.getDouble("exePrice");
			}
			if (jsonObj2.has("exePrice")) {
				jsonObj2Dbl = jsonObj2.getDouble("exePrice");
			}
			
			value = Double.compare(jsonObj1Dbl, jsonObj2Dbl);
			if (value == 0) {
				// equal prices: order by trade quantity
				if (jsonObj1.has("tradeQty")) {
					jsonObj1Dbl = jsonObj1.getDouble("tradeQty");
				}
				if (jsonObj2.has("tradeQty")) {
					jsonObj2Dbl = jsonObj2.getDouble("tradeQty");
				}
				
				value = Double.compare(jsonObj1Dbl, jsonObj2Dbl);
			}
			
		} catch (JSONException e) {
			value = 0;
		}
		return value;
	}
}
