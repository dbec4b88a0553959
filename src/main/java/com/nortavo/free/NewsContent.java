/*
 * Shows a single news item. onCreate reads "newsID" and "times" from the intent extras and starts
 * getData. A background thread fetches and parses the item into hs, then signals mHandler, which
 * hides the loading view and fills in the headline, content and date on the main thread.
 */
package com.nortavo.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.news.NewsFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.util.HashMap;

public class NewsContent extends Activity{
	
	LinearLayout newsContent;
	TextView newsContent_Content ,newsContent_Headline,newsContent_Date;
	NewsFormatter nf;
	String timestamp;
	/**
	 * Written by the worker thread and read by the handler only after the worker's message, using
	 * the keys "content" and "headline".
	 */
	HashMap<String, Object> hs;
	LinearLayout linearlayout_main;
	LinearLayout fullscreen_loading_style;
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			
			
			// The date comes from the "times" intent extra, not from the fetched item.
			newsContent_Date.setText(timestamp);
			newsContent_Content.setText((String)hs.get("content"));
			newsContent_Headline.setText((String)hs.get("headline"));
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		
		// Expects extras holding "newsID" and "times".
		Bundle bundle = this.getIntent().getExtras();
		String newsID = bundle.getString("newsID");
		timestamp = bundle.getString("times");
		linearlayout_main = (LinearLayout)findViewById(R.id.linearlayout_main);
		newsContent_Date = (TextView)findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView)findViewById(R.id.newsContent_Content);
		newsContent_Headline = (TextView)findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout)findViewById(R.id.newsContent);
		nf = new NewsFormatter();
		
		getData(newsID);
		
		newsContent_Date.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the date view's own touch handling never
				// runs.
				return true;
			}
		});
		
		newsContent_Headline.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void getData(final String newsID_)
	{
		newsContent.setVisibility(View.GONE);
		// The loading view covers the content until the handler runs.
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
    		
    		public void run()
    		{
    			super.run();
    			// The request URL is the configured content URL with "?newsid=" and the id
    			// appended.
    			hs = nf.getContentFromJson_News(ConnectionTool.getFromHttpServer(getResources().getString(R.string.newsurl_dl_content)+"?newsid="+newsID_));
    			// An empty message is enough because the handler ignores what and reads hs
    			// directly.
    			mHandler.sendMessage(mHandler.obtainMessage());
    			
    		}
    	}.start();
	}

	/**
	 * This and the lifecycle overrides below only call super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
