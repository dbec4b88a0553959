package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wire value: records joined by '#', each with its fields joined by '|', e.g. "a|b#c|d".
 */
public class AnaFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static AnaFormatter anaFormatter;
	
	// make it private so only this class can initiate
	private AnaFormatter() {
		
	}
	
	public static AnaFormatter getInstance(){
		if(anaFormatter == null) {
			anaFormatter = new AnaFormatter();
		}
		return anaFormatter;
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
