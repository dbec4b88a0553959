/*
 * Holds one code's trade records and the totals and summaries derived from them. Records enter
 * through updateSSRecords, which appends only records whose transNo is above the current last one.
 * getTop20Summarys rebuilds per-price auto-match volumes from allRecords on every call, and also
 * refreshes the most active auto-match price and its tie flag. Turnover and volume totals grow
 * through the update* methods, and the VWAP getters compute their results from those totals at
 * read time. Most other fields are holders filled from outside through setters.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TransQueue implements FieldStruct {

	String code;
	private Long blockTradeNumber;

	/**
	 * updateSSRecords treats the last element as the highest transNo seen, so the list stays
	 * ascending only if each batch is ascending.
	 */
	List<TransRecord> allRecords = new ArrayList<TransRecord>();
	List<TransRecord> filteredRecords = new ArrayList<TransRecord>();
	List<TransSummary> filteredSummarys = new ArrayList<TransSummary>();
	List<TransSummary> blockSummarys = new ArrayList<TransSummary>();

	BlockTrade blockTrade = new BlockTrade();
	TransFilter transFilter = new TransFilter();

	/**
	 * The VWAP fields other than blockTradeVWAP act as caches. Each getter recomputes its value from
	 * turnover and volume and overwrites whatever the setter stored.
	 */
	private Integer VWAP = 0;
	/**
	 * Running totals fed by updateAllTurnover and updateAllVolume and read by getVWAP.
	 */
	private Long allTurnover =0l;
	private Long allVolume =0l; // TOTAL VOLUME
	/**
	 * Unlike the other VWAP fields, no getter recomputes this one; it keeps whatever
	 * setBlockTradeVWAP stored.
	 */
	private Integer blockTradeVWAP = 0;

	BuySellBarStruct wholeDayRatio = new BuySellBarStruct();
	BuySellBarStruct blockTradeRatio = new BuySellBarStruct();

	private Integer[] topBigPrice = null;
	private Integer midTime;

	private TopFiveQueue topFiveQueue = new TopFiveQueue();

	TransSummary filteredTotalSummary = new TransSummary();
	private Integer filteredVWAP = 0; // result of all filtered trans record
	private Integer autoFilteredVWAP = 0;
	private Integer manualFilteredVWAP = 0;

	private Long filteredTotalVolume =0l;
	private Long autoTotalVolume =0l;
	private Long manualTotalVolume = 0l;

	private Double autoRatio = 0.0;
	private Double manulRatio = 0.0;

	private Long filteredTurnover =0l;
	private Long autoTurnover= 0l;
	private Long manualTurnover= 0l;

	BuySellBarStruct filteredBidAskRatio = new BuySellBarStruct();
	Long filteredBidTurnover = 0l;
	Long filteredAskTurnover = 0l;
	/**
	 * Written by getTop20Summarys (null when no record qualifies) or by its setter; null until one
	 * of them runs.
	 */
	Integer autoMatchMostActivePrice;
	Integer filteredMostActivePrice = 0;
	Integer filteredAutoMatchMostActivePrice = 0;
	Integer filteredManualMatchMostActivePrice = 0;

	/**
	 * True when the top two prices from the last getTop20Summarys call have equal auto-match
	 * volume, so the most active price is not unique.
	 */
	boolean doubleAutoMatchMostActivePrice = false;

	public List<TransRecord> getAllRecords() {
		return allRecords;
	}

	/**
	 * Returns null when auto volume is null or zero. getFilteredVWAP and getManualFilteredVWAP
	 * return 0 in that case. Otherwise the division is done in double and rounded half-to-even by
	 * Math.rint, e.g. turnover 1005 over volume 10 gives 100.5, which becomes 100.
	 */
	public Integer getAutoFilteredVWAP() {
		if (autoTurnover == null || autoTotalVolume == null || autoTotalVolume == 0) {
			autoFilteredVWAP = null;
		} else {
			autoFilteredVWAP = (int) Math.rint(autoTurnover / (autoTotalVolume.doubleValue() ));
		}
		return autoFilteredVWAP;

	}

	public Double getAutoRatio() {
		return autoRatio;
	}

	public Long getAutoTotalVolume() {
		return autoTotalVolume;
	}

	public Long getAutoTurnover() {
		return autoTurnover;
	}

	public List<TransSummary> getBlockSummarys() {
		return blockSummarys;
	}

	/**
	 * Each call rescans allRecords from scratch, so the result and the most-active fields reflect
	 * the records present at call time.
	 */
	public List<TransSummary> getTop20Summarys() {
		List<TransRecord> tmpRecord = getAllRecords();
		HashMap<Integer, TransSummary> tmpSummaryMap = new HashMap<Integer, TransSummary>();
		List<TransSummary> tmpSummaryList = new ArrayList<TransSummary>();
		for (int i = 0; i < tmpRecord.size(); i++) {
			TransRecord tmpRec = tmpRecord.get(i);
			Integer tmpPrice = tmpRec.getPrice();
			// Only records with trans type " ", "U" or "Y" are counted. If none qualify, the
			// result is empty and autoMatchMostActivePrice becomes null.
			if (tmpRec.getTransType().equals(" ") || tmpRec.getTransType().equals("U") || tmpRec.getTransType().equals("Y")) {
				TransSummary tmpSummary;
				// The map merges records of the same price into one summary, and the list holds
				// each summary once for sorting.
				if (tmpSummaryMap.containsKey(tmpPrice)) {
					tmpSummary = tmpSummaryMap.get(tmpPrice);
				} else {
					tmpSummary = new TransSummary();
					tmpSummary.setPrice(tmpPrice);
					tmpSummaryList.add(tmpSummary);
					tmpSummaryMap.put(tmpPrice, tmpSummary);
				}
				tmpSummary.setAutoMatchVolume(tmpSummary.getAutoMatchVolume() + tmpRec.getVolume());
				// TransSummary.compareTo orders by allVolume, so copying the auto volume into
				// allVolume makes the sort below rank prices by auto-matched volume.
				tmpSummary.setAllVolume(tmpSummary.getAutoMatchVolume());
			}
		}

		// Ascending by volume, so the last element is the busiest price. Collections.sort is
		// stable, so equal volumes keep first-seen order and the earlier price wins a tie.
		Collections.sort(tmpSummaryList);
		doubleAutoMatchMostActivePrice = false;
		if (tmpSummaryList.size() > 0) {
			autoMatchMostActivePrice = tmpSummaryList.get(tmpSummaryList.size() - 1).getPrice();
			if (tmpSummaryList.size() > 1) {
				// Only the top two are compared: volumes 50, 50, 30 set the flag, while 50, 30, 30
				// do not.
				if ((tmpSummaryList.get(tmpSummaryList.size() - 1).getAutoMatchVolume() - tmpSummaryList.get(tmpSummaryList.size() - 2).getAutoMatchVolume()) == 0)
					doubleAutoMatchMostActivePrice = true;
			}
		} else
			autoMatchMostActivePrice = null;
		List<TransSummary> summaryList = new ArrayList<TransSummary>();
		List<Integer> tmpList = new ArrayList<Integer>();

		// Walks from the high-volume end, so at most 20 prices are kept even when more exist.
		for (int i = 0; i < 20; i++) { // copy prices of the 20 largest volumes to tmpList
			if (i < tmpSummaryList.size()) {
				tmpList.add(tmpSummaryList.get(tmpSummaryList.size() - 1 - i).getPrice());
			}
		}

		// Re-sorts the chosen prices ascending, then the loop reads them backwards, so the result
		// is ordered by price descending. For example, 100 (vol 30), 101 (vol 50) and 99 (vol 10)
		// set the most active price to 101 and return 101, 100, 99.
		Collections.sort(tmpList);

		for (int i = 0; i < tmpList.size(); i++) {
			Integer mapKey = tmpList.get(tmpList.size() - 1 - i);
			summaryList.add(tmpSummaryMap.get(mapKey));
		}
		return summaryList;
	}

	public Integer getAutoMatchMostActivePrice() {
		return autoMatchMostActivePrice;
	}

	public BlockTrade getBlockTrade() {
		return blockTrade;
	}

	public Long getBlockTradeNumber() {
		return blockTradeNumber;
	}

	public BuySellBarStruct getBlockTradeRatio() {
		return blockTradeRatio;
	}

	public Integer getBlockTradeVWAP() {
		return blockTradeVWAP;
	}

	public String getCode() {
		return code;
	}

	public Integer getFilteredAutoMatchMostActivePrice() {
		return filteredAutoMatchMostActivePrice;
	}

	public BuySellBarStruct getFilteredBidAskRatio() {
		return filteredBidAskRatio;
	}

	public Integer getFilteredManualMatchMostActivePrice() {
		return filteredManualMatchMostActivePrice;
	}

	public Integer getFilteredMostActivePrice() {
		return filteredMostActivePrice;
	}

	public List<TransRecord> getFilteredRecords() {
		return filteredRecords;
	}

	public List<TransSummary> getFilteredSummarys() {
		return filteredSummarys;
	}

	public TransSummary getFilteredTotalSummary() {
		return filteredTotalSummary;
	}

	public Long getFilteredTotalVolume() {
		return filteredTotalVolume;
	}

	public Long getFilteredTurnover() {
		return filteredTurnover;
	}

	/**
	 * Uses the same Math.rint division as getAutoFilteredVWAP, but returns 0 instead of null when
	 * no filtered volume was recorded.
	 */
	public Integer getFilteredVWAP() {

		if (filteredTurnover == null || filteredTotalVolume == null || filteredTotalVolume == 0) {
			filteredVWAP = 0;
		} else {
			filteredVWAP = (int) Math.rint(filteredTurnover / filteredTotalVolume.doubleValue());
		}

		return filteredVWAP;
	}

	/**
	 * Returns 0 on zero or null volume; otherwise manual turnover 2500 over volume 20 gives 125.
	 */
	public Integer getManualFilteredVWAP() {
		if (manualTurnover == null || manualTotalVolume == null || manualTotalVolume == 0) {
			manualFilteredVWAP = 0;
		} else {
			manualFilteredVWAP = (int) Math.rint(manualTurnover / manualTotalVolume.doubleValue());
		}

		return manualFilteredVWAP;
	}


	public Long getManualTotalVolume() {
		return manualTotalVolume;
	}

	public Long getManualTurnover() {
		return manualTurnover;
	}

	public Double getManulRatio() {
		return manulRatio;
	}

	public Integer getMidTime() {
		return midTime;
	}

	public Integer[] getTopBigPrice() {
		return topBigPrice;
	}

	public TopFiveQueue getTopFiveQueue() {
		return topFiveQueue;
	}

	public TransFilter getTransFilter() {
		return transFilter;
	}

	/**
	 * Returns null, not 0, when allVolume is null or zero; e.g. allTurnover 999 over allVolume 4
	 * is 249.75, which rounds to 250.
	 */
	public Integer getVWAP() {

		if ( allTurnover == null || allVolume == null || allVolume == 0) {
			VWAP = null;
		} else {
			VWAP = (int) Math.rint(allTurnover / allVolume.doubleValue());
		}
		
		return VWAP;
	}

	public BuySellBarStruct getWholeDayRatio() {
		return wholeDayRatio;
	}

	/**
	 * The list is kept by reference, so later updateSSRecords calls append to the caller's list. A
	 * null here makes updateSSRecords throw on its size check once a non-empty batch arrives.
	 */
	public void setAllRecords(List<TransRecord> allRecords) {
		this.allRecords = allRecords;
	}

	public void setAutoFilteredVWAP(Integer autoFilteredVWAP) {
		this.autoFilteredVWAP = autoFilteredVWAP;
	}

	public void setAutoRatio(Double autoRatio) {
		this.autoRatio = autoRatio;
	}

	public void setAutoTotalVolume(Long autoTotalVolume) {
		this.autoTotalVolume = autoTotalVolume;
	}

	public void setAutoTurnover(Long autoTurnover) {
		this.autoTurnover = autoTurnover;
	}

	public void setBlockSummarys(List<TransSummary> blockSummarys) {
		this.blockSummarys = blockSummarys;
	}

	public void setBlockTrade(BlockTrade blockTrade) {
		this.blockTrade = blockTrade;
	}

	public void setBlockTradeNumber(Long blockTradeNumber) {
		this.blockTradeNumber = blockTradeNumber;
	}

	public void setBlockTradeRatio(BuySellBarStruct blockTradeRatio) {
		this.blockTradeRatio = blockTradeRatio;
	}

	public void setBlockTradeVWAP(Integer blockTradeVWAP) {
		this.blockTradeVWAP = blockTradeVWAP;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFilteredAutoMatchMostActivePrice(Integer filteredAutoMatchMostActivePrice) {
		this.filteredAutoMatchMostActivePrice = filteredAutoMatchMostActivePrice;
	}

	public void setFilteredBidAskRatio(BuySellBarStruct filteredBidAskRatio) {
		this.filteredBidAskRatio = filteredBidAskRatio;
	}

	public void setFilteredManualMatchMostActivePrice(Integer filteredManualMatchMostActivePrice) {
		this.filteredManualMatchMostActivePrice = filteredManualMatchMostActivePrice;
	}

	public void setFilteredMostActivePrice(Integer filteredMostActivePrice) {
		this.filteredMostActivePrice = filteredMostActivePrice;
	}

	public void setFilteredRecords(List<TransRecord> filteredRecords) {
		this.filteredRecords = filteredRecords;
	}

	public void setFilteredSummarys(List<TransSummary> filteredSummarys) {
		this.filteredSummarys = filteredSummarys;
	}

	public void setFilteredTotalSummary(TransSummary filteredTotalSummary) {
		this.filteredTotalSummary = filteredTotalSummary;
	}

	public void setFilteredTotalVolume(Long filteredTotalVolume) {
		this.filteredTotalVolume = filteredTotalVolume;
	}

	public void setFilteredTurnover(Long filteredTurnover) {
		this.filteredTurnover = filteredTurnover;
	}

	public void setFilteredVWAP(Integer filteredVWAP) {
		this.filteredVWAP = filteredVWAP;
	}

	public void setManualFilteredVWAP(Integer manualFilteredVWAP) {
		this.manualFilteredVWAP = manualFilteredVWAP;
	}


	public void setManualTotalVolume(Long manualTotalVolume) {
		this.manualTotalVolume = manualTotalVolume;
	}

	public void setManualTurnover(Long manualTurnover) {
		this.manualTurnover = manualTurnover;
	}

	public void setManulRatio(Double manulRatio) {
		this.manulRatio = manulRatio;
	}

	public void setMidTime(Integer midTime) {
		this.midTime = midTime;
	}

	public void setTopBigPrice(Integer[] topBigPrice) {
		this.topBigPrice = topBigPrice;
	}

	public void setTopFiveQueue(TopFiveQueue topFiveQueue) {
		this.topFiveQueue = topFiveQueue;
	}

	public void setTransFilter(TransFilter transFilter) {
		this.transFilter = transFilter;
	}

	public void setVWAP(Integer vwap) {
		VWAP = vwap;
	}

	public void setWholeDayRatio(BuySellBarStruct wholeDayRatio) {
		this.wholeDayRatio = wholeDayRatio;
	}

	/**
	 * A null or empty batch is ignored, and into an empty list the whole batch goes in unchecked.
	 * Otherwise each record is compared only with the transNo of the record that was last before
	 * the loop. With last transNo 10, a batch 9, 11, 12 appends 11 and 12. Records within the
	 * batch are not compared with each other, so two 11s would both be added.
	 */
	public void updateSSRecords(List<TransRecord> addRecords) {
		if (addRecords != null && addRecords.size() != 0) {
			if (allRecords.size() == 0) {
				allRecords.addAll(addRecords);
			} else {
				TransRecord lastTran = allRecords.get(allRecords.size() - 1);
				for (int i = 0; i < addRecords.size(); i++) {
					if (addRecords.get(i).getTransNo() > lastTran.getTransNo()) {
						allRecords.add(addRecords.get(i));
					}
				}
			}

		}
	}

	public void updateHTTPRecords(List<TransRecord> addRecords) {
		// highest transNo is at last
		if (addRecords != null && addRecords.size() != 0) {
			if (allRecords == null || allRecords.size() == 0) {
				allRecords.addAll(addRecords);
			} else {
				TransRecord lastTran = addRecords.get(addRecords.size() - 1);
				for (int i = 0; i < allRecords.size(); i++) {

					if (allRecords.get(i).getTransNo() > lastTran.getTransNo()) {

						addRecords.add(allRecords.get(i));
					}
				}
			}

		}
	}

	/**
	 * Each update* method adds its argument to a running total, first turning a null total into 0,
	 * so it works after a setter stored null. A null argument throws NullPointerException when
	 * unboxed.
	 */
	public void updateAutoTotalVolume (Long autoTotalVol){
		if (autoTotalVolume == null)
			autoTotalVolume = 0l;
		autoTotalVolume += autoTotalVol;
	}
	
	public void updateAutoTurnover(Long turnover) {
		if (autoTurnover == null)
			autoTurnover = 0l;
		autoTurnover = autoTurnover + turnover;
	}

	public void updateFilteredTurnover(Long turnover) {
		if (filteredTurnover == null)
			filteredTurnover = 0l;
		filteredTurnover= filteredTurnover+ turnover;
	}

	public void updateFilteredVolume(Long filteredTotalVol) {
		if (filteredTotalVolume == null)
			filteredTotalVolume = 0l;
		filteredTotalVolume += filteredTotalVol;
	}

	public void updateManualTotalVolume(Long manualTotalVol) {
		if (manualTotalVolume == null)
			manualTotalVolume = 0l;
		manualTotalVolume += manualTotalVol;
	}

	public void updateManualTurnover(Long turnover) {
		if (manualTurnover == null)
			manualTurnover = 0l;
		manualTurnover= manualTurnover + turnover;
	}

	public Long getAllTurnover() {
		return allTurnover;
	}

	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}

	public void updateAllTurnover (Long turnover) {
		if(allTurnover==null){
			allTurnover=0l;
		}
		allTurnover += turnover;
	}
	public Long getAllVolume() {
		return allVolume;
	}

	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}

	public void updateAllVolume (Long volume){
		if(allVolume==null){
			allVolume=0l;
		}	
		allVolume += volume;
	}
	
	public Long getFilteredBidTurnover() {
		return filteredBidTurnover;
	}

	public void setFilteredBidTurnover(Long filteredBidTurnover) {
		this.filteredBidTurnover = filteredBidTurnover;
	}
	public void updateFilteredBidTurnover (Long turnover) {
		if(filteredBidTurnover==null){
			filteredBidTurnover=0l;
		}
		filteredBidTurnover += turnover;
	}
	public Long getFilteredAskTurnover() {
		return filteredAskTurnover;
	}

	public void setFilteredAskTurnover(Long filteredAskTurnover) {
		this.filteredAskTurnover = filteredAskTurnover;
	}
	public void updateFilteredAskTurnover(Long turnover) {
		if(filteredAskTurnover==null){
			filteredAskTurnover=0l;
		}
		filteredAskTurnover += turnover;
	}

	/**
	 * Resets filteredTotalSummary in place: its price becomes 0 and its counters null.
	 * TransSummary's update methods then restart those counters from 0.
	 */
	public void cleanTotalSummary() {
		filteredTotalSummary.clean();
	}

	public boolean isDoubleAutoMatchMostActivePrice() {
		return doubleAutoMatchMostActivePrice;
	}

	public void setDoubleAutoMatchMostActivePrice(boolean doubleAutoMatchMostActivePrice) {
		this.doubleAutoMatchMostActivePrice = doubleAutoMatchMostActivePrice;
	}

	public void setAutoMatchMostActivePrice(Integer autoMatchMostActivePrice) {
		this.autoMatchMostActivePrice = autoMatchMostActivePrice;
	}

}
