/*
 * Requests the broker, spread and AH reference data over TCP and hands each response to the
 * matching formatter as it arrives. requestBrokerNames must run before finishInitBrokerNames,
 * which reads the code list it builds. Once as many responses as codes have arrived, the
 * subscription is removed and threads waiting on the controller are woken.
 */
package com.talrotia.utilities;

import com.talrotia.network.Sender;
import com.talrotia.network.tcp.TCPConnectController;
import com.nortavo.android.ConnectionTool;

import java.util.ArrayList;
import java.util.List;

public class BrokerNameSender {
	String CODE_BROKER = "5";
	String CODE_SPREAD = "7";
	String CODE_AH = "4";
	
	List<String> codes;
	List<String> fieldIDs;
	TCPConnectController tcpConnectController;
	/**
	 * Counts responses since the last completion; any code, known or not, adds one.
	 */
	int needReadyTotalNum = 0;
	
	public BrokerNameSender(TCPConnectController tcpConnectController){
		this.tcpConnectController = tcpConnectController;
	}
	public void requestBrokerNames(){
		codes = new ArrayList<String>();
		codes.add(CODE_BROKER);
		codes.add(CODE_SPREAD);
		codes.add(CODE_AH);
		fieldIDs = new ArrayList<String>();
		fieldIDs.add("108");
		// Subscribes to the three codes, asking for field 108 only.
		tcpConnectController.getTCPSender().sendAddQuoteCommand(Sender.REQID_QUOTE, codes, fieldIDs, Sender.COMMAND_ADD_BOTH);
	}
	public void finishInitBrokerNames(String code, String data){
		needReadyTotalNum++;
		if(code.equals(CODE_BROKER)){
			ConnectionTool.brokerNamesMap = new BrokerNameFormatter().formatData(data);
		}else if(code.equals(CODE_SPREAD)){
			new SpreadFormatter().formatData(data);
		}else if(code.equals(CODE_AH)){
			new AHFormatter().formatData(data);
		}
		// once every requested code has arrived, unsubscribe and wake up waiting threads
		if(needReadyTotalNum >= codes.size()){
			System.out.println(needReadyTotalNum + " ready");
			needReadyTotalNum = 0;
			tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
			synchronized(tcpConnectController){
				TCPConnectController.initdata = true;
				tcpConnectController.notifyAll();
			}
		}
	}
}
