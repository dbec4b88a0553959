package com.talrotia.storage.struct.fieldstruct;

/**
 * Ask and bid quantities as received; each stays null until set.
 */
public class BidAskQtyStruct {
	private String ask;
	private String bid;
	
	public void setAsk(String ask) {
		this.ask = ask;
	}
	
	public void setBid(String bid) {
		this.bid = bid;
	}
}
