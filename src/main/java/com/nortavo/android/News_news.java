/*
 * Lists headlines for one news type given by the "news_type" extra. On each onResume a worker
 * thread posts "newstype=" plus the type to the URL from R.string.newsurl and parses the reply
 * with NewsFormatter. The resulting list goes to handler in msg.obj, and handler shows it through
 * MyAdapter1. A tap sends the item's id, type and timestamp to News_newsContent through the
 * parent: NewsCommMain for "rumors", NewsMain for every other type.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrotia.android.news.NewsFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class News_news extends Activity {
	ListView listView;
	LinearLayout fullscreen_loading_style;
	String news_type;
	
	/**
	 * Replaced on each load by handler. The click listener indexes it by row position, which
	 * matches the rows of the adapter built from the same list.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	NewsFormatter nf;
	String urlString;
	/**
	 * The type is appended, so "ipo" gives "newstype=ipo".
	 */
	String postString = "newstype=";
	
	/**
	 * Runs on the main thread; msg.obj carries the list built by the worker thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listItem = (ArrayList<HashMap<String, Object>>) msg.obj;
			listView.setAdapter(new MyAdapter1(News_news.this, listItem));
			fullscreen_loading_style.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_news);
		news_type = this.getIntent().getStringExtra("news_type");
		listView = (ListView)this.findViewById(R.id.news_listview);
		fullscreen_loading_style = (LinearLayout) this.findViewById(R.id.fullscreen_loading_style);
		nf = new NewsFormatter();
		urlString = getResources().getString(R.string.newsurl);
		// Rumors are fetched from the traditional Chinese feed when the language is English
		if (ConnectionTool.checkLan("en") && news_type.equals("rumors"))
			urlString = urlString.replace("/eng/", "/tc/");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The id is the string form of the adapter item at the tapped row, and the
				// timestamp comes from listItem at the same row.
				String newsID = listView.getAdapter().getItem(arg2).toString();
				String timestamp = (String) listItem.get(arg2).get("timestamp");
				
				Intent intent = new Intent();
				intent.setClass(News_news.this, News_newsContent.class);
				Bundle mBundle = new Bundle();  
				mBundle.putString("newstype", news_type);
				mBundle.putString("newsid", newsID);
				mBundle.putString("timestamp", timestamp);
				intent.putExtras(mBundle); 
				if(news_type.equals("rumors")){					
					((NewsCommMain)getParent()).changeContent("rumors", intent);
				}else{
				((NewsMain)getParent()).changeContent("newsContent", intent);
				}
			}
			
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handled by the top-level activity
		if (news_type.equals("rumors"))
			return getParent().getParent().onKeyDown(keyCode, event);
		// Other lists sit one level deeper, inside NewsMain, so the event climbs three parents.
		return getParent().getParent().getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched again on every resume, so the loading layout shows until the new reply
		// arrives.
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
	         public void run() {
	            super.run();
	            // The worker thread only builds the list; the views are changed in handler.
	            ArrayList<HashMap<String, Object>> fetched = nf.getHeadlineFromJson_News(ConnectionTool.getFromHttpServer(urlString, postString+news_type));
	            handler.sendMessage(handler.obtainMessage(0, fetched));
	         }
	      }.start();
	}
	
	
	
}
