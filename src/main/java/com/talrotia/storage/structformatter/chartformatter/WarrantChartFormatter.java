package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartDataStruct4Warrant;
import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Warrant chart data of a code, one ChartDataStruct4Warrant a date.
 * Wire value: records joined by '#', each with 19 fields joined by '|', in this order:
 * date|avgpricebuy|lpbuy|avgpricesell|lpsell|outstanding|outstandingpercent|sharestraded|noofwar|
 * iv|hv20|rs19|rsi14|underlyhv|close|others4Common|others4Further|furtherBuy|furtherSell
 * Prices, outstandingpercent, iv, hv20, rs19, rsi14 and underlyhv are decimal numbers; lpbuy,
 * lpsell, outstanding, sharestraded, noofwar and the last four are whole numbers. A blank field
 * stays unset.
 */
public class WarrantChartFormatter extends FieldFormatter {
	
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static WarrantChartFormatter warrantChartFormatter;
	
	// make it private so only this class can initiate
	private WarrantChartFormatter() {
		
	}
	
	public static WarrantChartFormatter getInstance(){
		if(warrantChartFormatter == null) {
			warrantChartFormatter = new WarrantChartFormatter();
		}
		return warrantChartFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Returns the records in input order. Records without 19 fields are skipped; a number that
	 * does not parse throws NumberFormatException.
	 */
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("#");
		List<ChartDataStruct4Warrant> records = new ArrayList<ChartDataStruct4Warrant>();
		
		for(int i = 0; i < values.length; i++) {
			String[] datas = values[i].split("\\|", -1);
			if(datas.length == 19) {
				ChartDataStruct4Warrant struct = new ChartDataStruct4Warrant();
				struct.setStockCode(code);
				struct.setDate(datas[0]);
				struct.setAvgpricebuy(toDouble(datas[1]));
				struct.setLpbuy(toLong(datas[2]));
				struct.setAvgpricesell(toDouble(datas[3]));
				struct.setLpsell(toLong(datas[4]));
				struct.setOutstanding(toLong(datas[5]));
				if(!datas[6].trim().equals("")) {
					struct.setOutstandingpercent(Double.parseDouble(datas[6].trim()));
				}
				struct.setSharestraded(toLong(datas[7]));
				struct.setNoofwar(toLong(datas[8]));
				struct.setIv(toDouble(datas[9]));
				struct.setHv20(toDouble(datas[10]));
				struct.setRs19(toDouble(datas[11]));
				struct.setRsi14(toDouble(datas[12]));
				struct.setUnderlyhv(toDouble(datas[13]));
				struct.setClose(toDouble(datas[14]));
				struct.setOthers4Common(toLong(datas[15]));
				struct.setOthers4Further(toLong(datas[16]));
				struct.setFurtherBuy(toLong(datas[17]));
				struct.setFurtherSell(toLong(datas[18]));
				records.add(struct);
			}
		}
		return records;
	}
	
	private Double toDouble(String data) {
		return data.trim().equals("") ? null : Double.valueOf(data.trim());
	}
	
	private Long toLong(String data) {
		return data.trim().equals("") ? null : Long.valueOf(data.trim());
	}
}
