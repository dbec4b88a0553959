/*
 * Feeds rows of market indexes built from maps holding a name, nominal value, change, percentage
 * change and change colour. The constructor copies each map into parallel lists and resolves each
 * colour once. getView then fills the market_indexes_list_logout layout by position and sizes four
 * columns from the screen width. The first row of page 0 alone gets a billion suffix on its
 * nominal: English formats it with StockFormatter and appends "B", and other languages append a
 * string resource.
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

public class MarketIndexesAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private List<String> indexnames = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> changes = new ArrayList<String>();
    private List<String> percentagechanges = new ArrayList<String>();
    private List<Integer> colors = new ArrayList<Integer>();
    private int sreemWidth;
    /**
     * Kept for getView, which reads the R.string.measurement_billion resource through it.
     */
    Context ct;
    /**
     * Together with position 0 it selects the one row whose nominal gets the suffix; on any other
     * page every row shows its nominal unchanged.
     */
    int pageIndex;
    
    public MarketIndexesAdapter(Context context,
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
     * Returns the position itself, boxed as an Integer, not the row data.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_indexes_list_logout,
                    null);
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
        // Column shares are 2, 1.2, 0.9 and 0.9 fifths, summing to the full width: 500 px gives
        // 200, 120, 90 and 90. The double results are truncated by the cast, so 503 px gives 201,
        // 120, 90 and 90, leaving 2 px unused.
        holder.indexname.setWidth(sreemWidth * 2 / 5);
        holder.indexname.setText(indexnames.get(position).toString());
        
        holder.nominal.setWidth((int) (sreemWidth * 1.2 / 5));
        // Any language other than "en" takes the else branch and appends the localised
        // measurement_billion string instead of calling StockFormatter.
        if (ConnectionTool.checkLan("en")) {
            if (position == 0 && pageIndex == 0) {
                System.out.println("pageIndexEn" + pageIndex);
                // A null or empty nominal shows as an empty string in every branch, so no suffix
                // appears on a blank value.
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
                System.out.println("pageIndexsc" + pageIndex);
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
        // Colour is applied on every bind because a recycled view keeps the previous row's text
        // colour.
        holder.nominal.setTextColor(colors.get(position));
        
        holder.change.setWidth((int) (sreemWidth * 0.9 / 5));
        holder.change.setText(changes.get(position).toString());
        
        holder.percentagechange.setWidth((int) (sreemWidth * 0.9 / 5));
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
