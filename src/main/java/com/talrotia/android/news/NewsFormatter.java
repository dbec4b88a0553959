package com.talrotia.android.news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into maps keyed by field name. On a JSONException each method returns what it
 * built so far, so a malformed payload gives an empty or partial result instead of an exception.
 */
public class NewsFormatter {
	
	/**
	 * Convert the JSON string to list of HashMap
	 * @param result JSON string
	 * @return List of HashMap
	 */
	public ArrayList<HashMap<String, Object>> getHeadlineFromJson(String result) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				
		try {			
			// Expects an object whose "result" member is an array; any other type fails the cast
			// with a ClassCastException, which is not caught here.
			JSONObject jo = new JSONObject(result);
			// get the content of the result array
			JSONArray ja = (JSONArray) jo.get("result");
			   
			int arraySize = ja.length();
			for(int i=0; i < arraySize; i++){
				JSONObject oj = ja.getJSONObject(i);
				HashMap<String, Object> hs = new HashMap<String, Object>();
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					Object value = null;
					// Only the exact lowercase key "timestamp" is reformatted. The key is
					// lowercased after this check, when it is stored.
					if(key.equals("timestamp")){
						value = formatterDate(oj.getString(key));
					}else{
						value = oj.get(key);
					}
					// Keys are lowercased here but not in getContentFromJson, so headline fields
					// must be looked up in lower case. Keys that differ only in case overwrite
					// each other.
					hs.put(key.toLowerCase(), value);
				}
				listItem.add(hs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	/**
	 * Convert the JSON string to HashMap 
	 * @param result JSON string
	 * @return HashMap
	 */
	public HashMap<String, Object> getContentFromJson(String result) {

		HashMap<String, Object> hs = new HashMap<String, Object>();
		
		try {			
			JSONObject jo = new JSONObject(result);
			
			// get the result content
			JSONArray ja = (JSONArray) jo.get("result");
			// Only the first element of "result" is read; an empty array gives an empty map.
			if(ja.length()>0){	
				JSONObject oj = ja.getJSONObject(0);
				   
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					Object value = null;
					if(key.equals("timestamp")){
						value = formatterDate(oj.getString(key));
					}else{
						value = oj.get(key);
					}
					hs.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * Convert the JSON string to list of HashMap
	 * @param result JSON string
	 * @return List of HashMap
	 */
	public ArrayList<HashMap<String, Object>> getHeadlineFromJson_News(String result) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				
		try {
			// The payload is a bare array here, and timestamps are left as sent.
			JSONArray ja = new JSONArray(result);
			int arraySize = ja.length();
			for(int i=0; i < arraySize; i++){
				JSONObject oj = ja.getJSONObject(i);
				HashMap<String, Object> hs = new HashMap<String, Object>();
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key.toLowerCase(), oj.get(key));
				}
				listItem.add(hs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	/**
	 * Convert the JSON string to HashMap 
	 * @param result JSON string
	 * @return HashMap
	 */
	public HashMap<String, Object> getContentFromJson_News(String result) {

		HashMap<String, Object> hs = new HashMap<String, Object>();
		
		try {			
			JSONArray ja = new JSONArray(result);
			if(ja.length()>0){	
				JSONObject oj = ja.getJSONObject(0);	   
				Iterator<?> it = oj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, oj.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * Format the string to 'yyyy/MM/dd HH:mm' style
	 * @param date String contain date
	 * @return string, or null if the date is null or empty
	 */
	private Object formatterDate(String date) {
		// Expects yyyyMMddHHmm text, so "123456789012" becomes "1234/56/78 90:12". Exactly 10
		// characters leaves nothing after the colon. 1 to 9 characters throw
		// StringIndexOutOfBoundsException, which the callers' JSONException handlers do not catch.
		Object value=null;
		if(date != null && !date.equals("")){
			value = new StringBuilder(date.substring(0,4)).append("/")
					.append(date.substring(4,6)).append("/")
					.append(date.substring(6,8)).append(" ")
					.append(date.substring(8,10)).append(":")
					.append(date.substring(10)).toString();
		}
		return value;
	}
	
}
