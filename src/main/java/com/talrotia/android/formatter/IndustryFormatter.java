package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryFormatter {

	/**
	 * Reply of industry_rt_up / industry_rt_down, best first:
	 * {"Timestamp":"..","content":[{"IndustryName":"..","Average":"+1.23%","LeadName":"..",
	 * "PercentChange":"+4.56%","IndustryCode":"..","Code":".."}]}, where LeadName, PercentChange
	 * and Code are the industry's leading stock. Gives [Timestamp, rows] (Timestamp "" when not
	 * sent), or an empty list when the reply cannot be read: never a list of one.
	 */
	public ArrayList<Object> formatForIndustryUpAndDown(String result) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject oj = ja.getJSONObject(i);
				HashMap<String, String> hs = new HashMap<String, String>();
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, oj.getString(key));
				}
				listItem.add(hs);
			}
			totalList.add(jo.optString("Timestamp"));
			totalList.add(listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}
}
