/*
 * Parses a "#"-separated list of broker records into a BrokerMap, applying each record both to a
 * shared map held in ConnectionTool.bm and to a fresh map that is returned. Each record gives a
 * side ("A" or "B"), a spread number and optional comma-separated broker codes; a lone "-1" code
 * lowers that side's limit, other codes are stored for the spread. The shared map persists between
 * calls, so each call builds on earlier ones.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.BrokerStruct;
import com.nortavo.android.ConnectionTool;

import java.util.List;

public class BrokerFormatter extends FieldFormatter 
{
	/******************************************************************
	 * Singleton 
	 ******************************************************************/
	private static BrokerFormatter brokerFormatter;
	
	public static BrokerFormatter getInstance()
	{
		if(brokerFormatter == null) 
		{
			brokerFormatter = new BrokerFormatter();
		}
		return brokerFormatter;
	}
	
	// make it private so only this class can initiate
	private BrokerFormatter() 
	{
		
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
		String string = value;
		String [] values = string.split("#");
		
		// Created and stored back when absent, so later calls reuse it.
		BrokerMap brokerMap = ConnectionTool.bm;
		
		BrokerMap map = new BrokerMap();
		if(brokerMap == null)
		{
			brokerMap = new BrokerMap();
			ConnectionTool.bm = brokerMap;
		}
		
		for(int i = 0; i < values.length; i ++)
		{
			String datas[] = values[i].split("\\|");
			// Only two- or three-part records are used; a non-numeric spread number throws
			// NumberFormatException from parseInt.
			if((datas.length == 2) || (datas.length == 3))
			{
				String targ = datas[0];
				Integer spreadNo = null;
				String brokerCodes[] = null;
				
				if(datas.length == 3)
				{
					brokerCodes = datas[2].split(",");
				}
				spreadNo = Integer.parseInt(datas[1]);
				
				// Reusing the shared map's struct puts the same BrokerStruct object in both maps,
				// and updating one side leaves the other side's brokers as they were.
				BrokerStruct brokerStruct = brokerMap.getStruct(spreadNo);
				if(brokerStruct == null)
				{
					brokerStruct = new BrokerStruct();
				}

				// Copies the shared limits into the returned map before each record so its limits
				// follow the shared ones.
				map.setAskLim(brokerMap.getAskLim());
				map.setBidLim(brokerMap.getBidLim());
				
				if(targ.equals("A"))
				{					
					// For example "A|3|-1" calls reduceAskLim(2) on both maps.
					if((brokerCodes != null) && (brokerCodes.length == 1) && (brokerCodes[0].equals("-1")))
					{
						// a single "-1" code removes this spread level
						brokerMap.reduceAskLim(spreadNo - 1);
						map.reduceAskLim(spreadNo - 1);
					}
					else
					{
						brokerStruct.setAskBrokers(brokerCodes);
						brokerMap.setAskLim(spreadNo);
						map.setAskLim(spreadNo);						
						brokerStruct.setSpreadNo(spreadNo);
						
						// update map
						brokerMap.updateMap(spreadNo, brokerStruct);
						map.updateMap(spreadNo, brokerStruct);
					}
				}
				else if(targ.equals("B"))
				{
					if((brokerCodes != null) && (brokerCodes.length == 1) && (brokerCodes[0].equals("-1")))
					{
						// a single "-1" code removes this spread level
						brokerMap.reduceBidLim(spreadNo - 1);
						map.reduceBidLim(spreadNo - 1);						
					}
					else
					{
						brokerStruct.setBidBrokers(brokerCodes);
						brokerMap.setBidLim(spreadNo);
						map.setBidLim(spreadNo);
						brokerStruct.setSpreadNo(spreadNo);
						
						// update map
						brokerMap.updateMap(spreadNo, brokerStruct);
						map.updateMap(spreadNo, brokerStruct);	
					}
				}
			}
		}
		
		return map;
	}
}
