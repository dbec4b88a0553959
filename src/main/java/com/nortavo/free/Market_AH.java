/*
 * Shows a list loaded from the URL in the ahurl string resource. onCreate sizes the header row,
 * adds a footer and calls getData. getData hides the list behind a loading view and parses the
 * HTTP response on a worker thread with formatBlueRedChips. The worker fills listItem and codes,
 * then posts to mHander, which swaps the loading view for the list and binds a MarketAHAdapter on
 * the UI thread. Tapping a row stores that row's code in ConnectionTool.searching_code and asks
 * ConnectionTool to open the quote screen from the activity two levels up.
 */
package com.nortavo.free;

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

import com.talrotia.android.formatter.MarketFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.MarketAHAdapter;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Market_AH extends Activity {
	String urlString;
	View footer;
	MarketFormatter mf;
	TextView timestamp_textview;
	String Timestamp = "--";
	private List<String> codes = new ArrayList<String>();
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	ListView market_ah_listview;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_ah);
		
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		market_ah_listview = (ListView)findViewById(R.id.market_ah_listview);
		
		addFooter(market_ah_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		urlString = getResources().getString(R.string.ahurl);
		mf = new MarketFormatter();
		
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 3 / 7);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 1 / 7);
		((TextView)tablerow_fortest.getChildAt(2)).setWidth(ConnectionTool.ScreenWidth * 1 / 7);
		((TextView)tablerow_fortest.getChildAt(3)).setWidth(ConnectionTool.ScreenWidth * 2 / 7);
		
		// The header columns above split the screen 3:1:1:2 sevenths, so a 700-pixel width gives
		// 300, 100, 100 and 200 pixels.
		getData();
		
		market_ah_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Going through Integer drops leading zeros, so "00005" becomes "5". A
					// non-numeric code or a position outside codes throws, the exception is
					// swallowed, and the jump below still runs with whatever searching_code held
					// before.
					ConnectionTool.searching_code = String.valueOf(Integer.valueOf(codes.get(position)));
				} catch (Exception e) {}
				ConnectionTool.jumpToQuote(getParent().getParent());
			}
		});
	}
	
	Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			fullscreen_loading_style.setVisibility(View.GONE);
			market_ah_listview.setVisibility(View.VISIBLE);
			market_ah_listview.setAdapter(new MarketAHAdapter(Market_AH.this,listItem,ConnectionTool.ScreenWidth));
		}
	};
	
	private void addFooter(ListView list) {
		footer = getLayoutInflater().inflate(R.layout.market_list_footer, null);
		// Passing false as isSelectable keeps the footer from being clicked, so positions reaching
		// onItemClick come from data rows.
		list.addFooterView(footer, null, false);
	}
	
	public void getData(){
		market_ah_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				listItem = mf.formatBlueRedChips(ConnectionTool.getFromHttpServer(urlString));
				codes.clear();
				for(HashMap<String, Object> hs : listItem){
					codes.add((String)hs.get("code"));
				}
				mHander.sendMessage(mHander.obtainMessage());
				
			}
		}.start();
	} 
}
