/*
 * Parses a "#"-separated list of transaction records into a TransQueueStruct, one TransStruct per
 * record in input order. Each record is bar-separated as price, volume, transaction type, bid/ask
 * flag, time and an optional transaction number; empty fields leave the matching setter uncalled.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;

import java.util.List;

public class TransQueueFormatter extends FieldFormatter
{
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static TransQueueFormatter transQueueFormatter;
	
	// make it private so only this class can initiate
	private TransQueueFormatter() 
	{
		
	}
	
	public static TransQueueFormatter getInstance()
	{
		if(transQueueFormatter == null) {
			transQueueFormatter = new TransQueueFormatter();
		}
		return transQueueFormatter;
	}
	
	public String getField() {
		return field;
	}
	
	public Object formatList(List value) {
		return null;
	}
	
	public Object formatString(String value) {
		String string = value;
		String[] values = string.split("#");
		TransQueueStruct queue = new TransQueueStruct();
		
		for(int i = 0; i < values.length; i ++)
		{
			// String.split drops trailing empty strings, so "10.5|200|T|A||" yields four parts and
			// the record is dropped.
			String[] datas = values[i].split("\\|");
			// Six parts include the transaction number; five parts omit it; any other count drops
			// the record.
			if(datas.length == 6)
			{
				TransStruct transStruct = new TransStruct();
				
				if((datas[0] == null) || (datas[0].equals("")))
				{
					
				}
				else
				{
					// Price is parsed as a double and volume as a long; a malformed number throws
					// NumberFormatException, which formatData does not catch, so the whole call
					// fails.
					transStruct.setPrice( Double.parseDouble(datas[0]));
				}
				if((datas[1] == null) || (datas[1].equals("")))
				{
					
				}
				else
				{
					transStruct.setVolume(Long.parseLong(datas[1]));
				}
				if((datas[2] == null) || (datas[2].equals("")))
				{
					
				}
				else
				{
					transStruct.setTransType(datas[2]);
				}
				if((datas[3] == null) || (datas[3].equals("")))
				{
					
				}
				else
				{
					transStruct.setBidAskFlag(datas[3]);
				}
				if((datas[4] == null) || (datas[4].equals("")))
				{
					
				}
				else
				{
					transStruct.setTime(datas[4]);					
				}
				if((datas[5] == null) || (datas[5].equals("")))
				{
					
				}
				else
				{
					transStruct.setTransNo(datas[5]);					
				}
				
				// Example: "10.5|200|T|A|5|7" gives price 10.5, volume 200, type "T", flag "A",
				// time "5" and transaction number "7".
				queue.add(transStruct);
			}
			else if(datas.length == 5)
			{
				TransStruct transStruct = new TransStruct();
				
				if((datas[0] == null) || (datas[0].equals("")))
				{
					
				}
				else
				{
					transStruct.setPrice( Double.parseDouble(datas[0]));
				}
				if((datas[1] == null) || (datas[1].equals("")))
				{
					
				}
				else
				{
					transStruct.setVolume(Long.parseLong(datas[1]));
				}
				if((datas[2] == null) || (datas[2].equals("")))
				{
					
				}
				else
				{
					transStruct.setTransType(datas[2]);
				}
				if((datas[3] == null) || (datas[3].equals("")))
				{
					
				}
				else
				{
					transStruct.setBidAskFlag(datas[3]);
				}
				if((datas[4] == null) || (datas[4].equals("")))
				{
					
				}
				else
				{
					transStruct.setTime(datas[4]);					
				}
				
				queue.add(transStruct);
			}
		}
		
		return queue;
	}
}
