/*
 * Shows one news item: the timestamp passed in at once, then the headline and body fetched by id.
 * getData hides the body and shows a loading overlay, posts the id on a worker thread and stores
 * the parsed map in hs. It then signals mHandler, which reveals the body and fills it from hs. The
 * Ipo parent's return button is rebound here to go back either to the headline list or through the
 * tab host, depending on Ipo_news.isBackToNewsList.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.news.NewsFormatter;

import java.util.HashMap;

public class Ipo_newsContent extends Activity {

	String urlString;
	String postString = "newsid=";
	HashMap<String, Object> hs;
	LinearLayout newsContent, fullscreen_loading_style;
	TextView newsContent_Date, newsContent_Content, newsContent_Headline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);

		// The newsid and timestamp extras are the ones Ipo_news puts into its bundle.
		Bundle mBundle = getIntent().getExtras();
		String newsID = mBundle.getString("newsid");
		String timestamp = mBundle.getString("timestamp");

		newsContent_Date = (TextView) findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView) findViewById(R.id.newsContent_Content);
		urlString = getResources().getString(R.string.newscontent);
		newsContent_Headline = (TextView) findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout)findViewById(R.id.newsContent);
		
		newsContent_Date.setText(timestamp);
		
		// The fetch starts before the return button is rebound. That button belongs to the Ipo
		// parent, so this listener replaces any earlier one.
		getData(newsID);
		
		((Ipo) getParent()).iponews_returnbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("qwqwqwqwqwqwqwqwqw", "oooooooooooooooooooo");
				// When the item was opened from the headline list, the flag is cleared and Ipo
				// shows its previous view. Otherwise the grandparent ScrollableTabActivity handles
				// going back.
				if (Ipo_news.isBackToNewsList) {
					Ipo_news.isBackToNewsList = false;
					((Ipo)getParent()).backToLastParentView();
				}else{
					((ScrollableTabActivity)getParent().getParent()).forMoreBackPage();					
				}
			}
		});
	}

	/**
	 * Posts "newsid=" plus the id to the content URL.
	 */
	private void getData(final String newsID_) {
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				super.run();
				// hs is written on the worker thread and read by mHandler only after the message
				// is sent, so the handler sees the parsed map.
				hs = new NewsFormatter()
						.getContentFromJson_News(ConnectionTool.getFromHttpServer(urlString,
								postString + newsID_));
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}.start();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Swaps the overlay for the body, then fills the body and headline from the map.
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			newsContent_Content.setText((String) hs.get("content"));
			newsContent_Headline.setText((String) hs.get("headline"));
		}
	};
}
