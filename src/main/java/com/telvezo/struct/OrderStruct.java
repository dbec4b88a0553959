package com.telvezo.struct;

/**
 * One order of the order book: the order part of OrderDetailStruct plus goodTillDate and
 * validityType. Strings default to "" and numbers to 0.
 */
public class OrderStruct extends OrderDetailStruct {

	private String goodTillDate	= "";
	private String validityType	= "";


	public String getGoodTillDate() {
		return goodTillDate;
	}


	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}


	public String getValidityType() {
		return validityType;
	}


	public void setValidityType(String validityType) {
		this.validityType = validityType;
	}
}
