/*
 * Adapter for a fixed news list of time, headline and id rows. The constructor fills three
 * parallel lists once, and getView reads them by position using the relatednewslist layout. Unlike
 * MyAdapter, it always applies the language headline choice and getItem returns only the news id.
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

public class MyAdapter1 extends BaseAdapter {
	private List<String> times = new ArrayList<String>();
	private List<String> headlines = new ArrayList<String>();
	private List<String> newsIDs = new ArrayList<String>();
	private LayoutInflater mInflater;

	public MyAdapter1(Context context, ArrayList<HashMap<String, Object>> listItem) {
		mInflater = LayoutInflater.from(context);
		// Rows follow listItem order; there is no way to replace them after construction.
		for (HashMap<String, Object> hs : listItem) {
			times.add((String) hs.get("timestamp"));
			 // "headline_s" is taken only when checkLan("sc") holds and the key exists; otherwise
			 // "headline".
			 if (ConnectionTool.checkLan("sc") && hs.containsKey("headline_s")) {
					headlines.add((String) hs.get("headline_s"));
				} else {
					headlines.add((String) hs.get("headline"));
				}
			newsIDs.add((String) hs.get("newsid"));
		}
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bare news id, e.g. "N42".
		return newsIDs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ViewHolder kept in the row's tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.relatednewslist, null);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView.findViewById(R.id.newsList_Date);
			holder.headline = (TextView) convertView.findViewById(R.id.newsList_HeadLine);
			holder.newsID = (TextView) convertView.findViewById(R.id.newsList_NewsID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Null values copied from the maps throw on toString.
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
