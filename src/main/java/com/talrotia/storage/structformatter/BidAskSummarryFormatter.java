package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;

import java.util.List;

/**
 * Fields 81 and 241, the bid/ask queue by price level; both fill the same ten levels.
 * Wire value: records joined by '#', each "<volume><number>|<side>|<spreadNo>" (the record
 * OrderRatioFormatter reads):
 * volume   - the queued volume as shown, e.g. "3500", "120K" or "1.2M";
 * number   - the number of orders, always the last three digits, zero-padded ("003" for 3);
 * side     - "B" bid or "A" ask;
 * spreadNo - the level, 0 (best price) to 9.
 * Example: "120K003|B|0#45000012|A|0#8000001|B|1" gives level 0 bid 120K (3), ask 45000 (12), and
 * level 1 bid 8000 (1). "|B|3" blanks the bid side of level 3. Only the levels sent change.
 */
public class BidAskSummarryFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static BidAskSummarryFormatter bidAskSummarryFormatter;
	
	// make it private so only this class can initiate
	private BidAskSummarryFormatter() {
		
	}
	
	public static BidAskSummarryFormatter getInstance(){
		if(bidAskSummarryFormatter == null) {
			bidAskSummarryFormatter = new BidAskSummarryFormatter();
		}
		return bidAskSummarryFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Records without three fields or without a spread number are skipped. A first part shorter
	 * than three characters throws StringIndexOutOfBoundsException, and a number or spread that is
	 * not an integer throws NumberFormatException.
	 */
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("#");
		BidAskSummaryMap bidAskSummaryMap = new BidAskSummaryMap();
		
		for(int i = 0; i < values.length; i++) {
			String[] datas = values[i].split("\\|");
			if(datas.length == 3 && !datas[2].trim().equals("")) {
				BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
				String volNo = datas[0].trim();
				String volume = "";
				String number = "";
				if(!volNo.equals("")) {
					volume = volNo.substring(0, volNo.length() - 3);
					// "003" is shown as "3"
					number = String.valueOf(Integer.parseInt(volNo.substring(volNo.length() - 3)));
				}
				String bidAskFlag = datas[1].trim();
				if(bidAskFlag.equals("B")) {
					bidAskSummaryStruct.setBidVolume(volume);
					bidAskSummaryStruct.setBidNumber(number);
				} else if(bidAskFlag.equals("A")) {
					bidAskSummaryStruct.setAskVolume(volume);
					bidAskSummaryStruct.setAskNumber(number);
				}
				Integer spreadNo = Integer.parseInt(datas[2].trim());
				bidAskSummaryStruct.setSpreadNo(spreadNo);
				bidAskSummaryMap.updateMap(spreadNo, bidAskSummaryStruct);
			}
		}
		return bidAskSummaryMap;
	}
}
