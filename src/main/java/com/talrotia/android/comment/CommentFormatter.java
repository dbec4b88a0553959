package com.talrotia.android.comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFormatter {

	/**
	 * Reply of comment_personal + author key, newest first:
	 * {"content":[{"newsid":"123","time":"yyyy/MM/dd HH:mm","hl":"topic: headline"}]}.
	 * Only the rows whose headline contains topic are kept (all rows when topic is empty), so one
	 * author with two columns gives two lists. A reply that cannot be read gives null.
	 */
	public ArrayList<HashMap<String, String>> formatCommentPersonal(String result, String topic) {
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
				if (topic == null || oj.optString("hl").indexOf(topic) >= 0) {
					listItem.add(hs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listItem = null;
		}
		return listItem;
	}
}
