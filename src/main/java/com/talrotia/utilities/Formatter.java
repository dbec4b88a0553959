/*
 * String helpers for numeric display: zero-padding codes to fixed widths, abbreviating counts with
 * B/M/K/H suffixes, and fixed-decimal formatting. formatLongWithBMK builds its text through
 * formatDecimal. The string entry points of the share and order displays check input with
 * isNumeric and parse it before delegating to their long overloads, and they return "" for blank,
 * non-numeric or unparseable input.
 */
package com.talrotia.utilities;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class Formatter {

	/**
	 * Prepends fixedStr once for each character oldStr is short of length, and a longer oldStr
	 * comes back untruncated. ("7","0",3) gives "007", and a multi-character fillers overshoots:
	 * ("7","ab",3) gives "abab7".
	 */
	public static String getFixedLenStr(String oldStr, String fixedStr, int length) {
        if(oldStr != null){
        	String resultStr = oldStr;
    		int originalLen = resultStr.length();
    		for (int i = originalLen; i < length; i++) {
    			resultStr = fixedStr + resultStr;
    		}
    		return resultStr;
        }else{
        	return "";
        }
	}

	/**
	 * Null and Long.MIN_VALUE give "". Negatives fall to the last branch and print in full, so
	 * -5000000 gives "-5000000". 1234567890 gives "1.235B".
	 */
	public static String formatLongWithBMK(Long value) {
		String result;
		if (value != null && value != Long.MIN_VALUE) {
			if (value > 999999999) {
				result = formatDecimal(value / 1.0E9, 3) + "B";
			} else if (value > 999999) {
				// Decimals are dropped until the millions text is at most four characters. 1234567
				// goes "1.235" then "1.23M", and 123456789 goes 123.457, 123.46, 123.5 to
				// "123.5M".
				double newint = value / 1.0E6;
				String intNewFormat = formatDecimal(newint,3);
				if(intNewFormat.length()>4){
					intNewFormat = formatDecimal(newint,2);
					if(intNewFormat.length()>4){
						intNewFormat = formatDecimal(newint,1);
						}
					}
				result = intNewFormat+"M";
			} else if (value > 9999) {
				// Uses the zero-decimal path, which calls Math.round, so 12500 gives "13K".
				result = formatDecimal(value / 1000.0, 0)+"K";
			} else {
				result = formatDecimal(value, 0);
			}
		} else {
			result = "";
		}
		return result;
	}

	public static String formatDecimal(Double value, int noOfDecimal) {
		if (value != null && !Double.isNaN(value)) {
			return formatDecimal((double) value, noOfDecimal);
		} else {
			return "";
		}
	}

	/**
	 * Only 0 to 4 and 8 decimals are supported; other counts, negatives, NaN and infinity give
	 * null. Zero decimals round half up with Math.round, so 2.5 gives "3". The patterns use
	 * DecimalFormat, which rounds half-even, takes the default locale's decimal separator and adds
	 * no grouping.
	 */
	public static String formatDecimal(double d, int noOfDecimal) {
		if (Double.isNaN(d) || Double.isInfinite(d) || noOfDecimal < 0) {
			return null;
		}
		if (noOfDecimal == 0) {
			return String.valueOf(Math.round(d));
		}
		String pattern = null;
		switch (noOfDecimal) {
		case 1: {
			pattern = "###0.0";
			break;
		}
		case 2: {
			pattern = "###0.00";
			break;
		}
		case 3: {
			pattern = "###0.000";
			break;
		}
		case 4: {
			pattern = "###0.0000";
			break;
		}
		case 8: {
			pattern = "###0.00000000";
			break;
		}
		}
		if (pattern != null) {
			return new DecimalFormat(pattern).format(d);
		} else {
			return null;
		}
	}

	public static String formatLong(Long value) {
		if (value != null)
			return value.toString();
		else
			return "";
	}

	/**
	 * Left-pads with zeros to four characters, so "12" gives "0012". Longer codes are returned
	 * unchanged, and null throws NullPointerException; the 5- and 6-digit versions follow the same
	 * rule.
	 */
	public static String formatBrokerCode(String code) {
		if (code.length() < 4) {
			int size = 4 - code.length();
			for (int i = 0; i < size; i++) {
				code = "0" + code;
			}
			return code;
		} else {
			return code;
		}
	}

	public static String format5DigitCode(String code) {
		if (code.length() < 5) {
			int size = 5 - code.length();
			for (int i = 0; i < size; i++) {
				code = "0" + code;
			}
			return code;
		} else {
			return code;
		}
	}

	public static String format6DigitCode(String code) {
		if (code.length() < 6) {
			int size = 6 - code.length();
			for (int i = 0; i < size; i++) {
				code = "0" + code;
			}
			return code;
		} else {
			return code;
		}
	}
	
	/**
	 * isNumeric sees the untrimmed string, so " 12" gives "". Digit runs too long for a long reach
	 * the catch and also give "".
	 */
	public static String getNumberOfShareDisplay(String numofShares) {
		String result = "";
		if (!"".equals(numofShares.trim()) && isNumeric(numofShares)) {
			try {
				result = getNumberOfShareDisplay(Long.parseLong(numofShares));
			} catch (NumberFormatException nfe) {
				System.out.println("NumberFormatException: " + nfe.getMessage());
				return "";
			}
		}
		return result;
	}
	
	/**
	 * Each tier rounds half up by comparing the next lower digit (temp2 - 10 * temp) with 5. The
	 * tier bounds sit at the rounding points, so 9950000000 gives "10B", 1234567890 gives "1.2B",
	 * 12600000 gives " 13M" (padded to width 3), 1250000 gives "1.3M" and 12500 gives "13K". Zero
	 * or negative counts give "".
	 */
	public static String getNumberOfShareDisplay(long numofShares) {
		String buf;
		long temp;
		long temp2;
		long temp3;

		if (numofShares > 9949999999L) {
			temp = numofShares / 1000000000L;
			temp2 = numofShares / 100000000L;
			
			if (temp2 - 10 * temp >= 5) {
				//B
				temp++;
			}
			buf = String.format("%1dB", temp);
		} else if (numofShares > 999499999L) {
			temp = numofShares / 100000000L;
			temp2 = numofShares / 10000000L;
			
			if (temp2 - 10 * temp >= 5) {
				//1.xB
				temp++;
			}
			temp2 = temp / 10;
			temp3 = temp % 10;
			buf = String.format("%1d.%01dB", temp2, temp3);
		} else if (numofShares > 9949999L) {
			temp = numofShares / 1000000L;
			temp2 = numofShares / 100000L;
			
			if (temp2 - 10 * temp >= 5) {
				//xM
				temp++;
			}
			buf = String.format("%3dM", temp);
		} else if (numofShares >  999499L) {
			temp = numofShares / 100000L;
			temp2 = numofShares / 10000L;
			
			if (temp2 - 10 * temp >= 5) {
				//x.xM
				temp++;
			}
			temp2 = temp / 10;
			temp3 = temp % 10;
			buf = String.format("%1d.%01dM", temp2, temp3);
		} else if (numofShares > 9999L) {
			temp = numofShares / 1000L;
			temp2 = numofShares / 100L;
			
			if (temp2 - 10 * temp >= 5) {
				//xK
				temp++;
			}
			buf = String.format("%1dK", temp);
		} else if (numofShares > 0) {
			buf = String.format("%1d", (short)numofShares);
		} else {
			buf = "";
		}
		return buf;
	}
	
	public static String formatLongWithBMK(String value) {
		String result = "";
		try {
			result = formatLongWithBMK(Long.valueOf(value));
		} catch (NumberFormatException nfe) {
			System.out.println("NumberFormatException: " + nfe.getMessage());
		}
		return result;
	}
	
	/**
	 * Matches the whole string: one optional leading '-' and then at least one digit, so "+5",
	 * "1.5" and " 5" all fail.
	 */
	public static boolean isNumeric(String str) {
		Pattern p = Pattern.compile("[-]?[0-9]+");
		return p.matcher(str).matches();
	}

	public static String getNumberOfOrderDisplay(String numOfOrder) {
		String result = "";
		if (!"".equals(numOfOrder.trim()) && isNumeric(numOfOrder)) {
			try {
				result = getNumberOfOrderDisplay(Long.parseLong(numOfOrder));
			} catch (NumberFormatException nfe) {
				System.out.println("NumberFormatException: " + nfe.getMessage());
				return "";
			}
		}
		return result;
	}
	
	/**
	 * 1250 gives "13H" because 50 > 49 rounds up, and 9949 gives "99H". 9950 moves to thousands as
	 * "10K". Counts up to 999 are padded to width 3, and counts above 99499 give the fixed text
	 * ">9K".
	 */
	public static String getNumberOfOrderDisplay(long numOfOrder) {
		String buf;
		if (numOfOrder > 0) {
			if (numOfOrder <= 999) {
				buf = String.format("%3d", numOfOrder);
			} else if (numOfOrder <= 9949) {
				if (numOfOrder % 100 > 49) {
					buf = String.format("%2dH", numOfOrder / 100 + 1);
				} else {
					buf = String.format("%2dH", numOfOrder / 100);
				}
			} else if (numOfOrder <= 99499) {
				if (numOfOrder % 1000 > 499) {
					buf = String.format("%2dK", numOfOrder / 1000 + 1);
				} else {
					buf = String.format("%2dK", numOfOrder / 1000);
				}
			} else {
				buf = ">9K";
			}
		} else {
			buf = "";
		}
		return buf;
	}

}
