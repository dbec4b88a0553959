package com.talrotia.storage.structformatter;

import java.util.List;

/**
 * A memo: free text, kept as received.
 */
public class MemoFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static MemoFormatter memoFormatter;
	
	// make it private so only this class can initiate
	private MemoFormatter() {
		
	}
	
	public static MemoFormatter getInstance(){
		if(memoFormatter == null) {
			memoFormatter = new MemoFormatter();
		}
		return memoFormatter;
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
