/*
 * Feeds rows of market indexes the same way as MarketIndexesAdapter, but inflates
 * market_indexes_list and gives each of the last three columns an equal fifth after a two-fifth
 * name column. The constructor copies each map's indexname, nominal, change, percentagechange and
 * resolved changecolor into parallel lists, one index per row. getView reads those lists by
 * position into a recycled ViewHolder. Only the first row of page 0 changes its nominal text,
 * adding a billion suffix in either language.
 */
package com.nortavo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MarketIndexesAdapterSS extends BaseAdapter {
    
    private LayoutInflater mInflater;
    /**
     * These five lists grow together in the constructor, so all have the same length and one index
     * names one row.
     */
    private List<String> indexnames = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> changes = new ArrayList<String>();
    private List<String> percentagechanges = new ArrayList<String>();
    private List<Integer> colors = new ArrayList<Integer>();
    private int sreemWidth;
    /**
     * Held only so getView can look up R.string.measurement_billion.
     */
    Context ct;
    /**
     * Compared with 0 in getView: only on page 0 does position 0 get the suffixed nominal.
     */
    int pageIndex;
    
    public MarketIndexesAdapterSS(Context context,
            ArrayList<HashMap<String, Object>> listItem, int sreemWidth,
            int pageIndex) {
        ct = context;
        this.pageIndex = pageIndex;
        mInflater = LayoutInflater.from(context);
        Iterator itlist = listItem.iterator();
        while (itlist.hasNext()) {
            HashMap<String, Object> hs = (HashMap<String, Object>) itlist
                    .next();
            indexnames.add((String) hs.get("indexname"));
            nominals.add((String) hs.get("nominal"));
            changes.add((String) hs.get("change"));
            percentagechanges.add((String) hs.get("percentagechange"));
            colors.add(ColorArrowUtil.getCurrentColorIntForIndex(context,
                    (String) hs.get("changecolor")));
        }
        this.sreemWidth = sreemWidth;
    }
    
    public int getCount() {
        return indexnames.size();
    }
    
    /**
     * Gives back the position, boxed, rather than any row data; getItemId returns the same number.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row runs findViewById; a recycled one gets its ViewHolder back
        // from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_indexes_list, null);
            holder = new ViewHolder();
            holder.indexname = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_index);
            holder.nominal = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_newest);
            holder.change = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_change);
            holder.percentagechange = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_changeper);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With integer fifths, 500 px gives 200, 100, 100 and 100. A width of 503 px gives 201,
        // 100, 100 and 100, so up to three pixels go unused.
        holder.indexname.setWidth(sreemWidth * 2 / 5);
        holder.indexname.setText(indexnames.get(position).toString());
        
        holder.nominal.setWidth(sreemWidth * 1 / 5);
        // With "en", the nominal passes through StockFormatter.formatLogoutIndexOfAOI with "10"
        // and 3 and then gets "B" appended. Any other language keeps the raw nominal and appends
        // the measurement_billion string.
        if (ConnectionTool.checkLan("en")) {
            if (position == 0 && pageIndex == 0) {
                // A null or empty nominal gives an empty cell and no suffix, here and in every
                // other branch.
                holder.nominal
                        .setText((nominals.get(position) == null || nominals
                                .get(position).equals("")) ? "" : StockFormatter
                                .formatLogoutIndexOfAOI(nominals.get(position),
                                        "10", 3).toString() + "B");
            } else {
                holder.nominal
                        .setText((nominals.get(position) == null || nominals
                                .get(position).equals("")) ? "" : nominals.get(
                                position).toString());
            }
        } else {
            if (position == 0 && pageIndex == 0) {
                holder.nominal
                        .setText((nominals.get(position) == null || nominals
                                .get(position).equals("")) ? "" : nominals.get(
                                position).toString()
                                + ct.getResources().getString(
                                        R.string.measurement_billion));
            } else {
                holder.nominal
                        .setText((nominals.get(position) == null || nominals
                                .get(position).equals("")) ? "" : nominals.get(
                                position).toString());
            }
        }
        // The colour resolved in the constructor is reapplied on each bind, since a recycled view
        // keeps the previous row's text colour.
        holder.nominal.setTextColor(colors.get(position));
        
        // Change and percentage change each take one fifth, computed the same way as nominal, so
        // the three columns stay equal.
        holder.change.setWidth(sreemWidth * 1 / 5);
        holder.change.setText(changes.get(position).toString());
        
        holder.percentagechange.setWidth(sreemWidth * 1 / 5);
        holder.percentagechange.setText(percentagechanges.get(position)
                .toString());
        
        return convertView;
    }
    
    private class ViewHolder {
        TextView indexname;
        TextView nominal;
        TextView change;
        TextView percentagechange;
    }
    
}
