package com.talrotia.storage.struct.fieldstruct;

/**
 * One side of one futures depth level: its spread number (0 is the best price) and the price and
 * quantity as text. The other side stays null.
 */
public class FutureDepthStruct {
	private Integer spreadNo;
	private String bidQty;
	private String bidPrice;
	private String askQty;
	private String askPrice;
	
	public Integer getSpreadNo() {
		return spreadNo;
	}
	
	public void setSpreadNo(Integer spreadNo) {
		this.spreadNo = spreadNo;
	}
	
	public String getBidQty() {
		return bidQty;
	}
	
	public void setBidQty(String bidQty) {
		this.bidQty = bidQty;
	}
	
	public String getBidPrice() {
		return bidPrice;
	}
	
	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}
	
	public String getAskQty() {
		return askQty;
	}
	
	public void setAskQty(String askQty) {
		this.askQty = askQty;
	}
	
	public String getAskPrice() {
		return askPrice;
	}
	
	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}
}
