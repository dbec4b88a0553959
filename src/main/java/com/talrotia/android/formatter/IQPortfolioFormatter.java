package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IQPortfolioFormatter {

	private static final String[] SYNC_KEYS = { "Ccode", "Choldingshares", "Cavgprice", "Chandingfee", "Cdate" };

	/**
	 * Reply of sync_porfolio (the lines are joined first, so the JSON may span lines):
	 * {"content":[{"Ccode":"5","Choldingshares":"400","Cavgprice":"60.5","Chandingfee":"100",
	 * "Cdate":"dd/MM/yyyy"}]}, rows in the portfolio's order. The five keys are always present in a
	 * row ("" when not sent). null lines or a reply that cannot be read give an empty list.
	 */
	public ArrayList<HashMap<String, String>> format4Sync(ArrayList<String> lines) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		if (lines == null) {
			return listItem;
		}
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line);
		}
		try {
			JSONArray ja = new JSONObject(sb.toString()).getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject oj = ja.getJSONObject(i);
				HashMap<String, String> hs = new HashMap<String, String>();
				for (String key : SYNC_KEYS) {
					hs.put(key, oj.isNull(key) ? "" : oj.getString(key));
				}
				listItem.add(hs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listItem.clear();
		}
		return listItem;
	}

	/**
	 * One line of the portfolio_rt_for_free reply for one code:
	 * [{"Timestamp":"..","MultiQuote":[{"Code":"5","Name":"..","NameEng":"..","Nominal":".."}]}]
	 * gives [Name, NameEng]. A code the server does not know (Name, NameEng and Nominal all "",
	 * "-" or "--") or a line that cannot be read gives [""].
	 */
	public ArrayList<String> format4CodeName(String line) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			JSONObject oj = new JSONArray(line).getJSONObject(0).getJSONArray("MultiQuote").getJSONObject(0);
			String name = oj.optString("Name");
			String nameEng = oj.optString("NameEng");
			if (!(isEmpty(name) && isEmpty(nameEng) && isEmpty(oj.optString("Nominal")))) {
				names.add(name);
				names.add(nameEng);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (names.size() == 0) {
			names.add("");
		}
		return names;
	}

	private boolean isEmpty(String str) {
		return str.equals("") || str.equals("-") || str.equals("--");
	}
}
