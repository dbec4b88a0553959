package com.talrotia.android.login;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormatter {

	/**
	 * Reply of versionAdapt, userLogin, changePassword and the user settings, one JSON object;
	 * every value is kept as its text, not decoded, and an array as its JSON text:
	 * {"returnCode":"RTN00000","loginToken":"..."} or {"returnCode":"RTN00000","loginStatus":"NORMAL",
	 * "sessionId":"...","clientName":"...","accountId":"...","iqLogin":"...","iqPwd":"...",
	 * "tradeDate":"yyyyMMdd...","goodTillDates":"yyyyMMdd,yyyyMMdd","transactionProtection":"Y",
	 * "accountList":["A1","A2"],"allowTrade":"Y","timestamp":"..."}; errors as
	 * {"errorCode":"RTN00100","errorMessage":"..."}. Anything that is not an object (such as
	 * "RTN00001") gives an empty map.
	 */
	public static HashMap<String, String> formatLoginResult(String result) {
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
