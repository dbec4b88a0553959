/*
 * Feeds a list whose rows come from maps holding a code, names in several languages, two nominal
 * values with their change colours, and a premium. The constructor copies every map into parallel
 * lists indexed by row, choosing the name for the current language and resolving both colours up
 * front. getView then only reads by position and sizes four columns from the screen width passed
 * in. getItem returns the row's code as a plain number string.
 */
package com.nortavo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MarketAHAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    
    /**
     * All seven lists are filled together in the constructor, so one index names one row in each.
     */
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> anominals = new ArrayList<String>();
    private List<Integer> changecolors = new ArrayList<Integer>();
    private List<Integer> achangecolors = new ArrayList<Integer>();
    private List<String> premium = new ArrayList<String>();
    
    private int sreemWidth;
    
    public MarketAHAdapter(Context context,
            ArrayList<HashMap<String, Object>> listItem, int sreemWidth) {
        mInflater = LayoutInflater.from(context);
        
        Iterator itlist = listItem.iterator();
        while (itlist.hasNext()) {
            HashMap<String, Object> hs = (HashMap<String, Object>) itlist
                    .next();
            
            codes.add((String) hs.get("code"));
            
            // Language checks run in order: "tc" picks nametc, then "sc" picks namesc, and any
            // other language falls back to nameeng.
            if (ConnectionTool.checkLan("tc")) {
                names.add((String) hs.get("nametc"));
            } else if (ConnectionTool.checkLan("sc")) {
                names.add((String) hs.get("namesc"));
            } else {
                names.add((String) hs.get("nameeng"));
            }
            
            nominals.add((String) hs.get("nominal"));
            anominals.add((String) hs.get("anominal"));
            
            // Colour ints are resolved once per row here, with R.color.black passed as an extra
            // argument, rather than on every getView call.
            changecolors.add(ColorArrowUtil
                    .getCurrentColorIntForIndex(context,
                            (String) hs.get("changecolor"), R.color.black));
            
            achangecolors.add(ColorArrowUtil
                    .getCurrentColorIntForIndex(context,
                            (String) hs.get("achangecolor"), R.color.black));
            
            premium.add((String) hs.get("premium"));
        }
        this.sreemWidth = sreemWidth;
    }
    
    @Override
    public int getCount() {
        return names.size();
    }
    
    @Override
    public Object getItem(int position) {
        String number;
        try {
            // Parsing drops leading zeros, so code "00005" gives "5". A code that is not an
            // integer, or is null, throws NumberFormatException, and the position is returned
            // instead, so row 3 gives "3".
            number = String.valueOf(Integer.parseInt(codes.get(position)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            number = String.valueOf(position);
        }
        return number;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already holds its ViewHolder in its tag, so findViewById runs
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_ah_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.market_ah_list_name);
            holder.nominal = (TextView) convertView
                    .findViewById(R.id.market_ah_list_nominal);
            holder.anominal = (TextView) convertView
                    .findViewById(R.id.market_ah_list_anominal);
            holder.premium = (TextView) convertView
                    .findViewById(R.id.market_ah_list_premium);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Widths and texts are set on every call, not only on inflation, because a recycled view
        // carries the previous row's state. Columns take 3/7, 1/7, 1/7 and 2/7: 700 px gives 300,
        // 100, 100 and 200, while 720 px gives 308, 102, 102 and 205, leaving 3 px unused.
        holder.name.setWidth(sreemWidth * 3 / 7);
        holder.name.setText(names.get(position).toString());
        
        holder.nominal.setWidth(sreemWidth * 1 / 7);
        holder.nominal.setText(nominals.get(position).toString());
        holder.nominal.setTextColor(changecolors.get(position));
        
        holder.anominal.setWidth(sreemWidth * 1 / 7);
        holder.anominal.setText(anominals.get(position).toString());
        holder.anominal.setTextColor(achangecolors.get(position));
        
        holder.premium.setWidth(sreemWidth * 2 / 7);
        holder.premium.setText(premium.get(position).toString());
        
        return convertView;
    }
    
    private class ViewHolder {
        TextView name;
        TextView nominal;
        TextView anominal;
        TextView premium;
    }
    
}
