/*
 * Base for the field formatters: formatData records the code and field, then hands a List to
 * formatList or formats each non-blank entry of a FieldInfoList through formatString.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;

import java.util.List;

public abstract class FieldFormatter implements Formatter
{
	protected String code;
	protected String field;
	protected String dataField;
	
	/**
	 * Writes the instance fields that getField returns, under the instance lock; with several
	 * entries the last formatted one wins, and a StringIndexOutOfBoundsException leaves the
	 * earlier result in place.
	 */
	public synchronized Object formatData(String code, String field, Object value)
	{
		Object o = null;
		
		this.field = field;
		this.code = code;

		if(value == null)
		{
			o = null;
		}
		else if(value instanceof List)
		{
			o = formatList((List)value);
		}
		else
		{
			List<FieldInfoStruct> list = ((FieldInfoList) value).getList();
			
			for(int i = 0; i < list.size(); i ++)
			{
				FieldInfoStruct valueStruct = list.get(i);
				String string = valueStruct.getValue();
				dataField = valueStruct.getField();
				if(string.trim().equals(""))
				{
				}
				else
				{
					try
					{
						o = formatString(string);
					}
					catch(StringIndexOutOfBoundsException e)
					{
					
					}
				}
			}
		}
		
		return o;
	}
	
	public abstract Object formatList(List<String> value);
	public abstract Object formatString(String string);
}
