/*
 * Parses a spread string into the shared ConnectionTool.SPREAD_KEY_MAP and SPREAD_MAP tables,
 * creating the list and map for each code on first use. The return value is null in every case, so
 * callers read the results from those two maps.
 */
package com.talrotia.utilities;

import com.nortavo.android.ConnectionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpreadFormatter {

	public Object formatData(String data) {
		if (data == null || data.trim().equals(""))
			return null;
		String[] commands = data.split("\\$");
		for (int index = 0; index < commands.length; index++) {
			// A command must contain ':', or the [1] index below throws
			// ArrayIndexOutOfBoundsException to the caller.
			String code = commands[index].split(":")[0];
			List<Double> keySet = ConnectionTool.SPREAD_KEY_MAP.get(code);
			if (keySet == null) {
				keySet = new ArrayList<Double>();
				ConnectionTool.SPREAD_KEY_MAP.put(code, keySet);
			}
			Map<Double, Double> keyValueMap = ConnectionTool.SPREAD_MAP.get(code);
			if (keyValueMap == null) {
				keyValueMap = new HashMap<Double, Double>();
				ConnectionTool.SPREAD_MAP.put(code, keyValueMap);
			}
			String[] spreads = commands[index].split(":")[1].split("\\|");
			for (int j = 0; j < spreads.length; j++) {
				String[] keyValues = spreads[j].split("&");

				for (int k = 0; k < keyValues.length; k++) {
					String keyValueStr = keyValues[k];
					if (keyValueStr.indexOf(",") != -1) {
						// An entry with commas keeps only its third comma field, so "a,b,1.5 0.2"
						// becomes "1.5 0.2", giving quote key 1.5 and spread 0.2.
						keyValueStr = keyValueStr.split(",")[2];
					}
					try {
						Double quoteKey = Double.valueOf(keyValueStr.split(" ")[0]), 
    					spreadKey = Double.valueOf(keyValueStr.split(" ")[1]);
						// The list keeps order and duplicates, while the map keeps only the last
						// spread for a repeated key.
						keySet.add(quoteKey);
						keyValueMap.put(quoteKey, spreadKey);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

}
