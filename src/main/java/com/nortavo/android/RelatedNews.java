package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrotia.android.news.NewsFormatter;
import com.talrotia.storage.struct.QuoteQueue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The news of ConnectionTool.searching_code: page 3 of QuoteMain_Flip (streaming) and page 1 of
 * free.QuoteMain_Flip. A tap opens the article in the parent's page through changeToNewsContent.
 * <p>
 * Requests (HTTP), by parent:
 * <ul>
 * <li>QuoteMain_Flip: POST ConnectionTool.newsurlString (news_url.properties urlString), body
 * ConnectionTool.newspostString (the file's other keys, type=RELATEDSTOCK_C or _E, token and uid)
 * + "&amp;key=" + code. Reply, on one line:
 * {@code {"result":[{"newsid":"..","headline":"..","headline_s":"..","timestamp":"yyyyMMddHHmm"},..]}}
 * (NewsFormatter.getHeadlineFromJson; every value a string). The article is android.NewsContent
 * (extra newsID).</li>
 * <li>free.QuoteMain_Flip: GET R.string.newsurl_dl + "?code=" + code. Reply, one line holding a
 * '{': {@code [{"newsid":"..","headline":"..","timestamp":".."},..]}
 * (NewsFormatter.getHeadlineFromJson_News; the timestamp is shown as sent). The article is
 * free.NewsContent (extras newsID, times).</li>
 * </ul>
 * mHandler: what 0 = the list has been read, 1 = a quote update QuoteMain_Flip passes on (this
 * page shows none: it is dropped), 201 = read the list again (refresh button, poll).
 */
public class RelatedNews extends Activity {
	
	ListView news_listview;
	LinearLayout fullscreen_loading_style;
	MyAdapter adapter;
	boolean isRT;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<QuoteQueue> quoteQueueList = new ArrayList<QuoteQueue>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatednews);
		isRT = getParent() instanceof QuoteMain_Flip;
		news_listview = (ListView) findViewById(R.id.news_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		adapter = new MyAdapter(this);
		news_listview.setAdapter(adapter);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] item = ((String) adapter.getItem(position)).split("\\|");
				if (isRT) {
					Intent intent = new Intent(RelatedNews.this, NewsContent.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsID", item[0]);
					((QuoteMain_Flip) getParent()).changeToNewsContent("newsContent", intent);
				} else {
					Intent intent = new Intent(RelatedNews.this, com.nortavo.free.NewsContent.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsID", item[0]);
					intent.putExtra("times", item.length > 1 ? item[1] : "");
					((com.nortavo.free.QuoteMain_Flip) getParent()).changeToNewsContent("newsContent", intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendRequest();
	}
	
	/**
	 * Reads the news list of the current code again.
	 */
	public void sendRequest() {
		news_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		final String code = ConnectionTool.searching_code;
		final String url = isRT ? ConnectionTool.newsurlString : getResources().getString(R.string.newsurl_dl) + "?code=" + code;
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> list;
				if (isRT) {
					list = new NewsFormatter().getHeadlineFromJson(ConnectionTool.getFromHttpServer(url, ConnectionTool.newspostString + "&key=" + code));
				} else {
					list = new NewsFormatter().getHeadlineFromJson_News(ConnectionTool.getFromHttpServer(url));
				}
				listItem = list;
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 201) {
				sendRequest();
			} else if (msg.what == 1) {
				if (quoteQueueList.size() > 0)
					quoteQueueList.remove(0);
			} else {
				adapter.initData(listItem, isRT);
				adapter.notifyDataSetChanged();
				fullscreen_loading_style.setVisibility(View.GONE);
				news_listview.setVisibility(View.VISIBLE);
				if (isRT && ConnectionTool.updateType.equals("0") && ((QuoteMain_Flip) getParent()).isPressed) {
					((QuoteMain_Flip) getParent()).isPressed = false;
				}
			}
		}
	};
}
