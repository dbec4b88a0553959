/*
 * Builds a map from broker code to broker names out of '|'-separated broker records. In each
 * record, comma fields 1 to 3 give the English, traditional Chinese and simplified Chinese names,
 * and field 5 gives a space-separated list of codes.
 */
package com.talrotia.utilities;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to format return value to a Map of BrokerSrchStruct keyed by broker code.
 * @see BrokerSrchStruct
 *
 */
public class BrokerNameFormatter {
	/**
	 * Returns null for null or blank input. Every listed code gets its own struct sharing the
	 * record's names, and a code seen again replaces its earlier entry.
	 */
	public Map<String, BrokerSrchStruct> formatData(String strdata){
		Map<String, BrokerSrchStruct> brokerNamesMap=null;
		if(strdata!=null && !(strdata.trim().equals(""))){
			brokerNamesMap = new HashMap<String, BrokerSrchStruct>();
			String[] strs= strdata.split("\\|");
			for(int i = 0; i < strs.length; i++){
				String[] data=strs[i].split(",");
				String engName = data[1];
				String tcName = data[2];
				String scName = data[3];
				String[] brokers = data[5].split(" ");
				for(int j = 0; j < brokers.length; j++){
					BrokerSrchStruct ungroupStruct=new BrokerSrchStruct();
					String ungCode = brokers[j];
					ungroupStruct.setCode(ungCode);
					ungroupStruct.setScName(scName);
					ungroupStruct.setTcName(tcName);
					ungroupStruct.setEngName(engName);
					brokerNamesMap.put(ungCode,ungroupStruct);
				}
			}
		}

		return brokerNamesMap;
	}
}
