/*
 * Loads foreign-exchange rows from the URL in the forex_url resource on a worker thread. It parses
 * them with ForexFormatter and copies them into allData under its lock. The worker then posts
 * message 0, and the main-thread handler hides the loading view and binds a new ForexAdapter over
 * allData. The refresh icon repeats the same cycle, and the return button hands navigation to the
 * parent ScrollableTabActivity.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.talrotia.android.formatter.ForexFormatter;

import java.util.ArrayList;

public class Forex extends Activity {

	Button returnbutton;
	TableRow tablerow;
	ListView forex_listview;
	LinearLayout fullscreen_loading_style;
	ImageView refresh;
	
	String forex_url;
	
	LinearLayout ad_Layout; 
	ForexFormatter ff;
	
	/**
	 * Shared by the worker thread and the adapter. The worker replaces its contents while holding
	 * its monitor.
	 */
	ArrayList<Object> allData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forex);

		returnbutton = (Button) findViewById(R.id.returnbutton);
		refresh = (ImageView) findViewById(R.id.refresh);

		forex_listview = (ListView) findViewById(R.id.forex_listview);
		tablerow = (TableRow) findViewById(R.id.tablerow);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity) Forex.this.getParent()).forMoreBackPage();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		ff = new ForexFormatter();
		forex_url = getResources().getString(R.string.forex_url);
		// allData must exist before getData runs, because the worker synchronizes on it.
		allData = new ArrayList<Object>();

		getData();

	}
	
	private void getData(){
		// The list is hidden and the loading view shown on the main thread before the fetch
		// starts, and handler reverses both.
		forex_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Parsing runs outside the lock, so the lock is held only for the clear and copy.
				ArrayList<Object> tempArray = ff.format(ConnectionTool.getFromHttpServer(forex_url));
				synchronized(allData){
					allData.clear();
					allData.addAll(tempArray);
				}
				mHandler.sendEmptyMessage(0);
			}
			
		}.start();
	}

	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);


			switch(msg.what){
			case 0:
				fullscreen_loading_style.setVisibility(View.GONE);
				forex_listview.setVisibility(View.VISIBLE);
				// A new adapter is set on each load instead of notifying the old one.
				forex_listview.setAdapter(new ForexAdapter(Forex.this.getBaseContext(), allData));
				
				break;
			
			}
		}
	};
	
	
	/**
	 * Returning false for every key, without calling super, means this activity handles no keys
	 * itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
