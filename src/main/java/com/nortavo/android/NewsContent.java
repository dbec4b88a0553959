/*
 * Shows one news article fetched by id, with a loading layout until the reply arrives. onCreate
 * binds the views, reads the "newsID" extra and calls getData. getData hides the article layout,
 * shows the loading layout, and starts a worker thread that posts the request, parses the JSON
 * reply into hs, and sends an empty message to mHandler. mHandler runs on the main thread, swaps
 * the two layouts and copies the date, headline and body from hs into the text views.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.news.NewsFormatter;

import java.util.HashMap;

public class NewsContent extends Activity {
	
	/**
	 * Bound in onCreate before getData runs; mHandler writes to them later, on the main thread.
	 */
	TextView newsContent_Date, newsContent_Content, newsContent_Headline;
	LinearLayout fullscreen_loading_style, newsContent;
	
	/**
	 * Set by the worker thread in getData and read only by mHandler after the message arrives;
	 * holds "timestamp", "content", "headline" and the "_s" variants.
	 */
	HashMap<String, Object> hs;
	
	/**
	 * Built while the activity is constructed, so it is tied to the main looper; handleMessage
	 * ignores the message itself and reads hs.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			
			newsContent_Date.setText((String) hs.get("timestamp"));
			// Simplified Chinese uses the "_s" variants of the fields
			if (ConnectionTool.checkLan("sc")){
				newsContent_Content.setText((String) hs.get("content_s"), TextView.BufferType.NORMAL);
				newsContent_Headline.setText((String) hs.get("headline_s"));
			}else{
				newsContent_Content.setText((String) hs.get("content"), TextView.BufferType.NORMAL);
				newsContent_Headline.setText((String) hs.get("headline"));
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newscontent);
		
		// Precondition: the starting intent must carry extras, because getExtras() returns null
		// when there are none.
		String newsID = getIntent().getExtras().getString("newsID");
		
		newsContent_Date = (TextView)this.findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView)this.findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty));
		newsContent_Headline = (TextView)this.findViewById(R.id.newsContent_Headline);
		
		fullscreen_loading_style = (LinearLayout) this.findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout)this.findViewById(R.id.newsContent);
		
		// Called only after every view is found, because getData toggles newsContent and
		// fullscreen_loading_style at once.
		getData(newsID);
		
		// Consume touches on the date and headline
		newsContent_Date.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		newsContent_Headline.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Only the network call and parsing run off the main thread; all view changes happen here or
	 * in mHandler.
	 */
	private void getData(final String newsID_) {
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		new Thread(){
	         public void run() {
	            super.run();
	    		// The request body is newscontentpostString followed by "&key=" and the id, so id
	    		// "123" adds "&key=123".
	    		hs = new NewsFormatter().getContentFromJson(ConnectionTool.getFromHttpServer(ConnectionTool.newscontenturlString, ConnectionTool.newscontentpostString+"&key="+newsID_));
	            mHandler.sendMessage(mHandler.obtainMessage());
	         }
	      }.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// These lifecycle callbacks only log at verbose level under the tag "error".
		Log.v("error","NewsContent onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("error","NewsContent onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("error","NewsContent onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("error","NewsContent onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("error","NewsContent onDestroy");
	}
	
	
	
}
