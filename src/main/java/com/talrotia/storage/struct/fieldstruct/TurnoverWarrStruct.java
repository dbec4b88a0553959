/*
 * Stores call and put turnover exactly as given and derives nothing, so the caller computes
 * allTurnover and both percents consistently with the two sides.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * Call and put turnover, their total, and each side's share of it.
 */
public class TurnoverWarrStruct {
	private Long callTurnover;
	private Long putTurnover;
	private Long allTurnover;
	/**
	 * The percents are primitives defaulting to 0; the turnovers are Long and stay null until set.
	 */
	private double callPercent;
	private double putPercent;
	
	public void setCallTurnover(Long callTurnover) {
		this.callTurnover = callTurnover;
	}
	
	public void setPutTurnover(Long putTurnover) {
		this.putTurnover = putTurnover;
	}
	
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}
	
	public void setCallPercent(double callPercent) {
		this.callPercent = callPercent;
	}
	
	public void setPutPercent(double putPercent) {
		this.putPercent = putPercent;
	}
}
