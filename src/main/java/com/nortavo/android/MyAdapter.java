/*
 * Adapter that shows news rows (time, headline, id) from the relatednewslist layout. initData
 * copies values out of a list of maps into three parallel lists that getView reads by position.
 * getItem joins id and time, so the click handler can get both from one string.
 */
package com.nortavo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	/**
	 * The three lists are indexed together: entry i of each belongs to row i. getCount uses
	 * times.size().
	 */
	private List<String> times = new ArrayList<String>();
	private List<String> headlines = new ArrayList<String>();
	private List<String> newsIDs = new ArrayList<String>();
	private LayoutInflater mInflater;

	public MyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears then refills, so calling it again replaces the rows rather than adding to them.
	 */
	public void initData(ArrayList<HashMap<String, Object>> listItem,
			boolean isRT) {
		times.clear();
		headlines.clear();
		newsIDs.clear();
		if (!isRT) {
			for (HashMap<String, Object> hs : listItem) {
				times.add((String) hs.get("timestamp"));
				headlines.add((String) hs.get("headline"));

				newsIDs.add((String) hs.get("newsid"));
			}
		} else {
			for (HashMap<String, Object> hs : listItem) {
				times.add((String) hs.get("timestamp"));

				// The "headline_s" text is used only in real-time mode, when checkLan("sc") is
				// true and the map has that key. Otherwise "headline" is used.
				if (ConnectionTool.checkLan("sc") && hs.containsKey("headline_s")) {
					headlines.add((String) hs.get("headline_s"));
				} else {
					headlines.add((String) hs.get("headline"));
				}
				newsIDs.add((String) hs.get("newsid"));

			}
		}
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: newsid "N42" and timestamp "09:30" give "N42|09:30".
		return newsIDs.get(position) + "|" + times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row's ViewHolder so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.relatednewslist, null);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView
					.findViewById(R.id.newsList_Date);
			holder.headline = (TextView) convertView
					.findViewById(R.id.newsList_HeadLine);
			holder.newsID = (TextView) convertView
					.findViewById(R.id.newsList_NewsID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map that lacked a key stored null, and toString then throws here.
		holder.timestamp.setText(times.get(position).toString());
		holder.headline.setText(headlines.get(position).toString());
		holder.newsID.setText(newsIDs.get(position).toString());
		return convertView;
	}

	private class ViewHolder {
		TextView timestamp;
		TextView headline;
		TextView newsID;
	}
}
