package com.talrotia.storage.struct.fieldstruct;

/**
 * Shares of the buy/sell bar, each between 0 and 1: bidPer and askPer split the whole bar, and
 * each side's AM and PM shares split that side. All start at 0.
 */
public class BuySellBarStruct {
	private double bidPer;
	private double askPer;
	private double bidAMPer;
	private double bidPMPer;
	private double askAMPer;
	private double askPMPer;
	
	public BuySellBarStruct() {
		
	}
	
	public double getBidPer() {
		return bidPer;
	}
	
	public void setBidPer(double bidPer) {
		this.bidPer = bidPer;
	}
	
	public double getAskPer() {
		return askPer;
	}
	
	public void setAskPer(double askPer) {
		this.askPer = askPer;
	}
	
	public double getBidAMPer() {
		return bidAMPer;
	}
	
	public void setBidAMPer(double bidAMPer) {
		this.bidAMPer = bidAMPer;
	}
	
	public double getBidPMPer() {
		return bidPMPer;
	}
	
	public void setBidPMPer(double bidPMPer) {
		this.bidPMPer = bidPMPer;
	}
	
	public double getAskAMPer() {
		return askAMPer;
	}
	
	public void setAskAMPer(double askAMPer) {
		this.askAMPer = askAMPer;
	}
	
	public double getAskPMPer() {
		return askPMPer;
	}
	
	public void setAskPMPer(double askPMPer) {
		this.askPMPer = askPMPer;
	}
}
