package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.PriceUDStruct;

import java.util.List;

/**
 * Price up / unchanged / down counts.
 * Wire value: "<up>|<no>|<down>", three whole numbers, e.g. "812|300|650". A blank part stays null.
 */
public class PriceUDFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static PriceUDFormatter priceUDFormatter;
	
	// make it private so only this class can initiate
	private PriceUDFormatter() {
		
	}
	
	public static PriceUDFormatter getInstance(){
		if(priceUDFormatter == null) {
			priceUDFormatter = new PriceUDFormatter();
		}
		return priceUDFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * "812|300|650" gives up 812, no 300 and down 650. Other field counts give an empty struct.
	 */
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("\\|", -1);
		PriceUDStruct priceUDStruct = new PriceUDStruct();
		
		if(values.length == 3) {
			if(!values[0].trim().equals("")) {
				priceUDStruct.setUp(Long.parseLong(values[0].trim()));
			}
			if(!values[1].trim().equals("")) {
				priceUDStruct.setNo(Long.parseLong(values[1].trim()));
			}
			if(!values[2].trim().equals("")) {
				priceUDStruct.setDown(Long.parseLong(values[2].trim()));
			}
		}
		return priceUDStruct;
	}
}
