/*
 * Maps each quote field ID to a formatter and rewrites the field values of a QuoteStruct through
 * those formatters. Building the singleton runs initFormatter, which fetches each formatter's own
 * singleton and keys it by one of the name constants. It then inverts ConnectionTool.formatterMap,
 * which goes from formatter name to field IDs, into the static fieldFormatMap. formatStruct then
 * walks a struct's field-value map and replaces every value whose field has a formatter with that
 * formatter's output for the given code. Since fieldFormatMap is filled only from the constructor,
 * getInstance must first run after ConnectionTool.formatterMap is loaded, or formatStruct changes
 * nothing.
 */
package com.talrotia.storage;

import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.structformatter.BidAskFormatter;
import com.talrotia.storage.structformatter.BidAskQtyFormatter;
import com.talrotia.storage.structformatter.BidAskSummarryFormatter;
import com.talrotia.storage.structformatter.BrokerFormatter;
import com.talrotia.storage.structformatter.BuySellFormatter;
import com.talrotia.storage.structformatter.DoubleFormatter;
import com.talrotia.storage.structformatter.Formatter;
import com.talrotia.storage.structformatter.FutureDepthFormatter;
import com.talrotia.storage.structformatter.LongFormatter;
import com.talrotia.storage.structformatter.MemoFormatter;
import com.talrotia.storage.structformatter.OptionFormatter;
import com.talrotia.storage.structformatter.PriceUDFormatter;
import com.talrotia.storage.structformatter.StringFormatter;
import com.talrotia.storage.structformatter.TransQueueFormatter;
import com.talrotia.storage.structformatter.TurnoverCBBCFormatter;
import com.talrotia.storage.structformatter.TurnoverWarrFormatter;
import com.talrotia.storage.structformatter.calformatter.LimitDownFormatter;
import com.talrotia.storage.structformatter.calformatter.LimitUpFormatter;
import com.talrotia.storage.structformatter.calformatter.OrderRatioFormatter;
import com.talrotia.storage.structformatter.chartformatter.WarrantChartFormatter;
import com.talrotia.storage.structformatter.httpformatter.AnaFormatter;
import com.talrotia.storage.structformatter.httpformatter.RegionFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeBroFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeFlowFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeStkFormatter;
import com.talrotia.storage.structformatter.httpformatter.Top5Formatter;
import com.nortavo.android.ConnectionTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one instance, reachable only through getInstance, whose construction fills the static
 * field-to-formatter table.
 */
public class StructFormatter {

	/**
	 * These names are the keys initFormatter looks up from ConnectionTool.formatterMap; a name
	 * with no formatter put into formatMap, such as D_ChartFormatter or TransFormatter, gives its
	 * fields a null formatter, so formatStruct leaves them unchanged.
	 */
	public static final String ANAFORMATTER = "AnaFormatter";
	public static final String BIDASKFORMATTER = "BidAskFormatter";
	public static final String BIDASKQTYFORMATTER = "BidAskQtyFormatter";
	public static final String BIDASKSUMMARRYFORMATTER = "BidAskSummarryFormatter";
	public static final String BROKERFORMATTER = "BrokerFormatter";
	public static final String BUYSELLFORMATTER = "BuySellFormatter";
	public static final String DOUBLEFORMATTER = "DoubleFormatter";
	public static final String D_CHARTFORMATTER = "D_ChartFormatter";
	public static final String FLUCTUATIONFORMATTER = "FluctuationFormatter";
	public static final String FUTUREDEPTHFORMATTER = "FutureDepthFormatter";
	public static final String LONGFORMATTER = "LongFormatter";
	public static final String MEMOFORMATTER = "MemoFormatter";
	public static final String M_CHARTFORMATTER = "M_ChartFormatter";
	public static final String OPTIONFORMATTER = "OptionFormatter";
	public static final String PRICEUDFORMATTER = "PriceUDFormatter";
	public static final String REGIONFORMATTER = "RegionFormatter";
	public static final String SPEBROFORMATTER = "SpeBroFormatter";
	public static final String SPEFLOWFORMATTER = "SpeFlowFormatter";
	public static final String SPESTKFORMATTER = "SpeStkFormatter";
	public static final String STRINGFORMATTER = "StringFormatter";
	public static final String S_CHARTFORMATTER = "S_ChartFormatter";
	public static final String TOP5FORMATTER = "Top5Formatter";
	public static final String TRANSFORMATTER = "TransFormatter";
	public static final String TRANSQUEUEFORMATTER = "TransQueueFormatter";
	public static final String TURNOVERCBBCFORMATTER = "TurnoverCBBCFormatter";
	public static final String TURNOVERWARRANTFORMATTER = "TurnoverWarrFormatter";
	public static final String LIMITUPFORMATTER = "LimitUpFormatter";
	public static final String LIMITDOWNFORMATTER = "LimitDownFormatter";
	public static final String ORDERRATIOFORMATTER = "OrderRatioFormatter";
	public static final String WARRANT_CHARTFORMATTER = "WarrantChartFormatter";
	
	private static StructFormatter structFormatter;
	
	/**
	 * Field ID to formatter, written by initFormatter and read by formatStruct; it is static, so
	 * formatStruct can use it without an instance, but it stays empty until the singleton has been
	 * built.
	 */
	public static Map<String, Formatter> fieldFormatMap = new HashMap<String, Formatter>();
	/**
	 * References to the formatter singletons fetched in initFormatter, which also go into that
	 * method's local name map.
	 */
	AnaFormatter anaFormatter;
	BidAskFormatter bidAskFormatter;
	BidAskQtyFormatter bidAskQtyFormatter;
	BidAskSummarryFormatter bidAskSummarryFormatter;
	BrokerFormatter brokerFormatter;
	BuySellFormatter buySellFormatter;
	DoubleFormatter doubleFormatter;
	FutureDepthFormatter futureDepthFormatter;
	LongFormatter longFormatter;
	MemoFormatter memoFormatter;
	OptionFormatter optionFormatter;
	PriceUDFormatter priceUDFormatter;
	RegionFormatter regionFormatter;
	SpeBroFormatter speBroFormatter;
	SpeFlowFormatter speFlowFormatter;
	SpeStkFormatter speStkFormatter;
	StringFormatter stringFormatter;
	Top5Formatter top5Formatter;
	TransQueueFormatter transQueueFormatter;
	TurnoverCBBCFormatter turnoverCBBCFormatter;
	TurnoverWarrFormatter turnoverWarrFormatter;
	LimitUpFormatter limitUpFormatter;
	LimitDownFormatter limitDownFormatter;
	OrderRatioFormatter orderRatioFormatter;
	WarrantChartFormatter warrantChartFormatter;
	
	/**
	 * Rewrites the struct's own value map in place and returns the same object, so callers get no
	 * copy; only existing keys are written, and a field with no formatter keeps its raw value.
	 */
	public static QuoteStruct formatStruct(String code, QuoteStruct quoteStruct) {
		Map<String, Object> fieldValueM = quoteStruct.getFieldValueMap();
		Iterator<Map.Entry<String, Object>> iterator = fieldValueM.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String field = entry.getKey();
			Object value = entry.getValue();
			// stays null when the formatter rejects the value
			Object formatted = null;
			Formatter formatter = fieldFormatMap.get(field);
			if (formatter != null) {
				try {
					// If formatData throws NumberFormatException the error is logged and formatted
					// stays null, so the put below replaces the field's value with null; other
					// exceptions are not caught here and leave the method.
					formatted = formatter.formatData(code, field, value);
				} catch(NumberFormatException e) {
					System.err.println("Wrong formatter, fieldID = "+field);
				}
				// When the struct's map does not accept null values, writing a rejected value
				// throws NullPointerException; that is logged with the raw value and the field
				// keeps what it had.
				try{
				fieldValueM.put(field, formatted);
				}
				catch(NullPointerException ne)
				{
					System.out.println("field"+field+", value:"+value);
				}
			}
		}
		return quoteStruct;
	}
	
	/**
	 * Builds the instance lazily on the first call; that construction runs initFormatter, so this
	 * call is what fills fieldFormatMap, and later calls return the same instance without filling
	 * it again.
	 */
	public static StructFormatter getInstance() {
		if (structFormatter == null) {
			structFormatter = new StructFormatter();
		}
		return structFormatter;
	}
	/**
	 * Builds a local name-to-formatter map, then for each formatter name in
	 * ConnectionTool.formatterMap puts every listed field ID into fieldFormatMap with that
	 * formatter. For example, an entry "DoubleFormatter" mapped to {"31", "32"} yields "31" and
	 * "32" both pointing to the DoubleFormatter instance. If one field ID appears under two names,
	 * the entry iterated last wins; existing entries in fieldFormatMap are overwritten but never
	 * removed.
	 */
	public void initFormatter() {
		Map<String, Formatter> formatMap = new HashMap<String, Formatter>();
		
		// The local map is keyed by the same constants that ConnectionTool.formatterMap uses as
		// keys, which is what lets the loop below match names to instances.
		stringFormatter = StringFormatter.getInstance();
		formatMap.put(StructFormatter.STRINGFORMATTER, stringFormatter);
		
		doubleFormatter = DoubleFormatter.getInstance();
		formatMap.put(StructFormatter.DOUBLEFORMATTER, doubleFormatter);
		
		longFormatter = LongFormatter.getInstance();
		formatMap.put(StructFormatter.LONGFORMATTER, longFormatter);
		
		bidAskFormatter = BidAskFormatter.getInstance();
		formatMap.put(StructFormatter.BIDASKFORMATTER, bidAskFormatter);
		
		buySellFormatter = BuySellFormatter.getInstance();
		formatMap.put(StructFormatter.BUYSELLFORMATTER, buySellFormatter);
		
		bidAskSummarryFormatter = BidAskSummarryFormatter.getInstance();
		formatMap.put(StructFormatter.BIDASKSUMMARRYFORMATTER, bidAskSummarryFormatter);
		
		brokerFormatter = BrokerFormatter.getInstance();
		formatMap.put(StructFormatter.BROKERFORMATTER, brokerFormatter);
		
		transQueueFormatter = TransQueueFormatter.getInstance();
		formatMap.put(StructFormatter.TRANSQUEUEFORMATTER, transQueueFormatter);
		
		turnoverCBBCFormatter = TurnoverCBBCFormatter.getInstance();
		formatMap.put(StructFormatter.TURNOVERCBBCFORMATTER, turnoverCBBCFormatter);
		
		turnoverWarrFormatter = TurnoverWarrFormatter.getInstance();
		formatMap.put(StructFormatter.TURNOVERWARRANTFORMATTER, turnoverWarrFormatter);
		
		priceUDFormatter = PriceUDFormatter.getInstance();
		formatMap.put(StructFormatter.PRICEUDFORMATTER, priceUDFormatter);
		
		memoFormatter = MemoFormatter.getInstance();
		formatMap.put(StructFormatter.MEMOFORMATTER, memoFormatter);
		
		anaFormatter = AnaFormatter.getInstance();
		formatMap.put(StructFormatter.ANAFORMATTER, anaFormatter);
		
		regionFormatter = RegionFormatter.getInstance();
		formatMap.put(StructFormatter.REGIONFORMATTER, regionFormatter);
		
		speBroFormatter = SpeBroFormatter.getInstance();
		formatMap.put(StructFormatter.SPEBROFORMATTER, speBroFormatter);
		
		speFlowFormatter = SpeFlowFormatter.getInstance();
		formatMap.put(StructFormatter.SPEFLOWFORMATTER, speFlowFormatter);
		
		speStkFormatter = SpeStkFormatter.getInstance();
		formatMap.put(StructFormatter.SPESTKFORMATTER, speStkFormatter);
		
		bidAskQtyFormatter = BidAskQtyFormatter.getInstance();
		formatMap.put(StructFormatter.BIDASKQTYFORMATTER, bidAskQtyFormatter);
		
		futureDepthFormatter = FutureDepthFormatter.getInstance();
		formatMap.put(StructFormatter.FUTUREDEPTHFORMATTER, futureDepthFormatter);
		
		top5Formatter = Top5Formatter.getInstance();
		formatMap.put(StructFormatter.TOP5FORMATTER, top5Formatter);
		
		optionFormatter = OptionFormatter.getInstance();
		formatMap.put(StructFormatter.OPTIONFORMATTER, optionFormatter);
		
		limitUpFormatter = LimitUpFormatter.getInstanc();
		formatMap.put(StructFormatter.LIMITUPFORMATTER, limitUpFormatter);
		limitDownFormatter = LimitDownFormatter.getInstanc();
		formatMap.put(StructFormatter.LIMITDOWNFORMATTER, limitDownFormatter);
		
		orderRatioFormatter = OrderRatioFormatter.getInstanc();
		formatMap.put(StructFormatter.ORDERRATIOFORMATTER, orderRatioFormatter);
		
		warrantChartFormatter = WarrantChartFormatter.getInstance();
		formatMap.put(WARRANT_CHARTFORMATTER, warrantChartFormatter);
		
		// Reads ConnectionTool.formatterMap as it is at this moment; if it is still empty, no
		// field gets a formatter, and the singleton does not run this again on its own.
		Iterator<Map.Entry<String, String[]>> iterator = ConnectionTool.formatterMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String[]> entry = iterator.next();
			String key = entry.getKey();
			// A name with no registered formatter returns null here, and that null is stored for
			// each of its field IDs.
			Formatter formatter = formatMap.get(key);
			String[] value = entry.getValue();
			for (int j = 0; j < value.length; j++) {
				fieldFormatMap.put(value[j], formatter);
			}
		}
	}
	
	/**
	 * Private, so the only way to an instance is getInstance, and each instance is fully set up
	 * before it is returned.
	 */
	private StructFormatter() {
		initFormatter();
	}
}
