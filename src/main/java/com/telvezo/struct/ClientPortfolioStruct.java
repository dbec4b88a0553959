/*
 * Holds one portfolio row with every amount and quantity stored as text defaulting to "0", and
 * codes and names defaulting to empty strings, so callers parse the numbers themselves.
 */
package com.telvezo.struct;

public class ClientPortfolioStruct {
	private int recordIndex			= 0;
	private String stockCode		= "";
	private String stockName		= "";
	private String stockOnHand		= "0";
	private String currency			= "";
	private String lastCloseAvgPrice= "0";
	private String avgPrice			= "0";
	private String nominal          = "0";
	private String t1Qty			= "0";
	private String lastClosingPrice	= "0";
	private String mktValue			= "0";
	private String profitLoss		= "0";
	private String profitLossPct	= "0";
	private String marginValue		= "0";
	private String marginRatio		= "0";
	private String queuedQty		= "0";
	/**
	 * Unlike the other text fields it has no initializer, so it reads null until set.
	 */
	private String stockCurrency;
	private String qodChange = "0";
	
	/**
	 * Writes marketValue, a field separate from mktValue; neither setter updates the other, so
	 * callers must read the one they wrote.
	 */
	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	/**
	 * Declared after its setter and given "0" by the constructor rather than by an initializer.
	 */
	private String marketValue;
    
    public ClientPortfolioStruct() {
    	marketValue			= "0";
    }
    
    public String getMarketValue(){
    	return marketValue;
    }
    
	/**
	 * recordIndex is the one int field; it starts at 0 and has no range check.
	 */
	public int getRecordIndex() {return recordIndex;}
	public void setRecordIndex(int recordIndex) {this.recordIndex = recordIndex;}

	public String getStockCode() {return stockCode;}
	public void setStockCode(String stockCode) {this.stockCode = stockCode;}

	public String getStockName() {return stockName;}
	public void setStockName(String stockName) {this.stockName = stockName;}

	public String getStockOnHand() {return stockOnHand;}
	public void setStockOnHand(String stockOnHand) {this.stockOnHand = stockOnHand;}

	public String getCurrency() {return currency;}
	public void setCurrency(String currency) {this.currency = currency;}

	public String getLastCloseAvgPrice() {return lastCloseAvgPrice;}
	public void setLastCloseAvgPrice(String lastCloseAvgPrice) {this.lastCloseAvgPrice = lastCloseAvgPrice;}
	
	public String getAvgPrice() {return avgPrice;}
	public void setAvgPrice(String avgPrice) {this.avgPrice = avgPrice;}

	public String getNominal () {return nominal; }
    public void setNominal (String nominal) {this.nominal = nominal; }

	public String getT1Qty() {return t1Qty;}
	public void setT1Qty(String t1Qty) {this.t1Qty = t1Qty;}

	public String getLastClosingPrice() {return lastClosingPrice;}
	public void setLastClosingPrice(String lastClosingPrice) {this.lastClosingPrice = lastClosingPrice;}

	/**
	 * Backs getMktValue only; getMarketValue reads the separate marketValue field.
	 */
	public String getMktValue() {return mktValue;}
	public void setMktValue(String mktValue) {this.mktValue = mktValue;}

	public String getProfitLoss() {return profitLoss;}
	public void setProfitLoss(String profitLoss) {this.profitLoss = profitLoss;}

	/**
	 * Called by the exact lowercase names getprofitLossPct and setprofitLossPct; a caller written
	 * against getProfitLossPct will not compile.
	 */
	public String getprofitLossPct() {return profitLossPct;}
	public void setprofitLossPct(String profitLossPct) {this.profitLossPct = profitLossPct;}

	public String getMarginValue() {return marginValue;}
	public void setMarginValue(String marginValue) {this.marginValue = marginValue;}

	public String getMarginRatio() {return marginRatio;}
	public void setMarginRatio(String marginRatio) {this.marginRatio = marginRatio;}
	
	public String getQueuedQty() {return queuedQty;}
	public void setQueuedQty(String queuedQty) {this.queuedQty = queuedQty;}
	/**
	 * Returns null unless set, while getCurrency returns an empty string by default; the two
	 * fields are independent.
	 */
	public String getStockCurrency() {return stockCurrency;}
	public void setStockCurrency(String stockCurrency) {this.stockCurrency = stockCurrency;}

	public String getQodChange() {
		return qodChange;
	}

	public void setQodChange(String qodChange) {
		this.qodChange = qodChange;
	}
}
