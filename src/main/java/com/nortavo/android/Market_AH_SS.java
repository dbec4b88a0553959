package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Streaming twin of free.Market_AH: the A/H pairs of ConnectionTool.AHMAP (H code to A code, from
 * the feed's code 4 at login), rows by MarketAHAdapter.
 * <p>
 * Request (TCP): sendAddQuoteCommand("1", codes, {2,3,4,34,40,53}, cmd) for every H code, every A
 * code, "FOREX.USD/HKD" and "FOREX.USD/CNY"; cmd "2" (snapshot, then pushes) when updateType is
 * "1", else "1" (snapshot); sendRemoveQuoteCommand(codes, fields) on leaving. Replies
 * (QuoteProcessor, mHandler what 0): for the H codes String 2/3/4 (name tc/sc/en) and Double 34
 * (nominal, HKD) and 40 (change); for the A codes Double 34 (nominal, CNY) and 40; for the two
 * forex codes Double 53 (bid). Other fields may be empty. The premium is (A price in HKD / H price
 * - 1) x 100%, the rate being USD/HKD / USD/CNY.
 * What 201 (MarketMain's refresh button and poll timer) asks again.
 */
public class Market_AH_SS extends Activity {
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	ListView market_ah_listview;
	List<String> hCodes = new ArrayList<String>();
	List<String> codes = new ArrayList<String>();
	List<String> fieldIDs = Arrays.asList("2", "3", "4", "34", "40", "53");
	Map<String, Double> prices = new HashMap<String, Double>();
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_ah);
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		market_ah_listview = (ListView) findViewById(R.id.market_ah_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 3 / 7);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 1 / 7);
		((TextView) tablerow_fortest.getChildAt(2)).setWidth(ConnectionTool.ScreenWidth * 1 / 7);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth(ConnectionTool.ScreenWidth * 2 / 7);
		
		for (Map.Entry<String, String> pair : ConnectionTool.AHMAP.entrySet()) {
			hCodes.add(pair.getKey());
			codes.add(pair.getKey());
			codes.add(pair.getValue());
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("code", pair.getKey());
			for (String key : new String[] { "nametc", "namesc", "nameeng", "nominal", "anominal", "changecolor", "achangecolor", "premium" })
				row.put(key, "");
			listItem.add(row);
		}
		codes.add("FOREX.USD/HKD");
		codes.add("FOREX.USD/CNY");
		
		market_ah_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnectionTool.searching_code = hCodes.get(position);
				ConnectionTool.jumpToQuote(getParent().getParent());
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ProcessorController.activity = this;
		sendRequest(ConnectionTool.updateType.equals("1") ? "2" : "1");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeRequest();
	}
	
	public void sendRequest(String type) {
		market_ah_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			removeRequest();
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, type);
		}
	}
	
	void removeRequest() {
		ConnectionTool.removeQuotes(codes, fieldIDs);
	}
	
	/**
	 * what 201 asks again; any other message shows the oldest queued quotes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 201) {
				sendRequest("1");
			} else if (quoteQueueList.size() > 0) {
				_refresh(quoteQueueList.remove(0));
			}
		}
	};
	
	void _refresh(QuoteQueue quoteQueue) {
		for (QuoteStruct qs : quoteQueue.getQueue()) {
			Map<String, Object> m = qs.getFieldValueMap();
			String code = qs.getCode();
			if (m.containsKey(code.startsWith("FOREX.") ? "53" : "34"))
				prices.put(code, (Double) m.get(code.startsWith("FOREX.") ? "53" : "34"));
			for (HashMap<String, Object> row : listItem) {
				boolean isH = code.equals(row.get("code"));
				if (!isH && !code.equals(ConnectionTool.AHMAP.get(row.get("code"))))
					continue;
				if (isH && m.containsKey("2")) {
					row.put("nametc", m.get("2") == null ? "" : (String) m.get("2"));
					row.put("namesc", m.get("3") == null ? "" : (String) m.get("3"));
					row.put("nameeng", m.get("4") == null ? "" : (String) m.get("4"));
				}
				if (m.containsKey("34"))
					row.put(isH ? "nominal" : "anominal", m.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf((Double) m.get("34"))));
				if (m.containsKey("40")) {
					Double change = (Double) m.get("40");
					row.put(isH ? "changecolor" : "achangecolor", change == null || change == 0 ? "" : (change > 0 ? "up" : "down"));
				}
			}
		}
		Double usdhkd = prices.get("FOREX.USD/HKD"), usdcny = prices.get("FOREX.USD/CNY");
		for (HashMap<String, Object> row : listItem) {
			Double h = prices.get(row.get("code")), a = prices.get(ConnectionTool.AHMAP.get(row.get("code")));
			if (h != null && a != null && usdhkd != null && usdcny != null && h != 0 && usdcny != 0)
				row.put("premium", StockFormatter.formatChg(StockFormatter.format3decimals(2, (a * usdhkd / usdcny / h - 1) * 100)) + "%");
		}
		int first = market_ah_listview.getFirstVisiblePosition();
		market_ah_listview.setAdapter(new MarketAHAdapter(this, listItem, ConnectionTool.ScreenWidth));
		market_ah_listview.setSelection(first);
		fullscreen_loading_style.setVisibility(View.GONE);
		market_ah_listview.setVisibility(View.VISIBLE);
	}
}
