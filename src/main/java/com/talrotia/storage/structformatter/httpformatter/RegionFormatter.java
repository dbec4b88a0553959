package com.talrotia.storage.structformatter.httpformatter;

/**
 * Wire value: as RecordsFormatter reads it.
 */
public class RegionFormatter extends RecordsFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static RegionFormatter regionFormatter;
	
	// make it private so only this class can initiate
	private RegionFormatter() {
		
	}
	
	public static RegionFormatter getInstance(){
		if(regionFormatter == null) {
			regionFormatter = new RegionFormatter();
		}
		return regionFormatter;
	}
}
