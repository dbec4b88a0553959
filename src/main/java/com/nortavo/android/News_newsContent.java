/*
 * Shows one article opened from a headline list. It reads "newstype", "newsid" and "timestamp"
 * from the extras, sets the date at once, and fetches the body on a worker thread that stores the
 * parsed map in hs and signals mHandler. It also wires the parent's return button: for "rumors",
 * NewsCommMain.backToLastParentView gets the type. For other types, the button on the grandparent
 * NewsCommMain calls NewsMain.backToLastParentView.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.news.NewsFormatter;

import java.util.HashMap;

public class News_newsContent extends Activity {
	
	TextView newsContent_Date, newsContent_Content, newsContent_Headline;
	LinearLayout fullscreen_loading_style, newsContent;
	String urlString;
	/**
	 * The id is appended, so id "42" gives "newsid=42".
	 */
	String postString="newsid=";
	
	
	HashMap<String, Object> hs;
	
	/**
	 * Fills only the headline and body from hs; the date was already set in onCreate.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			newsContent_Content.setText((String) hs.get("content"));
			newsContent_Headline.setText((String) hs.get("headline"));
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		
		Bundle bundle = this.getIntent().getExtras();
		final String newsType = bundle.getString("newstype");
		String newsID = bundle.getString("newsid");
		String timestamp = bundle.getString("timestamp");
		
		newsContent_Date = (TextView)this.findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView)this.findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty));
		// Read before getData starts, because the worker thread uses urlString.
		urlString = getResources().getString(R.string.newscontent);
		newsContent_Headline = (TextView)this.findViewById(R.id.newsContent_Headline);
		
		fullscreen_loading_style = (LinearLayout) this.findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout)this.findViewById(R.id.newsContent);
		
		// The date comes from the list's timestamp, not from the fetched reply.
		newsContent_Date.setText(timestamp);
		getData(newsID);

		// Rumors are hosted directly in NewsCommMain, other types inside NewsMain
		if (newsType.equals("rumors")){
			((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
			((NewsCommMain)getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {
				// Returns to the rumors list held by NewsCommMain.
				public void onClick(View v) {
					((NewsCommMain)getParent()).backToLastParentView(newsType);
				}										  
			});
		}else{
			((NewsCommMain)getParent().getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {					
				// Slides the saved category list back in.
				public void onClick(View v) {
					((NewsMain)getParent()).backToLastParentView();
				}										  
			});
		}
	}

	/**
	 * Hides the article and shows the loading layout until mHandler swaps them back.
	 */
	private void getData(final String newsID_) {
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
	         public void run() {
	            super.run();
	    		hs = new NewsFormatter().getContentFromJson_News(ConnectionTool.getFromHttpServer(urlString, postString+newsID_));
	            mHandler.sendMessage(mHandler.obtainMessage());
	         }
	      }.start();
	}
	
}
