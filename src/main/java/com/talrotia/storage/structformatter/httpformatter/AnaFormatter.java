package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class AnaFormatter extends RecordsFormatter{
	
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
}
