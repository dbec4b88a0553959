/*
 * Turns a one-off snapshot of forex rows into five parallel string lists and shows them as list
 * rows. The constructor reads the rows at index 1 of the passed list and builds a display name for
 * each pair from the pair label its currency maps to. In some languages it swaps the codes for
 * localized names from ConnectionTool.indexNameMap, and it formats bid, ask and change to four
 * decimals. getView then reads the lists by position and tints both change columns with the color
 * ColorArrowUtil derives from the change text.
 */
package com.nortavo.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForexAdapter extends BaseAdapter
{
    /**
     * The constructor appends one entry per input row, and getView reads entries by row position;
     * getCount uses the size of names.
     */
    private List<String>		names		= new ArrayList<String>();
    private List<String>		bids		= new ArrayList<String>();
    private List<String>		asks		= new ArrayList<String>();
    private List<String>		changes		= new ArrayList<String>();
    private List<String>		changepers	= new ArrayList<String>();

    private LayoutInflater		mInflater;
    private Map<String, String>	exchangeDir;
    /**
     * These arrays are parallel: currCodes[i] is mapped to dirs[i], so both must keep the same
     * length and order.
     */
    private String[]			currCodes	= { "HKD", "CNY", "JPY", "EUR", "GBP", "CHF", "AUD", "NZD", "CAD" };
    private String[]			dirs		= { "USD/HKD", "USD/CNY", "USD/JPY", "EUR/USD", "GBP/USD", "USD/CHF", "AUD/USD", "NZD/USD", "USD/CAD" };

    Context						ct;

    @SuppressWarnings("unchecked")
    public ForexAdapter(Context context, ArrayList<Object> allData)
    {
        ct = context;
        mInflater = LayoutInflater.from(context);
        // Keyed by the non-USD side of each pair, and used to find which side of the pair label
        // each code sits on.
        exchangeDir = new HashMap<String, String>();

        for (int i = 0; i < currCodes.length; i++)
        {
            exchangeDir.put(currCodes[i], dirs[i]);
        }

        // Holds the lock on the shared list for the whole read, so code that synchronizes on the
        // same object cannot change it while rows are copied.
        synchronized (allData)
        {
            Map<String, String[]> indexNameCurr = (Map<String, String[]>) allData.get(0);

            ArrayList<HashMap<String, Object>> listItem = (ArrayList<HashMap<String, Object>>) allData.get(1);
            for (HashMap<String, Object> hs : listItem)
            {
                String againCurrCode = (String) hs.get("againCurrCode");
                String currCode = (String) hs.get("currCode");
                // Example: currCode "JPY" gives "USD/JPY"; with againCurrCode "USD" the first test
                // sees index 4 > 0 with USD at 0, so the name is built as USD/JPY.
                String dir = exchangeDir.get(currCode);
                if (dir.indexOf(currCode) > dir.indexOf(againCurrCode) && dir.indexOf(againCurrCode) == 0)
                {
                    // English keeps the raw codes; "sc" takes element 1 of the localized name
                    // array, and any other language takes element 0.
                    if (!ConnectionTool.checkLan("en"))
                    {
                        if (ConnectionTool.checkLan("sc"))
                        {
                            currCode = ConnectionTool.indexNameMap.get(currCode)[1];
                            againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[1];
                        }
                        else
                        {
                            currCode = ConnectionTool.indexNameMap.get(currCode)[0];
                            againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[0];
                        }
                    }
                    names.add(againCurrCode + "/" + currCode);
                }
                else if (dir.indexOf(currCode) < dir.indexOf(againCurrCode) && dir.indexOf(currCode) == 0)
                {
                    if (!ConnectionTool.checkLan("en"))
                    {
                        if (ConnectionTool.checkLan("sc"))
                        {
                            currCode = ConnectionTool.indexNameMap.get(currCode)[1];
                            againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[1];
                        }
                        else
                        {
                            currCode = ConnectionTool.indexNameMap.get(currCode)[0];
                            againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[0];
                        }
                    }
                    names.add(currCode + "/" + againCurrCode);
                }
                // Bid and ask are reformatted to four decimals, while PercentChange is stored
                // exactly as received.
                bids.add(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Bid")));
                asks.add(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Ask")));
                // The four-decimal change string also goes through formatChg, and this formatted
                // text later decides the row color.
                changes.add(StockFormatter.formatChg(StockFormatter.formatNdecimalsFromString(4, (String) hs.get("Change"))));
                changepers.add((String) hs.get("PercentChange"));
            }
        }
    }

    @Override
    public int getCount()
    {
        return names.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than any row data.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflates the layout and caches the five TextViews only for a new row; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.forex_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.forex_list_name);
            holder.bid = (TextView) convertView.findViewById(R.id.forex_list_bid);
            holder.ask = (TextView) convertView.findViewById(R.id.forex_list_ask);
            holder.change = (TextView) convertView.findViewById(R.id.forex_list_change);
            holder.changeper = (TextView) convertView.findViewById(R.id.forex_list_changeper);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The color depends on the formatted change text, with the black color resource as the
        // fallback.
        int color = ColorArrowUtil.getCurrentColorInt(ct, changes.get(position).toString(), R.color.black);
        holder.name.setText(names.get(position).toString());
        holder.bid.setText(bids.get(position).toString());
        holder.ask.setText(asks.get(position).toString());
        holder.change.setText(changes.get(position).toString());
        holder.changeper.setText(changepers.get(position).toString());
        holder.change.setTextColor(color);
        holder.changeper.setTextColor(color);
        // Colors are set on every bind because a recycled row keeps whatever colors it was last
        // given.
        holder.name.setTextColor(Color.BLACK);
        holder.bid.setTextColor(Color.BLACK);
        holder.ask.setTextColor(Color.BLACK);
        return convertView;
    }

    /**
     * Caches a row's TextViews so recycled rows skip repeated findViewById lookups.
     */
    private class ViewHolder
    {
        TextView	name;
        TextView	bid;
        TextView	ask;
        TextView	change;
        TextView	changeper;
    }

}
