package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForexFormatter {

	/**
	 * Reply of forex_url: {"content":[{"currCode":"HKD","againCurrCode":"USD","Bid":"7.7512",
	 * "Ask":"7.7530","Change":"0.0012","PercentChange":"0.02%"}]}, currCode one of HKD CNY JPY EUR
	 * GBP CHF AUD NZD CAD and againCurrCode the other side of the pair (USD).
	 * Always gives [Map<String,String[]> (no caller reads it; left empty), rows], the rows list
	 * empty when the reply cannot be read.
	 */
	public ArrayList<Object> format(String result) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		Map<String, String[]> nameMap = new HashMap<String, String[]>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONObject(result).getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject oj = ja.getJSONObject(i);
				HashMap<String, Object> hs = new HashMap<String, Object>();
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, oj.getString(key));
				}
				listItem.add(hs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listItem.clear();
		}
		totalList.add(nameMap);
		totalList.add(listItem);
		return totalList;
	}
}
