/*
 * Number-to-text helpers for volumes and CSV lines. The volume formatters choose a scale by
 * magnitude, pre-round the long with integer arithmetic, then print the scaled double with a
 * DecimalFormat and a suffix; negative values recurse on the absolute value, sometimes into a
 * sibling with fewer suffixes. buildCsvArray splits one line, handing quoted and plain fields to
 * processingCSV and processingWord, which return where the next field starts.
 */
package com.talrotia.utilities;

import android.content.Context;

import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	
	/**
	 * Groups thousands with no decimals, e.g. 1234567 as "1,234,567"; like the other formatters it
	 * rounds half-even.
	 */
	private static final DecimalFormat priceFormater = 
			new DecimalFormat("###,###");
	
	/**
	 * Always three decimals, no grouping; the "2" variants below round to whole numbers.
	 */
	private static final DecimalFormat bigNumFormater = 
			new DecimalFormat("####0.000");
	
	private static final DecimalFormat priceFormater2 = 
			new DecimalFormat("###0");
	
	private static final DecimalFormat bigNumFormater2 = 
			new DecimalFormat("####0");

	public static String bigNumFormatByComma(Long volume) {
		if (volume != null) {
			if (volume >= 0) {
				return priceFormater.format(volume);
			} else {
				return "-" + bigNumFormatByComma(-volume);
			}
		}else {
			return "";
		}
	}
	
	public static String bigNumVolumeFormatEx4Double(Double volume, int decimal, boolean isShowK, int limit) {
		// with isShowK, values from limit upwards get the K/M/B suffix
		if (volume == null || volume.toString().equals("")) {
			return "";
		}
		if (volume != null) {
			if(volume == 0){
				return "0";
			}
			// The threshold is 1,000,000 unless isShowK, when limit is used; smaller values go to
			// StockFormatter.format3decimals. With a limit below 1,000, values from limit to 999
			// match no suffix branch and return "".
			if (volume > 0) {
				int i = 1000000;
				if(isShowK){
					i = limit;
				}
				if( volume < i)
				{
					return StockFormatter.format3decimals(decimal, volume);
				} else {
					DecimalFormat bigNumFormater;
					// Only 2 selects two decimals; any other value uses three.
					switch(decimal){
					case 2:
						bigNumFormater = new DecimalFormat("####0.00");
						break;
					case 3:
						bigNumFormater = new DecimalFormat("####0.000");
						break;
					default:
						bigNumFormater = new DecimalFormat("####0.000");
						break;
					}
					// The fraction (once a double's last-digit noise is rounded off) is dropped before
					// scaling. Example: 2,500,000 -> (2,500,000+500)/1000 = 2500 -> 2.5 -> "2.50M" with decimal 2.
					Long temp_volume=Long.valueOf(StockFormatter.formatRoundNumber2Down(String.valueOf(volume)));
					if (temp_volume >= 1000000000L) {
						// 1,234,567,890 gives (1,234,567,890+500,000)/1,000,000 = 1,235, then
						// 1.235 and "1.235B" with three decimals.
						long num1 = (temp_volume+500000L)/1000000L;
						double d1 = ((double)num1)/(double)1000;
						return bigNumFormater.format(d1)+"B";
					} else if (temp_volume >= 1000000L) {
						long num1 = (temp_volume+500L)/1000L;
						double d1 = ((double)num1)/(double)1000;
						return bigNumFormater.format(d1)+"M";
					} else if(temp_volume >= 1000L) {
						// No integer pre-rounding here: 1,234 becomes 1.234, shown as "1.23K" with
						// two decimals.
						double d1 = ((double)temp_volume)/(double)1000;
						return bigNumFormater.format(d1)+"K";
					}		
				}
			} else {
				return "-"+bigNumVolumeFormatEx4Double(-volume, decimal,isShowK,limit);
			}
		}			
		return "";
	}

	public static String[] buildCsvArray(final String str) throws Exception{
		final List<String> list = new ArrayList<String>();
		final int len = str.length();
		char c = ',';
		char k = '"';
		boolean isQC = false;
		int i = 0;
		// Each pass starts one field: a leading double quote is skipped and processingCSV reads
		// the field, otherwise processingWord does. Example: a,"b,c",d yields a, b,c and d.
		while (i < len) {
			final char key = str.charAt(i);
			isQC = (len>0 && k == key);
			if(isQC){
				i++;
			}
			if (i < len) {
				if (isQC) {
					i = processingCSV(list, str, i, ',', '"');
				} else {
					i = processingWord(list, str, i,',');
				}
			}
		}
		// A trailing comma adds a final empty field; an empty str makes charAt(-1) throw
		// StringIndexOutOfBoundsException to the caller.
		if (c == str.charAt(len - 1)) { 
			list.add("");
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Skips spaces from index i.
	 * 
	 * @param str
	 * @param i
	 * @return index
	 */
	private static int processClose(final String str,  int i) {
		final int len = str.length();
		if (i < len) {
			char c = str.charAt(i);
			// Stops on the last character even if it is a space, so the index stays below len when
			// i started below it.
			while (' ' == c && i + 1 < len) {
				c=str.charAt(++i);
			}
			return i;
		} else {
			return i;
		}
	}
	/**
	 * Reads a quoted field starting at index i.
	 * 
	 * @param list
	 * @param str
	 * @param i
	 * @param begin
	 * @param end
	 * @return index
	 */
	private static int processingCSV(final List<String> list,
			final String str, int i, final char begin, final char end) {
		StringBuffer buff = new StringBuffer("");
		final int len = str.length();
		if (i + 1 < len) {
			char key = str.charAt(i);
			char key2 = str.charAt(i + 1);
			// Reads until a quote is followed by a comma; a doubled quote collapses to one, so
			// "x""y" reads as x"y.
			while (!(key == end && key2 == begin)) {

				if (key == end && key2 == end) {
					i++;
				}
				buff.append(key);

				i++;
				key = str.charAt(i);

				// At the end of the string the loop stops before appending the last character,
				// which is the closing quote of a well-formed final field.
				if (!(i + 1 < len)) {
					break;
				} else {
					key2 = str.charAt(i + 1);
				}
			}
			list.add(buff.toString());
			// Skips the closing quote and the comma, then any spaces before the next field.
			i = processClose(str,i+2);
			return i;
		} else {
			list.add(buff.toString());
			return i;
		}
	}
	
	/**
	 * Reads an unquoted field starting at index i.
	 * 
	 * @param list
	 * @param str
	 * @param i
	 * @param begin
	 * @return index
	 */
	private static int processingWord(final List<String> list,
			final String str, int i, final char begin) {
		StringBuffer buff = new StringBuffer("");
		final int len = str.length();
		if (i < len) {
			while (i < len) {
				char key = str.charAt(i);
				// Spaces before the comma stay in the field; only spaces after it are skipped by
				// processClose.
				if (key == begin) {
					break;
				}
				buff.append(key);
				i++;
			}
			list.add(buff.toString());
			// Steps past the comma; at the end of the string this passes len, which ends the
			// caller's loop.
			i++;
			i = processClose(str,i);
			return i;
		} else {
			list.add(buff.toString());
			return i;
		}
	}
	 
	/**
	 * Utility method to read only the digits from alpha-numeric string
	 * 
	 * @param str
	 * @return String containing only digits from input argument.
	 */
	public static String getOnlyNumerics(String str) {
	 
	    if (str == null) {
	        return null;
	    }
	 
	    StringBuffer strBuff = new StringBuffer();
	    char c;
	 
	    for (int i = 0; i < str.length() ; i++) {
	        c = str.charAt(i);
	 
	        // Character.isDigit also accepts non-ASCII Unicode digits; "A1-2b3" becomes "123".
	        if (Character.isDigit(c)) {
	            strBuff.append(c);
	        }
	    }
	    return strBuff.toString();
	}

	public static String bigNumVolumeFormatEx(Long volume, Context context) {
		if (volume != null) {
			// Suffixes come from string resources; negatives are formatted by bigNumVolumeFormat
			// instead, which has no thousand branch.
			if (volume >= 0) {
				if (volume >= 1000000000L) {
					long num1 = (volume+50000L)/100000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+context.getResources().getString(R.string.measurement_billion);
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+context.getResources().getString(R.string.measurement_million);
				} else if(volume >= 1000L) {
					double d1 = ((double)volume)/(double)1000;
					return bigNumFormater.format(d1)+context.getResources().getString(R.string.measurement_thousand);
				} else {
					return priceFormater.format(volume);
				}
			} else {
				return "-"+bigNumVolumeFormat(-volume);
			}
		}			
		return "";
	}
	
	public static String bigNumVolumeFormat(Long volume) {
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000L) {
					long num1 = (volume+500000L)/1000000L;
					double d1 = ((double)num1)/(double)1000;
					// Suffixes come from ConnectionTool.getY() and getY1(); values below 1,000,000
					// are only grouped, e.g. "999,999".
					return bigNumFormater.format(d1)+ ConnectionTool.getY();
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+ ConnectionTool.getY1();
				} else {
					return priceFormater.format(volume);
				}
			} else {
				return "-"+bigNumVolumeFormat(-volume);
			}
		}			
		return "";
	}
	
	public static String bigNumVolumeFormatEx1(Long volume) {
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000L) {
					long num1 = (volume+500000L)/1000000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+"B";
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+"M";
				} else if(volume >= 1000L) {
					double d1 = ((double)volume)/(double)1000;
					return bigNumFormater.format(d1)+"K";
				} else {
					return priceFormater.format(volume);
				}
			} else {
				// Negatives go to bigNumVolumeFormat1, which has no K branch, so -5,000 gives
				// "-5,000" while 5,000 gives "5.000K".
				return "-"+bigNumVolumeFormat1(-volume);
			}
		}			
		return "";
	}
	
	public static String bigNumVolumeFormat1(Long volume) {
		if (volume != null) {
			if (volume >= 0) {
				if (volume >= 1000000000L) {
					long num1 = (volume+500000L)/1000000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+"B";
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater.format(d1)+"M";
				} else {
					return priceFormater.format(volume);
				}
			} else {
				// Negatives are delegated to bigNumVolumeFormat, so they take the ConnectionTool
				// suffixes instead of "B" and "M".
				return "-"+bigNumVolumeFormat(-volume);
			}
		}			
		return "";
	}
	
	public static String bigNumVolumeFormatEx2(Long volume) {
		if (volume != null) {
			if (volume >= 0) {

				if (volume >= 1000000000L) {
					long num1 = (volume+500000L)/1000000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater2.format(d1)+"B";
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					// bigNumFormater2 rounds half-even to a whole number: 2,500,000 gives 2.5 and
					// "2M", while 3,500,000 gives "4M".
					return bigNumFormater2.format(d1)+"M";
				} else if(volume >= 10000L) {		
					double d1 = ((double)volume)/(double)1000;
					return bigNumFormater2.format(d1)+"K";
				} else {
					return priceFormater2.format(volume);
				}
			} else {
				return "-"+bigNumVolumeFormat2(-volume);
			}
		}			
		return "";
	}
	
	public static String bigNumVolumeFormat2(Long volume) {
		if (volume != null) {
			if (volume >= 0) {

				if (volume >= 1000000000L) {
					long num1 = (volume+500000L)/1000000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater2.format(d1)+"B";
				} else if (volume >= 1000000L) {
					long num1 = (volume+500L)/1000L;
					double d1 = ((double)num1)/(double)1000;
					return bigNumFormater2.format(d1)+"M";
				} else {
					return priceFormater2.format(volume);
				}
			} else {
				return "-"+bigNumVolumeFormat2(-volume);
			}
		}			
		return "";
	}
	
	public static String formatLongWithBMK(Long value) {
		String v = "";
		// Long.MIN_VALUE is treated like null; negative values pass no threshold and end in the
		// plain branch, so -5,000,000 gives "-5000000".
		if (value == null || value == Long.MIN_VALUE) {
			v = "";
		} else if (value > 999999999L) {
			v = formatDecimal(value / 1e9, 3) + "B";
		} else if (value > 999999L) {
			double newint = value / 1e6;
			String intNewFormat = formatDecimal(newint, 3);
			// Decimals are dropped until the number fits in four characters: 12,345,678 gives
			// 12.346, then 12.35, then "12.3M"; 1,500,000 stops at "1.50M".
			if (intNewFormat.length() > 4) {
				intNewFormat = formatDecimal(newint, 2);
				if (intNewFormat.length() > 4) {
					intNewFormat = formatDecimal(newint, 1);
				}
			}
			v = intNewFormat + "M";
		} else if (value > 9999L) { // k
			// Math.round is applied to the thousands, so 12,345 gives "12K".
			v = formatDecimal(value / 1e3, 0) + "K";
		} else {
			v = formatDecimal(value, 0);
		}
		return v;
	}
	
	public static String formatDecimal(double d, int noOfDecimal) {
		return formatDecimal(d, noOfDecimal, null);
	}
	
	public static String formatDecimal(double d, int noOfDecimal, String pattern) {
		String s = null;
		if (!Double.isNaN(d) && !Double.isInfinite(d)) {
			if (noOfDecimal < 0)
				return null;
			// Math.round rounds ties upward: 2.5 gives "3" and -2.5 gives "-2". NaN, infinity and
			// negative counts give null.
			if (noOfDecimal == 0) {
				s = (new StringBuilder(String.valueOf(Math.round(d)))).toString(); 
			} else {
				if (noOfDecimal != 0 && pattern == null) {
					// Built-in patterns exist only for 1 to 4 and 8 decimals; another count
					// without a caller pattern returns null, and a caller pattern is used whatever
					// noOfDecimal is.
					switch (noOfDecimal) {
					case 1:
						pattern = "###0.0";
						break;
					case 2:
						pattern = "###0.00";
						break;
					case 3:
						pattern = "###0.000";
						break;
					case 4:
						pattern = "###0.0000";
						break;	
					case 8:
						pattern = "###0.00000000";
						break;	
					default:
						pattern = null;
						break;
					}
				}
				if (pattern != null) {
					s = new DecimalFormat(pattern).format(d);
				}
			}
		}
		return s;
	}


}
