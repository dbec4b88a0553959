/*
 * A plain mutable holder for one trade-history record, filled through its setters and read back
 * through its getters with no checks or conversion. The record index is the only number; price,
 * quantity, times and references are kept as text.
 */
package com.telvezo.struct;

public class TradeHistStruct {
	private int recordIndex =0;
	private String orderType = "";
	private String stockCode = "";
	private String stockName = "";
	/**
	 * Price and quantity start as the text "0" while the other text fields start empty, so a
	 * record whose price or quantity is never set still holds a numeric-looking value.
	 */
	private String exePrice = "0";
	private String tradeQty = "0";
	private String orderDatetime = "";
	private String exeTime = "";
	private String refNumber = "";
	private String tradeRef = "";
	
	public int getRecordIndex() {
		return recordIndex;
	}
	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public String getExePrice() {
		return exePrice;
	}
	public void setExePrice(String exePrice) {
		this.exePrice = exePrice;
	}
	public String getTradeQty() {
		return tradeQty;
	}
	public void setTradeQty(String tradeQty) {
		this.tradeQty = tradeQty;
	}
	public String getOrderDatetime() {
		return orderDatetime;
	}
	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}
	public String getExeTime() {
		return exeTime;
	}
	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}
	public String getTradeRef() {
		return tradeRef;
	}
	public void setTradeRef(String tradeRef) {
		this.tradeRef = tradeRef;
	}
	
}
