package com.nortavo.android;

import android.widget.TextView;

import com.talrotia.utilities.StockFormatter;

/**
 * Picks a stock's name for the language in force. On the quote screens it also writes the
 * title ("00005 name"), and a code that has a name becomes the valid, searched code: it sets
 * ConnectionTool.isValidCode and searching_name and puts the code first in the search history.
 */
public class CodeNameProcess {

	/**
	 * Feed names (fields 2, 3, 4): tc, sc or English by the language; null gives "".
	 */
	public static String processCodeName(Object name_tc, Object name_sc, Object name_eng) {
		Object name = ConnectionTool.checkLan("en") ? name_eng : ConnectionTool.checkLan("sc") ? name_sc : name_tc;
		return name == null ? "" : name.toString();
	}

	/**
	 * HTTP names: NameEng in English and Name otherwise, the other one when that is empty.
	 */
	public static String processCodeName(String name, String nameEng) {
		String first = ConnectionTool.checkLan("en") ? nameEng : name;
		String second = ConnectionTool.checkLan("en") ? name : nameEng;
		return !isEmpty(first) ? first : !isEmpty(second) ? second : "";
	}

	/**
	 * Streaming quote title.
	 */
	public static void processCodeName(TextView codename, Object name_tc, Object name_sc, Object name_eng, String code) {
		setTitle(codename, processCodeName(name_tc, name_sc, name_eng), code);
	}

	/**
	 * Delayed quote title; true when the code has a name.
	 */
	public static boolean processCodeName(TextView codename, String name, String nameEng, String code) {
		return setTitle(codename, processCodeName(name, nameEng), code);
	}

	private static boolean setTitle(TextView codename, String name, String code) {
		boolean valid = !isEmpty(name);
		ConnectionTool.isValidCode = valid;
		if (valid) {
			ConnectionTool.searching_name = name;
			codename.setText(StockFormatter.formatCode(code) + " " + name);
			ConnectionTool.addHistory(code);
		} else {
			ConnectionTool.searching_name = "";
		}
		return valid;
	}

	/**
	 * null, "", "-" and "--" are no name.
	 */
	private static boolean isEmpty(String str) {
		return str == null || str.equals("") || str.equals("-") || str.equals("--");
	}
}
