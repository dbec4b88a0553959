/*
 * Keeps chart bars keyed by date string in a TreeMap, so iteration runs in ascending string order.
 * updateMap merges an incoming bar into the bar for the same date, or adds it if the date is new,
 * and reports whether close, high or low changed. addToMap stores a given bar or builds a flat bar
 * from one price. copy duplicates each bar through its copy method.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class ChartMainMap {
    private TreeMap<String, ChartMainStruct> chartMap;
    public ChartMainMap(){
        chartMap = new TreeMap<String, ChartMainStruct>();
    }

    public boolean updateMap(String date, ChartMainStruct updateData) {
        Double oldHigh, newHigh;
        Long oldVolume, newVolume;
        Double oldLow, newLow, oldOpen, newOpen, oldClose, newClose;
        boolean bFind = false;
        ChartMainStruct chartDataStruct = chartMap.get(date);
        if (chartDataStruct != null) {
            oldHigh = chartDataStruct.getHigh();
            newHigh = updateData.getHigh();
            oldLow = chartDataStruct.getLow();
            newLow = updateData.getLow();
            oldVolume = chartDataStruct.getVolume();
            newVolume = updateData.getVolume();
            oldOpen = chartDataStruct.getOpen();
            newOpen = updateData.getOpen();
            oldClose = chartDataStruct.getClose();
            newClose = updateData.getClose();
            // Merges only when volume grew or the incoming volume is 0. Both volumes, and the
            // prices compared below, must be non-null, since unboxing a null Long or Double throws
            // NullPointerException.
            if (newVolume > oldVolume || newVolume == 0) {//different VOL or first snapshot with VOL = 0
                if (newVolume > oldVolume) {
                    chartDataStruct.setVolume(newVolume);
                }
                if (oldHigh < newHigh) {
                    chartDataStruct.setHigh(newHigh);
                }
                // A low or close at or below 1E-7 counts as no value and is ignored. A stored low
                // of 0 is replaced by any positive low: old 0 with new 10.5 sets 10.5, while old 9
                // with new 10.5 keeps 9.
                if (newLow > 1E-7) {
                    if ((oldLow == 0) || (oldLow > newLow)) {
                        chartDataStruct.setLow(newLow);
                    }
                }
                if (newClose > 1E-7) {
                    chartDataStruct.setClose(newClose);
                }
                // Open is filled only while the stored open is still 0, so the first positive open
                // wins.
                if (oldOpen == 0 && newOpen > 1E-7) {
                    chartDataStruct.setOpen(newOpen);
                }
            }
            // Compares against values read before the merge, so the result is true whenever the
            // incoming close, high or low differs from the old one, even if the merge above
            // skipped it.
            if(newClose.doubleValue() != oldClose.doubleValue() || newHigh.doubleValue() != oldHigh.doubleValue() || newLow.doubleValue() != oldLow.doubleValue() ){
            	bFind = true;
            }else
            	bFind = false;
        } else {
            // A new date stores the caller's struct itself, not a copy, so later merges for that
            // date change the caller's object.
            addToMap(date, updateData);
            bFind = true;
        }
        return bFind;
    }

    public void addToMap(String date, ChartMainStruct chartDataStruct) {
        chartMap.put(date, chartDataStruct);
    }

    public void addToMap(String date, Double price) {
       	ChartMainStruct chartDataStruct = new ChartMainStruct();
        chartDataStruct.setClose(price);
        chartDataStruct.setLow(price);
        chartDataStruct.setOpen(price);
        chartDataStruct.setHigh(price);
        chartDataStruct.setDate(date);
        // Bars built from a single price have a null volume and are marked as a new line.
        chartDataStruct.setVolume(null);
        chartDataStruct.setNewLine(true);
        chartMap.put(date, chartDataStruct);
    }

    public TreeMap<String, ChartMainStruct> getMap() {
        return chartMap;
    }

    public ChartMainStruct getStruct(String date) {
        return chartMap.get(date);
    }

    public int size() {
        return chartMap.size();
    }

    public ChartMainMap copy() {
        ChartMainMap newChartMainMap = new ChartMainMap();
        Set<String> dataSet = chartMap.keySet();
        Iterator<String> dateIt = dataSet.iterator();
        while (dateIt.hasNext()) {
            String date = dateIt.next();
            ChartMainStruct value = getStruct(date);
            if (value != null) {
                newChartMainMap.addToMap(date, value.copy());
                continue;
            }
            // Null bars are carried into the copy as null entries under the same date.
            newChartMainMap.addToMap(date, value);
        }
        return newChartMainMap;
    }
}
