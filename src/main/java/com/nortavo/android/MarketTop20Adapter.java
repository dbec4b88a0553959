/*
 * Copies the row maps into parallel lists once, in the constructor, and getView only copies entry
 * i into the row view. Later changes to the maps therefore show only after a new adapter is built.
 * The language of the name is fixed the same way, by ConnectionTool.checkLan at construction.
 */
package com.nortavo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of market_top20stk_list for the top-20 lists (free.Market_Top20Stk, Market_Top20Stk_SS) and
 * the index constituents (Market_HSICCI_SS); the twin of free.Market_HSICCI's MarketHSICCIAdapter.
 * Each map holds the non-null Strings "Code", "nametc", "namesc", "nameeng", "nominal", "turnover"
 * and "percentagechange", and "changecolor" ("up", "down" or anything else), which gives the
 * colour of the nominal and the arrow. pageno 1 (turnover) shows turnover in the last column, any
 * other page percentagechange.
 */
public class MarketTop20Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Parallel lists: index i of each one comes from the i-th map, so all must stay the same
	 * length; getCount reads codes.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<String> nominals = new ArrayList<String>();
	private List<String> turnovers = new ArrayList<String>();
	private List<Integer> changecolors = new ArrayList<Integer>();
	/**
	 * Each int[] is used as [0] the arrow drawable id and [1] the visibility constant for the
	 * arrow view.
	 */
	private List<int[]> updowns = new ArrayList<int[]>();
	private int sreemWidth;
	
	/**
	 * Every value is cast to String, so a non-String under those keys throws ClassCastException.
	 * An empty list gives an adapter with no rows.
	 */
	public MarketTop20Adapter(Context context, ArrayList<HashMap<String, Object>> listItem, int sreemWidth, int pageno) {
		mInflater = LayoutInflater.from(context);
		for (HashMap<String, Object> hs : listItem) {
			codes.add((String) hs.get("Code"));
			// "sc" is checked first, then "en"; any other language falls back to "nametc".
			if (ConnectionTool.checkLan("sc")) {
				names.add((String) hs.get("namesc"));
			} else if (ConnectionTool.checkLan("en")) {
				names.add((String) hs.get("nameeng"));
			} else {
				names.add((String) hs.get("nametc"));
			}
			nominals.add((String) hs.get("nominal"));
			turnovers.add((String) hs.get(pageno == 1 ? "turnover" : "percentagechange"));
			changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) hs.get("changecolor")));
			updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context, (String) hs.get("changecolor")));
		}
		this.sreemWidth = sreemWidth;
	}
	
	@Override
	public int getCount() {
		return codes.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the ListView offers none to reuse; a reused row brings its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_top20stk_list, null);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.market_top_list_code);
			holder.name = (TextView) convertView.findViewById(R.id.market_top_list_name);
			holder.nominal = (TextView) convertView.findViewById(R.id.market_top_list_nominal);
			holder.turnover = (TextView) convertView.findViewById(R.id.market_top_list_turnover);
			holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Widths follow the list header of market_top20stk: 1, 2, 1.1 and 1.1 sixths.
		holder.code.setWidth(sreemWidth * 1 / 6);
		holder.code.setText(codes.get(position));
		holder.name.setWidth(sreemWidth * 2 / 6);
		holder.name.setText(names.get(position));
		holder.nominal.setWidth((int) (sreemWidth * 1.1 / 6));
		holder.nominal.setText(nominals.get(position));
		holder.nominal.setTextColor(changecolors.get(position));
		holder.turnover.setWidth((int) (sreemWidth * 1.1 / 6));
		holder.turnover.setText(turnovers.get(position));
		holder.updown.setImageResource(updowns.get(position)[0]);
		holder.updown.setVisibility(updowns.get(position)[1]);
		return convertView;
	}
	
	/**
	 * Cached on the row's tag so that reused rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView code, name, nominal, turnover;
		ImageView updown;
	}
}
