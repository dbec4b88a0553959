/*
 * Holds a volume breakdown, per price or as a total, into all, auto-matched and manually matched
 * volume, plus ratio fields. Sorting with compareTo orders summaries by total volume. Counters
 * start at 0, and the update* methods add to them, restarting from 0 when clean() left them null.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TransSummary implements Comparable{

	private Long allVolume  =  0l;
	private Long autoMatchVolume= 0l;
	private Long manualMatchVolume = 0l;
	/**
	 * The ratio fields are only stored and returned; nothing here computes them from the volumes.
	 */
	private Double ratioInAll= 0.0;
	private Double autoMatchRadio = 0.0;
	private Double autoMatchRatioInAll= 0.0;
	private Double manualMatchRatio= 0.0;
	private Double manualMatchRatioInAll= 0.0;
	private Integer price;
	
	public Long getAllVolume() {
		return allVolume;
	}
	public Double getAutoMatchRadio() {
		return autoMatchRadio;
	}
	public Double getAutoMatchRatioInAll() {
		return autoMatchRatioInAll;
	}
	public Long getAutoMatchVolume() {
		return autoMatchVolume;
	}
	public Double getManualMatchRatio() {
		return manualMatchRatio;
	}
	public Double getManualMatchRatioInAll() {
		return manualMatchRatioInAll;
	}
	public Long getManualMatchVolume() {
		return manualMatchVolume;
	}
	public Integer getPrice() {
		return price;
	}
	public Double getRatioInAll() {
		return ratioInAll;
	}
	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}
	public void setAutoMatchRadio(Double autoMatchRadio) {
		this.autoMatchRadio = autoMatchRadio;
	}
	public void setAutoMatchRatioInAll(Double autoMatchRatioInAll) {
		this.autoMatchRatioInAll = autoMatchRatioInAll;
	}
	public void setAutoMatchVolume(Long autoMatchVolume) {
		this.autoMatchVolume = autoMatchVolume;
	}
	public void setManualMatchRatio(Double manualMatchRatio) {
		this.manualMatchRatio = manualMatchRatio;
	}
	public void setManualMatchRatioInAll(Double manualMatchRatioInAll) {
		this.manualMatchRatioInAll = manualMatchRatioInAll;
	}
	public void setManualMatchVolume(Long manulMatchVolume) {
		this.manualMatchVolume = manulMatchVolume;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
	public void setRatioInAll(Double ratioInAll) {
		this.ratioInAll = ratioInAll;
	}

	public void updateAllVolume(Long volume) {
		if (allVolume == null)
			allVolume = 0l;
		allVolume += volume;
	}
	
	public void updateAutoMatchVolume (Long autoVol){
		if(autoMatchVolume==null){
			autoMatchVolume=0l;
		}
		autoMatchVolume +=autoVol;
	}
	public void updateManualMatchVolume (Long manualVol){
		if (manualMatchVolume==null){
			manualMatchVolume=0l;
		}
		manualMatchVolume +=manualVol;
	}
	
	/**
	 * Afterwards every counter and ratio is null and price is 0, so getters return null until a
	 * setter or update method runs. compareTo on a cleaned summary throws NullPointerException.
	 */
	public void clean() {
		price = 0;
		allVolume =null ;
		autoMatchVolume=null ;
		manualMatchVolume=null ;
		ratioInAll=null ;
		autoMatchRadio=null ;
		autoMatchRatioInAll=null ;
		manualMatchRatio=null ;
		manualMatchRatioInAll=null ;
	}
		
	@Override
	public int compareTo(Object another) {
		TransSummary compareTarget =(TransSummary)another;
		return getAllVolume().compareTo(compareTarget.getAllVolume()); 
	}
}
