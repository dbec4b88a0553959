package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wire value: records joined by '#', each with its fields joined by '|', e.g. "a|b#c|d".
 */
public class SpeBroFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static SpeBroFormatter speBroFormatter;
	
	// make it private so only this class can initiate
	private SpeBroFormatter() {
		
	}
	
	public static SpeBroFormatter getInstance(){
		if(speBroFormatter == null) {
			speBroFormatter = new SpeBroFormatter();
		}
		return speBroFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * "a|b#c|d" gives a list of the records ["a","b"] and ["c","d"].
	 */
	public Object formatString(String value) {
		String string = (String)value;
		String[] values = string.split("#");
		List<String[]> records = new ArrayList<String[]>();
		for(int i = 0; i < values.length; i++) {
			records.add(values[i].split("\\|"));
		}
		return records;
	}
}
