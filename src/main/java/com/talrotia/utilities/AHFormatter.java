/*
 * Parses 'hCode,aCode' pairs separated by '|' into the shared ConnectionTool.AHMAP, keyed by the
 * first code, and always returns null.
 */
package com.talrotia.utilities;

import com.nortavo.android.ConnectionTool;

public class AHFormatter {

	public Object formatData(String strdata){
		if(strdata!=null && !(strdata.trim().equals(""))){
			String[] strs= strdata.split("\\|");
			for(int i = 0; i < strs.length; i++){
				String hCode =  strs[i].split(",")[0];
				String aCode =  strs[i].split(",")[1];
				ConnectionTool.AHMAP.put(hCode, aCode);
			}
		}

		return null;
	}
}
