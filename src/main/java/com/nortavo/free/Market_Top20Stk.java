/*
 * Shows a ranked list with three tabs: turnover, gainers and losers. initUrl builds one URL per
 * tab from the "type" extra. Each tab tap that changes pageIndex updates the tab images and the
 * last column title, then calls getData with that tab's URL. getData tags each load with a
 * sequence number and parses the response on a worker thread. The parsed timestamp, rows and codes
 * travel together in one message, and only mHandler writes them into the activity's fields, on the
 * UI thread. A load superseded by a later tap is discarded there. The footer's first child shows
 * the refresh time of the list on screen.
 */
package com.nortavo.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.formatter.MarketFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.MarketTop20Adapter;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Market_Top20Stk extends Activity {

	ImageView market_top_turnover,market_top_gainers,market_top_losers;
	TextView market_top_lasttitle;
	int pageIndex;
	/** Counts getData calls; only the latest call's result is shown. */
	int loads;
	ListView market_top_listview;
	LinearLayout footer,fullscreen_loading_style;
	MarketFormatter mf;
	String timestamp,urlString_turnover,urlString_up,urlString_down;
	TableRow tablerow_fortest;
	private List<String> codes = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.market_top20stk);

		String type = getIntent().getStringExtra("type");
	    ConnectionTool.whichType = type;
	    initUrl(type);

		footer = new LinearLayout(this);
		market_top_turnover = (ImageView) findViewById(R.id.market_top_turnover);
		market_top_gainers = (ImageView) findViewById(R.id.market_top_gainers);
		market_top_losers = (ImageView) findViewById(R.id.market_top_losers);
		market_top_lasttitle = (TextView) findViewById(R.id.market_top_lasttitle);
		market_top_listview = (ListView) findViewById(R.id.market_top_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		// pageIndex 0, 1 and 2 stand for the turnover, gainers and losers tabs. The page number
		// sent to getData is pageIndex plus one.
		pageIndex = 0;
		addFooter();
		// addFooter must run before this line, because it fills the footer with the TextView that
		// mHandler later rewrites.
		market_top_listview.addFooterView(footer, null, false);
		
		ConnectionTool.whichPressed = 0;
		
		mf = new MarketFormatter();
		
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 1 / 6);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 2 / 6);
		((TextView)tablerow_fortest.getChildAt(3)).setWidth((int)(ConnectionTool.ScreenWidth * 1.1 / 6));
		((TextView)tablerow_fortest.getChildAt(4)).setWidth((int)(ConnectionTool.ScreenWidth * 1.1 / 6));
		
		// default turnover
		getData(1, urlString_turnover);
		Log.i("life", "urlString_turnover//"+urlString_turnover);
		// listener
		market_top_turnover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so no reload starts. The
				// same guard is in the other two tab listeners.
				if (pageIndex != 0) {
					pageIndex = 0;
					ConnectionTool.whichPressed = 0;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_selected);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.turnover_other));
					// Clearing codes before the load means a row tapped while loading finds no
					// code. The exception is swallowed in onItemClick, and the previous
					// searching_code is used.
					codes.clear();
					getData(1, urlString_turnover);
				}
			}
		});
		market_top_gainers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 1) {
					pageIndex = 1;
					ConnectionTool.whichPressed = 1;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_selected);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					codes.clear();
					getData(2, urlString_up);
				}
			}
		});
		market_top_losers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 2) {
					pageIndex = 2;
					ConnectionTool.whichPressed = 2;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_selected);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					codes.clear();
					getData(3, urlString_down);
				}
			}
		});
		
		market_top_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ConnectionTool.searching_code = String.valueOf(Integer.valueOf(codes.get(position)));
				} catch (Exception e) {}
				ConnectionTool.jumpToQuote(getParent().getParent());
			}
		});

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results of a load that a later getData has replaced are dropped.
			if (msg.arg1 != loads) {
				return;
			}
			// The message object holds the timestamp, the row list and the code list, in the order
			// getData packed them.
			Object[] data = (Object[]) msg.obj;
			timestamp = (String) data[0];
			listItem = (ArrayList<HashMap<String, Object>>) data[1];
			codes.clear();
			codes.addAll((List<String>) data[2]);
			fullscreen_loading_style.setVisibility(View.GONE);
			market_top_listview.setVisibility(View.VISIBLE);
			Log.i("life", "listItem.."+listItem.size());
			Log.i("life", "new MarketTop20Adapter()"+new MarketTop20Adapter(Market_Top20Stk.this, listItem, ConnectionTool.ScreenWidth, msg.what));
			Log.i("lfie","market_top_listview"+market_top_listview);
			// msg.what carries the page number 1, 2 or 3, which tells MarketTop20Adapter which
			// tab's columns to show.
			market_top_listview.setAdapter(new MarketTop20Adapter(Market_Top20Stk.this, listItem, ConnectionTool.ScreenWidth, msg.what));
			((TextView) footer.getChildAt(0)).setText(getResources().getString(R.string.tip_submenu_refresh) + timestamp);
			
		}
	};

	public void getData(final int pageno, final String url) {
		market_top_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		// Each call increments loads and remembers its own number. Example: the initial turnover
		// load is 1; tapping gainers then losers makes 2 and 3. If the gainers reply arrives last,
		// its arg1 of 2 no longer equals loads (3), so mHandler drops it.
		final int load = ++loads;
		new Thread() {
			@Override
			public void run() { 
				super.run();
			  // getData must not assume the request succeeds. A missing "Timestamp" becomes "-",
			  // and a missing "Top20" becomes an empty list, so the handler never binds null.
			  HashMap<String,Object> result  = mf.formatTop20BMP(ConnectionTool.getFromHttpServer(url));
				String ts = (String) result.get("Timestamp");
				if (ts == null) {
					ts = "-";
				}
				ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) result.get("Top20");
				if(items == null){
					items = new ArrayList<HashMap<String, Object>>();
				}
				List<String> newCodes = new ArrayList<String>();
				for(HashMap<String, Object> hs : items){
					// These rows key their code as "Code", unlike the lowercase "code" read in the
					// other market screens.
					newCodes.add((String)hs.get("Code"));
				}
				// The message fields are what = page number, arg1 = load sequence number, and obj
				// = the packed results.
				mHandler.sendMessage(mHandler.obtainMessage(pageno, load, 0, new Object[] {ts, items, newCodes}));
			}
		}.start();
	}

	public void initUrl(String type) {
		  // A null type leaves all three URL fields null. A recognized type builds turnover, up
		  // and down URLs on the host read from comm.properties, and copies them into
		  // ConnectionTool. "war" and "cbbc" add a maintype parameter.
		  if(type!= null){
			  String url=com.talrotia.utilities.LoadConfig.readValues("comm.properties").get("top20_host")+"/content/iphonert/tc/top20.php";
			  if(type.equals("stk")){
				  urlString_turnover=url+"?subtype=turnover";
				  ConnectionTool.urlString_turnover = urlString_turnover;
				  urlString_up=url+"?subtype=up";
				  ConnectionTool.urlString_up = urlString_up;
				  urlString_down=url+"?subtype=down";
				  ConnectionTool.urlString_down = urlString_down;
			  }else if(type.equals("war")){
				  urlString_turnover=url+"?subtype=turnover&maintype=war";
				  ConnectionTool.urlString_turnover = urlString_turnover;
				  urlString_up=url+"?subtype=up&maintype=war";
				  ConnectionTool.urlString_up = urlString_up;
				  urlString_down=url+"?subtype=down&maintype=war";
				  ConnectionTool.urlString_down = urlString_down;
			  }else if(type.equals("cbbc")){
				  urlString_turnover=url+"?subtype=turnover&maintype=cbbc";
				  ConnectionTool.urlString_turnover = urlString_turnover;
				  urlString_up=url+"?subtype=up&maintype=cbbc";
				  ConnectionTool.urlString_up = urlString_up;
				  urlString_down=url+"?subtype=down&maintype=cbbc";
				  ConnectionTool.urlString_down = urlString_down;
			  }else{
				  urlString_turnover="";
				  urlString_up="";
				  urlString_down="";
			  }
		  }
		  
		 }
	
	/**
	 * Builds the footer by hand as a single TextView at child index 0. It shows the refresh label
	 * with "--" until the first accepted load replaces it with the real timestamp.
	 */
	public void addFooter() {
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView footerTv = new TextView(this);
		footerTv.setTextSize(13);
		footerTv.setTextColor(getResources().getColor(R.color.Grey));
		footerTv.setText(getResources().getString(R.string.tip_submenu_refresh) + "--");
		footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// This later setGravity call replaces the LEFT alignment set earlier, so the footer
		// content ends up centered.
		footer.setGravity(Gravity.CENTER);
	}
}
