/*
 * Holds one chart bar's prices, volume, date and a newLine flag. Prices and volume are boxed so an
 * unset value reads null instead of zero.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

/**
 * One bar of the main chart. Boxed values stay null until set.
 */
public class ChartMainStruct {
	private Double open;
	private Double high;
	private Double low;
	private Double close;
	private Long volume;
	private String date;
	/**
	 * Defaults to false and is carried over by copy.
	 */
	private boolean newLine;
	
	public Double getOpen() {
		return open;
	}
	
	public void setOpen(Double open) {
		this.open = open;
	}
	
	public Double getHigh() {
		return high;
	}
	
	public void setHigh(Double high) {
		this.high = high;
	}
	
	public Double getLow() {
		return low;
	}
	
	public void setLow(Double low) {
		this.low = low;
	}
	
	public Double getClose() {
		return close;
	}
	
	public void setClose(Double close) {
		this.close = close;
	}
	
	public Long getVolume() {
		return volume;
	}
	
	public void setVolume(Long volume) {
		this.volume = volume;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}
	
	/**
	 * A new bar with the same values.
	 */
	public ChartMainStruct copy() {
		ChartMainStruct newStruct = new ChartMainStruct();
		// Double, Long and String are immutable, so sharing the references still gives an
		// independent bar: calling a setter on one copy leaves the other unchanged.
		newStruct.setOpen(open);
		newStruct.setHigh(high);
		newStruct.setLow(low);
		newStruct.setClose(close);
		newStruct.setVolume(volume);
		newStruct.setDate(date);
		newStruct.setNewLine(newLine);
		return newStruct;
	}
}
