package com.talrotia.storage.structformatter;

import java.util.List;

/**
 * An option field: text, kept as received.
 */
public class OptionFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static OptionFormatter optionFormatter;
	
	// make it private so only this class can initiate
	private OptionFormatter() {
		
	}
	
	public static OptionFormatter getInstance(){
		if(optionFormatter == null) {
			optionFormatter = new OptionFormatter();
		}
		return optionFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	public Object formatString(String value) {
		return value;
	}
}
