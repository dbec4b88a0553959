/*
 * Splits a "bear|bull" turnover string into a TurnoverCBBCStruct holding both turnovers, their
 * total and each side's share of the total.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TurnoverCBBCStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class TurnoverCBBCFormatter extends FieldFormatter 
{
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static TurnoverCBBCFormatter turnoverCBBCFormatter;
	
	// make it private so only this class can initiate
	private TurnoverCBBCFormatter() 
	{
		
	}
	
	public static TurnoverCBBCFormatter getInstance()
	{
		if(turnoverCBBCFormatter == null) 
		{
			turnoverCBBCFormatter = new TurnoverCBBCFormatter();
		}
		return turnoverCBBCFormatter;
	}
	
	public String getField() {
		return super.field;
	}
	
	public Object formatList(List value) {
		return null;
	}

	public Object formatString(String value) {
		// Null or blank input gives null rather than an empty struct.
		if(value == null)
		{
			return null;
		}
		
		String string = value;
		if(string.trim().equals(""))
		{
			return null;
		}
		
		String[] values = string.split("\\|");
		TurnoverCBBCStruct turnoverCBBCStruct = new TurnoverCBBCStruct();
		
		// Any part count other than two, such as "300|" which split trims to one part, returns the
		// struct with nothing set.
		if(values.length == 2) {
			
			// a blank bear turnover leaves the struct empty
			if(values[0].equals("") || values[0].equals(" "))
			{
				return turnoverCBBCStruct;
			}
			
			Long bull = Long.parseLong(values[1]);
			Long bear = Long.parseLong(values[0]);
			Long total = bull + bear;
			double bullF = 0;
			double bearF = 0;

			turnoverCBBCStruct.setBullTurnover(bull);
			turnoverCBBCStruct.setBearTurnover(bear);
			turnoverCBBCStruct.setAllTurnover(total);
			
			
			// For "300|100" the total is 400, giving a bull share of 0.25 and a bear share of 0.75
			// before NumberFormatter.format; a zero total leaves both shares at 0 and avoids
			// dividing by zero.
			if(total.longValue() != 0) {
				bullF = (double)bull/total.longValue();
				bearF = (double)bear/total.longValue();
			}
			
			bullF = NumberFormatter.format(bullF);
			bearF = NumberFormatter.format(bearF);
			
			turnoverCBBCStruct.setBullPercent(bullF);
			turnoverCBBCStruct.setBearPercent(bearF);
		}
		
		return turnoverCBBCStruct;
	}
}
