/*
 * Shows a live quote for one stock code by subscribing to a field stream through the shared TCP
 * sender and painting the returned values into text views. onCreate binds and styles the views,
 * wires the bid/ask buttons that open an order ticket popup, and fills fieldIDs from fid. onResume
 * then calls sendRequest, which drops the old subscription, clears the screen, resets holding
 * state and subscribes the current code. Entries placed in the static quoteQueueList are drained
 * one per mHandler message into _refresh, while holdingMsgHandler delivers the on-hand quantity.
 * _refresh and updateOnHolding share dNominal and onHandQty, so market value is recomputed by
 * whichever of the two arrives second.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs nested two levels deep: getParent() is cast to QuoteMain_Flip and getParent().getParent()
 * to ScrollableTabActivity, so any other host gives a ClassCastException.
 */
public class Quote extends Activity {
	/**
	 * Chooses which field ids and labels feed the four switchable rows (yield, peratio, listprice,
	 * marketcap); starts at 0 and is changed only when field 16 arrives, so it carries over
	 * between refreshes that lack that field.
	 */
	private int codetype;
	TextView ask, bid, nominal, open, preclose, high, low, turnover, updown, updown_num,
			volume, NoofTr, peratio, q52whigh, q52wlow, boardlot,tv_onHand, spread,tv_mkvalue,yield, currency,
			listprice, marketcap, yield_t, peratio_t, listprice_t, marketcap_t;
	Animation ani;
	TableRow tr_holding;
	ScrollView mScrollView;
	ImageView rotate, arrow_img, image_bid, image_ask;
	/**
	 * Order matters: the styling loop in onCreate skips index 0 and makes indices 5 and up (high
	 * onward) bold, so reordering changes the look.
	 */
	View[] fvalue;
	TableLayout Temptable2;
	
	/**
	 * Holds the code currently subscribed (at most one after sendRequest) so the next sendRequest
	 * or removeRequest can unsubscribe exactly that code.
	 */
	List<String> _codes = new ArrayList<String>();
	List<String> fieldIDs = new ArrayList<String>();
	String _code;
	CodeTypeFormatter cf;
	public static ArrayList<QuoteQueue> quoteQueueList;
	/**
	 * Field ids sent with every add and remove command; initFields copies them into fieldIDs.
	 */
	String[] fid = { "2", "3", "4", "34", "36", "40", "53", "52", "41",
			"42", "49", "54", "37", "38", "39", "84", "86", "55", "43", "11",
			"12", "18", "85", "216", "64", "20", "80", "68", "28", "67", "16",
			"201" };
	
	/**
	 * -1 means the holding is not known yet; any value of 0 or less is shown as "---".
	 */
	int onHandQty = -1;
	/**
	 * 0.0 means no nominal price yet; market value is computed only while this is above zero.
	 */
	double dNominal = 0.0;
	
	/**
	 * The quantity comes in msg.what, so it is limited to the int range; each message repaints the
	 * holding row with the latest dNominal.
	 */
	public Handler holdingMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			onHandQty = msg.what;	
			updateOnHolding();	
		}
	};
	
	/**
	 * A message with what 201 re-subscribes ConnectionTool.searching_code with request type "1";
	 * any other message consumes at most one queued quote.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 201) {
				sendRequest(ConnectionTool.searching_code, "1");
			} else {
				// The size check keeps remove(0) off an empty list; since one message handles one
				// entry, a burst of entries needs one message each. If _codes is empty, the get(0)
				// below throws and lands in the same logging catch.
				if (quoteQueueList.size() > 0)
					try {
						// The head is removed before _refresh runs; any exception is only
						// logged.
						_refresh(quoteQueueList.remove(0));
						((ScrollableTabActivity) getParent().getParent())
								.hidePopupWindow(_codes.get(0));
					} catch (Exception e) {
						Log.e("QuoteMain_error", "no data");
					}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("com.nortavo.android", "===com.nortavo.android.quote OnCreate");
		super.onCreate(savedInstanceState);
		// The list is static, so creating a new instance discards any entries left by an earlier
		// one.
		quoteQueueList = new ArrayList<QuoteQueue>();
		setContentView(R.layout.quote);

		NoofTr = (TextView) findViewById(R.id.NoofTr);
		ask = (TextView) findViewById(R.id.ask);
		bid = (TextView) findViewById(R.id.bid);
		tv_onHand = (TextView) findViewById(R.id.tv_onHand);
		tv_mkvalue = (TextView) findViewById(R.id.tv_mkvalue);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		tr_holding = (TableRow) findViewById(R.id.tr_holding);
		boardlot = (TextView) findViewById(R.id.boardlot);
		high = (TextView) findViewById(R.id.high);
		low = (TextView) findViewById(R.id.low);
		arrow_img = (ImageView) findViewById(R.id.arrow_img);
		nominal = (TextView) findViewById(R.id.nominal);
		open = (TextView) findViewById(R.id.open);
		peratio = (TextView) findViewById(R.id.peratio);
		preclose = (TextView) findViewById(R.id.previousclose);
		q52whigh = (TextView) findViewById(R.id.q52whigh);
		q52wlow = (TextView) findViewById(R.id.q52wlow);
		spread = (TextView) findViewById(R.id.spread);
		turnover = (TextView) findViewById(R.id.turnover);
		updown = (TextView) findViewById(R.id.updown);
		updown_num = (TextView) findViewById(R.id.updown_num);
		volume = (TextView) findViewById(R.id.volume);
		yield = (TextView) findViewById(R.id.yield);
		currency = (TextView) findViewById(R.id.currency);
		listprice = (TextView) findViewById(R.id.listprice);
		marketcap = (TextView) findViewById(R.id.marketcap);

		Temptable2 = (TableLayout) findViewById(R.id.Temptable2);

		yield_t = (TextView) findViewById(R.id.yield_t);
		peratio_t = (TextView) findViewById(R.id.peratio_t);
		listprice_t = (TextView) findViewById(R.id.listprice_t);
		marketcap_t = (TextView) findViewById(R.id.marketcap_t);
		listprice_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		marketcap_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));

		// Starting at 0 makes the switchable rows show the default labels until field 16 arrives.
		codetype = 0;

		// Assumes every child of Temptable2 is a TableRow whose children are all TextViews;
		// anything else throws a ClassCastException here.
		setSpecWidth(Temptable2);

		if (ConnectionTool.isLoginOn) {
			tr_holding.setVisibility(View.VISIBLE);
		} else {
			tr_holding.setVisibility(View.GONE);
		}

		rotate = (ImageView) findViewById(R.id.rotate);
		// The icon stays invisible until the animation starts; the listener raises alpha to 200 on
		// start and back to 0 on end, so it shows only while spinning (started in onResume).
		rotate.setAlpha(0);
		if ("1".equals(ConnectionTool.chartMode)) {
			rotate.setVisibility(View.GONE);
		} else {
			rotate.setVisibility(View.VISIBLE);
		}

		ani = AnimationUtils.loadAnimation(this, R.anim.my_rotate_action);

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				rotate.setAlpha(200);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rotate.setAlpha(0);
			}
		});

		cf = new CodeTypeFormatter();

		image_bid = (ImageView) findViewById(R.id.image_bid);
		image_ask = (ImageView) findViewById(R.id.image_ask);
		// Without trading, the buttons get other drawables and no click listeners, so taps do
		// nothing.
		if (ConnectionTool.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);
			
			image_bid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The price is parsed from the displayed text; if that text is not a plain
					// number, such as "1,234.5", parseDouble throws and the tap is only logged.
					if (_code == null || _code.equals("") || bid.getText().equals("")) return;
					try{
						double bidPrice = Double.parseDouble(bid.getText().toString());
						Intent intent = new Intent();
						intent.setClass(getParent(), BidAskTicket.class);
						Bundle bundle = new Bundle();
						// Keys are read by BidAskTicket; this button sends BID_ASK "B", the ask
						// button "A", and the two bundles otherwise differ only by QTY.
						bundle.putString("STOCK_CODE", _code);
						bundle.putString("BID_ASK", "B");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", bidPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putBoolean("IS_QUOTE", true);
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity) getParent().getParent())
								.showPopupWindow(intent);
					}catch(NumberFormatException e){
						Log.e("Quote", "NumberFormatException, when click image_bid. _code="
																		+_code+", bid price ="+bid.getText());
					}
				}
			});

			image_ask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_code == null || _code.equals("") || ask.getText().equals("")) return;
					try{
						double askPrice = Double.parseDouble(ask.getText().toString());
						Intent intent = new Intent();
						intent.setClass(getParent(), BidAskTicket.class);
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", _code);
						bundle.putString("BID_ASK", "A");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", askPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putBoolean("IS_QUOTE", true);
						// The sell ticket is prefilled with a quantity only when a positive
						// holding is known.
						if (onHandQty > 0){
							bundle.putInt("QTY", onHandQty);
						}
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity) getParent().getParent())
								.showPopupWindow(intent);
					}catch(NumberFormatException e){
						Log.e("Quote", "NumberFormatException, when click image_ask. _code="
																		+_code+", ask price ="+ask.getText());
					}
				}
			});

		} else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}

		fvalue = new View[] { nominal, updown, updown_num, bid, ask, high,
				low, preclose, open, turnover, volume, NoofTr, boardlot,
				spread, peratio, yield, q52whigh, q52wlow, currency, listprice,
				marketcap, tv_onHand,tv_mkvalue };
		
		// Starting at 1 leaves nominal's color to _refresh, which sets it from ColorArrowUtil;
		// indices 1 to 4 just turn black, while 5 and up are also bold, 17sp and single-line.
		for (int i = 1; i < fvalue.length; i++) {
			if (fvalue[i] != null && fvalue[i] instanceof TextView) {
				((TextView) fvalue[i]).setTextColor(getResources().getColor(
						R.color.black));
				if (i >= 5) {
					((TextView) fvalue[i]).getPaint().setFakeBoldText(true); 
					((TextView) fvalue[i]).setTextSize((float) 17.0); 
					((TextView) fvalue[i]).setSingleLine();
				}
			}
		}
		// These must come after the loop, which has just turned bid and ask black.
		bid.setTextColor(0xFF0092D1);
		ask.setTextColor(0xFFD62677);

		// initFields appends without clearing, so it must run once per instance and before
		// onResume sends the first subscription.
		initFields();

	}

	/**
	 * Does nothing for an empty code. On a live network it unsubscribes the codes in _codes,
	 * clears every view, resets holding state, subscribes the new code with requestType, and only
	 * then records it in _codes, so the remove command still names the old code. onResume passes
	 * "2" when updateType is "1" and "1" otherwise; mHandler passes "1".
	 */
	public void sendRequest(String code, String requestType) {
		if (!code.equals("")) {
			if(!ConnectionTool.checkNetwork()) {
				// With no network, the error is reported and the old subscription and screen are
				// left untouched.
				ProcessorController.processorNetError(1);
				return;
			}
			List<String> codes = new ArrayList<String>();
			codes.add(code);
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
			clearAll();
			
			getHolding();
			
			Log.e("com.talrotia.android Quote ","sendRequest() is run here");
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1",codes, fieldIDs, requestType);
			_code = code;
			_codes.clear();
			_codes.add(_code);
			
			TradeApi.getHolding(this, ConnectionTool.searching_code);
			
		}
	}
	
	/**
	 * Clears the previous code's holding before the new query, so a stale quantity or market value
	 * is never shown; the scroll offset equals the one updateOnHolding uses when nothing is held.
	 */
	private void getHolding()
	{		
		dNominal = 0.0;
		onHandQty = -1;
		tv_onHand.setText("---");
		tv_mkvalue.setText("---");
		tr_holding.setBackgroundResource(R.color.transparency);
		mScrollView.scrollTo(0, tv_mkvalue.getHeight());
		
		TradeApi.getHolding(this, ConnectionTool.searching_code);
	}
	
	/**
	 * With onHandQty 1500 and dNominal 3.47 the product is about 5205.0, which "#,###" shows as
	 * "5,205". A positive quantity with no nominal yet updates only the quantity and leaves market
	 * value as "---". Holding rows scroll to the top and turn yellow; otherwise they reset and
	 * scroll by the market-value view's height.
	 */
	private void updateOnHolding(){
		
		NumberFormat QTY_FORMAT = new DecimalFormat("#,###");
				
		if (onHandQty > 0) {
			tv_onHand.setText(QTY_FORMAT.format(onHandQty));
			if(dNominal > 0.0){
				double dMkvalue = onHandQty * dNominal;
				tv_mkvalue.setText(QTY_FORMAT.format(dMkvalue));
			}
			
			mScrollView.scrollTo(0, 0);
			tr_holding.setBackgroundResource(R.color.yellow);
		} else {
			tv_onHand.setText("---");
			tv_mkvalue.setText("---");
			mScrollView.scrollTo(0, tv_mkvalue.getHeight());
			tr_holding.setBackgroundResource(R.color.transparency);
		}
		
	}

	/**
	 * Checks for a missing controller or sender and catches everything, so onPause cannot throw
	 * from here; it unsubscribes whatever _codes holds.
	 */
	public void removeRequest() {
		try{
			if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null)
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initFields() {
		for (int i = 0; i < fid.length; i++) {
			fieldIDs.add(fid[i]);
		}
	}

	/**
	 * The arrow stays hidden until the next nominal price sets its visibility again.
	 */
	private void clearAll() {
		for (View v : fvalue) {
			if (v != null && v instanceof TextView)
			((TextView) v).setText("");
		}
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
	}

	/**
	 * Reads only the first struct of the queue and paints only if its code equals _code, so data
	 * for a stale subscription is dropped. Each present key overwrites its view and a null value
	 * blanks it. Prices are cast to Double, counts to Long and text fields to String; a different
	 * type throws, and mHandler's catch then leaves the remaining fields unpainted.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		((ScrollableTabActivity) getParent().getParent())
				.hideByChgStock(_code);
		List<QuoteStruct> list = quoteQueue.getQueue();
		// Only the first struct of the queue is processed
		Iterator<QuoteStruct> iterator = list.iterator();
		if (iterator.hasNext()) {
			QuoteStruct qs = iterator.next();
			if (qs.getCode().equals(_code)) {

				Map<String, Object> fieldValueMap = qs.getFieldValueMap();
				// Besides the text, the nominal updates dNominal for the market value and takes
				// its color and arrow from field 40; ColorArrowUtil returns color, drawable and
				// visibility in that order.
				if (fieldValueMap.containsKey("34")) {
					nominal.setText((fieldValueMap.get("34") == null) ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("34"))));
					
					// A null value fails on unboxing and falls back to 0.0, which stops
					// updateOnHolding from computing a market value.
					try {
						dNominal = (Double) fieldValueMap.get("34");
					} catch (Exception e) {
						dNominal = 0.0;
					}
					updateOnHolding();
					
					int[] array = ColorArrowUtil.getCurrentColorArrowInt(this,
							fieldValueMap.get("40"), R.color.black);
					
					nominal.setTextColor(array[0]);
					arrow_img.setBackgroundResource(array[1]);
					arrow_img.setVisibility(array[2]);
				}
				if (fieldValueMap.containsKey("36")) {
					updown.setText((fieldValueMap.get("36") == null) ? ""
							: "("
									+ StockFormatter.format3decimals(3,
											(Double) fieldValueMap.get("36"))
									+ "%)");
				}
				// Only a positive change gets a leading "+"; zero and negative values are shown as
				// formatted.
				if (fieldValueMap.containsKey("40")) {
					updown_num.setText((fieldValueMap.get("40") == null) ? ""
							: ((Double) fieldValueMap.get("40") > 0) ? "+"
									+ StockFormatter.format3decimals(3,
											(Double) fieldValueMap.get("40"))
									: StockFormatter.format3decimals(3,
											(Double) fieldValueMap.get("40")));

				}
				
				if (fieldValueMap.containsKey("53")) {
					bid.setText((fieldValueMap.get("53") == null) ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("53"))));
				}
				if (fieldValueMap.containsKey("52")) {
					ask.setText((fieldValueMap.get("52") == null) ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("52"))));
				}
				if (fieldValueMap.containsKey("41")) {
					high.setText((fieldValueMap.get("41") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("41")));
				}
				if (fieldValueMap.containsKey("42")) {
					low.setText((fieldValueMap.get("42") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("42")));
				}
				if (fieldValueMap.containsKey("49")) {
					preclose.setText((fieldValueMap.get("49") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("49")));
				}
				if (fieldValueMap.containsKey("54")) {
					open.setText((fieldValueMap.get("54") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("54")));
				}
				if (fieldValueMap.containsKey("37")) {
					turnover.setText((fieldValueMap.get("37") == null) ? ""
							: StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap
									.get("37")));
				}
				if (fieldValueMap.containsKey("38")) {
					volume.setText((fieldValueMap.get("38") == null) ? ""
							: StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap
									.get("38")));
				}
				if (fieldValueMap.containsKey("39")) {
					NoofTr.setText((fieldValueMap.get("39") == null) ? ""
							: String.valueOf((Long) fieldValueMap.get("39")));
				}
				if (fieldValueMap.containsKey("84")) {
					boardlot.setText((fieldValueMap.get("84") == null) ? ""
							: String.valueOf((Long) fieldValueMap.get("84")));
				}
				// Expects two "|"-separated numbers and shows them swapped, as second/first. Any
				// other count gives empty text; split drops trailing empty parts, so "0.01|"
				// yields one part and is blanked, while "|0.01" shows as the formatted second part
				// followed by "/".
				if (fieldValueMap.containsKey("86")) {

					String result[], name = "";
					if (fieldValueMap.get("86") == null) {
						result = new String[0];
					} else {
						result = ((String) fieldValueMap.get("86"))
								.split("\\|");
					}
					if (result.length == 2) {

						if (!result[0].equals(""))
							result[0] = StockFormatter.format3decimals(3,
									Double.parseDouble(result[0]));

						if (!result[1].equals(""))
							result[1] = StockFormatter.format3decimals(3,
									Double.parseDouble(result[1]));

						name += new StringBuilder(result[1]).append("/")
								.append(result[0]);
					}
					spread.setText(name);
				}
				// A missing field 16 keeps the previous codetype; a null value resets it to 0.
				if (fieldValueMap.containsKey("16")) {
					codetype = (fieldValueMap.get("16") == null) ? 0 : cf
							.formatData((String) fieldValueMap.get("16"));
				}
				String yieldid, peratioid, listpriceid, marketcapid;
				String yieldname, perationame, listpricename, marketcapname;
				Resources res = getResources();
				// Types 1 and 2 share the ids for peratio (20) and listprice (80) and differ in
				// yield and marketcap; any other value uses the default set. Labels are rewritten
				// on every refresh, even when the values are missing.
				switch (codetype) {
				case 1:
					yieldid = "64";
					peratioid = "20";
					listpriceid = "80";
					marketcapid = "68";

					yieldname = res.getString(R.string.periv);
					perationame = res.getString(R.string.exercseprice);
					listpricename = res
							.getString(R.string.availabletradingday);
					marketcapname = res.getString(R.string.effectivegearingratio);

					break;
				case 2:
					yieldid = "28";
					peratioid = "20";
					listpriceid = "80";
					marketcapid = "67";

					yieldname = res.getString(R.string.callprice);
					perationame = res.getString(R.string.exercseprice);
					listpricename = res
							.getString(R.string.availabletradingday);
					marketcapname = res.getString(R.string.gearingratio);
					break;
				default:
					yieldid = "43";
					peratioid = "55";
					listpriceid = "216";
					marketcapid = "18";
					yieldname = res.getString(R.string.yield);
					perationame = res.getString(R.string.peratio);
					listpricename = res.getString(R.string.listprice);
					marketcapname = res.getString(R.string.marketcap);
				}
				yield_t.setText(yieldname);
				peratio_t.setText(perationame);
				listprice_t.setText(listpricename);
				marketcap_t.setText(marketcapname);

				// A "%" is appended for every type except 2.
				if (fieldValueMap.containsKey(yieldid)) {
					yield.setText((fieldValueMap.get(yieldid) == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get(yieldid))
									+ (codetype == 2 ? "" : "%"));
				}
				if (fieldValueMap.containsKey(peratioid)) {
					peratio.setText((fieldValueMap.get(peratioid) == null) ? ""
							: (codetype == 0) ? StockFormatter.format3decimals(
									3, (Double) fieldValueMap.get(peratioid))
									: StockFormatter.format3decimals(3,
											(Double) fieldValueMap
													.get(peratioid)));
				}
				// For type 0 a Double with 2 decimals is expected; for other types a Long printed
				// as-is, so a Double there throws a ClassCastException.
				if (fieldValueMap.containsKey(listpriceid)) {
					listprice
							.setText((fieldValueMap.get(listpriceid) == null) ? ""
									: (codetype == 0) ? StockFormatter
											.format3decimals(2,
													(Double) fieldValueMap
															.get(listpriceid))
											: ""
													+ ((Long) fieldValueMap
															.get(listpriceid)));
				}
				// For type 0 the Double is rounded to a Long before big-number formatting, e.g.
				// 1234567.6 becomes 1234568; other types show 3 decimals.
				if (fieldValueMap.containsKey(marketcapid)) {
					marketcap
							.setText((fieldValueMap.get(marketcapid) == null) ? ""
									: (codetype == 0) ? StringUtil
											.bigNumVolumeFormatEx1(Long
													.valueOf(Math.round((Double) fieldValueMap
															.get(marketcapid))))
											: StockFormatter.format3decimals(
													3, (Double) fieldValueMap
															.get(marketcapid)));
				}
				// Only the first three characters are shown, and a shorter value leaves the view
				// blank.
				if (fieldValueMap.containsKey("85")) {
					currency.setText((fieldValueMap.get("85") == null) ? ""
							: (((String) fieldValueMap.get("85")).length() >= 3) ? ((String) fieldValueMap
									.get("85")).substring(0, 3) : "");
				}

				if (fieldValueMap.containsKey("11")) {
					q52whigh.setText((fieldValueMap.get("11") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("11")));
				}
				if (fieldValueMap.containsKey("12")) {
					q52wlow.setText((fieldValueMap.get("12") == null) ? ""
							: StockFormatter.format3decimals(3,
									(Double) fieldValueMap.get("12")));
				}

				// This compares the displayed texts, not the map values, so it still uses values
				// from earlier refreshes when a key is absent. With high 10.5 above a 52-week high
				// of 10.2 the high is colored up when arrowColor is "0" and down otherwise; the
				// low check mirrors this.
				if (!q52whigh.getText().toString().equals("") && !high.getText().toString().equals("")) {
					if (
							Double.parseDouble(high.getText().toString()) > Double
									.parseDouble(q52whigh.getText().toString())) {
						
						high.setTextColor(ConnectionTool.arrowColor.equals("0") ? res.getColor(R.color.up) : res.getColor(R.color.down));
					} else {
						high.setTextColor(getResources().getColor(
								R.color.black));
					}
				}

				if (!q52wlow.getText().toString().equals("") && !low.getText().toString().equals("")) {
					if (Double.parseDouble(low.getText().toString()) < Double
							.parseDouble(q52wlow.getText().toString())) {
						low.setTextColor(ConnectionTool.arrowColor.equals("0") ? res.getColor(R.color.down) : res.getColor(R.color.up));
					} else {
						low.setTextColor(getResources().getColor(
								R.color.black));
					}
				}
				
				// Needs fields 84, 2 and 201. The board lot is parsed back from the view just set
				// from field 84, and the spread type is field 201 plus one; a non-numeric _code,
				// board lot or field 201 is only logged.
				try {
					if (fieldValueMap.containsKey("84")
							&& fieldValueMap.containsKey("2")
							&& fieldValueMap.containsKey("201")) {
						
						Util.updateStockInfo(Integer.parseInt(_code),
								CodeNameProcess.processCodeName(
										fieldValueMap.get("2"),
										fieldValueMap.get("3"),
										fieldValueMap.get("4")), 0.0, Integer
										.parseInt(boardlot.getText().toString()), Integer
										.parseInt((String) fieldValueMap
												.get("201")) + 1,
								(String) (fieldValueMap.get("85")));
					}
				} catch (NumberFormatException e) {
					Log.e(getClass().getName(), "Code error");
				}

				((ScrollableTabActivity) getParent().getParent())
						.hideByChgStock(_code);

				// Saves a recent-search entry only when all six keys are present. Currency is cut
				// to three characters or null, and spread type is field 201 plus one as text, the
				// same value given to updateStockInfo. Integer.valueOf here is outside any local
				// try, so a bad value reaches mHandler's catch.
				if (fieldValueMap.containsKey("2")
						&& fieldValueMap.containsKey("3")
						&& fieldValueMap.containsKey("4")
						&& fieldValueMap.containsKey("84")
						&& fieldValueMap.containsKey("85")
						&& fieldValueMap.containsKey("201")) {
					RecentSearchStruct rss = new RecentSearchStruct();
					rss.setCode(_code);
					rss.setName_tc((String) fieldValueMap.get("2"));
					rss.setName_sc((String) fieldValueMap.get("3"));
					rss.setName_eng((String) fieldValueMap.get("4"));
					rss.setBoardLot(String.valueOf((Long) fieldValueMap
							.get("84")));
					rss.setCurrency((fieldValueMap.get("85") == null) ? null
							: (((String) fieldValueMap.get("85")).length() >= 3) ? ((String) fieldValueMap
									.get("85")).substring(0, 3) : null);
					rss.setSpreadType((fieldValueMap.get("201") == null) ? null
							: String.valueOf(Integer
									.valueOf((String) fieldValueMap
											.get("201")) + 1));
					rss.setQuoteType("S");
					ConnectionTool.saveSearchStock(rss);
				}

			}
			// Runs whenever the queue held a struct, even when its code did not match; the pressed
			// flag is cleared only when updateType is "0".
			if (ConnectionTool.updateType.equals("0")
					&& ((QuoteMain_Flip) getParent()).isPressed) {
				((QuoteMain_Flip) getParent()).isPressed = false;
			}
		}
	}

	/**
	 * Other components post quote and 201 messages to the activity through this handler.
	 */
	public Handler getMHandler() {
		return mHandler;
	}

	/**
	 * Subscribes again on every resume, since onPause may have unsubscribed, and starts the
	 * refresh icon spinning.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("errorhhhhhhhhhhhhhhhhhhh", "QUOTE onResume()");
		if (ConnectionTool.updateType.equals("1"))
			sendRequest(ConnectionTool.searching_code, "2");
		else
			sendRequest(ConnectionTool.searching_code, "1");
		rotate.startAnimation(ani);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("error", "QUOTE onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "QUOTE onDestroy");
	}

	/**
	 * The subscription is dropped only when updateType is "1"; otherwise it stays active while the
	 * activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("error", "QUOTE onPause");
		if (ConnectionTool.updateType.equals("1"))
			removeRequest();
	}

	/**
	 * Gives every cell a quarter of ConnectionTool.ScreenWidth using integer division, so 1080
	 * gives 270 pixels and 1081 also gives 270.
	 */
	private void setSpecWidth(TableLayout tl) {
		TableRow tr;
		for (int i = 0; i < tl.getChildCount(); i++) {
			tr = (TableRow) tl.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++) {
				((TextView) tr.getChildAt(j))
						.setWidth(ConnectionTool.ScreenWidth / 4);
			}
		}
	}
	
}
