/*
 * Keeps a map from stock code to RecentSearchStruct and merges each add2Map call into any entry
 * already stored. Values that are null, empty, "-" or "--" count as missing. A missing code drops
 * the call. A new code also needs at least one name and all four of board lot, currency, spread
 * type and quote type. For a stored entry, missing values leave the old field in place.
 */
package com.talrotia.storage.struct;

import com.nortavo.android.CodeNameProcess;

import java.util.HashMap;

public class RecentSearchStocks {
	private HashMap<String, RecentSearchStruct> mRecentStocks = new HashMap<String, RecentSearchStruct>();
	public void add2Map(String Code,String TcName,String ScName,String EngName,String BoardLot,
			String Currency,String SpreadType,String QuoteType){
		if(isIllegal(Code)){
			return ;
		}
		if(mRecentStocks ==null){
			mRecentStocks = new HashMap<String, RecentSearchStruct>();
		}
		RecentSearchStruct tempStruct;
		if(mRecentStocks.containsKey(Code)){
			tempStruct = mRecentStocks.get(Code);
		}
		else{
			if(isIllegal(TcName)&& isIllegal(ScName)&& isIllegal(EngName)){
				return ;
			}
			if(isIllegal(BoardLot)||isIllegal(Currency)||isIllegal(SpreadType)||isIllegal(QuoteType)){
				return;
			}
			tempStruct = new RecentSearchStruct();
		}
		tempStruct.code = Code;
		tempStruct.name_tc = isIllegal(TcName) == true ? tempStruct.name_tc:TcName;
		tempStruct.name_sc = isIllegal(ScName) == true ? tempStruct.name_sc:ScName;
		tempStruct.name_eng = isIllegal(EngName) == true ? tempStruct.name_eng:EngName;
		// Built after the three names are merged, so a call that carries only EngName still uses
		// the stored TcName and ScName.
		tempStruct.name = CodeNameProcess.processCodeName(tempStruct.name_tc,tempStruct.name_sc,tempStruct.name_eng);
		tempStruct.boardLot = isIllegal(BoardLot) == true ? tempStruct.boardLot:BoardLot;
		tempStruct.currency = isIllegal(Currency) == true ? tempStruct.currency:Currency;
		tempStruct.spreadType = isIllegal(SpreadType) == true ? tempStruct.spreadType:SpreadType;
		tempStruct.quoteType = isIllegal(QuoteType) == true ? tempStruct.quoteType:QuoteType;
		
		mRecentStocks.put(Code, tempStruct);
	}
	
	public RecentSearchStruct getRecentStock(String Code){
		RecentSearchStruct rss = null;
		// A null or empty code returns null without a map lookup; an unknown code also gives null.
		if(Code != null && !Code.equals(""))
			rss = mRecentStocks.get(Code);
		return rss;
	}
	
	private boolean isIllegal(String str){
		return (str == null || str.equals("") || str.equals("-") || str.equals("--"));
	}
}
