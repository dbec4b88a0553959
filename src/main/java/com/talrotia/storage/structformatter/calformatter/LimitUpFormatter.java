package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.List;

/**
 * Formatter For LimitUp
 * Calculation Formatter
 * Wire value: the limit-up price, a decimal number such as "110.5"; the result is a Double.
 */
public class LimitUpFormatter extends FieldFormatter{

	private static LimitUpFormatter limitUpFormatter;
	private LimitUpFormatter(){
		
	}
	public static LimitUpFormatter getInstanc(){
		if(limitUpFormatter == null){
			limitUpFormatter = new LimitUpFormatter();
		}
		return limitUpFormatter;
	}
	
	@Override
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List<String> value) {
		return null;
	}

	/**
	 * "110.5" gives 110.5; text that is not a number throws NumberFormatException.
	 */
	@Override
	public Object formatString(String value) {
		return Double.valueOf(value.trim());
	}

}
