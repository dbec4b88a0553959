package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.network.Sender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Streaming twin of free.Market_Top20Stk: turnover, gainers and losers tabs for the "type" extra
 * "stk", "war" or "cbbc".
 * <p>
 * Requests (TCP):
 * <ul>
 * <li>sort: sendAddSortCommand(reqID, -1, cmd, "ALL", sortFieldID, order, 0, 20, "", ""), i.e.
 * {@code -1,<reqID>,<seq>,<cmd>,<sortFieldID>,ALL,<order>,0,20,,,} with reqID 6 (stocks), 4
 * (warrants) or 5 (CBBC); turnover tab sortFieldID 37 order D, gainers 36 D, losers 36 A; cmd "2"
 * (snapshot, then a new ranking whenever it changes) when updateType is "1", else "1" (snapshot).
 * Reply {@code <n>,<reqID>,<seq>\n<code1>,<code2>,...} (the first 20 codes in rank order), handed
 * by SortProcessor to codeList and mHandler what 0.</li>
 * <li>quotes of the ranked codes: sendAddQuoteCommand("1", codes, {2,3,4,34,36,37}, cmd); replies
 * (QuoteProcessor, mHandler what 1) with String 2/3/4 (name tc/sc/en), Double 34 (nominal),
 * Double 36 (% change), Long 37 (turnover).</li>
 * <li>on leaving (onPause) or on a new ranking: sendRemoveSortCommand(reqID, seq, sortFieldID)
 * and sendRemoveQuoteCommand(codes, fields).</li>
 * </ul>
 * What 201 (MarketMain's refresh button and poll timer) asks again.
 */
public class Market_Top20Stk_SS extends Activity {
	
	ImageView market_top_turnover, market_top_gainers, market_top_losers;
	TextView market_top_lasttitle;
	ListView market_top_listview;
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	int pageIndex;
	String reqID, requestType = "1";
	int sortSeq = -1;
	String[] sortFields = { "37", "36", "36" };
	String[] orders = { "D", "D", "A" };
	List<String> codes = new ArrayList<String>();
	List<String> fieldIDs = Arrays.asList("2", "3", "4", "34", "36", "37");
	Map<String, HashMap<String, Object>> rows = new HashMap<String, HashMap<String, Object>>();
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();
	public static List<Vector<String>> codeList = new ArrayList<Vector<String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_top20stk);
		
		String type = getIntent().getStringExtra("type");
		if ("war".equals(type)) {
			reqID = Sender.REQID_SORTING_WARRANT;
		} else if ("cbbc".equals(type)) {
			reqID = Sender.REQID_SORTING_CBBC;
		} else {
			reqID = Sender.REQID_SORTING_STOCK;
		}
		market_top_turnover = (ImageView) findViewById(R.id.market_top_turnover);
		market_top_gainers = (ImageView) findViewById(R.id.market_top_gainers);
		market_top_losers = (ImageView) findViewById(R.id.market_top_losers);
		market_top_lasttitle = (TextView) findViewById(R.id.market_top_lasttitle);
		market_top_listview = (ListView) findViewById(R.id.market_top_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 1 / 6);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 2 / 6);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth((int) (ConnectionTool.ScreenWidth * 1.1 / 6));
		((TextView) tablerow_fortest.getChildAt(4)).setWidth((int) (ConnectionTool.ScreenWidth * 1.1 / 6));
		pageIndex = 0;
		
		market_top_turnover.setOnClickListener(new TabListener(0, R.string.turnover_other));
		market_top_gainers.setOnClickListener(new TabListener(1, R.string.changeper));
		market_top_losers.setOnClickListener(new TabListener(2, R.string.changeper));
		market_top_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnectionTool.searching_code = codes.get(position);
				ConnectionTool.jumpToQuote(getParent().getParent());
			}
		});
	}
	
	class TabListener implements View.OnClickListener {
		int page, title;
		
		TabListener(int page, int title) {
			this.page = page;
			this.title = title;
		}
		
		public void onClick(View v) {
			if (pageIndex == page)
				return;
			removeRequest();
			pageIndex = page;
			market_top_turnover.setImageResource(page == 0 ? R.drawable.tab_turnover_selected : R.drawable.tab_turnover_normal);
			market_top_gainers.setImageResource(page == 1 ? R.drawable.tab_gainers_selected : R.drawable.tab_gainers_normal);
			market_top_losers.setImageResource(page == 2 ? R.drawable.tab_losers_selected : R.drawable.tab_losers_normal);
			market_top_lasttitle.setText(getResources().getString(title));
			sendRequest(requestType);
		}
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
		market_top_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			removeRequest();
			requestType = type;
			sortSeq = ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand(reqID, -1, type, "ALL",
					sortFields[pageIndex], orders[pageIndex], 0, 20, "", "");
		}
	}
	
	void removeRequest() {
		try {
			if (sortSeq != -1 && ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null)
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveSortCommand(reqID, sortSeq, sortFields[pageIndex]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectionTool.removeQuotes(codes, fieldIDs);
		sortSeq = -1;
	}
	
	/**
	 * what 0: a ranking in codeList; what 1: quotes in quoteQueueList; what 201: ask again.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 201) {
				sendRequest("1");
			} else if (msg.what == 0) {
				if (codeList.size() > 0) {
					ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
					codes = new ArrayList<String>(codeList.remove(0));
					newRows(rows, codes);
					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(Sender.REQID_QUOTE, codes, fieldIDs, requestType);
				}
			} else if (msg.what == 1) {
				if (quoteQueueList.size() > 0) {
					updateRows(rows, quoteQueueList.remove(0));
					int first = market_top_listview.getFirstVisiblePosition();
					market_top_listview.setAdapter(new MarketTop20Adapter(Market_Top20Stk_SS.this, listOf(codes, rows),
							ConnectionTool.ScreenWidth, pageIndex + 1));
					market_top_listview.setSelection(first);
					fullscreen_loading_style.setVisibility(View.GONE);
					market_top_listview.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * One empty row (the MarketTop20Adapter keys) per listed code, replacing the old rows.
	 */
	static void newRows(Map<String, HashMap<String, Object>> rows, List<String> codes) {
		rows.clear();
		for (String code : codes) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (String key : new String[] { "nametc", "namesc", "nameeng", "nominal", "turnover", "percentagechange", "changecolor" })
				row.put(key, "");
			row.put("Code", code);
			rows.put(code, row);
		}
	}
	
	/**
	 * Fills the rows of the listed codes from a quote update; a field absent from the update keeps
	 * its value, a null one shows "".
	 */
	static void updateRows(Map<String, HashMap<String, Object>> rows, QuoteQueue quoteQueue) {
		String[] names = { "2", "nametc", "3", "namesc", "4", "nameeng" };
		for (QuoteStruct qs : quoteQueue.getQueue()) {
			Map<String, Object> m = qs.getFieldValueMap();
			HashMap<String, Object> row = rows.get(qs.getCode());
			if (row == null)
				continue;
			for (int i = 0; i < names.length; i += 2) {
				if (m.containsKey(names[i]))
					row.put(names[i + 1], m.get(names[i]) == null ? "" : (String) m.get(names[i]));
			}
			if (m.containsKey("34"))
				row.put("nominal", m.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf((Double) m.get("34"))));
			if (m.containsKey("36")) {
				Double change = (Double) m.get("36");
				row.put("percentagechange", change == null ? "" : StockFormatter.formatChg(StockFormatter.format3decimals(2, change)) + "%");
				row.put("changecolor", change == null || change == 0 ? "" : (change > 0 ? "up" : "down"));
			}
			if (m.containsKey("37"))
				row.put("turnover", m.get("37") == null ? "" : StringUtil.formatLongWithBMK((Long) m.get("37")));
		}
	}
	
	/**
	 * The rows in the order of codes.
	 */
	static ArrayList<HashMap<String, Object>> listOf(List<String> codes, Map<String, HashMap<String, Object>> rows) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String code : codes)
			list.add(rows.get(code));
		return list;
	}
}
