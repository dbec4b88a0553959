/*
 * Turns an "ask|bid" string into a BidAskQtyStruct by splitting at the first bar; it is reached
 * through FieldFormatter.formatData and keeps one lazily created instance.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskQtyStruct;

import java.util.List;

public class BidAskQtyFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static BidAskQtyFormatter bidAskQtyFormatter;
	
	// make it private so only this class can initiate
	private BidAskQtyFormatter() {
		
	}
	
	public static BidAskQtyFormatter getInstance(){
		if(bidAskQtyFormatter == null) {
			bidAskQtyFormatter = new BidAskQtyFormatter();
		}
		return bidAskQtyFormatter;
	}
	
	public String getField() {
		return null;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Only the first "|" splits, so "2|0" gives ask "2" and bid "0", and "1|2|3" gives ask "1" and
	 * bid "2|3"; with no bar the struct comes back with neither side set.
	 */
	public Object formatString(String value) {
		String string = value;
		BidAskQtyStruct bidAskQtyStruct = new BidAskQtyStruct();
		int ind = string.indexOf("|");
		if(ind != -1){
			String ask = string.substring(0,ind);
			String bid = string.substring(ind+1, string.length());
			bidAskQtyStruct.setAsk(ask);
			bidAskQtyStruct.setBid(bid);
		}
		return bidAskQtyStruct;
	}
	
	/**
	 * Prints the same split applied to a sample string.
	 */
	public static void main(String[] args) {
		String string = "2|0";
		String ask = string.substring(0,string.indexOf("|"));
		String bid = string.substring(string.indexOf("|")+1, string.length());
		System.out.println("ask : " + ask + ",bid : " + bid);
	}
}
