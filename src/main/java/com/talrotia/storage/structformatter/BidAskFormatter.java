package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskQtyStruct;

import java.util.List;

/**
 * A bid/ask pair. Wire value: "<ask>|<bid>", as BidAskQtyFormatter reads, e.g. "101.5|101.4".
 */
public class BidAskFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static BidAskFormatter bidAskFormatter;
	
	// make it private so only this class can initiate
	private BidAskFormatter() {
		
	}
	
	public static BidAskFormatter getInstance(){
		if(bidAskFormatter == null) {
			bidAskFormatter = new BidAskFormatter();
		}
		return bidAskFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * "101.5|101.4" gives ask "101.5" and bid "101.4". Without a pipe, neither side is set.
	 */
	public Object formatString(String value) {
		String string = value;
		BidAskQtyStruct bidAskStruct = new BidAskQtyStruct();
		int ind = string.indexOf("|");
		if(ind != -1){
			bidAskStruct.setAsk(string.substring(0, ind));
			bidAskStruct.setBid(string.substring(ind + 1));
		}
		return bidAskStruct;
	}
}
