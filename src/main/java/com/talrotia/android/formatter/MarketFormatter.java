package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market screens. Every row value is kept as text. A reply that cannot be read gives empty
 * rows, never null; a failure part way keeps the rows read so far.
 */
public class MarketFormatter {

	/**
	 * Reply of indexurl_rt?type=local, shared by the local and China tabs:
	 * {"timestamp":"..","local":[rows],"china":[rows]}, each row {"indexname":"..","nominal":"..",
	 * "change":"..","percentagechange":"..","changecolor":"up|down|..."}; local row 0 is the
	 * market turnover, its nominal in hundreds of millions (the screen shows it divided by ten as
	 * billions in English). Gives {timestamp (null when not sent), local: rows}.
	 */
	public HashMap<String, Object> formatIndexesLocal(String result) {
		HashMap<String, Object> hs = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		hs.put("local", listItem);
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("timestamp")) {
				hs.put("timestamp", jo.getString("timestamp"));
			}
			rows(jo.getJSONArray("local"), listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}

	/**
	 * The "china" rows of the indexurl_rt?type=local reply (see formatIndexesLocal).
	 */
	public ArrayList<HashMap<String, Object>> formatIndexesChina(String result) {
		return rows(result, "china");
	}

	/**
	 * Reply of indexurl?type=global: {"global":[rows]}, rows as in formatIndexesLocal.
	 */
	public ArrayList<HashMap<String, Object>> formatIndexesGlobal_fromOcean(String result) {
		return rows(result, "global");
	}

	/**
	 * Reply of hsicci (POST subtype=HSI|CCI|CEI) and ahurl: {"content":[rows]}. hsicci rows
	 * {"code","nametc","namesc","nameeng","nominal","turnover","percentagechange","changecolor"};
	 * ahurl rows {"code","nametc","namesc","nameeng","nominal","anominal","changecolor",
	 * "achangecolor","premium"}.
	 */
	public ArrayList<HashMap<String, Object>> formatBlueRedChips(String result) {
		return rows(result, "content");
	}

	/**
	 * Reply of industry_rt_clicklistview: {"Top20":[{"Code":"5","Name":"..","Nominal":"..",
	 * "Turnover":"..","PercentChange":".."}]} (Code numeric).
	 */
	public ArrayList<HashMap<String, Object>> formatTop20(String result) {
		return rows(result, "Top20");
	}

	/**
	 * Reply of top20.php?subtype=turnover|up|down[&maintype=war|cbbc]:
	 * {"Timestamp":"..","Top20":[{"Code":"5",...}]}, the row keys being those the list adapter
	 * shows. Gives {Timestamp (null when not sent), Top20: rows}.
	 */
	public HashMap<String, Object> formatTop20BMP(String result) {
		HashMap<String, Object> hs = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		hs.put("Top20", listItem);
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.has("Timestamp")) {
				hs.put("Timestamp", jo.getString("Timestamp"));
			}
			rows(jo.getJSONArray("Top20"), listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}

	/** The rows of the array a reply's object holds under name, each value as text; none when it can't be read. */
	public static ArrayList<HashMap<String, Object>> rows(String result, String name) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			rows(new JSONObject(result).getJSONArray(name), listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/** The rows of a JSON array of objects, each value as text. */
	public static ArrayList<HashMap<String, Object>> rows(JSONArray ja) throws JSONException {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		rows(ja, listItem);
		return listItem;
	}

	private static void rows(JSONArray ja, ArrayList<HashMap<String, Object>> listItem) throws JSONException {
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
	}
}
