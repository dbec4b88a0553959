/*
 * Stores bull and bear turnover exactly as given and derives nothing, so whoever fills it computes
 * allTurnover and both percents itself.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * Bull and bear turnover, their total, and each side's share of it.
 */
public class TurnoverCBBCStruct {
	private Long bullTurnover;
	private Long bearTurnover;
	private Long allTurnover;
	/**
	 * The percents are plain doubles starting at 0, while the Long turnovers start null.
	 */
	private double bullPercent;
	private double bearPercent;
	
	public void setBullTurnover(Long bullTurnover) {
		this.bullTurnover = bullTurnover;
	}
	
	public void setBearTurnover(Long bearTurnover) {
		this.bearTurnover = bearTurnover;
	}
	
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}
	
	public void setBullPercent(double bullPercent) {
		this.bullPercent = bullPercent;
	}
	
	public void setBearPercent(double bearPercent) {
		this.bearPercent = bearPercent;
	}
}
