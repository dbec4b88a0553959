/*
 * Holds one searched instrument's identity and last quote, all as strings, with a getter and
 * setter for most fields. Setters store what they are given without checks, and getters return
 * null until a value is set.
 */
package com.talrotia.storage.struct;

/**
 * Cached details of one searched code, filled from TCP rows ("S") or HTTP rows ("B"). The name
 * and trade fields are package fields so RecentSearchStocks can merge them directly.
 */
public class RecentSearchStruct {
	/**
	 * The key callers match on; setCode stores it as given, without trimming or a null check.
	 */
	String code;
	/**
	 * The display name and the three variants below each start null and are set independently.
	 */
	String name;
	String name_tc;
	String name_sc;
	String name_eng;
	/**
	 * Board lot, currency, spread type and quote type stay as received text and are not parsed
	 * into numbers.
	 */
	String boardLot;
	String currency;
	String spreadType;
	String quoteType;
	/**
	 * Prices keep the feed's own formatting, so a caller converting them must handle blanks and
	 * nulls.
	 */
	private String nominal;
	private String ask;
	private String bid;
	private String chg;
	private String chgPer;
	/**
	 * Kept as text; no time parsing happens here.
	 */
	private String timestamp;
	private String quoteCount;
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName_tc() {
		return name_tc;
	}
	
	public void setName_tc(String name_tc) {
		this.name_tc = name_tc;
	}
	
	public String getName_sc() {
		return name_sc;
	}
	
	public void setName_sc(String name_sc) {
		this.name_sc = name_sc;
	}
	
	public String getName_eng() {
		return name_eng;
	}
	
	public void setName_eng(String name_eng) {
		this.name_eng = name_eng;
	}
	
	public String getBoardLot() {
		return boardLot;
	}
	
	public void setBoardLot(String boardLot) {
		this.boardLot = boardLot;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getSpreadType() {
		return spreadType;
	}
	
	public void setSpreadType(String spreadType) {
		this.spreadType = spreadType;
	}
	
	public String getQuoteType() {
		return quoteType;
	}
	
	public void setQuoteType(String quoteType) {
		this.quoteType = quoteType;
	}
	
	public String getNominal() {
		return nominal;
	}
	
	public void setNominal(String nominal) {
		this.nominal = nominal;
	}
	
	public String getAsk() {
		return ask;
	}
	
	public void setAsk(String ask) {
		this.ask = ask;
	}
	
	public String getBid() {
		return bid;
	}
	
	public void setBid(String bid) {
		this.bid = bid;
	}
	
	public String getChg() {
		return chg;
	}
	
	public void setChg(String chg) {
		this.chg = chg;
	}
	
	public String getChgPer() {
		return chgPer;
	}
	
	public void setChgPer(String chgPer) {
		this.chgPer = chgPer;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getQuoteCount() {
		return quoteCount;
	}
}
