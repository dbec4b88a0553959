/*
 * Holds a mutable set of trade-filter criteria: a time window, bid/ask side, match type, trading
 * period, volume and turnover. Each constant group lists the accepted codes for the side,
 * match-type or period field. Each group's zero code equals the int field's default, so a new
 * instance reads as "no filter" until a setter stores something else.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TransFilter {
	
	public static final int BIDASK_ALLTYPE = 0;
	public static final int BIDASK_BIDTYPE = 1;
	public static final int BIDASK_ASKTYPE = 2;
	


	public static final int MATCH_All_TYPE = 0;
	public static final int MATCH_AUTO_TYPE = 1;
	public static final int MATCH_MANUAL_TYPE = 2;

	public static final int TRADINGPERIOD_WHOLEDAY = 0;
	public static final int TRADINGPERIOD_MORNING = 1;
	public static final int TRADINGPERIOD_AFTERNOON = 2;
	
	int starttime;
	int endtime;
	int bidAskFlag;
	int tradeType;
	int volume;
	int tradingPeriod;
	long turnover;

	public int getBidAskFlag() {
		return bidAskFlag;
	}

	public int getEndtime() {
		return endtime;
	}

	public int getStarttime() {
		return starttime;
	}

	public int getTradeType() {
		return tradeType;
	}

	public int getTradingPeriod() {
		return tradingPeriod;
	}

	public long getTurnover() {
		return turnover;
	}

	public int getVolume() {
		return volume;
	}

	public void setBidAskFlag(int bidAskFlag) {
		this.bidAskFlag = bidAskFlag;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setTradingPeriod(int tradingPeriod) {
		this.tradingPeriod = tradingPeriod;
	}

	public void setTurnover(long turnover) {
		// Stores the argument times 1000, so after setTurnover(5) getTurnover returns 5000, not 5.
		this.turnover = turnover * 1000;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	/**
	 * Returns true when any criterion is nonzero. A new filter, or one whose setters were all
	 * given 0, returns false.
	 */
	public boolean hasChanged(){	
		return ( (starttime) != 0 || (endtime) != 0 || (bidAskFlag)!=0 || (tradeType ) != 0 || (volume)  !=0 
				|| (turnover ) !=0|| (tradingPeriod) !=0); 
	}
	
}
