package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class SpeBroFormatter extends RecordsFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static SpeBroFormatter speBroFormatter;
	
	// make it private so only this class can initiate
	private SpeBroFormatter() {
		
	}
	
	public static SpeBroFormatter getInstance(){
		if(speBroFormatter == null) {
			speBroFormatter = new SpeBroFormatter();
		}
		return speBroFormatter;
	}
}
