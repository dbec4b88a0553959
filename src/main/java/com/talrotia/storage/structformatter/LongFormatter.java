package com.talrotia.storage.structformatter;

import java.util.List;

/**
 * Fields read as Long (turnover, volume, trades, days, board lot, time in milliseconds): a whole
 * number such as "1200".
 */
public class LongFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static LongFormatter longFormatter;
	
	// make it private so only this class can initiate
	private LongFormatter() {
		
	}
	
	public static LongFormatter getInstance(){
		if(longFormatter == null) {
			longFormatter = new LongFormatter();
		}
		return longFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * "1200" gives 1200. A decimal point or other text throws NumberFormatException, and
	 * StructFormatter then stores null.
	 */
	public Object formatString(String value) {
		return Long.valueOf(value.trim());
	}
}
