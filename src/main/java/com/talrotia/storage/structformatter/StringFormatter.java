package com.talrotia.storage.structformatter;

import java.util.List;

/**
 * Fields read as text. Values on the wire (one CSV column each; quote a value that holds a comma):
 * 1 code; 2, 3, 4 name in traditional Chinese, simplified Chinese, English; 16 security type
 * ("STK", "CALL", "PUT", "BULL", "BEAR"; see CodeTypeFormatter); 85 currency ("HKD"); 86 spread
 * "ask|bid", the tick sizes of the ask and bid side, e.g. "0.010|0.005" (shown as bid/ask);
 * 201 spread type as an integer string, 0-based ("0").
 */
public class StringFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static StringFormatter stringFormatter;
	
	// make it private so only this class can initiate
	private StringFormatter() {
		
	}
	
	public static StringFormatter getInstance(){
		if(stringFormatter == null) {
			stringFormatter = new StringFormatter();
		}
		return stringFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * The value as received: "HKD" gives "HKD".
	 */
	public Object formatString(String value) {
		return value;
	}
}
