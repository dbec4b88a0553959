/*
 * Turns the formatter's quote data into list rows, each showing a pair name, bid, ask, change and
 * percent change. The constructor builds exchangeDir from the two parallel arrays, then locks
 * allData and reads element 1 as a list of maps. For each map it orders the two currency codes the
 * way the quote direction writes them, translates them through ConnectionTool.indexNameMap when
 * the language is not "en", and formats the numbers. getView binds the parallel lists by position,
 * reusing row views through ViewHolder.
 */
package com.nortavo.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForexAdapter extends BaseAdapter {
	private List<String> names = new ArrayList<String>();
	private List<String> bids = new ArrayList<String>();
	private List<String> asks = new ArrayList<String>();
	private List<String> changes = new ArrayList<String>();
	private List<String> changepers = new ArrayList<String>();
	Context ct;
	private LayoutInflater mInflater;
	
	/**
	 * Paired by index with dirs, so currCodes[i] is quoted as dirs[i], for example "JPY" goes with
	 * "USD/JPY".
	 */
	private String[] currCodes = new String[]{"HKD","CNY","JPY","EUR","GBP","CHF","AUD","NZD","CAD"};
	private String[] dirs = new String[]{"USD/HKD","USD/CNY","USD/JPY","EUR/USD","GBP/USD","USD/CHF","AUD/USD","NZD/USD","USD/CAD"};
	/**
	 * Filled in the constructor and looked up by currCode alone, not by againCurrCode.
	 */
	private Map<String, String> exchangeDir;
	
	
	public ForexAdapter(Context context, ArrayList<Object> allData) {
		ct = context;
		mInflater = LayoutInflater.from(context);

		
		exchangeDir = new HashMap<String, String>();
		for (int i=0; i<currCodes.length; i++){
			exchangeDir.put(currCodes[i], dirs[i]);
		}
		
		synchronized (allData) {
			// Only element 1 of the formatter's list is read, and it is cast unchecked to a list
			// of string-keyed maps.
			ArrayList<HashMap<String, Object>> listItem = (ArrayList<HashMap<String, Object>>) allData.get(1);
			for (HashMap<String, Object> hs : listItem) {

				
				String againCurrCode = (String) hs.get("againCurrCode");
				String currCode = (String) hs.get("currCode");
				
				String dir = exchangeDir.get(currCode);
				
				// The name follows the order in dir. For currCode "JPY" and againCurrCode "USD"
				// with dir "USD/JPY", JPY is found at index 4 and USD at index 0, so this branch
				// gives "USD/JPY". For "EUR" with "USD" and dir "EUR/USD", EUR is at index 0, so
				// the next branch gives "EUR/USD".
				if (dir.indexOf(currCode) > dir.indexOf(againCurrCode) &&
						dir.indexOf(againCurrCode) == 0 ) { 
					// English keeps the raw codes, so this branch is empty.
					if (ConnectionTool.checkLan("en")) {
						
					} else {
						if (ConnectionTool.checkLan("sc")) {
							// For "sc" element 1 of the indexNameMap entry is used, and for any
							// other language that is not "en" element 0 is used.
							currCode = ConnectionTool.indexNameMap.get(currCode)[1];
							againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[1];
						} else {
							currCode = ConnectionTool.indexNameMap.get(currCode)[0];
							againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[0];
						}
					}
					names.add(againCurrCode + "/" + currCode);
				} else if (dir.indexOf(currCode) < dir.indexOf(againCurrCode) &&
						dir.indexOf(currCode) == 0 ) { 
					if (ConnectionTool.checkLan("en")) {
						
					} else {
						if (ConnectionTool.checkLan("sc")) {
							currCode = ConnectionTool.indexNameMap.get(currCode)[1];
							againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[1];
						} else {
							currCode = ConnectionTool.indexNameMap.get(currCode)[0];
							againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[0];
						}
					}
					names.add(currCode + "/" + againCurrCode);
				}
				// Bid and Ask are formatted to four decimals. Change is formatted to four decimals
				// and then passed through formatChg, and that result also sets the row colour in
				// getView. PercentChange is stored as received.
				bids.add(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Bid")));
				asks.add(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Ask")));
				changes.add(StockFormatter.formatChg(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Change"))));
				changepers.add((String) hs.get("PercentChange"));
			}
		}
		
	}

	@Override
	public int getCount() {
		// The row count comes from names.
		return names.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not a quote object.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		ViewHolder holder;
		// Rows are inflated only when there is no view to recycle; a recycled row already carries
		// its ViewHolder in its tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.forex_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.forex_list_name);
			holder.bid = (TextView) v.findViewById(R.id.forex_list_bid);
			holder.ask = (TextView) v.findViewById(R.id.forex_list_ask);
			holder.change = (TextView) v.findViewById(R.id.forex_list_change);
			holder.changeper = (TextView) v.findViewById(R.id.forex_list_changeper);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The colour comes from the formatted change string, with R.color.white passed as the
		// default resource, and it is applied to both change fields.
		int color = ColorArrowUtil.getCurrentColorInt(ct, changes.get(i).toString(), R.color.white);
		holder.name.setText(names.get(i).toString());
		holder.bid.setText(bids.get(i).toString());
		holder.ask.setText(asks.get(i).toString());
		holder.change.setText(changes.get(i).toString());
		holder.changeper.setText(changepers.get(i).toString());
		holder.change.setTextColor(color);
		holder.changeper.setTextColor(color);
		
		return v;
	}

	private class ViewHolder {
		TextView name;
		TextView bid;
		TextView ask;
		TextView change;
		TextView changeper;
	}

}
