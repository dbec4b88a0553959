/*
 * Shows one index's list, chosen by the "type" intent extra, which is also copied into
 * ConnectionTool.whichType. WhichType turns the extra into a POST body. getData sends that body to
 * the hsicci URL on a worker thread and parses the reply with formatBlueRedChips into listItem and
 * codes. The worker then signals mHander, which hides the loading view and binds a
 * MarketHSICCIAdapter. The inner adapter copies each row's fields into parallel lists once, at
 * construction, and getView only reads them by position. Row taps resolve through codes exactly as
 * in the other market screens.
 */
package com.nortavo.free;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Market_HSICCI extends Activity {
	String urlString,TheType,postString;
	View footer;
	MarketFormatter mf;
	TextView timestamp_textview;
	String Timestamp = "--";
	private List<String> codes = new ArrayList<String>();
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	ListView market_hsicci_listview;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_hsicci);
		
		String type = getIntent().getStringExtra("type");
		ConnectionTool.whichType = type;
		// The "type" extra must be non-null here, since WhichType calls equals on it.
		TheType = WhichType(type);
		
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		market_hsicci_listview = (ListView)findViewById(R.id.market_hsicci_listview);
		
		addFooter(market_hsicci_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		urlString = getResources().getString(R.string.hsicci);
		mf = new MarketFormatter();
		
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(ConnectionTool.ScreenWidth * 1 / 6);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth(ConnectionTool.ScreenWidth * 2 / 6);
		((TextView)tablerow_fortest.getChildAt(3)).setWidth((int)(ConnectionTool.ScreenWidth * 1.1 / 6));
		((TextView)tablerow_fortest.getChildAt(4)).setWidth((int)(ConnectionTool.ScreenWidth * 1.1 / 6));
		
		// Passes the body just computed. Inside getData the parameter of the same name is used,
		// not the postString field.
		getData(TheType);
		
		market_hsicci_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ConnectionTool.searching_code = String.valueOf(Integer.valueOf(codes.get(position)));
				} catch (Exception e) {}
				ConnectionTool.jumpToQuote(getParent().getParent());
			}
		});
	}
	
	/**
	 * Maps "cci" to "subtype=CCI" and "hfi" to "subtype=CEI". Any other value falls through to
	 * "subtype=HSI". Besides returning the body, it also stores it in the postString field.
	 */
	public String WhichType(String TheType) {
		if(TheType.equals("cci")){
			postString = "subtype=CCI";
		}else if(TheType.equals("hfi")){
			postString = "subtype=CEI";
		}else{
			postString = "subtype=HSI";
		}
		return postString;
	}
	
	Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			fullscreen_loading_style.setVisibility(View.GONE);
			market_hsicci_listview.setVisibility(View.VISIBLE);
			// The last argument is 2, so the adapter's fourth column shows each row's
			// "percentagechange" rather than "turnover".
			market_hsicci_listview.setAdapter(new MarketHSICCIAdapter(Market_HSICCI.this,listItem,ConnectionTool.ScreenWidth,2));
		}
	};
	
	private void addFooter(ListView list) {
		footer = getLayoutInflater().inflate(R.layout.market_list_footer, null);
		list.addFooterView(footer, null, false);
	}
	
	/**
	 * codes is cleared and refilled on the worker thread before the message is sent, so it lines
	 * up with the listItem the handler binds.
	 */
	public void getData(final String postString){
		market_hsicci_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				listItem = mf.formatBlueRedChips(ConnectionTool.getFromHttpServer(urlString,postString));
				codes.clear();
				for(HashMap<String, Object> hs : listItem){
					codes.add((String)hs.get("code"));
				}
				mHander.sendMessage(mHander.obtainMessage());
				
			}
		}.start();
	} 
	
	//==================================SetMarketAdapter========================================================
	public class MarketHSICCIAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<String> codes=new ArrayList<String>(); 
		private List<String> names=new ArrayList<String>();
		private List<String> nominals=new ArrayList<String>();
		private List<String> turnovers=new ArrayList<String>();
		private List<Integer> changecolors=new ArrayList<Integer>();
		private List<int[]> updowns = new ArrayList<int[]>();
		private int sreemWidth;
		
		/**
		 * Builds six parallel lists, one entry per row of listItem, so every list has the same
		 * length as codes. The name comes from "namesc" when the "sc" language check passes,
		 * otherwise "nameeng" for "en", otherwise "nametc". A pageIndex of 1 reads "turnover"; any
		 * other value reads "percentagechange".
		 */
		public MarketHSICCIAdapter(Context context,ArrayList<HashMap<String, Object>> listItem,int sreemWidth,int pageIndex) {
			mInflater=LayoutInflater.from(context);
			for(HashMap<String, Object> hs : listItem){
				codes.add((String)hs.get("code"));
				
				if(ConnectionTool.checkLan("sc")){
					names.add((String)hs.get("namesc"));
				}else{
					if(ConnectionTool.checkLan("en")){
						names.add((String)hs.get("nameeng"));
					}else{
						names.add((String)hs.get("nametc"));
					}
				}
				
				nominals.add((String)hs.get("nominal"));
				if(pageIndex == 1){
					turnovers.add((String)hs.get("turnover"));
				}else{
					turnovers.add((String)hs.get("percentagechange"));
				}
				// Both the text color and the arrow are derived from the same "changecolor"
				// string. The arrow entry is an int pair: a drawable id at index 0 and a
				// visibility value at index 1.
				changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context,(String)hs.get("changecolor")));
				updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context,(String)hs.get("changecolor")));
			}
			this.sreemWidth = sreemWidth;
		}
		
		@Override
		public int getCount() {
			return this.codes.size();
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the row data. Callers look up rows through their
			// own lists instead.
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.market_hhiccistk_list,null);
				holder=new ViewHolder();
				holder.code=(TextView) convertView.findViewById(R.id.market_top_list_code);
				holder.nominal=(TextView) convertView.findViewById(R.id.market_top_list_nominal);
				holder.name=(TextView) convertView.findViewById(R.id.market_top_list_name);
				holder.turnover=(TextView) convertView.findViewById(R.id.market_top_list_turnover);
				holder.updown=(ImageView)convertView.findViewById(R.id.market_top_updown);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Column widths are sixths of sreemWidth. For 720 pixels: code 120, name 240, nominal
			// (int)(720*1.1/6) = 132, turnover (int)(720*1.2/6) = 144.
			holder.code.setWidth(sreemWidth * 1 / 6);
			holder.code.setText(codes.get(position).toString());
			holder.nominal.setWidth((int)(sreemWidth * 1.1 /6));
			holder.nominal.setText(nominals.get(position).toString());
			holder.nominal.setTextColor(changecolors.get(position));
			holder.name.setWidth(sreemWidth * 2 / 6);
			holder.name.setText(names.get(position).toString());
			holder.turnover.setWidth((int)(sreemWidth * 1.2 /6));
			holder.turnover.setText(turnovers.get(position).toString());
			// The arrow's drawable and its visibility are both set on every bind, so a recycled
			// row never keeps the previous row's arrow.
			holder.updown.setImageResource(updowns.get(position)[0]);
			holder.updown.setVisibility(updowns.get(position)[1]);
			return convertView;
		}
		
		private class ViewHolder{
			TextView code,nominal,name,turnover;
			ImageView updown;
		}
		
	}
}
