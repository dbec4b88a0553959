package com.talrotia.android.checkversion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionFomatter {

	/**
	 * Reply of checkVersion, one JSON object, values as sent (not decoded):
	 * {"returnCode":"RTN00000","errorCode":""}; errorCode "RTN00005" forces an update, errorCode ""
	 * with returnCode "RTN00006" offers one. Anything that is not an object gives an empty map.
	 */
	public HashMap<String, String> formatVersion(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(result);
			Iterator<?> it = jo.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				hs.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
}
