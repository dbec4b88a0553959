package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ForexFormatter {

	/**
	 * Reply of forex_url: {"content":[{"currCode":"HKD","againCurrCode":"USD","Bid":"7.7512",
	 * "Ask":"7.7530","Change":"0.0012","PercentChange":"0.02%"}]}, currCode one of HKD CNY JPY EUR
	 * GBP CHF AUD NZD CAD and againCurrCode the other side of the pair (USD).
	 * Always gives [Map<String,String[]> (no caller reads it; left empty), rows], the rows read as
	 * MarketFormatter.rows reads them.
	 */
	public ArrayList<Object> format(String result) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		Map<String, String[]> nameMap = new HashMap<String, String[]>();
		totalList.add(nameMap);
		totalList.add(MarketFormatter.rows(result, "content"));
		return totalList;
	}
}
