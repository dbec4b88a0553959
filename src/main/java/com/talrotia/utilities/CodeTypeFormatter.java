package com.talrotia.utilities;

/**
 * Turns field 16, the security type, into the code type the quote screen switches on: "CALL" and
 * "PUT" give 1 (warrant), "BULL" and "BEAR" give 2 (CBBC), anything else gives 0 (stock).
 */
public class CodeTypeFormatter {
	
	public int formatData(String type) {
		int codeType = 0;
		if (type.equals("CALL") || type.equals("PUT")) {
			codeType = 1;
		} else if (type.equals("BULL") || type.equals("BEAR")) {
			codeType = 2;
		}
		return codeType;
	}
}
