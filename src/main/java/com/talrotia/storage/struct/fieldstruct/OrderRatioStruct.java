/*
 * Derives a bid/ask imbalance percentage from a BidAskSummaryMap. calculateOrderRatio sums the bid
 * and ask volume strings for keys 0 to 2, where a volume may end in K or M, and stores (bid - ask)
 * / (bid + ask) * 100 in orderRatio. The ratio is set to null when no map is set or when the two
 * sums add to zero.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;

public class OrderRatioStruct {
	private BidAskSummaryMap bidAskSummaryMap;
	private Double orderRatio;
	public void calculateOrderRatio(){
		Double tobuyAmt;
		Double tosellAmt;
		String tempStr;
		Double ratio = null;
		if(bidAskSummaryMap!=null){
			Map<Integer, BidAskSummaryStruct> bidAskSummaryStructMap = bidAskSummaryMap.getMap();
			tobuyAmt = 0D;
			tosellAmt = 0D;
			for(int i=0;i<3;i++){
				BidAskSummaryStruct bidAskSummaryStruct = bidAskSummaryStructMap.get(i);
				if(bidAskSummaryStruct == null) continue;
				tempStr = bidAskSummaryStruct.getBidVolume();
				if(tempStr!=null){
					tobuyAmt+=StringToDouble(tempStr);
				}
				tempStr = bidAskSummaryStruct.getAskVolume();
				if(tempStr!=null){
					tosellAmt+=StringToDouble(tempStr);
				}
			}
			// Skipping a zero total avoids dividing by zero; for example, bids 300 and asks 100
			// give (300-100)/400*100 = 50.
			if((tobuyAmt+tosellAmt)!=0){
				ratio = (tobuyAmt-tosellAmt)/(tobuyAmt+tosellAmt)*100;
			}
		}
		setOrderRatio(ratio);
	}

	private Double StringToDouble(String s3){
		Double db=0.0;
		if(s3 != null && s3.trim().length() > 0){
			String str = s3.trim();
			int nPos = str.length()-1;
			// Parses every character except the last, so "1.5K" gives 1.5 and then 1500, and "2M"
			// gives 2000000; a one-character string is parsed whole.
			db = Double.parseDouble(nPos == 0 ? str : str.substring(0, nPos));
			char chType = str.charAt(nPos);
			if(chType == 'M' || chType == 'm'){
				db *= 1000000;
			}
			else if(chType == 'K' || chType == 'k'){
				db *= 1000;
			}
			else{
				// With no K or M suffix the whole string is parsed again, so "250" ends as 250,
				// not the 25 from the first parse.
				db = Double.parseDouble(str.substring(0, str.length()));
			}

		}
		return db;
	}
	public BidAskSummaryMap getBidAskSummaryMap() {
		return bidAskSummaryMap;
	}

	public void setBidAskSummaryMap(BidAskSummaryMap bidAskSummaryMap) {
		this.bidAskSummaryMap = bidAskSummaryMap;
	}

	public Double getOrderRatio() {
		return orderRatio;
	}

	public void setOrderRatio(Double orderRatio) {
		this.orderRatio = orderRatio;
	}
	
}
