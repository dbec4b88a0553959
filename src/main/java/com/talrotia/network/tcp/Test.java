package com.talrotia.network.tcp;

import com.talrotia.processor.ProcessorController;

import java.util.ArrayList;
import java.util.List;

public class Test {
	public static void main(String[] args) {
		ProcessorController processorController = new ProcessorController();
		TCPConnectController tcpConnectController = TCPConnectController.getInstance();
		// Both controllers hold references to each other, so both links are set before connect.
		tcpConnectController.setProcessController(processorController);
		processorController.setTCPConnectController(tcpConnectController);
		
		processorController.initMap();
		tcpConnectController.connect();
		
		List<String> list = new ArrayList<String>();
		list.add("1");
		List<String> fields = new ArrayList<String>();
		fields.add("34");
		fields.add("2");
		// Sends request "1" with command type "2" for code "1" and fields 34 and 2, right after
		// connect returns.
		tcpConnectController.getTCPSender().sendAddQuoteCommand("1",list,fields, "2");
		
		System.out.println("over");
	}

}
