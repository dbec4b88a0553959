package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class Top5Formatter extends RecordsFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static Top5Formatter top5Formatter;
	
	// make it private so only this class can initiate
	private Top5Formatter() {
		
	}
	
	public static Top5Formatter getInstance(){
		if(top5Formatter == null) {
			top5Formatter = new Top5Formatter();
		}
		return top5Formatter;
	}
}
