/*
 * Holds one trade's price, volume and labels. The price and volume setters take primitives and box
 * them, so those getters return null only for fields never set.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * One trade of the trade queue. Fields not received stay null.
 */
public class TransStruct {
	private Double price;
	private Long volume;
	private String transType;
	private String bidAskFlag;
	/**
	 * Kept as received text, not parsed.
	 */
	private String time;
	private String transNo;
	
	public Double getPrice() {
		return price;
	}
	
	/**
	 * Autoboxes into the Double field; callers unboxing getPrice must check for null first.
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	
	public Long getVolume() {
		return volume;
	}
	
	public void setVolume(long volume) {
		this.volume = volume;
	}
	
	public String getTransType() {
		return transType;
	}
	
	public void setTransType(String transType) {
		this.transType = transType;
	}
	
	public String getBidAskFlag() {
		return bidAskFlag;
	}
	
	public void setBidAskFlag(String bidAskFlag) {
		this.bidAskFlag = bidAskFlag;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTransNo() {
		return transNo;
	}
	
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
}
