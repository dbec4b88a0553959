/*
 * Turns JSON response text into lists of string maps, one map per JSON object, copying each key
 * with its value read through getString. The first two methods read only the first element of a
 * top-level array and walk its "MultiQuote" array, while formatIndexBarContent reads the "content"
 * array of a top-level object. No state is shared between calls. A JSONException is printed and
 * whatever was built before it is returned.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePortfolioFormatter {

	public ArrayList<HashMap<String, String>>  formatDLPortfolioContentOnly(String result){
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		
		try {			
			JSONArray ja = new JSONArray(result);
			// An empty top-level array yields an empty list rather than an exception.
			if(ja.length()>0){	
				JSONObject oj = ja.getJSONObject(0);
				JSONArray ja1 = oj.getJSONArray("MultiQuote");
				for(int i=0; i<ja1.length(); i++){
					HashMap<String, String> hs = new HashMap<String, String>();
				    JSONObject oj1 = ja1.getJSONObject(i);	
					   
					Iterator<?> it = oj1.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						hs.put(key, oj1.getString(key));
					}
					listItem.add(hs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	/**
	 * Convert the JSON string to arraylist containing a String as well as arraylist of HashMap<String, String> 
	 * @param result JSON string
	 * @return ArrayList<Object> 
	 */
	public ArrayList<Object>  formatForFreePortfolioContent(String result){
		
		// Result layout: index 0 holds the Timestamp string and index 1 holds the list of quote
		// maps; for example [{"Timestamp":"t","MultiQuote":[{"a":"1"}]}] gives ["t", [{a=1}]].
		ArrayList<Object> totalList = new ArrayList<Object>();
		
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		
		try {			
			JSONArray ja = new JSONArray(result);
			if(ja.length()>0){
				JSONObject oj = ja.getJSONObject(0);
				// Timestamp is added before the quotes are parsed, so a failure inside MultiQuote
				// leaves a list holding only the timestamp.
				totalList.add(oj.getString("Timestamp"));
				JSONArray ja1 = oj.getJSONArray("MultiQuote");
				for(int i=0; i<ja1.length(); i++){
					HashMap<String, String> hs = new HashMap<String, String>();
				    JSONObject oj1 = ja1.getJSONObject(i);	
					   
					Iterator<?> it = oj1.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						hs.put(key, oj1.getString(key));
					}
					listItem.add(hs);
				}
				// The quote list is appended only after every quote has parsed, and an empty
				// top-level array returns an empty totalList.
				totalList.add(listItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}
	
	
public ArrayList<HashMap<String, String>>  formatIndexBarContent(String jsonString){
		
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		
		try {			
			JSONObject jobj = new JSONObject(jsonString);
			// Unlike the other two methods, the input here must be a JSON object, not an array.
			JSONArray ja = jobj.getJSONArray("content");
			for(int i=0; i<ja.length(); i++){
				HashMap<String, String> hs = new HashMap<String, String>();
			    JSONObject oj1 = ja.getJSONObject(i);	
			    
				Iterator<?> it = oj1.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, oj1.getString(key));
				}
				listItem.add(hs);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
}
