/*
 * Holds one stock's chart: a main price map ordered by date, indicator maps keyed by name, a set
 * of refresh keys, and a few strings and flags. getClosePrice and getLatestTwoDate read the main
 * map, and removeOneFromMainChart deletes from it. copy rebuilds every map level and copies each
 * entry through its own copy method, so the copy's maps can be changed without affecting this
 * object.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ChartData implements FieldStruct {
    private ChartMainMap mainMap;
    private Map<String, ChartTIMap> wholeTiMap;
    private Set<String> refreshKeySet;
    private String stockCode;
    private String FieldID;

    private String realtime4LastRecord;
    /**
     * Starts true and is carried into copies by copy.
     */
    private boolean bDisTI;

    public ChartData() {
        mainMap = new ChartMainMap();
        wholeTiMap = new HashMap<String, ChartTIMap>();
        refreshKeySet = new HashSet<String>();
        stockCode = "";
        FieldID = "";
        realtime4LastRecord = "";
        bDisTI = true;
    }

    public ChartMainMap getMainMap() {
        return mainMap;
    }

    public void setMainMap(ChartMainMap mainMap) {
        this.mainMap = mainMap;
    }

    public Map<String, ChartTIMap> getWholeTiMap() {
        return wholeTiMap;
    }

    public void setWholeTiMap(Map<String, ChartTIMap> wholeTiMap) {
        this.wholeTiMap = wholeTiMap;
    }

    public Set<String> getRefreshKeySet() {
        return refreshKeySet;
    }

    public void setRefreshKeySet(Set<String> refreshKeySet) {
        this.refreshKeySet = refreshKeySet;
    }

    /**
     * Returns null when the date has no main entry; otherwise returns that entry's close.
     */
    public Double getClosePrice(String date) {
        Double price = null;
        ChartMainStruct chartMainStruct = mainMap.getStruct(date);
        if (chartMainStruct != null) {
            price = chartMainStruct.getClose();
        }
        return price;
    }

    public void removeOneFromMainChart(String date) {
        mainMap.getMap().remove(date);
    }

    /**
     * The main map is a TreeMap, so its keys come in ascending order and the last two are the
     * greatest; keys A, B, C give [B, C]. Fewer than two entries return null instead of an array.
     */
    public String[] getLatestTwoDate() {
        List<String> tempSet = new Vector<String>(mainMap.getMap().keySet());
        String[] max2 = new String[2];
        int size = 0;
        if (tempSet != null) {
            size = tempSet.size();
        }
        if (size >= 2) {
            max2[1] = tempSet.get(size - 1);
            max2[0] = tempSet.get(size - 2);
        } else {
            max2 = null;
        }
        return max2;
    }

    /**
     * FieldID is not set here, so the copy keeps the empty FieldID from its constructor.
     */
    public ChartData copy() {
        ChartData newChartData = new ChartData();
        newChartData.setMainMap(mainMap.copy());
        Set<String> tiSet = wholeTiMap.keySet();
        Iterator<String> it = tiSet.iterator();
        while (it.hasNext()) {
            String itName = it.next();
            ChartTIMap value = wholeTiMap.get(itName);
            // Null indicator maps are kept as null entries under the same name rather than
            // dropped.
            if (value != null) {
                value = value.copy();
            }
            newChartData.getWholeTiMap().put(itName, value);
        }
        // Refresh keys are Strings, so adding them to the new set copies the set's contents.
        it = refreshKeySet.iterator();
        while (it.hasNext()) {
            newChartData.getRefreshKeySet().add(it.next());
        }
        newChartData.setStockCode(getStockCode());
        newChartData.setRealtime4LastRecord(realtime4LastRecord);
        newChartData.setDisTI(bDisTI);
        return newChartData;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String fieldID) {
        FieldID = fieldID;
    }

    public String getRealtime4LastRecord() {
        return realtime4LastRecord;
    }

    public void setRealtime4LastRecord(String realtime4LastRecord) {
        this.realtime4LastRecord = realtime4LastRecord;
    }

    public boolean getDisTI() {
        return bDisTI;
    }

    public void setDisTI(boolean bTI) {
        bDisTI = bTI;
    }
}
