package com.talrotia.storage.structformatter;

/**
 * Turns the raw value of one quote field into the object the screens read.
 */
public interface Formatter {
	
	public Object formatData(String code, String field, Object value);
	
	public String getField();
}
