/*
 * Shows index quotes for three tabs, keeping codes and listItem in step so that code i fills table
 * row i. changePage rebuilds both lists with blank rows for the selected tab. sendRequest drops
 * the current subscription and then subscribes the same codes again. Reply batches wait in the
 * static quoteQueueList; each handler message takes one batch, and _refresh writes it into the
 * matching rows and rebuilds the adapter. A tab change must unsubscribe before changePage replaces
 * codes.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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
 * Streaming twin of free.Market_indexes: local, China and global tabs, names from
 * ConnectionTool.indexNameMap, rows by MarketIndexesAdapterSS.
 * <p>
 * Request (TCP): sendAddQuoteCommand("1", codes, {34,36,37,40}, cmd) for the tab's codes
 * "HSIS.&lt;name&gt;" (names in indexNames), cmd "2" (snapshot, then pushes) when updateType is
 * "1", else "1" (snapshot); sendRemoveQuoteCommand(codes, fields) on a tab change and on leaving.
 * Replies (QuoteProcessor, mHandler what 0): Double 34 (index), Double 40 (change), Double 36
 * (% change); for HSIS.AOI (the market turnover, row 0 of the local tab) Long 37 (HKD) instead.
 * What 201 (MarketMain's refresh button and poll timer) asks again.
 */
public class Market_indexes_SS extends Activity {
	ListView market_indexes_listview;
	ImageView market_indexes_local, market_indexes_china, market_indexes_global;
	TableRow tablerow_fortest;
	TextView footerTv;
	LinearLayout fullscreen_loading_style;
	/**
	 * Selected tab, 0 to 2; it picks the row of indexNames and tips and is passed to the adapter.
	 */
	int pageIndex;
	/**
	 * Last command sent; a tab change resends it, so a streaming subscription stays streaming
	 * after the switch.
	 */
	String requestType = "1";
	String[][] indexNames = {
			{ "AOI", "HSI", "CCI", "CEI", "HFI", "GEM", "FSI", "USI", "PSI", "CSI" },
			{ "CS300", "SHCI", "SHEA", "SHEB" },
			{ "NKI", "KSI", "TWI", "SETI", "KLSE", "STI", "DJI", "SPI", "NDI", "FTSE", "GDAX", "FCAC" } };
	int[] tips = { R.string.tip_market_indexes_hk, R.string.tip_market_indexes_china, R.string.tip_market_indexes_global };
	/**
	 * Same order as listItem: _refresh finds a reply's row by its position in this list.
	 */
	List<String> codes = new ArrayList<String>();
	List<String> fieldIDs = Arrays.asList("34", "36", "37", "40");
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static and shared, filled from outside this class; the handler removes batches from the
	 * front.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_indexes);
		market_indexes_local = (ImageView) findViewById(R.id.market_indexes_iv1);
		market_indexes_china = (ImageView) findViewById(R.id.market_indexes_iv2);
		market_indexes_global = (ImageView) findViewById(R.id.market_indexes_iv3);
		market_indexes_listview = (ListView) findViewById(R.id.market_indexes_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		// Header columns as MarketIndexesAdapterSS's rows: 2, 1, 1 and 1 fifths.
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 2 / 5);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 1 / 5);
		((TextView) tablerow_fortest.getChildAt(2)).setWidth(ConnectionTool.ScreenWidth * 1 / 5);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth(ConnectionTool.ScreenWidth * 1 / 5);
		LinearLayout footer = new LinearLayout(this);
		footerTv = new TextView(this);
		footerTv.setTextSize(13);
		footerTv.setTextColor(getResources().getColor(R.color.Grey));
		footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		footer.setGravity(Gravity.CENTER);
		market_indexes_listview.addFooterView(footer, null, false);
		
		market_indexes_local.setOnClickListener(new TabListener(0));
		market_indexes_china.setOnClickListener(new TabListener(1));
		market_indexes_global.setOnClickListener(new TabListener(2));
		// Only fills codes and the blank rows; the first request is sent by onResume.
		changePage(0);
	}
	
	class TabListener implements View.OnClickListener {
		int page;
		
		TabListener(int page) {
			this.page = page;
		}
		
		public void onClick(View v) {
			// Tapping the tab already shown changes nothing and sends no request.
			if (pageIndex == page)
				return;
			// Must come before changePage, because removal sends whatever codes holds; after
			// changePage the old tab's codes could no longer be unsubscribed.
			removeRequest();
			changePage(page);
			sendRequest(requestType);
		}
	}
	
	/**
	 * Selects the tab and lays out one empty row per index of it.
	 */
	void changePage(int page) {
		pageIndex = page;
		market_indexes_local.setImageResource(page == 0 ? R.drawable.tab_local_s_selected : R.drawable.tab_local_s_normal);
		market_indexes_china.setImageResource(page == 1 ? R.drawable.tab_china_s_selected : R.drawable.tab_china_s_normal);
		market_indexes_global.setImageResource(page == 2 ? R.drawable.tab_global_s_selected : R.drawable.tab_global_s_normal);
		footerTv.setText(getResources().getString(tips[page]));
		// Column of the indexNameMap entry: 1 for simplified Chinese, 2 for English, 0 otherwise.
		int lan = ConnectionTool.checkLan("sc") ? 1 : (ConnectionTool.checkLan("en") ? 2 : 0);
		codes.clear();
		listItem.clear();
		for (String name : indexNames[page]) {
			codes.add("HSIS." + name);
			HashMap<String, Object> row = new HashMap<String, Object>();
			// Every name in indexNames needs an indexNameMap entry with at least three names, or
			// this line fails.
			row.put("indexname", ConnectionTool.indexNameMap.get(name)[lan]);
			// Blank cells show until the first reply fills them.
			row.put("nominal", "");
			row.put("change", "");
			row.put("percentagechange", "");
			row.put("changecolor", "");
			listItem.add(row);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ProcessorController.activity = this;
		// Command "2" (snapshot, then pushes) when updateType is "1"; otherwise "1", a snapshot
		// only.
		sendRequest(ConnectionTool.updateType.equals("1") ? "2" : "1");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeRequest();
	}
	
	public void sendRequest(String type) {
		// The list stays hidden until _refresh shows it again, so a failed request leaves the
		// loading view up.
		market_indexes_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			// Unsubscribes first so that a repeat request, from 201 or onResume, does not
			// subscribe the same codes twice.
			removeRequest();
			requestType = type;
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
				// This also sets requestType to "1", so later tab changes ask for snapshots only.
				sendRequest("1");
			} else if (quoteQueueList.size() > 0) {
				// Oldest batch first, one batch per message.
				_refresh(quoteQueueList.remove(0));
			}
		}
	};
	
	void _refresh(QuoteQueue quoteQueue) {
		for (QuoteStruct qs : quoteQueue.getQueue()) {
			// Codes from another tab or screen are not in codes and are skipped.
			int i = codes.indexOf(qs.getCode());
			if (i < 0)
				continue;
			Map<String, Object> m = qs.getFieldValueMap();
			HashMap<String, Object> row = listItem.get(i);
			// The turnover row uses only field 37, divided by 100,000,000: 12,345,678,900 becomes
			// 123.456789 before formatting.
			if (qs.getCode().equals("HSIS.AOI")) {
				// The adapter adds the unit: 100 million (measurement_billion), or billions in English.
				if (m.containsKey("37"))
					row.put("nominal", m.get("37") == null ? "" : StockFormatter.format3decimals(2, ((Long) m.get("37")) / 100000000.0));
				// Skips the index fields, so the turnover row's change cells stay blank.
				continue;
			}
			// Each field is written only when the reply carries it, so a partial push keeps the
			// other cells; a key present with null blanks its cell.
			if (m.containsKey("34"))
				row.put("nominal", m.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) m.get("34")));
			if (m.containsKey("40")) {
				Double change = (Double) m.get("40");
				row.put("change", change == null ? "" : StockFormatter.formatChg(StockFormatter.format3decimals(2, change)));
				// Only the sign of the change sets the colour tag: positive gives "up", negative
				// "down", and zero or null gives none.
				row.put("changecolor", change == null || change == 0 ? "" : (change > 0 ? "up" : "down"));
			}
			if (m.containsKey("36"))
				row.put("percentagechange", m.get("36") == null ? "" : StockFormatter.formatChg(StockFormatter.format3decimals(2, (Double) m.get("36"))) + "%");
		}
		// Setting a new adapter scrolls back to the top; the saved first visible position is
		// restored below.
		int first = market_indexes_listview.getFirstVisiblePosition();
		market_indexes_listview.setAdapter(new MarketIndexesAdapterSS(this, listItem, ConnectionTool.ScreenWidth, pageIndex));
		market_indexes_listview.setSelection(first);
		fullscreen_loading_style.setVisibility(View.GONE);
		market_indexes_listview.setVisibility(View.VISIBLE);
	}
}
