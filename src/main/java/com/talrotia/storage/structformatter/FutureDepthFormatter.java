package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.FutureDepthMap;
import com.talrotia.storage.struct.fieldstruct.FutureDepthStruct;

import java.util.List;

/**
 * Field 120, the futures depth, five levels a side.
 * Wire value: records joined by '#', each "<side>|<spreadNo>|<price>|<qty>":
 * side     - "B" bid or "A" ask;
 * spreadNo - the level, 0 (best price) to 4;
 * price    - the price as shown, e.g. "20150";
 * qty      - the quantity, e.g. "12".
 * Example: "B|0|20150|12#A|0|20151|8". "B|3||" blanks bid level 3. Only the levels sent change.
 */
public class FutureDepthFormatter extends FieldFormatter{
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static FutureDepthFormatter futureDepthFormatter;
	
	// make it private so only this class can initiate
	private FutureDepthFormatter() {
		
	}
	
	public static FutureDepthFormatter getInstance(){
		if(futureDepthFormatter == null) {
			futureDepthFormatter = new FutureDepthFormatter();
		}
		return futureDepthFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Each record is stored under spreadNo + side, e.g. "0B". Records without four fields or with
	 * another side are skipped; a spread number that is not an integer throws
	 * NumberFormatException.
	 */
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("#");
		FutureDepthMap futureDepthMap = new FutureDepthMap();
		
		for(int i = 0; i < values.length; i++) {
			// -1 keeps trailing empty fields, so "B|3||" still has four
			String[] datas = values[i].split("\\|", -1);
			if(datas.length == 4) {
				String side = datas[0].trim();
				Integer spreadNo = Integer.parseInt(datas[1].trim());
				FutureDepthStruct futureDepthStruct = new FutureDepthStruct();
				futureDepthStruct.setSpreadNo(spreadNo);
				if(side.equals("B")) {
					futureDepthStruct.setBidPrice(datas[2]);
					futureDepthStruct.setBidQty(datas[3]);
				} else if(side.equals("A")) {
					futureDepthStruct.setAskPrice(datas[2]);
					futureDepthStruct.setAskQty(datas[3]);
				} else {
					continue;
				}
				futureDepthMap.updateMap(spreadNo + side, futureDepthStruct);
			}
		}
		return futureDepthMap;
	}
}
