package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.BrokerStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The quote's broker-queue page (page 2 of QuoteMain_Flip), after the pattern of Queue: the
 * brokers queuing on the bid side and on the ask side of ConnectionTool.searching_code.
 * <p>
 * Request (TCP): sendAddQuoteCommand("1", [code], {2,3,4,82}, cmd), cmd "2" (snapshot, then
 * pushes) when updateType is "1", else "1"; sendRemoveQuoteCommand on a new code and, for
 * updateType "1", on leaving. Replies come through QuoteMain_Flip (empty message). Field 82, the
 * broker queue, goes through BrokerFormatter (formatter.properties BrokerFormatter=82) into
 * ConnectionTool.bm: records {@code B|<spreadNo>|<broker>,<broker>,...} (bid) and
 * {@code A|<spreadNo>|...} (ask) joined by '#', spreadNo 1 for the best price, 2 for one spread
 * away and so on, ascending; {@code B|<spreadNo>} for a level without brokers; {@code B|<spreadNo>|-1}
 * ends the side at the level before ({@code B|1|-1}: no bid brokers). Broker names come from
 * ConnectionTool.brokerNamesMap (the feed's code 5 at login). What 201 asks again.
 */
public class Quote_Broker1 extends Activity {
	
	ListView quote_broker_queuebid, quote_broker_queueask;
	String _code = "";
	List<String> _codes = new ArrayList<String>();
	List<String> fieldIDs = Arrays.asList("2", "3", "4", "82");
	public static ArrayList<QuoteQueue> quoteQueueList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_broker);
		quoteQueueList = new ArrayList<QuoteQueue>();
		quote_broker_queuebid = (ListView) findViewById(R.id.quote_broker_queuebid);
		quote_broker_queueask = (ListView) findViewById(R.id.quote_broker_queueask);
		quote_broker_queuebid.addHeaderView(getLayoutInflater().inflate(R.layout.quote_broker_bidtitle, null), null, false);
		quote_broker_queueask.addHeaderView(getLayoutInflater().inflate(R.layout.quote_broker_asktitle, null), null, false);
	}
	
	public void sendRequest(String code, String requestType) {
		if (code.equals(""))
			return;
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			List<String> codes = new ArrayList<String>();
			codes.add(code);
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
			// The queue of the earlier code is dropped; the snapshot rebuilds it.
			ConnectionTool.bm = new BrokerMap();
			showBrokers();
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
			_code = code;
			_codes.clear();
			_codes.add(_code);
		}
	}
	
	public void removeRequest() {
		ConnectionTool.removeQuotes(_codes, fieldIDs);
	}
	
	/**
	 * 201 subscribes again; any other message shows the oldest queued quotes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 201) {
				sendRequest(ConnectionTool.searching_code, "1");
			} else if (quoteQueueList.size() > 0) {
				_refresh(quoteQueueList.get(0));
				quoteQueueList.remove(0);
			}
		}
	};
	
	private void _refresh(QuoteQueue quoteQueue) {
		for (QuoteStruct qs : quoteQueue.getQueue()) {
			if (qs.getCode().equals(_code)) {
				if (qs.getFieldValueMap().containsKey("82")) {
					showBrokers();
				}
				if (ConnectionTool.updateType.equals("0") && ((QuoteMain_Flip) getParent()).isPressed) {
					((QuoteMain_Flip) getParent()).isPressed = false;
				}
			}
		}
	}
	
	private void showBrokers() {
		quote_broker_queuebid.setAdapter(new ArrayAdapter<String>(this, R.layout.quote_broker_text, R.id.text1, brokerRows(true)));
		quote_broker_queueask.setAdapter(new ArrayAdapter<String>(this, R.layout.quote_broker_text, R.id.text1, brokerRows(false)));
	}
	
	/**
	 * One row per broker, "code name", level by level from the best price; each further level
	 * starts with a row "-n" (bid) or "+n" (ask), n spreads away from the best price.
	 */
	private List<String> brokerRows(boolean isBid) {
		List<String> rows = new ArrayList<String>();
		BrokerMap bm = ConnectionTool.bm;
		int lim = isBid ? bm.getBidLim() : bm.getAskLim();
		for (int i = 1; i <= lim; i++) {
			BrokerStruct struct = bm.getStruct(i);
			String[] brokers = struct == null ? null : (isBid ? struct.getBidBrokers() : struct.getAskBrokers());
			if (brokers == null)
				continue;
			if (i > 1)
				rows.add((isBid ? "-" : "+") + (i - 1));
			for (String broker : brokers) {
				BrokerSrchStruct names = ConnectionTool.brokerNamesMap == null ? null : ConnectionTool.brokerNamesMap.get(broker);
				String name = "";
				if (names != null) {
					name = ConnectionTool.checkLan("en") ? names.getEngName() : (ConnectionTool.checkLan("sc") ? names.getScName() : names.getTcName());
				}
				rows.add(broker + " " + name);
			}
		}
		return rows;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ConnectionTool.updateType.equals("1")) {
			sendRequest(ConnectionTool.searching_code, "2");
		} else {
			sendRequest(ConnectionTool.searching_code, "1");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (ConnectionTool.updateType.equals("1")) {
			removeRequest();
		}
	}
}
