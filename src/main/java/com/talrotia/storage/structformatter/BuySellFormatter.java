package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

/**
 * Field 88, the buy/sell bar of the day.
 * Wire value: "<bidAM>|<bidPM>|<askAM>|<askPM>", four whole numbers: the volume traded at the bid
 * and at the ask, in the morning and in the afternoon session.
 * Example: "300|100|150|50" gives bid 0.67 of the bar (AM 0.75, PM 0.25) and ask 0.33 (AM 0.75,
 * PM 0.25).
 */
public class BuySellFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static BuySellFormatter buySellFormatter;
	
	// make it private so only this class can initiate
	private BuySellFormatter() {
		
	}
	
	public static BuySellFormatter getInstance(){
		if(buySellFormatter == null) {
			buySellFormatter = new BuySellFormatter();
		}
		return buySellFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Shares are rounded by NumberFormatter.format and stay 0 where their total is 0. Other field
	 * counts, or a blank first field, give an empty struct.
	 */
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("\\|");
		BuySellBarStruct buySellBarStruct = new BuySellBarStruct();
		
		if(values.length == 4) {
			if(values[0].trim().equals("")) {
				return buySellBarStruct;
			}
			
			long bidAM = Long.parseLong(values[0].trim());
			long bidPM = Long.parseLong(values[1].trim());
			long askAM = Long.parseLong(values[2].trim());
			long askPM = Long.parseLong(values[3].trim());
			long bid = bidAM + bidPM;
			long ask = askAM + askPM;
			long total = bid + ask;
			
			if(total != 0) {
				buySellBarStruct.setBidPer(NumberFormatter.format((double)bid/total));
				buySellBarStruct.setAskPer(NumberFormatter.format((double)ask/total));
			}
			if(bid != 0) {
				buySellBarStruct.setBidAMPer(NumberFormatter.format((double)bidAM/bid));
				buySellBarStruct.setBidPMPer(NumberFormatter.format((double)bidPM/bid));
			}
			if(ask != 0) {
				buySellBarStruct.setAskAMPer(NumberFormatter.format((double)askAM/ask));
				buySellBarStruct.setAskPMPer(NumberFormatter.format((double)askPM/ask));
			}
		}
		
		return buySellBarStruct;
	}
}
