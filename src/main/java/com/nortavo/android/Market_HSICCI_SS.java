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

import com.talrotia.network.Sender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Streaming twin of free.Market_HSICCI: the constituents of the index the "type" extra names, as
 * the free page maps it ("cci" CCI, "hfi" CEI, else HSI).
 * <p>
 * Requests (TCP):
 * <ul>
 * <li>sort: sendAddSortCommand("3", -1, cmd, index, "1", "A", 0, 100, "", ""), i.e.
 * {@code -1,3,<seq>,<cmd>,1,<HSI|CCI|CEI>,A,0,100,,,}: the constituents of the index by code
 * (field 1) ascending; cmd "2" (snapshot, then a new list whenever it changes) when updateType is
 * "1", else "1". Reply {@code <n>,3,<seq>\n<code1>,<code2>,...}, handed by SortProcessor to
 * codeList and mHandler what 0.</li>
 * <li>quotes of those codes: sendAddQuoteCommand("1", codes, {2,3,4,34,36}, cmd); replies
 * (QuoteProcessor, mHandler what 1) with String 2/3/4 (name tc/sc/en), Double 34 (nominal),
 * Double 36 (% change).</li>
 * <li>on leaving (onPause) or on a new list: sendRemoveSortCommand("3", seq, "1") and
 * sendRemoveQuoteCommand(codes, fields).</li>
 * </ul>
 * What 201 (MarketMain's refresh button and poll timer) asks again.
 */
public class Market_HSICCI_SS extends Activity {
	
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	ListView market_hsicci_listview;
	String index, requestType = "1";
	int sortSeq = -1;
	List<String> codes = new ArrayList<String>();
	List<String> fieldIDs = Arrays.asList("2", "3", "4", "34", "36");
	Map<String, HashMap<String, Object>> rows = new HashMap<String, HashMap<String, Object>>();
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();
	public static List<Vector<String>> codeList = new ArrayList<Vector<String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_hsicci);
		
		String type = getIntent().getStringExtra("type");
		if ("cci".equals(type)) {
			index = "CCI";
		} else if ("hfi".equals(type)) {
			index = "CEI";
		} else {
			index = "HSI";
		}
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		market_hsicci_listview = (ListView) findViewById(R.id.market_hsicci_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 1 / 6);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 2 / 6);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth((int) (ConnectionTool.ScreenWidth * 1.1 / 6));
		((TextView) tablerow_fortest.getChildAt(4)).setWidth((int) (ConnectionTool.ScreenWidth * 1.1 / 6));
		
		market_hsicci_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnectionTool.searching_code = codes.get(position);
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
		market_hsicci_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			removeRequest();
			requestType = type;
			sortSeq = ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand(Sender.REQID_SORTING_INDEX, -1, type,
					index, "1", "A", 0, 100, "", "");
		}
	}
	
	void removeRequest() {
		try {
			if (sortSeq != -1 && ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null)
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveSortCommand(Sender.REQID_SORTING_INDEX, sortSeq, "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectionTool.removeQuotes(codes, fieldIDs);
		sortSeq = -1;
	}
	
	/**
	 * what 0: a code list in codeList; what 1: quotes in quoteQueueList; what 201: ask again.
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
					Market_Top20Stk_SS.newRows(rows, codes);
					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(Sender.REQID_QUOTE, codes, fieldIDs, requestType);
				}
			} else if (msg.what == 1) {
				if (quoteQueueList.size() > 0) {
					Market_Top20Stk_SS.updateRows(rows, quoteQueueList.remove(0));
					int first = market_hsicci_listview.getFirstVisiblePosition();
					// Page 2 makes the last column show the % change, as on the free page.
					market_hsicci_listview.setAdapter(new MarketTop20Adapter(Market_HSICCI_SS.this,
							Market_Top20Stk_SS.listOf(codes, rows), ConnectionTool.ScreenWidth, 2));
					market_hsicci_listview.setSelection(first);
					fullscreen_loading_style.setVisibility(View.GONE);
					market_hsicci_listview.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
