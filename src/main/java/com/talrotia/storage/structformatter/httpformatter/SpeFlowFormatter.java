package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class SpeFlowFormatter extends RecordsFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static SpeFlowFormatter speFlowFormatter;
	
	// make it private so only this class can initiate
	private SpeFlowFormatter() {
		
	}
	
	public static SpeFlowFormatter getInstance(){
		if(speFlowFormatter == null) {
			speFlowFormatter = new SpeFlowFormatter();
		}
		return speFlowFormatter;
	}
}
