/*
 * Holds one indicator line as TiPointStruct points keyed by date string in a TreeMap, so points
 * iterate in ascending key order. copy builds a new line backed by a TreeMap, copies each point
 * through TiPointStruct.copy and keeps null points as null; ChartTIMap.copy calls it.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct.TiPointStruct;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TILineMap {
    private Map<String, TiPointStruct> tiLineMap;

    public TILineMap() {
        tiLineMap = new TreeMap<String, TiPointStruct>();
    }

    public Map<String, TiPointStruct> getTiLineMap() {
        return tiLineMap;
    }

    /**
     * Installs the caller's map as given, so key order follows that map until copy rebuilds it
     * into a TreeMap.
     */
    public void setTiLineMap(Map<String, TiPointStruct> tiLineMap) {
        this.tiLineMap = tiLineMap;
    }

    TILineMap copy() {
        TILineMap newTILineMap = new TILineMap();
        Set<String> dataSet = tiLineMap.keySet();
        Iterator<String> dateIt = dataSet.iterator();
        while (dateIt.hasNext()) {
            String date = dateIt.next();
            TiPointStruct value = tiLineMap.get(date);
            if (value != null) {
                value = value.copy();
            }
            newTILineMap.getTiLineMap().put(date, value);
        }
        return newTILineMap;
    }
}
