package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The formatters of this package share one wire value: records joined by '#', each with its fields
 * joined by '|', e.g. "a|b#c|d".
 */
abstract class RecordsFormatter extends FieldFormatter{
	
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
		String[] values = value.split("#");
		List<String[]> records = new ArrayList<String[]>();
		for(int i = 0; i < values.length; i++) {
			records.add(values[i].split("\\|", -1));
		}
		return records;
	}
}
