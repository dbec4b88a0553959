/*
 * Shows a list of foreign exchange quotes that can be refreshed, inside a parent
 * ScrollableTabActivity. On create and on each refresh tap, getData hides the list, shows the
 * loading layout and starts a worker thread. The worker fetches text from forex_url, formats it
 * with ForexFormatter and replaces the contents of allData under a lock on that list. It then
 * sends message 0 to mHandler, which on the UI thread shows the list again and binds a new
 * ForexAdapter built from allData.
 */
package com.nortavo.free;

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
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.util.ArrayList;

public class Forex extends Activity {
	/**
	 * Created with no looper argument, so messages run on the thread that creates the activity;
	 * views are touched only here and never from the worker.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				fullscreen_loading_style.setVisibility(View.GONE);
				forex_listview.setVisibility(View.VISIBLE);

				// A new adapter is needed on every refresh because ForexAdapter copies allData
				// into its own lists when it is constructed.
				forex_listview.setAdapter(new ForexAdapter(getBaseContext(), allData));
				
				break;
			default:
				break;
			}

		}
	};
	LinearLayout ad_Layout;
	Button returnbutton ;
	TableRow tablerow;
	ImageView refresh;
	ListView forex_listview;
	String forex_url;
	LinearLayout fullscreen_loading_style;
	ForexFormatter ff;
	/**
	 * Shared between the worker thread and the ForexAdapter constructor; both synchronize on this
	 * object.
	 */
	ArrayList<Object> allData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forex);
		returnbutton =(Button)findViewById(R.id.returnbutton);
		refresh =(ImageView)findViewById(R.id.refresh);
		forex_listview=(ListView)findViewById(R.id.forex_listview);
		tablerow=(TableRow)findViewById(R.id.tablerow);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		

		// Assumes the parent is a ScrollableTabActivity; the cast fails if the activity is started
		// any other way.
		returnbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity) Forex.this.getParent()).forMoreBackPage();
			}
		});
		refresh.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
		
		ff = new ForexFormatter();
		forex_url = getResources().getString(R.string.forex_url);
		
		// Must exist before getData runs, because the worker locks on it.
		allData = new ArrayList<Object>();
		getData();
		
	}
	
	private void getData() {
		forex_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				
				ArrayList<Object> tempArray = ff.format(ConnectionTool.getFromHttpServer(forex_url));

				// Clearing and refilling inside one lock means the adapter constructor never reads
				// a half-filled list.
				synchronized (allData) {
					allData.clear();
					allData.addAll(tempArray);
				}
				
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the default Activity key handling, such as
		// finishing on back, is skipped and the event is reported as unhandled.
		return false;
	}
	protected void onResume() {
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
	}

}
