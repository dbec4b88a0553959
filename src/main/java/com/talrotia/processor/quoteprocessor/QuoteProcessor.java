/*
 * Turns a quote message into QuoteStruct entries and hands them to whichever screen is current.
 * Element 1 lists field IDs, and each later element is one CSV row of values in the same order.
 * Broker-name rows are forwarded to the BrokerNameSender. Quote rows are built, formatted and
 * added to one QuoteQueue, which is delivered once per message after all rows.
 */
package com.talrotia.processor.quoteprocessor;

import android.util.Log;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.StructFormatter;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.Activity.TradeStatusActivity;
import com.nortavo.android.Chart;
import com.nortavo.android.Forex_SS;
import com.nortavo.android.Futures_main;
import com.nortavo.android.Market_AH_SS;
import com.nortavo.android.Market_HSICCI_SS;
import com.nortavo.android.Market_Top20Stk_SS;
import com.nortavo.android.Market_indexes_SS;
import com.nortavo.android.Portfolio;
import com.nortavo.android.QuoteMain_Flip;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteProcessor extends Processor{
	
	BrokerNameSender brokerNameSender;
	
	/**
	 * Values of the last row parsed, kept for getTempresult.
	 */
	String[] tempresult; 
	
	Map<String, List<String>> fieldMapping;
	
	public String[] getTempresult() {
		return tempresult;
	}
	
	@Override
	public void process(Vector<String> struct) {
		readHeader(struct);
		// A message with only a header, or with no line after the field list, carries no rows.
		if(struct.size() <=1){
			return;
		}
		Vector<String> a_FieldIDs = readLine(struct.get(1));
		QuoteQueue quoteQueue = new QuoteQueue();
		
		// Rows start at index 2, after the header and the field-ID line.
		for (int i = 2; i < struct.size(); i++) {
			String fieldValues = struct.get(i);
			try {
				String[] a_FieldValues = StringUtil.buildCsvArray(fieldValues);
				// codeTarget is an inherited index into the row.
				String code = a_FieldValues[codeTarget];
				tempresult = a_FieldValues;				
				// A row counts as a broker name only when the second field ID is "108", the row
				// has at least two values and its code is not "13"; the second value is the name.
				if (a_FieldIDs.size() > 1 && a_FieldIDs.get(1).equals("108") && a_FieldValues.length > 1 && !(code).equals("13")) {
					brokerNameSender.finishInitBrokerNames(code, a_FieldValues[1]);
				} else {
					String shortCode = code;
					// Codes longer than 11 characters that contain both "." and "_" are cut just
					// after the first "_", e.g. "ABCDEF.GHIJ_123" becomes "ABCDEF.GHIJ_". The full
					// code is still passed to formatStruct.
					if (code.length() > 11
							&& code.indexOf(".") != -1
							&& code.indexOf("_") != -1) {
						shortCode = code.substring(0, code.indexOf("_") + 1);
					}
					
					boolean isSnapshot = true;
					// A null or empty inherited seqNo marks the values as not being a snapshot.
					if (seqNo == null || seqNo.equals("")) {
						isSnapshot = false;
					}
					QuoteStruct quoteStruct = construct(shortCode, a_FieldIDs, a_FieldValues, isSnapshot);
					StructFormatter.getInstance().formatStruct(code, quoteStruct);
					quoteQueue.addStruct(quoteStruct);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The queue goes to the first matching screen class, even when it is empty. Most classes
		// add it to their static list and wake their handler. Nothing is sent when no class
		// matches.
		if(ProcessorController.activity instanceof QuoteMain_Flip){
			System.out.println("NOW IS QuoteMain_Flip");
			QuoteMain_Flip qf = (QuoteMain_Flip)ProcessorController.activity;
			QuoteMain_Flip.quoteQueueList.add(quoteQueue);
			Log.e("QuoteMain_Flip.quoteQueueList", QuoteMain_Flip.quoteQueueList.size()+"");
			qf.mHandler.sendMessage(qf.mHandler.obtainMessage());
			
		} else if(ProcessorController.activity instanceof Portfolio) {
			System.out.println("NOW IS Portfolio");
			Portfolio pf = (Portfolio)ProcessorController.activity;
			Portfolio.quoteQueueList.add(quoteQueue);
			pf.mHandler.sendMessage(pf.mHandler.obtainMessage());
		} else if (ProcessorController.activity instanceof Market_indexes_SS) {
			System.out.println("NOW IS Market_indexes_SS");
			Market_indexes_SS mis = (Market_indexes_SS)ProcessorController.activity;
			Market_indexes_SS.quoteQueueList.add(quoteQueue);
			mis.mHandler.sendMessage(mis.mHandler.obtainMessage());		
		} else if(ProcessorController.activity instanceof Market_Top20Stk_SS) {
			System.out.println("NOW IS Market_Top20Stk_SS");
			Market_Top20Stk_SS mts = (Market_Top20Stk_SS)ProcessorController.activity;
			Market_Top20Stk_SS.quoteQueueList.add(quoteQueue);
			mts.mHandler.sendEmptyMessage(1);
		} else if (ProcessorController.activity instanceof Market_HSICCI_SS)  {
			System.out.println("NOW IS Market_HSICCI_SS");
			Market_HSICCI_SS mhcs = (Market_HSICCI_SS)ProcessorController.activity;
			Market_HSICCI_SS.quoteQueueList.add(quoteQueue);
			mhcs.mHandler.sendEmptyMessage(1);
		} else if (ProcessorController.activity instanceof Market_AH_SS)  {
			System.out.println("NOW IS Market_AH_SS");
			Market_AH_SS mas = (Market_AH_SS)ProcessorController.activity;
			Market_AH_SS.quoteQueueList.add(quoteQueue);
			mas.mHandler.sendMessage(mas.mHandler.obtainMessage());		
		}
		else if (ProcessorController.activity instanceof QuoteIntegrate)  {
			System.out.println("NOW IS BidAskTicket");
			QuoteIntegrate qi = (QuoteIntegrate)ProcessorController.activity;
			QuoteIntegrate.quoteQueueList.add(quoteQueue);
			// This handler gets message 2, the two market lists above get 1, and the others get a
			// blank message from obtainMessage.
			qi.mHandler.sendEmptyMessage(2);
		}
		else if (ProcessorController.activity instanceof BidAskTicketForQuote)  {
			System.out.println("NOW IS BidAskTicketForQuote");
			BidAskTicketForQuote act = (BidAskTicketForQuote)ProcessorController.activity;
			// These two screens hold a single queue, so each message replaces the previous one
			// instead of being appended.
			BidAskTicketForQuote.quoteQueue = quoteQueue;
			act.mHandler.sendMessage(act.mHandler.obtainMessage());		
		}
		else if (ProcessorController.activity instanceof TradeStatusActivity)  {
			System.out.println("NOW IS TradeStatusActivity");
			TradeStatusActivity act = (TradeStatusActivity)ProcessorController.activity;
			TradeStatusActivity.quoteQueue = quoteQueue;
			act.mHandler.sendMessage(act.mHandler.obtainMessage());		
		}
		else if (ProcessorController.activity instanceof Forex_SS) {
			System.out.println("NOW IS Forex_SS");
			Forex_SS forex = (Forex_SS)ProcessorController.activity;
			Forex_SS.quoteQueueList.add(quoteQueue);
			forex.mHandler.sendMessage(forex.mHandler.obtainMessage());		
		}
		else if(ProcessorController.activity instanceof Futures_main) {
			Futures_main fm = (Futures_main)ProcessorController.activity;
			Futures_main.quoteQueueList.add(quoteQueue);
			fm.mHandler.sendMessage(fm.mHandler.obtainMessage());	
		}
		else if (ProcessorController.activity instanceof Chart) {
			Chart chart = (Chart)ProcessorController.activity;
			Chart.quoteQueueList.add(quoteQueue);
			chart.mHandler.sendMessage(chart.mHandler.obtainMessage());
		}
		
		
	}
		
	/**
	 * Maps each field ID to a new one-element FieldInfoList holding the value at the same index,
	 * so fieldValues must be at least as long as fieldIDs. A repeated ID keeps only the later
	 * value.
	 */
	public synchronized QuoteStruct construct(String code, Vector<String> fieldIDs, String[] fieldValues, boolean isSnapshot){
		QuoteStruct quoteStruct = new QuoteStruct(code);
		Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
		FieldInfoStruct fieldInfoStruct;
		for(int i = 0; i < fieldIDs.size(); i++){
			fieldInfoStruct = new FieldInfoStruct(fieldIDs.get(i));
			String value = fieldValues[i];
			
			fieldInfoStruct.setValue(value);
			fieldInfoStruct.setSnapshot(isSnapshot);
			FieldInfoList list = new FieldInfoList();
			list.add(fieldInfoStruct);
			fieldValueMap.put(fieldIDs.get(i), list);
		}
		return quoteStruct;
	}
	
	public void setBrokerNameSender(BrokerNameSender brokerNameSender){
		this.brokerNameSender = brokerNameSender;
	}
	
}
