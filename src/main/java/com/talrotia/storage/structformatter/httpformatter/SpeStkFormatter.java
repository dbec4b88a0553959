package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class SpeStkFormatter extends RecordsFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static SpeStkFormatter speStkFormatter;
	
	// make it private so only this class can initiate
	private SpeStkFormatter() {
		
	}
	
	public static SpeStkFormatter getInstance(){
		if(speStkFormatter == null) {
			speStkFormatter = new SpeStkFormatter();
		}
		return speStkFormatter;
	}
}
