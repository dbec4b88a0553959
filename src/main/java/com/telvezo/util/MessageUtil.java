/*
 * Looks up display messages by code in one of three property tables, loaded once when the class is
 * first used. The language comes either from ConnectionTool.globalLan or from a locale string
 * passed by the caller.
 */
package com.telvezo.util;

import com.talrotia.utilities.LoadConfig;
import com.nortavo.android.ConnectionTool;

import java.util.Locale;
import java.util.Map;

public class MessageUtil {
	private static Map<String, String> returnCodeTc = LoadConfig.readValues("message_tw.properties");
	private static Map<String, String> returnCodeEn = LoadConfig.readValues("message_en.properties");
	private static Map<String, String> returnCodeSc = LoadConfig.readValues("message_cn.properties");
	
	/**
	 * A globalLan of "0" picks the traditional table, "1" the simplified table, and any other
	 * value the English table. A code absent from the chosen table yields whatever that map
	 * returns for a missing key.
	 */
	public static String getMessage(String code){
		return (ConnectionTool.globalLan.equals("0")?
				returnCodeTc.get(code):ConnectionTool.globalLan.equals("1")?
						returnCodeSc.get(code):returnCodeEn.get(code));
	}
	
	/**
	 * Matches against Locale.toString(), so "zh_TW" picks traditional and "zh_CN" picks
	 * simplified. Any other string, such as "en" or "zh", falls back to English.
	 */
	public static String getMessage(String code,String language){
		return (language.equals(Locale.TRADITIONAL_CHINESE.toString())?
				returnCodeTc.get(code):language.equals(Locale.SIMPLIFIED_CHINESE.toString())?
						returnCodeSc.get(code):returnCodeEn.get(code));
	}
}
