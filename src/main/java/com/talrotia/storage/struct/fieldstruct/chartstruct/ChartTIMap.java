/*
 * Maps sub-indicator names to TILineMap lines in a HashMap, so iteration order is not defined.
 * copy builds a new map, copies each line through TILineMap.copy and keeps null lines as null.
 * copy has package access and is reached from ChartData.copy.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChartTIMap {
    private Map<String, TILineMap> chartTiMap;

    public ChartTIMap() {
        chartTiMap = new HashMap<String, TILineMap>();
    }

    public Map<String, TILineMap> getChartTiMap() {
        return chartTiMap;
    }

    /**
     * Installs the caller's map as given; copy then iterates that map and rebuilds into a new
     * HashMap.
     */
    public void setChartTiMap(Map<String, TILineMap> chartTiMap) {
        this.chartTiMap = chartTiMap;
    }

    ChartTIMap copy() {
        ChartTIMap newChartTIMap = new ChartTIMap();
        Set<String> tiSet = chartTiMap.keySet();
        Iterator<String> it = tiSet.iterator();
        while (it.hasNext()) {
            String itSubName = it.next();
            TILineMap value = chartTiMap.get(itSubName);
            if (value != null) {
                value = value.copy();
            }
            newChartTIMap.getChartTiMap().put(itSubName, value);
        }
        return newChartTIMap;
    }
}
