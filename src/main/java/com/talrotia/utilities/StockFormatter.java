/*
 * Static helpers that turn quote fields, mostly numeric strings, into display text. They pad codes
 * and decimals, round with BigDecimal, prefix "+" to positive changes and compare prices against
 * 52-week highs and lows. Most return "" or the input unchanged on empty or unparseable input, and
 * the decimal formatters reset the pattern of one shared DecimalFormat on each call.
 */
package com.talrotia.utilities;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * This class provides utility methods to format stock quote values.
 */
public class StockFormatter {
	
	/**
	 * Shared by format3decimals and format3decimals_Forex_SS, which apply a pattern just before
	 * formatting; it uses the default locale's symbols.
	 */
	static DecimalFormat df5 = new DecimalFormat();
	

    /** 
     * Left-pads the code with zeros to five characters.
     */
    public static String formatCode(String code){
        String returnCode = code;
        int _length = code.length();
        // Codes of five or more characters come back unchanged; "42" becomes "00042".
        for(int i=0;i<5-_length; i++){
            returnCode = "0"+returnCode;
        }
        return returnCode; 
    }     

    /**
     * directional rounding
     */
	public static String formatRoundNumber2Down(String data) {
    	String temp="";
    	try {
    		if(data==null || data ==""){
        		temp="";
        	}else{
    			// Rounding to six places first absorbs tiny representation noise before flooring,
    			// so "2.9999999" gives "3", "2.7" gives "2" and "-2.5" gives "-3". Unparseable
    			// input is logged and gives "".
    			temp = new BigDecimal(data).setScale(6, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_FLOOR).toString();
        	}
		} catch (Exception e) {
			Log.e("StockFormatter-->formatRoundNumber2Down", "Exception:" + e);
		}
    	return temp;
    }
    
    /**
     * normal rounding
     */
    public static String formatRoundNumber(String data) {
    	String temp="";
    	try {
    		if(data==null || data ==""){
        		temp="";
        	}else{
    			// HALF_UP rounds ties away from zero: "2.5" gives "3" and "-2.5" gives "-3".
    			temp = new BigDecimal(data).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        	}
		} catch (Exception e) {
			Log.e("StockFormatter-->formatRoundNumber", "Exception:" + e);
		}
    	return temp;
    }
    
    /**
     * Pads the value with zeros to three decimal places.
     */
    public static String formatnormal(String normal) {
    	String returnNormal = "";
		if (normal == null || normal.equals("")) {
    		returnNormal = "";
    	}else if(normal.equals("-") || normal.equals("--")){
    		returnNormal = normal;
    	}else{
    		returnNormal = normal;
    		try {
    			// Only the text is inspected: "12" and "12." become "12.000", "12.5" becomes
    			// "12.500", "12.34" becomes "12.340", and three or more decimals stay as they are.
    			if(normal.indexOf(".")<0){
    				returnNormal = returnNormal + ".000";
    			}else if(normal.indexOf(".")+1==normal.length()){
    				returnNormal = returnNormal + "000";
    			}else if(normal.split("\\.")[1].length()==1){
    				returnNormal = returnNormal + "00";
    			}else if(normal.split("\\.")[1].length()==2){
    				returnNormal = returnNormal + "0";
    			}
			} catch (Exception e) {
			}
    		
    	}
    	return returnNormal;
	}
    
    public static String formatLogoutPercentChange(String chg) {
    	String returnChg = "";
    	if (chg == null || chg.equals("")) {
    		returnChg = "";
    	} else {
    		returnChg = chg;
    	}
    	return returnChg;
	}
    
    public static String formatDaysToExpiryW(String str) {
    	try {
			if(str != null && str.equals("0")){
				str = "0";	
			}else if(str == null || str.equals("")){
				str = "";
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	return str;
    }
    
    public static boolean formatAndCompareStockHigh(String high, String q52whigh) {
        try {
            // An empty high gives false; an empty q52whigh with a non-empty high fails in
            // parseDouble, and null input fails in equals, both ending in false through the catch.
            if (high.equals("") && q52whigh.equals("")) {
                return false;
            } else if (high.equals("") && !q52whigh.equals("")) {
                return false;
            }
            // Commas are stripped so "1,234.5" parses as 1234.5; the result is true only when high
            // is strictly greater than q52whigh.
            high = high.replaceAll(",", "");
            q52whigh = q52whigh.replaceAll(",", "");
            double stockHigh = Double.parseDouble(high);
            double quote52whigh = Double.parseDouble(q52whigh);
            return stockHigh > quote52whigh;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean formatAndCompareStockLow(String low, String q52wlow) {
        try {
            if (low.equals("") && q52wlow.equals("")) {
                return false;
            } else if (low.equals("") && !q52wlow.equals("")) {
                return false;
            }
            // As in the high comparison, commas are removed and any failure gives false; true only
            // when low is strictly below q52wlow.
            low = low.replaceAll(",", "");
            q52wlow = q52wlow.replaceAll(",", "");
            double stockLow = Double.parseDouble(low);
            double quote52wlow = Double.parseDouble(q52wlow);
            return stockLow < quote52wlow;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static String formatPercentChange(String chg) {
    	String returnChg = "";
    	if (chg == null || chg.equals("")) {
    		returnChg = "";
    	} else {
    		returnChg = chg;
    		try {
    			// The percent sign is removed only for the numeric test, so "1.5%" becomes
    			// "+1.5%"; zero, negative and unparseable values stay unchanged.
    			double tz = Double.parseDouble(returnChg.replaceAll("%", ""));
    			if (tz > 0) {
    				returnChg = "+" + returnChg;
    			}    			
    		} catch (NumberFormatException e) {
    		}		
    	}
    	return returnChg;
	}

    
    // Divides s1 by s2, rounded half-up to the given scale
    public static String formatLogoutIndexOfAOI(String s1, String s2, int scale) {
        String s = "";
        try {
        	BigDecimal b1 = new BigDecimal(s1);
        	BigDecimal b2 = new BigDecimal(s2);
        	
        	// Null, unparseable input or a zero divisor lands in the catch and yields ""; "1" and
        	// "3" with scale 2 give "0.33".
        	s = b1.divide(b2,scale, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
        }
        return s;
    }
    
    public static String format3decimals(int scale, double num) {
		
    	// The pattern is "0.0" plus scale-1 zeros, so scale 3 gives "0.000"; scale 0 or 1 still
    	// shows one decimal.
    	String str = "0.0";
    	for (int i = 1; i < scale; i++) {
    		str += "0";		
		}
    	df5.applyPattern(str);		
    	
    	// Rounding starts from the decimal string of num, so 1.0005 at scale 3 becomes 1.001
    	// regardless of its binary value.
    	double f1 = (new BigDecimal(String.valueOf(num))).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();		
		return df5.format(f1);
	}
    
    public static String format3decimals_Forex_SS(int scale, double num) {
 		
    	String str = "0.0";
    	
    	// Produces the same text as format3decimals for the same scale and num.
    	if (String.valueOf(num).equals("") || String.valueOf(num) == null) {
    		for (int i = 1; i < scale; i++) {
        		str += "0";		
    		}
		} else {
			
			for (int i = 1; i < scale; i++) {
	    		str += "0";		
			}
	    	df5.applyPattern(str);		
	    	
	    	double f1 = (new BigDecimal(String.valueOf(num))).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();		
			return df5.format(f1);
		}
		    	
    	return str;
 	}
    
    public static String formatChg(String chg) {
    	String returnChg = chg;
    	if (chg == null || chg.equals("")) {
    		returnChg = "";
    	} else if (!chg.equals("-")) {
    		try {
    			// Text already containing "+" is kept; "0.5" becomes "+0.5", while "0", negatives,
    			// "-" and unparseable text stay unchanged.
    			if (!chg.contains("+"))
    				if (Double.parseDouble(chg) > 0)
    					returnChg = "+" + returnChg;
    			
    		} catch (NumberFormatException e) {
    		}
    		
    	}
    	return returnChg;
	}
    
    public static String formatChg_Forex_SS(String chg) {
    	String returnChg = "";
    	try { 			
	    	if (chg == null || chg.equals("")) {
	    		returnChg = "";
	    	} else {
	    		// returnChg is set before parsing, so unparseable text such as "-" comes back
	    		// unchanged; only values above zero gain "+".
	    		returnChg = chg;
	    		double tz = Double.parseDouble(returnChg);
	    		if (tz > 0) {
	    			returnChg = "+" + returnChg;
	    		}    			
	    	}
		} catch (NumberFormatException e) {
		}
    	return returnChg;
	}
    
    public static String formatWhenNull(String str) {
		if (str == null)
			return "";
		if (str.equals("-"))
			return "";
		return str;
	}
    
    /**
     * @param str
     * @return null when str is null or empty, otherwise str
     */
    public static String formatNoData(String str) {
		if (str == null || str.equals(""))
			return null;		
		return str;
	}
    
    /**
     * Formats a numeric string to three decimal places.
     * @param str
     * @return the formatted value, or "" when str is null or "-"
     */
    public static String format3decimalsFromString(String str) {
		if (formatWhenNull(str).equals("")) { // if str value is null, returns "".
			str = "";
		} else {
			try {
				// Goes through format3decimals with scale 3, so "1.2345" becomes "1.235";
				// non-numeric text is returned unchanged.
				str = format3decimals(3, Double.parseDouble(str));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if (str.equals("-")) {
					str = "";
				}
			}
		}
		return str;
	}
    
    public static String formatBigNumVolumeFromString(String str) {
    	if (formatWhenNull(str).equals("")) { // if str value is null, returns "".
			str = "";
		} else {
			try {
				// Only whole numbers parse with Long.valueOf: "2500000" becomes "2.500M", while
				// "12.5" is returned unchanged.
				str = StringUtil.bigNumVolumeFormatEx1(Long.valueOf(str));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
    
    public static boolean compare52price(String currentPrice, String quote52price, String hl) {
		try {
			double cp = Double.parseDouble(currentPrice);
			double qp = Double.parseDouble(quote52price);
			// "H" tests for a strictly higher current price, "L" for a strictly lower one; any
			// other hl or an unparseable price gives false.
			if (hl.equals("H")) {
				return cp > qp;
			} else if (hl.equals("L")) {
				return cp < qp;
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
    
    public static String formatNdecimalsFromString(int scale, String str) {
    	if (formatWhenNull(str).equals("") || str == null) { // if str value is null, returns "".
			str = "";
		} else {
			try {
				// Like format3decimalsFromString but with a caller-chosen scale.
				str = format3decimals(scale, Double.parseDouble(str));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

}
