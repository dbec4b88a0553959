/*
 * Shows one of three lists of market indexes (local, China, global), picked by three tab images,
 * in a list with a text footer. onCreate wires the views, sizes the header row from
 * ConnectionTool.ScreenWidth and loads the local tab. Each tab click sets pageIndex and
 * ConnectionTool.whichPressed and calls getData with a type letter and URL. getData fetches and
 * formats on a background thread and refills the shared listItem under its lock, but only if that
 * tab is still selected. It then posts a message whose what names the tab, and the handler
 * rebuilds the adapter only when that still equals pageIndex.
 */
package com.nortavo.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.formatter.MarketFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.MarketIndexesAdapter;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Market_indexes extends Activity {
	ListView market_indexes_listview;
	/**
	 * Shared by worker threads and the UI handler; each clear/refill and each hand-off to a new
	 * adapter happens inside synchronized(listItem), and every adapter is given this same list
	 * instance.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	ImageView market_indexes_local,market_indexes_china,market_indexes_global;
	/**
	 * Set only by the local-tab worker from the formatted result; the handler shows "--" in the
	 * footer when it is null.
	 */
	String timestamp="";
	TableRow tablerow_fortest;
	LinearLayout footer;
	TextView footerTv;
	ImageView refresh;
	MarketFormatter mf;
	String type = "";
	LinearLayout fullscreen_loading_style;
	/**
	 * Message what values 0, 1 and 2 stand for the local, China and global tabs, matching
	 * pageIndex.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized(listItem) {
				// If the user switched tabs while a fetch ran, what no longer equals pageIndex and
				// nothing changes, so the loading view stays up until the newer fetch's message
				// arrives.
				if (msg.what == 0&&pageIndex==0) {//local
					fullscreen_loading_style.setVisibility(View.GONE);
					market_indexes_listview.setVisibility(View.VISIBLE);
					
					market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem,ConnectionTool.ScreenWidth,pageIndex));
					// Only the local tab's footer shows the refresh time taken from the server
					// result.
					footerTv.setText(getResources().getString(R.string.tip_submenu_refresh)+(timestamp==null?"--":timestamp));
				} else if (msg.what == 1&&pageIndex==1) {//china
					fullscreen_loading_style.setVisibility(View.GONE);
					market_indexes_listview.setVisibility(View.VISIBLE);
					
					market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem,ConnectionTool.ScreenWidth,pageIndex));
					footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
				} else if (msg.what == 2&&pageIndex==2) {//global
					fullscreen_loading_style.setVisibility(View.GONE);
					market_indexes_listview.setVisibility(View.VISIBLE);
					
					market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem,ConnectionTool.ScreenWidth,pageIndex));
					footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
				}
			}
		}
		
	};
	String urlString_local;
	String urlString_global;
	/**
	 * 0 = local, 1 = China, 2 = global; it blocks repeat clicks on the current tab and filters
	 * stale worker results.
	 */
	int pageIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_indexes);
		mf = new MarketFormatter();
		footer = new LinearLayout(this);
		footerTv = new TextView(this);
		market_indexes_local =  (ImageView)findViewById(R.id.market_indexes_iv1);
		market_indexes_china =  (ImageView)findViewById(R.id.market_indexes_iv2);
		market_indexes_global =  (ImageView)findViewById(R.id.market_indexes_iv3);
		market_indexes_listview = (ListView)findViewById(R.id.market_indexes_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		pageIndex=0;
		type = "L";
		ConnectionTool.whichPressed=0;
		// The China tab also fetches from this URL; the type letter given to getData picks which
		// formatter parses it.
		urlString_local = getResources().getString(R.string.indexurl_rt) + "?type=local";
		urlString_global = getResources().getString(R.string.indexurl) + "?type=global";
		
		// Header columns take 2, 1.1, 0.9 and 1 fifths of the screen width; for a width of 480
		// that gives 192, 105, 86 and 96 after int truncation.
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		((TextView)tablerow_fortest.getChildAt(0)).setWidth((ConnectionTool.ScreenWidth*2)/5);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth((int) ((ConnectionTool.ScreenWidth*1.1)/5));
		((TextView)tablerow_fortest.getChildAt(2)).setWidth((int) ((ConnectionTool.ScreenWidth*0.9)/5));
		((TextView)tablerow_fortest.getChildAt(3)).setWidth((ConnectionTool.ScreenWidth*1)/5);
		addFooter(pageIndex);
		// The footer is added before any adapter is set, which older ListView versions require;
		// passing false makes it non-selectable.
		market_indexes_listview.addFooterView(footer,null,false);
		getData("L", urlString_local);
		
		market_indexes_local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Clicking the tab that is already selected does nothing, so no duplicate fetch
				// starts.
				if(pageIndex!=0)
				{
					pageIndex=0;
					ConnectionTool.whichPressed=0;
					market_indexes_local.setImageResource(R.drawable.tab_local_s_selected);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);
					getData("L",urlString_local);
				}
			
			}
		});
		
		market_indexes_china.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(pageIndex!=1)
				{
					pageIndex=1;
					ConnectionTool.whichPressed=1;
					market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_selected);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);
					getData("C",urlString_local);
				}
	
			}
		});
		
		market_indexes_global.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(pageIndex!=2)
				{
					pageIndex=2;
					ConnectionTool.whichPressed=2;
					market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_selected);
					getData("G",urlString_global);
				}
			
			}
		});
	
	}
	/**
	 * The type parameter shadows the type field. The message is created here, and the worker sets
	 * its what before sending it.
	 */
	public void getData(final String type,final String urlString)
	{
		final Message msg = new Message();
		// The list is hidden behind the loading view until the handler accepts a matching result.
		market_indexes_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				if (type.equals("L"))
				{
					HashMap<String, Object> result = mf.formatIndexesLocal(ConnectionTool.getFromHttpServer(urlString));
					// The local result map carries the refresh time under "timestamp" and the rows
					// under "local".
					timestamp=(String)result.get("timestamp");
					ArrayList<HashMap<String, Object>> listItem1 = (ArrayList<HashMap<String, Object>>)result.get("local");
					synchronized (listItem) {
						// The list is replaced only if the tab is still selected; what is set and
						// the message is sent either way, and the handler then drops it.
						if(pageIndex==0)
						{
							listItem.clear();
							listItem.addAll(listItem1);
						}
					}
					msg.what = 0;
				}
				else if (type.equals("C"))
				{
					ArrayList<HashMap<String, Object>> listItem1 = mf.formatIndexesChina(ConnectionTool.getFromHttpServer(urlString));
					synchronized (listItem) {
						if(pageIndex==1)
						{
							listItem.clear();
							listItem.addAll(listItem1);
						}
					}
					msg.what = 1;
				}
				else if (type.equals("G"))
				{
					ArrayList<HashMap<String, Object>> listItem1 = mf.formatIndexesGlobal_fromOcean(ConnectionTool.getFromHttpServer(urlString));
					
					synchronized (listItem) {
						
						if(pageIndex==2)
						{
							listItem.clear();
							listItem.addAll(listItem1);
						}
					}
					msg.what = 2;
				}
				
				// Sends the message to mHandler, which applies the result on the main thread.
				mHandler.sendMessage(msg);
				
			}
		}.start();
	}
	/**
	 * Returns false for every key without calling super, so the Activity's default key handling
	 * does not run through this method.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * The pageIndex parameter shadows the field; only the footer text depends on it.
	 */
	public void addFooter(int pageIndex)
	{
		
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		footerTv.setTextSize(13);
		footerTv.setTextColor(getResources().getColor(R.color.Grey));
		if(pageIndex==0)
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_hk_dl15));
		else if(pageIndex==1)
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
		else if(pageIndex==2)
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
		// The text view fills the footer in both directions.
		footer.addView(footerTv, new LinearLayout.LayoutParams(
			      LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// This final gravity overrides the LEFT|CENTER_VERTICAL set above.
		footer.setGravity(Gravity.CENTER);
	}
}
