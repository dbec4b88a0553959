package com.talrotia.network.tcp;

import com.nortavo.android.ConnectionTool;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.LoadConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Test {
	public static void main(String[] args) {
		ProcessorController processorController = new ProcessorController();
		TCPConnectController tcpConnectController = TCPConnectController.getInstance();
		// Both controllers hold references to each other, so both links are set before connect.
		tcpConnectController.setProcessController(processorController);
		processorController.setTCPConnectController(tcpConnectController);
		
		processorController.initMap();
		// The feed's address and login token, as the app's login gets them: the iqtoken address of
		// login.properties with an IQ login and password (args 0 and 1), then its ssip address.
		ConnectionTool.initURL();
		String[] token = ConnectionTool.getData(ConnectionTool.token_url + "?demo=true&uid=" + args[0] + "&pwd=" + args[1]
				+ "&ver=iq" + ConnectionTool.versionName).toString().split("\\|");
		if (token.length < 2) {
			System.out.println("The feed's login was refused: " + String.join("|", token));
			return;
		}
		ConnectionTool.iqaccountId = token[0];
		ConnectionTool.login_token = token[1];
		ConnectionTool.initSSIP();
		// What ConnectionTool.init (which needs an Android context) makes for the feed's replies:
		// the tables its reference data fills, and the formatters of formatter.properties.
		ConnectionTool.SPREAD_KEY_MAP = new HashMap<String, List<Double>>();
		ConnectionTool.SPREAD_MAP = new HashMap<String, Map<Double, Double>>();
		ConnectionTool.AHMAP = new TreeMap<String, String>();
		ConnectionTool.formatterMap = LoadConfig.construct(LoadConfig.readValues("formatter.properties"));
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
