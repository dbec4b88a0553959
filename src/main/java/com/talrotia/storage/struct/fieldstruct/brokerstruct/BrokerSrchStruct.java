/*
 * Holds one broker or broker-group entry as strings: a code, names in three variants, a region and
 * an array of member codes.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

/**
 * Names of a broker, or of a broker group with the broker codes it holds.
 */
public class BrokerSrchStruct {
	private String code;
	private String engName;
	private String tcName;
	private String scName;
	private String region;
	/**
	 * Stays null until setBrokersStrings is called; the array is kept by reference, not copied.
	 */
	private String[] brokersStrings;
	
	public BrokerSrchStruct() {
		
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Only the three names have getters in this class.
	 */
	public String getEngName() {
		return engName;
	}
	
	public void setEngName(String engName) {
		this.engName = engName;
	}
	
	public String getTcName() {
		return tcName;
	}
	
	public void setTcName(String tcName) {
		this.tcName = tcName;
	}
	
	public String getScName() {
		return scName;
	}
	
	public void setScName(String scName) {
		this.scName = scName;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public void setBrokersStrings(String[] brokersStrings) {
		this.brokersStrings = brokersStrings;
	}
}
