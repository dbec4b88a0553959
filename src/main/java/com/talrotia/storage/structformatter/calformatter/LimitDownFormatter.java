package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.structformatter.FieldFormatter;

import java.util.List;

/**
 * Formatter For LimitDown
 * Calculation Formatter
 * Wire value: the limit-down price, a decimal number such as "110.5"; the result is a Double.
 */
public class LimitDownFormatter extends FieldFormatter{

	private static LimitDownFormatter limitDownFormatter;
	private LimitDownFormatter(){
		
	}
	public static LimitDownFormatter getInstanc(){
		if(limitDownFormatter == null){
			limitDownFormatter = new LimitDownFormatter();
		}
		return limitDownFormatter;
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
