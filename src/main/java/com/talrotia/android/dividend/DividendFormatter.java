package com.talrotia.android.dividend;

import java.util.ArrayList;
import java.util.HashMap;

import com.talrotia.android.formatter.MarketFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both methods give [String, String, rows] or, when the reply cannot be read, an empty list.
 * Row values are kept as text.
 */
public class DividendFormatter {

	/**
	 * Reply of dividend_newest + page (pages count from 1):
	 * {"page":"1","totalPages":"5","content":[{"code":"5","nametc":"..","namesc":"..",
	 * "nameeng":"..","particulars":"..","anndate":"..","exdate":"..","bclsdatefrom":"..",
	 * "bclsdatelo":"..","paydate":".."}]} gives [page, totalPages, rows].
	 */
	public ArrayList<Object> formatDividendNewsest(String result) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		try {
			JSONObject jo = new JSONObject(result);
			String page = jo.getString("page");
			String totalPages = jo.getString("totalPages");
			ArrayList<HashMap<String, Object>> listItem = MarketFormatter.rows(jo.getJSONArray("content"));
			totalList.add(page);
			totalList.add(totalPages);
			totalList.add(listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}

	/**
	 * Reply of dividend_personal + code:
	 * {"code":"5","name":"..","content":[{"particulars":"..","releasedate":"..","exdate":"..",
	 * "bkclsfrm":"..","bkclsto":"..","payabledate":"..","finyear":".."}]} gives [code, name, rows];
	 * a missing code or name gives "" (the screen then keeps the code it asked for).
	 */
	public ArrayList<Object> formatDividendPersonal(String result) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		try {
			JSONObject jo = new JSONObject(result);
			ArrayList<HashMap<String, Object>> listItem = MarketFormatter.rows(jo.getJSONArray("content"));
			totalList.add(jo.optString("code"));
			totalList.add(jo.optString("name"));
			totalList.add(listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}
}
