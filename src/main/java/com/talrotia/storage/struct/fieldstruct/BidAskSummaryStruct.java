package com.talrotia.storage.struct.fieldstruct;

/**
 * One price level of the bid/ask queue: volume and number of orders on each side, as text. A side
 * not received stays null.
 */
public class BidAskSummaryStruct {
	private String bidVolume;
	private String bidNumber;
	private String askVolume;
	private String askNumber;
	private Integer spreadNo;
	
	public String getBidVolume() {
		return bidVolume;
	}
	
	public void setBidVolume(String bidVolume) {
		this.bidVolume = bidVolume;
	}
	
	public String getBidNumber() {
		return bidNumber;
	}
	
	public void setBidNumber(String bidNumber) {
		this.bidNumber = bidNumber;
	}
	
	public String getAskVolume() {
		return askVolume;
	}
	
	public void setAskVolume(String askVolume) {
		this.askVolume = askVolume;
	}
	
	public String getAskNumber() {
		return askNumber;
	}
	
	public void setAskNumber(String askNumber) {
		this.askNumber = askNumber;
	}
	
	public void setSpreadNo(Integer spreadNo) {
		this.spreadNo = spreadNo;
	}
}
