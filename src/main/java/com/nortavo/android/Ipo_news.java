/*
 * Lists news headlines of the type named by the news_type extra and opens a chosen headline in the
 * Ipo parent's content area. Each time the activity resumes, it shows a loading overlay and posts
 * the type to the news URL on a worker thread. It then hands the parsed list to the handler, which
 * builds a fresh adapter. A click passes the item's id and timestamp to Ipo_newsContent and raises
 * a static flag that tells that screen how to go back.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrotia.android.news.NewsFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Ipo_news extends Activity {

	// For news
	String urlString, news_type;
	/**
	 * The request body prefix; news_type is appended, so a missing extra posts "newstype=null".
	 */
	String postString = "newstype=";
	NewsFormatter nf;

	ListView listView;
	LinearLayout fullscreen_loading_style;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Shared with Ipo_newsContent. It is set when a headline is opened and cleared here in onStop
	 * or by Ipo_newsContent's return button, which reads it to choose where to go back.
	 */
	public static boolean isBackToNewsList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_news);

		news_type = getIntent().getStringExtra("news_type");
		listView = (ListView) findViewById(R.id.news_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);

		nf = new NewsFormatter();

		urlString = getResources().getString(R.string.newsurl);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				isBackToNewsList = true;
				// The id comes from the adapter's item and the timestamp from listItem. Both index
				// the same rows because the adapter is built from listItem.
				String newsID = listView.getAdapter().getItem(arg2).toString();
				String timestamp = (String) listItem.get(arg2).get("timestamp");

				Intent intent = new Intent();
				intent.setClass(Ipo_news.this, Ipo_newsContent.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("newsid", newsID);
				mBundle.putString("timestamp", timestamp);
				intent.putExtras(mBundle);

				((Ipo) getParent()).changeContent("newsContent", intent);
			}
		});
	}

	/**
	 * Headlines are fetched on every resume, so coming back to this screen reloads the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				ArrayList<HashMap<String, Object>> fetched = nf
						.getHeadlineFromJson_News(ConnectionTool.getFromHttpServer(
								urlString,
								postString
										+ news_type));

				Log.w("listItem", fetched.toString());
				// The parsed list travels as the message's obj with code 0.
				handler.sendMessage(handler.obtainMessage(0, fetched));
			};
		}.start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each result replaces listItem and gets a new adapter instead of updating the old
			// one.
			listItem = (ArrayList<HashMap<String, Object>>) msg.obj;
			listView.setAdapter(new MyAdapter1(Ipo_news.this, listItem));
			fullscreen_loading_style.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		isBackToNewsList = false;
	}
}
