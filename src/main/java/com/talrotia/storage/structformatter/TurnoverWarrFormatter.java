/*
 * Splits a "put|call" turnover string into a TurnoverWarrStruct with both turnovers, their total
 * and each side's share, the same way the CBBC formatter does.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TurnoverWarrStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class TurnoverWarrFormatter extends FieldFormatter 
{
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static TurnoverWarrFormatter turnoverWarrFormatter;
	
	// make it private so only this class can initiate
	private TurnoverWarrFormatter() 
	{
		
	}
	
	public static TurnoverWarrFormatter getInstance()
	{
		if(turnoverWarrFormatter == null) 
		{
			turnoverWarrFormatter = new TurnoverWarrFormatter();
		}
		return turnoverWarrFormatter;
	}
	
	public String getField() 
	{
		return field;
	}
	
	public Object formatList(List value) 
	{
		return null;
	}
	
	public Object formatString(String value) 
	{
		// Unlike the CBBC formatter there is no null or blank check here; formatData only passes
		// non-blank strings.
		String string = value;
		String[] values = string.split("\\|");
		TurnoverWarrStruct turnoverWarrStruct = new TurnoverWarrStruct();
		
		// Any part count other than two, such as "25|" which split trims to one part, returns the
		// struct with nothing set.
		if(values.length == 2) 
		{		
			// a blank put turnover leaves the struct empty
			if(values[0].equals("") || values[0].equals(" "))
			{
				return turnoverWarrStruct;
			}
					
			Long call = Long.parseLong(values[1]);
			Long put = Long.parseLong(values[0]);
			Long total = call + put;
			double callF = 0;
			double putF = 0;

			turnoverWarrStruct.setCallTurnover(call);
			turnoverWarrStruct.setPutTurnover(put);
			turnoverWarrStruct.setAllTurnover(total);
			
			// With "25|75", put is 25 and call 75, total 100, giving shares 0.25 and 0.75 before
			// NumberFormatter.format; a zero total leaves both at 0.
			if(total.longValue() != 0) 
			{
				callF = (double)call/total.longValue();
				putF = (double)put/total.longValue();
			}
			
			callF = NumberFormatter.format(callF);
			putF = NumberFormatter.format(putF);
			
			turnoverWarrStruct.setCallPercent(callF);
			turnoverWarrStruct.setPutPercent(putF);
		}
		
		return turnoverWarrStruct;
	}
}
