/*
 * Formatter that builds ChartData from a chart bean, a TI name and a list of record strings.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.structformatter.Formatter;

import java.util.List;

public interface ChartFormatter extends Formatter{
	public ChartData setTI(String chartBean,String ti,List<String> record);

}
