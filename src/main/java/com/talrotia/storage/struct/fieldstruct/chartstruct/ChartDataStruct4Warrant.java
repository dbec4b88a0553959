/*
 * Holds one warrant chart record: a stock code and a date string plus numeric fields, each with a
 * getter and setter. Every boxed numeric field starts as null until it is set.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

public class ChartDataStruct4Warrant {
	/**
	 * Fields have package access, so classes in this package can read or write them without the
	 * accessors.
	 */
	String stockCode;
	String date;
	Double avgpricebuy;
	Long lpbuy;
	Double avgpricesell;
	Long lpsell;
	Long outstanding;
	/**
	 * outstandingpercent is a primitive double, so it starts at 0 and cannot hold null, unlike the
	 * boxed Long and Double fields around it.
	 */
	double outstandingpercent;
	Long sharestraded;
	Long noofwar;
	Double iv;
	Double hv20;
	Double rs19;
	Double rsi14;
	Double underlyhv;
	Double close;
	Long others4Common;
	Long others4Further;
	Long furtherBuy;
	Long furtherSell;
	
	/**
	 * isDraw starts true for every new instance and stays true until setDraw or code in this
	 * package changes it.
	 */
	boolean isDraw = true;
	
	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Double getAvgpricebuy() {
		return avgpricebuy;
	}

	public void setAvgpricebuy(Double avgpricebuy) {
		this.avgpricebuy = avgpricebuy;
	}

	public Long getLpbuy() {
		return lpbuy;
	}

	public void setLpbuy(Long lpbuy) {
		this.lpbuy = lpbuy;
	}

	public Double getAvgpricesell() {
		return avgpricesell;
	}

	public void setAvgpricesell(Double avgpricesell) {
		this.avgpricesell = avgpricesell;
	}

	public Long getLpsell() {
		return lpsell;
	}

	public void setLpsell(Long lpsell) {
		this.lpsell = lpsell;
	}

	public Long getOutstanding() {
		return outstanding;
	}

	public void setOutstanding(Long outstanding) {
		this.outstanding = outstanding;
	}

	/**
	 * Returns 0.0 when never set, because the field is primitive.
	 */
	public double getOutstandingpercent() {
		return outstandingpercent;
	}

	public void setOutstandingpercent(double outstandingpercent) {
		this.outstandingpercent = outstandingpercent;
	}

	public Long getSharestraded() {
		return sharestraded;
	}

	public void setSharestraded(Long sharestraded) {
		this.sharestraded = sharestraded;
	}

	public Long getNoofwar() {
		return noofwar;
	}

	public void setNoofwar(Long noofwar) {
		this.noofwar = noofwar;
	}

	public Double getIv() {
		return iv;
	}

	public void setIv(Double iv) {
		this.iv = iv;
	}

	public Double getHv20() {
		return hv20;
	}

	public void setHv20(Double hv20) {
		this.hv20 = hv20;
	}

	public Double getRs19() {
		return rs19;
	}

	public void setRs19(Double rs19) {
		this.rs19 = rs19;
	}

	public Double getRsi14() {
		return rsi14;
	}

	public void setRsi14(Double rsi14) {
		this.rsi14 = rsi14;
	}

	public Double getUnderlyhv() {
		return underlyhv;
	}

	public void setUnderlyhv(Double underlyhv) {
		this.underlyhv = underlyhv;
	}

	public Double getClose() {
		return close;
	}

	public void setClose(Double close) {
		this.close = close;
	}

	public Long getOthers4Common() {
		return others4Common;
	}

	public void setOthers4Common(Long others4Common) {
		this.others4Common = others4Common;
	}

	public Long getOthers4Further() {
		return others4Further;
	}

	public void setOthers4Further(Long others4Further) {
		this.others4Further = others4Further;
	}

	public Long getFurtherBuy() {
		return furtherBuy;
	}

	public void setFurtherBuy(Long furtherBuy) {
		this.furtherBuy = furtherBuy;
	}

	public Long getFurtherSell() {
		return furtherSell;
	}

	public void setFurtherSell(Long furtherSell) {
		this.furtherSell = furtherSell;
	}

	/**
	 * The getter follows the boolean naming form, so the property reads as isDraw and is written
	 * through setDraw.
	 */
	public boolean isDraw() {
		return isDraw;
	}

	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}
	
}
