package com.talrotia.storage.structformatter;

import java.util.List;

/**
 * Fields read as Double (prices, changes, ratios): a decimal number such as "101.5" or "-0.25".
 */
public class DoubleFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static DoubleFormatter doubleFormatter;
	
	// make it private so only this class can initiate
	private DoubleFormatter() {
		
	}
	
	public static DoubleFormatter getInstance(){
		if(doubleFormatter == null) {
			doubleFormatter = new DoubleFormatter();
		}
		return doubleFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * "101.5" gives 101.5. Text that is not a number throws NumberFormatException, and
	 * StructFormatter then stores null.
	 */
	public Object formatString(String value) {
		return Double.valueOf(value.trim());
	}
}
