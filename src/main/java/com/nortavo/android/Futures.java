/*
 * Shows quotes for two futures products, each picked in its own spinner and each with two contract
 * months, in four panels laid out as a two-by-two grid. Picking an item clears that spinner's two
 * panels and posts a message to mHandler. The handler rebuilds the four quote codes from both
 * selections and the parent's month map, then asks the parent activity to request them. Incoming
 * quotes reach _refresh, which matches each quote's code against codes by position, so codes entry
 * i feeds panel fvs[i]. The host must be a Futures_main, because every request, page change and
 * shared setting goes through that parent.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Futures extends Activity {

	Spinner spin1;
	Spinner spin2;

	/**
	 * The four quote panels; include1 and include2 sit under spin1, include3 and include4 under
	 * spin2.
	 */
	LinearLayout include1, include2, include3, include4;
	LinearLayout months[];

	Futures_main mParent;
	/**
	 * First three characters of each spinner's selected option: index 0 for spin1, index 1 for
	 * spin2.
	 */
	String[] curFutures;
	FuturesValuesStruct[] fvs;

	/**
	 * codes holds the four codes of the current request; _codes holds the codes sent by the
	 * previous request and is passed with each new one.
	 */
	List<String> codes = new ArrayList<String>();
	List<String> _codes = new ArrayList<String>();
	boolean isFirstLoading = true;
	
	/**
	 * Every message rebuilds codes first. A message whose what is MSG2CHILD always requests with
	 * mode "1". Other messages follow ConnectionTool.updateType: "1" requests mode "2"; any other
	 * type requests mode "1" and, for "2" or "3", starts the parent's timer with 3000 or 5000.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_refreshCodes();
			if (msg.what == Futures_main.MSG2CHILD) {
				mParent.sendRequest(codes, "1", _codes);
			} else {
				if (ConnectionTool.updateType.equals("1")) {
					// the first request is sent after a short delay
					if(isFirstLoading){
						// Only the first request in update mode "1" waits 150 ms, on a background
						// thread. Later requests go out at once. The thread sends copies of the
						// lists, which this thread goes on changing.
						isFirstLoading = false;
						final List<String> firstCodes = new ArrayList<String>(codes);
						final List<String> oldCodes = new ArrayList<String>(_codes);
						new Thread(){
							public void run(){
								try {
									sleep(150);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mParent.sendRequest(firstCodes, "2", oldCodes);
							}
						}.start();
					}else{
						mParent.sendRequest(codes, "2", _codes);
					}
					
				} else {
					mParent.sendRequest(codes, "1", _codes);
					if (ConnectionTool.updateType.equals("2")) {
						mParent.initTimer(3000);
					} else if (ConnectionTool.updateType.equals("3")) {
						mParent.initTimer(5000);
					}
				}
			}
			// Once the request is sent, _codes becomes a copy of codes, so the next message passes
			// this request's codes as the old list.
			_codes.clear();
			for (String c : codes) {
				_codes.add(c);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast makes this activity usable only when hosted inside a Futures_main.
		mParent = ((Futures_main) this.getParent());
		View _main = LayoutInflater.from(mParent).inflate(R.layout.futures_relative, null);
		setContentView(_main);
		init();

		// Taps on a panel are ignored until ConnectionTool.contain503 is true and the parent's
		// isFirst is false. A tap then stores the position of the spinner above the panel as the
		// parent's current index and switches the parent to page 1.
		include1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (!ConnectionTool.contain503) {
					return;
				}

				if (mParent.isFirst) {
					return;
				}

				mParent.currentFuturesIndex = spin1.getSelectedItemPosition();
				mParent.changepage(1);
			}
		});
		include2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (!ConnectionTool.contain503) {
					return;
				}

				if (mParent.isFirst) {
					return;
				}

				mParent.currentFuturesIndex = spin1.getSelectedItemPosition();
				mParent.changepage(1);
			}
		});
		include3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!ConnectionTool.contain503) {
					return;
				}

				if (mParent.isFirst) {
					return;
				}

				mParent.currentFuturesIndex = spin2.getSelectedItemPosition();
				mParent.changepage(1);
			}
		});
		include4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!ConnectionTool.contain503) {
					return;
				}

				if (mParent.isFirst) {
					return;
				}

				mParent.currentFuturesIndex = spin2.getSelectedItemPosition();
				mParent.changepage(1);
			}
		});

		// One adapter over the parent's futures_options serves both spinners, so a position names
		// the same option in either spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Futures.this, R.layout.futures_spinner,
				mParent.futures_options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin1.setAdapter(adapter);
		spin2.setAdapter(adapter);

		spin1.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Only this spinner's own pair of panels (0 and 1) is emptied before the new
				// request.
				clearMonth(0);
				clearMonth(1);
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		spin2.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Panels 2 and 3 belong to spin2.
				clearMonth(2);
				clearMonth(3);
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume selects the second option in the lower spinner, which goes through its
		// listener when the position changes.
		spin2.setSelection(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only in update type "1" does leaving the screen ask the parent to drop the current
		// codes.
		if (ConnectionTool.updateType.equals("1")) {
			mParent.removeRequest(codes, 0);
		}
	}

	private void init() {
		include1 = (LinearLayout) findViewById(R.id.include1);
		include2 = (LinearLayout) findViewById(R.id.include2);
		include3 = (LinearLayout) findViewById(R.id.include3);
		include4 = (LinearLayout) findViewById(R.id.include4);

		spin1 = (Spinner) findViewById(R.id.spinner1);
		spin2 = (Spinner) findViewById(R.id.spinner2);
		
		// Every panel is half the screen wide. Copies of one base parameter set put include1 and
		// include2 side by side under spin1, and include3 and include4 under spin2.
		LayoutParams param = new LayoutParams(ConnectionTool.ScreenWidth / 2, LayoutParams.WRAP_CONTENT);
		LayoutParams param1 = new LayoutParams((MarginLayoutParams) param);
		param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param1.addRule(RelativeLayout.BELOW, spin1.getId());
		include1.setLayoutParams(param1);
		LayoutParams param2 = new LayoutParams((MarginLayoutParams) param);
		param2.addRule(RelativeLayout.RIGHT_OF, include1.getId());
		param2.addRule(RelativeLayout.BELOW, spin1.getId());
		include2.setLayoutParams(param2);
		LayoutParams param3 = new LayoutParams((MarginLayoutParams) param);
		param3.addRule(RelativeLayout.BELOW, spin2.getId());
		param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		include3.setLayoutParams(param3);
		LayoutParams param4 = new LayoutParams((MarginLayoutParams) param);
		param4.addRule(RelativeLayout.BELOW, spin2.getId());
		param4.addRule(RelativeLayout.RIGHT_OF, include3.getId());
		include4.setLayoutParams(param4);

		// This order fixes the panel indices at 0 and 1 for the top pair and 2 and 3 for the
		// bottom pair, matching the order in which _refreshCodes adds codes.
		months = new LinearLayout[] { include1, include2, include3, include4 };

		fvs = new FuturesValuesStruct[] { new FuturesValuesStruct(), new FuturesValuesStruct(),
				new FuturesValuesStruct(), new FuturesValuesStruct() };

		for (int i = 0; i < 4; i++) {
			fvs[i].month = (TextView) months[i].findViewById(R.id.month);
			fvs[i].arrow = (ImageView) months[i].findViewById(R.id.arrow_img);
			fvs[i].nominal = (TextView) months[i].findViewById(R.id.nominal);
			fvs[i].quote = (TextView) months[i].findViewById(R.id.quote);
			fvs[i].volume = (TextView) months[i].findViewById(R.id.volume);

			fvs[i].bid = (TextView) months[i].findViewById(R.id.bid);
			fvs[i].ask = (TextView) months[i].findViewById(R.id.ask);

			fvs[i].previous = (TextView) months[i].findViewById(R.id.previousclose_futures);
			fvs[i].open = (TextView) months[i].findViewById(R.id.open_futures);
			fvs[i].high = (TextView) months[i].findViewById(R.id.high_futures);
			fvs[i].low = (TextView) months[i].findViewById(R.id.low_futures);
			
			// Bid and ask each get a quarter of the screen width, so both fit across one
			// half-width panel.
			fvs[i].bid.setWidth(ConnectionTool.ScreenWidth / 4);
			fvs[i].ask.setWidth(ConnectionTool.ScreenWidth / 4);
		}

	}

	/**
	 * The id must be 0 to 3. The cached strings are reset to "" so an emptied panel shows nothing
	 * until its next quote, and the three fixed colours restore the default text colours.
	 */
	public void clearMonth(int id) {
		fvs[id].month.setText("");
		fvs[id].arrow.setBackgroundDrawable(null);
		fvs[id].nominal.setText("");
		fvs[id].quote.setText("");
		fvs[id].volume.setText("");

		fvs[id].bid.setText("");
		fvs[id].ask.setText("");

		fvs[id].previous.setText("");
		fvs[id].open.setText("");
		fvs[id].high.setText("");
		fvs[id].low.setText("");
		fvs[id].change = "";
		fvs[id].changeper = "";
		fvs[id].prem = "";

		fvs[id].month.setTextColor(-1);
		fvs[id].bid.setTextColor(-16739631);
		fvs[id].ask.setTextColor(-2742665);
	}

	/**
	 * Each selected option string must have at least three characters. Codes are rebuilt only when
	 * the month map is non-empty, otherwise the previous four codes stay. The map must hold at
	 * least two months for each selected prefix; for example, prefix "ABC" with months "X" and "Y"
	 * gives "ABC.X" and "ABC.Y".
	 */
	private void _refreshCodes() {
		if (curFutures == null) {
			curFutures = new String[] { mParent.futures_options[spin1.getSelectedItemPosition()].substring(0, 3),
					mParent.futures_options[spin2.getSelectedItemPosition()].substring(0, 3) };
		} else {
			curFutures[0] = mParent.futures_options[spin1.getSelectedItemPosition()].substring(0, 3);
			curFutures[1] = mParent.futures_options[spin2.getSelectedItemPosition()].substring(0, 3);
		}
		if (mParent.options2miniMonths != null && mParent.options2miniMonths.size() > 0) {
			codes.clear();
			codes.add(curFutures[0] + "." + mParent.options2miniMonths.get(curFutures[0])[0]);
			codes.add(curFutures[0] + "." + mParent.options2miniMonths.get(curFutures[0])[1]);
			codes.add(curFutures[1] + "." + mParent.options2miniMonths.get(curFutures[1])[0]);
			codes.add(curFutures[1] + "." + mParent.options2miniMonths.get(curFutures[1])[1]);
		}

		// The parent's index always follows spin1 here, even when the change came from spin2.
		mParent.currentFuturesIndex = spin1.getSelectedItemPosition();

	}
	/**
	 * A quote updates only the panel whose code equals the quote's code, and only for the fields
	 * present in its map. Keys that are absent leave the earlier text in place.
	 */
	public void _refresh(QuoteStruct qs) {

		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			if (qs.getCode().equals(code)) {
				int prem[] = null;
				if (fvs[i].change == null) fvs[i].change = "";
				if (fvs[i].changeper == null) fvs[i].changeper = "";
				if (fvs[i].prem == null) fvs[i].prem = "";
				Map<String, Object> valueMap = qs.getFieldValueMap();
				if (ConnectionTool.checkLan("en")) {
					String month = "";
					// The last two characters of the code give the month; for a code ending in
					// "07", English shows the seventh entry of R.array.months and other languages
					// show "7月".
					if (code.length() > 4) {
						String mon = code.substring(code.length() - 2);
						int mInt = Integer.valueOf(mon);
						String[] months = getResources().getStringArray(R.array.months);
						month = months[mInt - 1];
					}
					fvs[i].month.setText(month);
				} else {
					fvs[i].month.setText(code.length() > 4 ? Integer.valueOf(code.substring(code.length() - 2)) + "月"
							: "");
				}
				if (valueMap.containsKey("40")) {
					String __change = valueMap.get("40") == null ? "" : String.valueOf(valueMap.get("40"));
					// A positive change gets a leading "+". Zero or a negative value is shown as
					// formatted, without an added sign.
					fvs[i].change = __change.equals("") ? "" : Double.valueOf(__change) > 0 ? "+"
							+ StockFormatter.formatRoundNumber(__change) : StockFormatter.formatRoundNumber(__change);
				}
				if (valueMap.containsKey("34")) {
					fvs[i].prem = "";
					final String futures_nominal = valueMap.get("34") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("34")));
					fvs[i].nominal.setText(futures_nominal);

					String mNominal = "";
					// Panels 0 and 1 take the reference value from spin1's position and panels 2
					// and 3 from spin2's. Positions 0 and 1 use hsi_nominal and 2 and 3 use
					// cei_nominal; any other position leaves mNominal empty, so no premium is
					// built.
					if (i < 2) {
						switch (spin1.getSelectedItemPosition()) {
						case 0:
						case 1:
							mNominal = mParent.hsi_nominal;
							break;
						case 2:
						case 3:
							mNominal = mParent.cei_nominal;
							break;
						}
					}else{
						switch (spin2.getSelectedItemPosition()) {
						case 0:
						case 1:
							mNominal = mParent.hsi_nominal;
							break;
						case 2:
						case 3:
							mNominal = mParent.cei_nominal;
							break;
						}
					}
					
					if (!futures_nominal.equals("") && !mNominal.equals("")) {
						// The premium is the futures nominal minus the reference value. If premStr
						// is "40", English shows water_high then "+40" and other languages show
						// "40". If premStr is "-35", English shows "-35" and others "35" after
						// water_low. Exactly zero shows water_premium alone.
						double _prem = Double.valueOf(futures_nominal) - Double.valueOf(mNominal);
						// Index 0 of this array later colours only the premium part of the quote
						// line.
						prem = 	ColorArrowUtil.getCurrentColorArrowInt(this, Double.valueOf(_prem));
						String premStr = StockFormatter.formatRoundNumber(String.valueOf(_prem));

						if (_prem > 0) {
							fvs[i].prem = getResources().getString(R.string.water_high)+" "+(ConnectionTool.checkLan("en")?"+" + premStr:(premStr.startsWith("+") ? premStr.substring(1) :  premStr));
						}else if (_prem < 0) {
							fvs[i].prem = getResources().getString(R.string.water_low)+" "+(ConnectionTool.checkLan("en")?(premStr.startsWith("-") ? premStr : "-" + premStr) : (premStr.startsWith("-") ? premStr.substring(1) : (premStr)));
						}else{
							fvs[i].prem = getResources().getString(R.string.water_premium);
						}
					}

					// Colour and arrow come from field 40, the change, not from the premium: index
					// 0 is the text colour, 1 the arrow background and 2 its visibility.
					int[] colorArrow = ColorArrowUtil.getCurrentColorArrowInt(this, valueMap.get("40"));
					fvs[i].nominal.setTextColor(colorArrow[0]);
					fvs[i].arrow.setBackgroundResource(colorArrow[1]);
					fvs[i].arrow.setVisibility(colorArrow[2]);
				}
				if (valueMap.containsKey("38")) {
					fvs[i].volume.setText(valueMap.get("38") == null ? "" : String.valueOf(valueMap.get("38")));
				}
				if (valueMap.containsKey("36")) {
					// Field 36 is cast to Double, so it must arrive as a Double or be null.
					String _changeper = valueMap.get("36") == null ? "" : StockFormatter.format3decimals(3,
							(Double) valueMap.get("36"));
					fvs[i].changeper = _changeper.equals("") ? "" : "(" + _changeper + "%)";
				}
				if (valueMap.containsKey("52"))
					fvs[i].ask.setText(valueMap.get("52") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("52"))));
				if (valueMap.containsKey("53"))
					fvs[i].bid.setText(valueMap.get("53") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("53"))));
				if (valueMap.containsKey("49"))
					fvs[i].previous.setText(valueMap.get("49") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("49"))));
				if (valueMap.containsKey("54"))
					fvs[i].open.setText(valueMap.get("54") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("54"))));
				if (valueMap.containsKey("41"))
					fvs[i].high.setText(valueMap.get("41") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("41"))));
				if (valueMap.containsKey("42"))
					fvs[i].low.setText(valueMap.get("42") == null ? ""
							: StockFormatter.formatRoundNumber(String.valueOf(valueMap.get("42"))));
				// When all three cached strings are empty, the quote line keeps whatever text it
				// already had.
				if (fvs[i].change.equals("") && fvs[i].changeper.equals("") && fvs[i].prem.equals("")) {

				} else {
					try {
						if(fvs[i].prem.equals("") || prem == null){
							fvs[i].quote.setText(fvs[i].change + fvs[i].changeper +fvs[i].prem);
						}else{
							// The span covers only the trailing premium; with a premium string of
							// six characters, only the last six characters of the line take the
							// premium colour.
							SpannableString spanStr = new SpannableString(fvs[i].change + fvs[i].changeper +fvs[i].prem);
							spanStr.setSpan(new ForegroundColorSpan(prem[0]), spanStr.length() - fvs[i].prem.length(), spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							fvs[i].quote.setText(spanStr);
						}
					} catch (Exception e) {
						Log.e("Futures", "Futures Exception:" + e);
						fvs[i].quote.setText(fvs[i].change + fvs[i].changeper +fvs[i].prem);
					}
				}
			}

		}
	}

	/**
	 * Holds the views of one panel. change, changeper and prem keep their last values between
	 * quotes: clearMonth empties them, and prem is rebuilt whenever field 34 arrives.
	 */
	class FuturesValuesStruct {
		TextView month;
		ImageView arrow;
		TextView nominal;
		TextView quote;
		TextView volume;
		TextView bid;
		TextView ask;
		TextView previous;
		TextView open;
		TextView high;
		TextView low;

		String change;
		String changeper;
		String prem;
	}

}
