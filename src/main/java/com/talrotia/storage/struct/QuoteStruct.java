/*
 * Holds one code and a map from field key to value, which starts as a synchronized HashMap; put
 * and size act on whichever map is current.
 */
package com.talrotia.storage.struct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuoteStruct {
    private String code;
    private Map<String, Object> fieldValueMap;

    public QuoteStruct(String code) {
        this.fieldValueMap = Collections.synchronizedMap(new HashMap<String, Object>());
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Map<String, Object> getFieldValueMap() {
        return fieldValueMap;
    }

    public void put(String fieldValueTime, Object value) {
        fieldValueMap.put(fieldValueTime, value);
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Installs the caller's map as is, so later put and size calls use it without the synchronized
     * wrapper the constructor set up.
     */
    public void setFieldValueMap(Map fieldValueMap){
        this.fieldValueMap = fieldValueMap;
    }
    
    public int size() {
        return fieldValueMap.size();
    }
}
