/*
 * A plain holder: each setter stores the reference it is given, so the arrays are shared with the
 * caller rather than copied.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * The broker codes queued on each side at one spread level.
 */
public class BrokerStruct {
	/**
	 * Both arrays stay null until set.
	 */
	private String[] askBrokers;
	private String[] bidBrokers;
	private Integer spreadNo;
	
	public BrokerStruct() {
		
	}
	
	public String[] getAskBrokers() {
		return askBrokers;
	}
	
	public void setAskBrokers(String[] askBrokers) {
		this.askBrokers = askBrokers;
	}
	
	public String[] getBidBrokers() {
		return bidBrokers;
	}
	
	public void setBidBrokers(String[] bidBrokers) {
		this.bidBrokers = bidBrokers;
	}
	
	public void setSpreadNo(Integer spreadNo) {
		this.spreadNo = spreadNo;
	}
}
