/*
 * Shows the two month contracts of one future side by side: the spinner picks the future, and each
 * column shows one month's price, change, premium, volume, day statistics and five bid and ask
 * depth levels. The activity runs inside a Futures_main parent, which supplies the future options,
 * month lists and spot nominals and carries the quote requests. A selection clears both columns
 * and posts to mHandler, which rebuilds codes and requests them; _refresh then fills the column
 * whose index in codes matches each incoming quote. onResume and onPause re-send or drop the
 * request for the current codes.
 */
package com.nortavo.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FutureDepthMap;
import com.talrotia.storage.struct.fieldstruct.FutureDepthStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Futures_depth extends Activity {
	
	/**
	 * Future selector; its position indexes mParent.futures_options and also picks which spot
	 * nominal _refresh measures the premium against.
	 */
	Spinner spin;
	/**
	 * Hosting activity, read from getParent in onCreate; every quote request and the option, month
	 * and nominal data go through it.
	 */
	Futures_main mParent;
	
	/**
	 * monthsCell holds the top cells of the left (0) and right (1) columns, with month, nominal,
	 * quote, volume and the first bid and ask level.
	 */
	LinearLayout[] months, monthsCell;
	/**
	 * Bottom panels under each cell, holding depth levels 1 to 4 and the day statistics.
	 */
	RelativeLayout[] monthsDepth;
	
	LinearLayout months_depth;
	TextView month_left_tv, month_right_tv;
	
	/**
	 * First three characters of the selected option, used as the prefix of both month codes.
	 */
	String curFuture;
	 
	TextView value1,value2,value3;
	
	/**
	 * The number of depth levels: the length of the four depth arrays in DepthValuesStruct, which
	 * clearMonth loops over.
	 */
	final int FutureQueueSize = 5;
	/**
	 * One holder per column, indexed like codes, so the quote for codes.get(i) is drawn into
	 * dvs[i].
	 */
	DepthValuesStruct[] dvs;
	/**
	 * Holds the views of one column plus three text parts that _refresh joins into the quote line.
	 */
	class DepthValuesStruct {
		TextView month;
		ImageView arrow;
		TextView nominal;
		TextView quote;
		/**
		 * change, changeper and prem persist between updates, so a quote lacking one of their
		 * fields still shows the earlier value; clearMonth resets them.
		 */
		String change;
		String changeper;
		String prem;
		TextView volume;
		/**
		 * Index 0 of each depth array is the top level in the cell; indexes 1 to 4 are the rows of
		 * the depth panel.
		 */
		TextView[] futureBid_num = new TextView[FutureQueueSize]; 
		TextView[] futureBid_value = new TextView[FutureQueueSize];
		TextView[] futureAsk_num = new TextView[FutureQueueSize];
		TextView[] futureAsk_value = new TextView[FutureQueueSize];
		TextView previous;
		TextView open;
		TextView high;
		TextView low;
		TextView nooftr;
		TextView each;
	}

	/**
	 * Contract codes of the two columns, each the future prefix plus a dot plus a month from
	 * options2miniMonths; index 0 is left, 1 is right.
	 */
	List<String> codes = new ArrayList<String>();
	/**
	 * Codes sent in the previous request, passed to sendRequest beside the new list and then
	 * replaced by a copy of codes.
	 */
	List<String> _codes = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast means this activity must run inside a Futures_main; the layout is inflated from
		// the parent's context.
		mParent = (Futures_main) getParent();
		View contentView = LayoutInflater.from(mParent).inflate(R.layout.futures_depth_relative, null);
		setContentView(contentView);
		
		// initRelative must run before the adapter is set because it is where spin is looked up.
		initRelative();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.futures_spinner, mParent.futures_options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Both columns are blanked first so the previous future's values do not show while
				// the new quotes are pending.
				clearMonth(0);
				clearMonth(1);
				// obtainMessage() gives a message with what 0; mHandler picks the request type
				// from that value.
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		// Starts on the parent's current future; the listener above reacts to the selection by
		// clearing and requesting.
		spin.setSelection(mParent.currentFuturesIndex);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// On return the current codes are requested again: updateType 1 sends type 2, updateType 0
		// sends type 1, and any other value sends nothing.
		if(ConnectionTool.updateType.equals("1")){
			mParent.sendRequest(codes, "2", _codes);
		}else if(ConnectionTool.updateType.equals("0")){
			mParent.sendRequest(codes, "1", _codes);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only with updateType 1 is the request removed on pause; otherwise it is left in place.
		if(ConnectionTool.updateType.equals("1")){
			mParent.removeRequest(codes,1);
		}
	}
	
	private void initRelative() {
		
		spin = (Spinner) findViewById(R.id.spinner);
		
		monthsCell = new LinearLayout[2];
		monthsCell[0] = (LinearLayout) findViewById(R.id.include_left_cell);
		monthsCell[1] = (LinearLayout) findViewById(R.id.include_right_cell);
		
		monthsDepth = new RelativeLayout[2];
		monthsDepth[0] = (RelativeLayout) findViewById(R.id.include_left_bottom);
		monthsDepth[1] = (RelativeLayout) findViewById(R.id.include_right_bottom);
		
		// All four parts get this half-screen width, so the two columns split the screen evenly;
		// each part gets its own copy of these params so the rules added for one do not land on
		// another.
		RelativeLayout.LayoutParams params_cell_1 = new RelativeLayout.LayoutParams(ConnectionTool.ScreenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams params_cell_left = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params_cell_1);
		params_cell_left.addRule(RelativeLayout.BELOW, spin.getId());
		params_cell_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		monthsCell[0].setLayoutParams(params_cell_left);
		RelativeLayout.LayoutParams params_cell_right = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params_cell_1);
		params_cell_right.addRule(RelativeLayout.BELOW, spin.getId());
		// The right cell sits beside the left one, and both sit below the spinner.
		params_cell_right.addRule(RelativeLayout.RIGHT_OF, monthsCell[0].getId());
		monthsCell[1].setLayoutParams(params_cell_right);
		
		RelativeLayout.LayoutParams params_bottom_left = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params_cell_1);
		// Each depth panel sits below its own cell; the right panel is also placed right of the
		// left panel.
		params_bottom_left.addRule(RelativeLayout.BELOW, monthsCell[0].getId());
		params_bottom_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		monthsDepth[0].setLayoutParams(params_bottom_left);
		RelativeLayout.LayoutParams params_bottom_right = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params_cell_1);
		params_bottom_right.addRule(RelativeLayout.BELOW, monthsCell[1].getId());
		params_bottom_right.addRule(RelativeLayout.RIGHT_OF, monthsDepth[0].getId());
		monthsDepth[1].setLayoutParams(params_bottom_right);
				
		dvs = new DepthValuesStruct[]{new DepthValuesStruct(), new DepthValuesStruct()};	
		// Two columns, left (0) and right (1). qkgd1 and qkgd2 are GONE, so they take no space.
		for(int i=0; i<2; i++) {
			((LinearLayout)monthsCell[i].findViewById(R.id.qkgd1)).setVisibility(View.GONE);
			((LinearLayout)monthsCell[i].findViewById(R.id.qkgd2)).setVisibility(View.GONE);
			dvs[i].month = (TextView) monthsCell[i].findViewById(R.id.month);
			dvs[i].arrow = (ImageView) monthsCell[i].findViewById(R.id.arrow_img);
			dvs[i].nominal = (TextView) monthsCell[i].findViewById(R.id.nominal);
			dvs[i].quote = (TextView) monthsCell[i].findViewById(R.id.quote);
			dvs[i].volume = (TextView) monthsCell[i].findViewById(R.id.volume);
			
			// Level 0 of each side is in the top cell and levels 1 to 4 in the depth panel,
			// matching the spread numbers _refresh uses as indexes.
			dvs[i].futureBid_num[0] = (TextView) monthsCell[i].findViewById(R.id.bid_num); 
			dvs[i].futureBid_num[1] = (TextView) monthsDepth[i].findViewById(R.id.num_left_1); 
			dvs[i].futureBid_num[2] = (TextView) monthsDepth[i].findViewById(R.id.num_left_2); 
			dvs[i].futureBid_num[3] = (TextView) monthsDepth[i].findViewById(R.id.num_left_3); 
			dvs[i].futureBid_num[4] = (TextView) monthsDepth[i].findViewById(R.id.num_left_4); 
			dvs[i].futureAsk_num[0] = (TextView) monthsCell[i].findViewById(R.id.ask_num);
			dvs[i].futureAsk_num[1] = (TextView) monthsDepth[i].findViewById(R.id.num_right_1); 
			dvs[i].futureAsk_num[2] = (TextView) monthsDepth[i].findViewById(R.id.num_right_2); 
			dvs[i].futureAsk_num[3] = (TextView) monthsDepth[i].findViewById(R.id.num_right_3); 
			dvs[i].futureAsk_num[4] = (TextView) monthsDepth[i].findViewById(R.id.num_right_4); 
					
			dvs[i].futureBid_value[0] = (TextView) monthsCell[i].findViewById(R.id.bid);
			dvs[i].futureBid_value[1] = (TextView) monthsDepth[i].findViewById(R.id.value_left_1); 
			dvs[i].futureBid_value[2] = (TextView) monthsDepth[i].findViewById(R.id.value_left_2); 
			dvs[i].futureBid_value[3] = (TextView) monthsDepth[i].findViewById(R.id.value_left_3); 
			dvs[i].futureBid_value[4] = (TextView) monthsDepth[i].findViewById(R.id.value_left_4); 

			dvs[i].futureAsk_value[0] = (TextView) monthsCell[i].findViewById(R.id.ask);
			dvs[i].futureAsk_value[1] = (TextView) monthsDepth[i].findViewById(R.id.value_right_1); 
			dvs[i].futureAsk_value[2] = (TextView) monthsDepth[i].findViewById(R.id.value_right_2); 
			dvs[i].futureAsk_value[3] = (TextView) monthsDepth[i].findViewById(R.id.value_right_3); 
			dvs[i].futureAsk_value[4] = (TextView) monthsDepth[i].findViewById(R.id.value_right_4); 
			
			dvs[i].previous = (TextView) monthsDepth[i].findViewById(R.id.previousclose_depth);
			dvs[i].open = (TextView) monthsDepth[i].findViewById(R.id.open_depth);
			dvs[i].high = (TextView) monthsDepth[i].findViewById(R.id.high_depth);
			dvs[i].low = (TextView) monthsDepth[i].findViewById(R.id.low_depth);
			
			dvs[i].nooftr = (TextView) monthsDepth[i].findViewById(R.id.nooftr);
			dvs[i].each = (TextView) monthsDepth[i].findViewById(R.id.each);
					

			// Top-level widths add up to the cell width: with a ScreenWidth of 720, two counts of
			// 60 and two prices of 120 make 360, half the screen; integer division can leave a few
			// pixels over.
			dvs[i].futureBid_num[0].setVisibility(View.VISIBLE);
			dvs[i].futureAsk_num[0].setVisibility(View.VISIBLE);
			dvs[i].futureBid_num[0].setWidth(ConnectionTool.ScreenWidth / 12);
			dvs[i].futureBid_value[0].setWidth(ConnectionTool.ScreenWidth / 6);
			dvs[i].futureAsk_num[0].setWidth(ConnectionTool.ScreenWidth / 12);
			dvs[i].futureAsk_value[0].setWidth(ConnectionTool.ScreenWidth / 6);
		}
	}

	/**
	 * Blanks column id (0 or 1): empty texts, no arrow, a white month and black values, and resets
	 * the three quote parts so _refresh builds them again from empty.
	 */
	public void clearMonth(int id) {
		dvs[id].month.setText("");
		dvs[id].arrow.setBackgroundDrawable(null);
		dvs[id].nominal.setText("");
		dvs[id].quote.setText("");
		dvs[id].volume.setText("");
		dvs[id].previous.setText("");
		dvs[id].open.setText("");
		dvs[id].high.setText("");
		dvs[id].low.setText("");
		dvs[id].nooftr.setText("");
		dvs[id].each.setText("");
		dvs[id].change = "";
		dvs[id].changeper = "";
		dvs[id].prem = "";
		
		dvs[id].month.setTextColor(Color.WHITE);
		dvs[id].nominal.setTextColor(Color.BLACK);
		dvs[id].quote.setTextColor(Color.BLACK);
		dvs[id].volume.setTextColor(Color.BLACK);
		dvs[id].previous.setTextColor(Color.BLACK);
		dvs[id].open.setTextColor(Color.BLACK);
		dvs[id].high.setTextColor(Color.BLACK);
		dvs[id].low.setTextColor(Color.BLACK);
		dvs[id].nooftr.setTextColor(Color.BLACK);
		dvs[id].each.setTextColor(Color.BLACK);
		
		// Clears all five depth levels on both sides.
		for(int i=0; i<FutureQueueSize; i++) {
			dvs[id].futureBid_num[i].setText("");
			dvs[id].futureBid_value[i].setText("");
			dvs[id].futureAsk_num[i].setText("");
			dvs[id].futureAsk_value[i].setText("");
			
			dvs[id].futureBid_num[i].setTextColor(Color.BLACK);
			dvs[id].futureBid_value[i].setTextColor(Color.BLACK);
			dvs[id].futureAsk_num[i].setTextColor(Color.BLACK);
			dvs[id].futureAsk_value[i].setTextColor(Color.BLACK);
		}
	}
	
	// Rebuilds the month codes for the selected future and requests their quotes
	public Handler mHandler = new Handler() {
		// Created with no looper argument while the activity is built, so messages are handled on
		// the main thread and may touch the views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// codes is rebuilt from the current selection before every request.
			_refreshCodes();
			
			// A MSG2CHILD message always requests with type 1; any other message uses type 2 when
			// updateType is 1 and type 1 otherwise.
			if(msg.what==Futures_main.MSG2CHILD) {
				mParent.sendRequest(codes, "1" ,_codes);
				// After each request _codes becomes a copy of codes, so the next call passes these
				// codes as the previous set.
				_codes.clear();
				for(String c:codes) {
					_codes.add(c);
				}
			}else{
				if(ConnectionTool.updateType.equals("1")){
					mParent.sendRequest(codes, "2" ,_codes);
				}else{
					mParent.sendRequest(codes, "1" ,_codes);
				}
				
				_codes.clear();
				for(String c:codes) {
					_codes.add(c);
				}
			}
		}
	};
	
	private void _refreshCodes() {

		// The option string must be at least three characters long.
		curFuture = mParent.futures_options[spin.getSelectedItemPosition()]
				.substring(0, 3);
		// If the month map is null or empty, codes keeps its old contents; otherwise the map must
		// hold an array of at least two months for curFuture, e.g. prefix ABC with months {X, Y}
		// gives ABC.X and ABC.Y.
		if (mParent.options2miniMonths != null
				&& mParent.options2miniMonths.size() > 0) {
			codes.clear();
			codes.add(curFuture + "."
					+ mParent.options2miniMonths.get(curFuture)[0]);
			codes.add(curFuture + "."
					+ mParent.options2miniMonths.get(curFuture)[1]);
		}
	}
	
	/**
	 * Draws one quote into the column whose code equals qs.getCode(); a quote matching neither
	 * code changes nothing. Each field is written only when its key is in the field map, so fields
	 * the quote lacks keep their earlier values.
	 */
	public void _refresh(QuoteStruct qs) {
		String volume = "";
		String nooftr = "";
		for(int i=0;i<codes.size(); i++) {
			String code = codes.get(i);
			if(qs.getCode().equals(code)) {
				int []array4prem=null;
				// These are null until clearMonth first runs, so they are set to empty for the
				// concatenation and equals checks below.
				if (dvs[i].change == null) dvs[i].change = "";
				if (dvs[i].changeper == null) dvs[i].changeper = "";
				if (dvs[i].prem == null) dvs[i].prem = "";

				Map<String, Object> fieldsMap = qs.getFieldValueMap();
							
				
				if (ConnectionTool.checkLan("en")) {
					String monthTxt = "";
					// A code longer than four characters ends in a two-digit month: a code ending
					// in 03 gives 3, which shows months[2] in English and 3月 otherwise, since
					// Integer.valueOf drops the leading zero.
					if(code.length() > 4) {
						Integer dateN = Integer.valueOf(code.substring(code.length()-2));
						monthTxt = this.getResources().getStringArray(R.array.months)[dateN.intValue()-1];
					}
					dvs[i].month.setText(monthTxt);
				} else {
					String monthTxt = "";
					if(code.length() > 4) {
						monthTxt = Integer.valueOf(code.substring(code.length()-2)) + "月";
					}
					dvs[i].month.setText(monthTxt);
				}
				
				if (fieldsMap.containsKey("40")) {
					String change = fieldsMap.get("40")==null?"":String.valueOf(fieldsMap.get("40"));
					// A positive change gets a leading plus before its formatted value; zero and
					// negative values are only formatted.
					dvs[i].change = change.equals("") ? change : (Double
							.valueOf(change).doubleValue() > 0 ? "+"
							+ StockFormatter.formatRoundNumber(change)
							: StockFormatter.formatRoundNumber(change));
				}

				// Nominal & Premium & Water
				if (fieldsMap.containsKey("34")) {
					// prem is reset whenever a nominal arrives, so it stays empty unless a spot
					// nominal is available to compare with below.
					dvs[i].prem = "";
					String futures_nominal = fieldsMap.get("34")==null?"":
						StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("34")));
					dvs[i].nominal.setText(futures_nominal);

					String mNominal = "";
				//评估现货
					switch (spin.getSelectedItemPosition()) {
					case 0:
					case 1:
						mNominal = mParent.hsi_nominal;
						break;
					case 2:
					case 3:
						mNominal = mParent.cei_nominal;
						break;
					}
					if (!futures_nominal.equals("") && !mNominal.equals("")) {
						// Premium is future nominal minus spot: 20150 against 20100 gives 50,
						// which, if formatted as 50, shows as water_high then +50 in English or 50
						// otherwise; a negative premium uses water_low with the minus kept in
						// English and dropped otherwise, and zero shows water_premium alone.
						double prem = Double.valueOf(futures_nominal) - Double.valueOf(mNominal);
						// array4prem keeps the premium's color for the quote line drawn at the
						// end.
						array4prem = ColorArrowUtil.getCurrentColorArrowInt(this, Double.valueOf(prem));
						String tempPrem = StockFormatter.formatRoundNumber(String.valueOf(prem));
						if (prem > 0) {
							dvs[i].prem = getResources().getString(R.string.water_high) + " ";
							dvs[i].prem += (ConnectionTool.checkLan("en")) ? ("+"+tempPrem): (tempPrem.startsWith("+") ? tempPrem.substring(1) : tempPrem);
						} else if(prem < 0) {
							dvs[i].prem = getResources().getString(R.string.water_low) + " ";
							dvs[i].prem += (ConnectionTool.checkLan("en"))? ((tempPrem.startsWith("-") ) ? tempPrem: ("-"+tempPrem)): (tempPrem.startsWith("-") ?tempPrem.substring(1):tempPrem);
						} else {
							dvs[i].prem = getResources().getString(R.string.water_premium);
						}
					}
					
					// The nominal's color, the arrow drawable and the arrow visibility come from
					// field 40's value, at array indexes 0, 1 and 2.
					int[] array = ColorArrowUtil.getCurrentColorArrowInt(this, fieldsMap.get("40"));
					dvs[i].nominal.setTextColor(array[0]);
					dvs[i].arrow.setBackgroundResource(array[1]);
					dvs[i].arrow.setVisibility(array[2]);
					
				}

				if (fieldsMap.containsKey("38")) {
					// volume stays in a local so the average per trade below can use this quote's
					// value.
					volume = fieldsMap.get("38")==null?"":String.valueOf(fieldsMap.get("38"));
					dvs[i].volume.setText(volume);
				}
				
				
				if (fieldsMap.containsKey("36")) {
					// The percent change must arrive as a Double; it is formatted with
					// format3decimals and wrapped as (value%).
					dvs[i].changeper = fieldsMap.get("36")==null?"":("(" + StockFormatter.format3decimals(3,((Double)fieldsMap.get("36")).doubleValue())) + "%)";
				}
				
				if (fieldsMap.containsKey("120")) {
					FutureDepthMap futuresMap = fieldsMap.get("120")==null?null:(FutureDepthMap)fieldsMap.get("120");
					
					if(futuresMap!=null && futuresMap.size()>0) {
						Set<String> s = futuresMap.getMap().keySet();
						Iterator<String> it = s.iterator();
						while(it.hasNext()){
							String key = it.next();
							FutureDepthStruct fds = futuresMap.getStruct(key);
							// Keys with B after the first character fill a bid level and keys with
							// A after the first character fill an ask level, so one key may fill
							// both. The spread number picks the row and must be 0 to 4; an empty
							// quantity clears the count, others show in parentheses.
							if(key.indexOf("B")>0) {
								int No = Integer.valueOf(fds.getSpreadNo());
								dvs[i].futureBid_num[No].setText((fds.getBidQty()!=null && !fds.getBidQty().equals(""))?("(" + fds.getBidQty() + ")"):"");
								dvs[i].futureBid_value[No].setText(fds.getBidPrice()==null?"":fds.getBidPrice()); 
							}
							if(key.indexOf("A")>0) {
								int No = Integer.valueOf(fds.getSpreadNo());
								dvs[i].futureAsk_num[No].setText((fds.getAskQty()!=null && !fds.getAskQty().equals(""))?("(" + fds.getAskQty() + ")"):"");
								dvs[i].futureAsk_value[No].setText(fds.getAskPrice()==null?"":fds.getAskPrice()); 
							}
						}
					}
				}
				
				if (fieldsMap.containsKey("49")) {
					dvs[i].previous.setText(fieldsMap.get("49")== null?"":StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("49"))));
				}
				
				if (fieldsMap.containsKey("54")) {
					dvs[i].open.setText(fieldsMap.get("54")== null?"":StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("54"))));
				}
				
				if (fieldsMap.containsKey("41")) {
					dvs[i].high.setText(fieldsMap.get("41") == null?"":StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("41"))));
				}
				
				if (fieldsMap.containsKey("42")) {
					dvs[i].low.setText(fieldsMap.get("42")== null?"":StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("42"))));
				}
				
				if (fieldsMap.containsKey("39")) {
					nooftr = fieldsMap.get("39")== null?"":StockFormatter.formatRoundNumber(String.valueOf(fieldsMap.get("39")));
					dvs[i].nooftr.setText(nooftr);
				}
				
				if (fieldsMap.containsKey("39")) {
					// The average per trade is volume divided by trade count, e.g. 1200 over 300
					// gives 4; it is blanked when this quote lacks either value or the count is 0,
					// which avoids a division by zero.
					if(volume.equals("") || nooftr.equals("") || nooftr.equals("0")) {
						dvs[i].each.setText("");
					}
					else {
						dvs[i].each.setText(StockFormatter.format3decimals(3,Double.valueOf(volume).doubleValue()/Double.valueOf(nooftr).doubleValue()));
					}
				}
				
				// The quote line is change, percent and premium joined, and is drawn only when at
				// least one of them is non-empty.
				if(!dvs[i].change.equals("") || !dvs[i].changeper.equals("")  || !dvs[i].prem.equals("") ) {
					try {
						if(dvs[i].prem.equals("") || array4prem == null) {
							dvs[i].quote.setText(dvs[i].change + dvs[i].changeper + dvs[i].prem);
						} else {
							SpannableString ss = new SpannableString(dvs[i].change + dvs[i].changeper + dvs[i].prem);
						    // Only the trailing premium part is colored, since the span starts at
						    // the total length minus prem's length; any exception falls back to
						    // the plain joined text.
						    ss.setSpan(new ForegroundColorSpan(array4prem[0]), ss.length()-dvs[i].prem.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						    dvs[i].quote.setText(ss);
						}
					} catch(Exception e) {
						Log.e("Futures","Futures Exception:"+e);
						dvs[i].quote.setText(dvs[i].change + dvs[i].changeper + dvs[i].prem);
					}
				}
			}
		}
	}
	
	
}
