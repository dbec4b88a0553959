/*
 * Represents one trade: code, price, time, sequence number, side flag, trade type, turnover and
 * volume, held as wrapper types and strings. bidAskFlg and transType start as empty strings rather
 * than null. TransQueue matches transType against fixed codes and orders records by transNo.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TransRecord {
	private String bidAskFlg = "";
	private String code;
	private Integer price;
	private Integer time;
	/**
	 * TransQueue.updateSSRecords unboxes this for its > comparison, so a null transNo there throws
	 * NullPointerException.
	 */
	private Integer transNo;
	private String transType = "";
	private Long turnover;
	private Long volume;

	public String getBidAskFlg() {
		return bidAskFlg;
	}

	public String getCode() {
		return code;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getTime() {
		return time;
	}

	public Integer getTransNo() {
		return transNo;
	}

	public String getTransType() {
		return transType;
	}

	public Long getTurnover() {
		return turnover;
	}

	public Long getVolume() {
		return volume;
	}

	public void setBidAskFlg(String bidAskFlg) {
		this.bidAskFlg = bidAskFlg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setTransNo(Integer transNo) {
		this.transNo = transNo;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setTurnover(Long turnover) {
		this.turnover = turnover;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}
}
