/*
 * Turns a quote string of '#'-separated bid/ask records into an order ratio. formatString fills a
 * fresh OrderRatioStruct's BidAskSummaryMap with one BidAskSummaryStruct per usable record, keyed
 * by spread number, then calls calculateOrderRatio and returns getOrderRatio. getInstanc creates
 * one shared instance lazily, and getField and formatList return null.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.OrderRatioStruct;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.List;

/**
 * Formatter For OrderRatio
 * Calculation Formatter
 *
 */
public class OrderRatioFormatter extends FieldFormatter{

	private static OrderRatioFormatter orderRatioFormatter;
	private OrderRatioFormatter(){
		
	}
	public static OrderRatioFormatter getInstanc(){
		if(orderRatioFormatter == null){
			orderRatioFormatter = new OrderRatioFormatter();
		}
		return orderRatioFormatter;
	}
	
	@Override
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List<String> value) {
		return null;
	}

	@Override
	public Object formatString(String value) {
		OrderRatioStruct orderRatioStruct = new OrderRatioStruct();
		orderRatioStruct.setBidAskSummaryMap(new BidAskSummaryMap());
		// Each record is 'volNo|flag|spread'. A record that doesn't split into exactly three
		// parts, or whose spread is blank, is skipped.
		final String[] values = value.split("#");
		for(int i = 0; i < values.length; i++) {
			final String[] datas = values[i].split("\\|");
			if(datas.length == 3){
				BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
				if(datas[2] != null && !datas[2].trim().equals(""))
				{
					// the last three digits are the number, the rest is the volume
					String volNo = datas[0];
					String Volume = "";
					String Number = "";
					if(volNo!=null&&!volNo.trim().equals("")){
						// A non-blank datas[0] needs at least three characters: "12345" gives
						// Volume "12" and Number "345".
						Volume = volNo.substring(0,volNo.length()-3);
						Number = volNo.substring(volNo.length()-3);
					}
					String bidAskFlag = datas[1].trim();
					if(bidAskFlag.equals("B")){
						bidAskSummaryStruct.setBidNumber(Number);
						bidAskSummaryStruct.setBidVolume(Volume);
					}else if(bidAskFlag.equals("A")){
						bidAskSummaryStruct.setAskNumber(Number);
						bidAskSummaryStruct.setAskVolume(Volume);
					}
					// A flag other than B or A still stores the struct, with only its spread set.
					// A non-numeric spread makes parseInt throw NumberFormatException.
					Integer spreadNo = Integer.parseInt(datas[2]);
					bidAskSummaryStruct.setSpreadNo(spreadNo);
					orderRatioStruct.getBidAskSummaryMap().updateMap(spreadNo,bidAskSummaryStruct);
				}
			}					
		}
		orderRatioStruct.calculateOrderRatio();
		return orderRatioStruct.getOrderRatio();
	}

}
