/*
 * Routes each incoming message, a Vector whose first element is a comma-separated header, to a
 * handler chosen by the request ID in the header's second field. setTCPConnectController hands the
 * connection to the login, reconnect and quote handlers. initMap then builds the ID table and
 * passes the connection to the heartbeat singleton, so that call order is needed: initMap copies
 * whatever tcpConnectController holds at that moment. The static activity fields let handlers
 * reach the current screens.
 */
package com.talrotia.processor;

import android.app.Activity;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.processor.loginprocessor.LoginProcessor;
import com.talrotia.processor.quoteprocessor.QuoteProcessor;
import com.talrotia.processor.reconnectprocessor.ReconnectProcessor;
import com.talrotia.processor.sortprocessor.SortProcessor;
import com.nortavo.android.ScrollableTabActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ProcessorController {

	/**
	 * Shared singleton, so every controller instance drives the same heartbeat timer.
	 */
	HeartBeatProcessor hbProcessor = HeartBeatProcessor.getInstance();
	
	QuoteProcessor quotProcessor = new QuoteProcessor();
	
	SortProcessor sortProcessor = new SortProcessor();
	
	LoginProcessor loginProcessor = new LoginProcessor();
	
	ReconnectProcessor reconnectProcessor = new ReconnectProcessor();
	
	TCPConnectController tcpConnectController;
	
	Map<String, Processor> reqProcessorMap;
	
	String reqID;
	
	public HeartBeatProcessor getHeartBeatProcessor(){
		return hbProcessor;
	}
	
	Processor processor;
	
	public void initMap(){
		reqProcessorMap = new HashMap<String, Processor>();
		reqProcessorMap.put("0", hbProcessor);
		hbProcessor.setTCPConnectController(tcpConnectController);
		reqProcessorMap.put("1", quotProcessor);
		reqProcessorMap.put("2", sortProcessor);
		// IDs "2" through "6" all share one sort handler; "7" and "9" have no entry.
		reqProcessorMap.put("3", sortProcessor);
		reqProcessorMap.put("4", sortProcessor);
		reqProcessorMap.put("5", sortProcessor);
		reqProcessorMap.put("6", sortProcessor);
		reqProcessorMap.put("8", loginProcessor);
		reqProcessorMap.put("10", reconnectProcessor);
	}
	
	/**
	 * If reqID has no map entry, processor is null, and the resulting NullPointerException is
	 * caught and printed, so the message is dropped. When readHeader does not set reqID, the value
	 * left by an earlier message is used.
	 */
	public void processData(Vector struct){
		readHeader(struct);
		processor = reqProcessorMap.get(reqID);
		
		try {
			processor.process(struct);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public Processor getProcessor(){
		return processor;
	}
	public void setProcessor(Processor processor){
		this.processor = processor;
	}
	
	// Read Header
	public void readHeader(Vector struct){
		if(struct == null || struct.size() == 0)
			return;
		// For a header "x,1,..." the second field "1" becomes reqID, so the header needs at least
		// two fields. A second field containing "|" leaves reqID unchanged.
		String[] tempArray = ((String) struct.get(0)).split(",");
		String str = tempArray[1];
		
		if(!str.contains("|")){
			reqID = str;
		}
	}
	
	public void setTCPConnectController(TCPConnectController tcpConnectController){
		this.tcpConnectController = tcpConnectController;
		loginProcessor.setTCPConnectController(tcpConnectController);
		reconnectProcessor.setTCPConnectController(tcpConnectController);
		quotProcessor.setBrokerNameSender(tcpConnectController.getBns());
	}
	
	public static Activity activity;
	
	public static Activity parentActivity;
	
	/**
	 * Posts what as an empty message to the tab host's handler; the heartbeat code sends 1 when
	 * heartbeats stop. Nothing happens when parentActivity is not a ScrollableTabActivity.
	 */
	public static void processorNetError(int what){
		if(parentActivity instanceof ScrollableTabActivity){
			((ScrollableTabActivity) parentActivity).handler.sendEmptyMessage(what);
		}
	}
}
