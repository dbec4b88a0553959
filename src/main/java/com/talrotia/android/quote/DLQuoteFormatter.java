/*
 * Both methods turn the first object of a JSON array into a flat map from its keys to getString
 * values, ignoring any later elements. The login variant differs only in the log line it writes
 * before parsing. An empty array gives an empty map, and a JSONException is printed and swallowed,
 * which can leave the map empty or partly filled, so callers must check for the keys they need.
 */
package com.talrotia.android.quote;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLQuoteFormatter {


    /**
     * Convert the JSON string to HashMap contain key and content
     *
     * @param result JSON string
     * @return HashMap
     */
    public HashMap<String, String> formatDLQuoteLogin(String result) {
        // Logs a notice, without the response content, at error level on every call, before parsing.
        Log.e("result1","login response received");
        HashMap<String, String> hs = new HashMap<String, String>();

        try {
            JSONArray ja = new JSONArray(result);
            // For example [{"a":"1"},{"b":"2"}] gives {a=1}, because the second object is never
            // read.
            if (ja.length() > 0) {
                JSONObject oj1 = ja.getJSONObject(0);
                Iterator<?> it = oj1.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    hs.put(key, oj1.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       return hs;
    }

    public HashMap<String, String> formatDLQuote(String result) {
        HashMap<String, String> hs = new HashMap<String, String>();

        try {
            JSONArray ja = new JSONArray(result);
            if (ja.length() > 0) {
                JSONObject oj1 = ja.getJSONObject(0);
                Iterator<?> it = oj1.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    hs.put(key, oj1.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       return hs;
    }
}
