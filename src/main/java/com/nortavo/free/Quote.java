/*
 * Fetches a quote for the code in ConnectionTool.searching_code over HTTP on a worker thread and
 * fills a table of price, range, volume and ratio cells with it on the UI thread. The Quote
 * activity is hosted inside a parent activity and reads that parent's code name view and update
 * time label. Each refresh runs in this order: onResume calls getData, which clears the cells and
 * starts the fetch; mHandler stores the parsed map and applies it with setTheValue; getHolding
 * then asks TradeApi for the holding. holdingMsgHandler shows the holding using the dNominal price
 * that setTheValue just stored. When trading is enabled, tapping the bid or ask label opens an
 * order ticket pop-up at the current nominal price.
 */
package com.nortavo.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.components.CustomTextView;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.TradeApi;
import com.nortavo.android.CodeNameProcess;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Quote extends Activity { 
	CustomTextView NoofTr;
	CustomTextView  peratio, turnover,volume,high,open,low,spread,nominal,bid;
	 CustomTextView updown,currency;
	CustomTextView previousclose,boardlot,updown_num,q52whigh,q52wlow,ask,listprice,marketcap,yield;

	CustomTextView spread_textview;
	CustomTextView currency_textview;
	CustomTextView yield_t,peratio_t,listprice_t,marketcap_t;
	 TextView image_bid, image_ask;
	TextView codename;
	ImageView arrow_img,rotate;
	TableLayout  Temptable1,Temptable2;
	TableRow tablerow_currenceyandspread,tablerow_listpriceandmarketcap;
	Animation ani;

	
	 CodeTypeFormatter cf;
	 View[] fvalue;
	private String codetype;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a new empty list.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList ;
	String _code;
	List<String> _codes = new ArrayList<String>();
	/**
	 * Holds the last parsed quote, keyed by names such as "Nominal" and "Bid". setTheValue reads
	 * this field rather than its parameter.
	 */
	HashMap<String , String> listItem = new HashMap<String, String>();
	List<String> fieldIDs = new ArrayList<String>();
	DLQuoteFormatter mf;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view lookup below needs this layout to be set first.
		quoteQueueList = new ArrayList<QuoteQueue>();
		Log.e("com.nortavo.free", "===com.nortavo.free.quote OnCreate");
		setContentView(R.layout.freequote);
		tablerow_currenceyandspread=(TableRow)findViewById(R.id.tablerow_currenceyandspread);
		tablerow_listpriceandmarketcap=(TableRow)findViewById(R.id.tablerow_listpriceandmarketcap);
		
		// The currency and spread row and the list price and market cap row start hidden, and
		// nothing in this class shows them again.
		tablerow_currenceyandspread.setVisibility(View.GONE);
		tablerow_listpriceandmarketcap.setVisibility(View.GONE);

		NoofTr=(CustomTextView)findViewById(R.id.NoofTr);
		
		ask=(CustomTextView)findViewById(R.id.ask);
		bid=(CustomTextView)findViewById(R.id.bid);
		 boardlot=(CustomTextView)findViewById(R.id.boardlot);
		high=(CustomTextView)findViewById(R.id.high);
		low=(CustomTextView)findViewById(R.id.low);
		 arrow_img=(ImageView)findViewById(R.id.arrow_img); 
		 nominal=(CustomTextView)findViewById(R.id.nominal);
		 open=(CustomTextView)findViewById(R.id.open);
		 peratio=(CustomTextView)findViewById(R.id.peratio);
		 previousclose=(CustomTextView)findViewById(R.id.previousclose);
		 q52whigh= (CustomTextView) findViewById(R.id.q52whigh);
		 q52wlow=(CustomTextView) findViewById(R.id.q52wlow);	 
		 spread=(CustomTextView)findViewById(R.id.spread);
		 turnover=(CustomTextView)findViewById(R.id.turnover);
		 updown=(CustomTextView)findViewById(R.id.updown);
		 updown_num=(CustomTextView)findViewById(R.id.updown_num);		
		 volume=(CustomTextView)findViewById(R.id.volume);
		 yield=(CustomTextView)findViewById(R.id.yield);
		 currency=(CustomTextView)findViewById(R.id.currency);
		 currency.setVisibility(View.GONE);
		 listprice=(CustomTextView)findViewById(R.id.listprice);
		 marketcap=(CustomTextView)findViewById(R.id.marketcap);
		 Temptable1=(TableLayout)findViewById(R.id.Temptable1);
		 Temptable2=(TableLayout)findViewById(R.id.Temptable2);
		 spread_textview=(CustomTextView)findViewById(R.id.spread_textview); 
		 spread_textview.setVisibility(View.GONE);
		 currency_textview=(CustomTextView)findViewById(R.id.currency_textview);
		 currency_textview.setVisibility(View.GONE);
		 yield_t=(CustomTextView)findViewById(R.id.yield_t);
		 peratio_t=(CustomTextView)findViewById(R.id.peratio_t);
		 listprice_t=(CustomTextView)findViewById(R.id.listprice_t);
		 marketcap_t=(CustomTextView)findViewById(R.id.marketcap_t); 
		 // The holding row shows "---" until updateOnHolding receives a positive quantity.
		 tv_onHand = (CustomTextView)findViewById(R.id.tv_onHand); 
		 tv_mkvalue = (CustomTextView)findViewById(R.id.tv_mkvalue); 
		 tr_holding = (TableRow)findViewById(R.id.tr_holding); 		 
		 tv_onHand.setText("---"); 
		 tv_mkvalue.setText("---");
		 // Must run after setContentView, because it walks the rows of Temptable2 to fix the cell
		 // widths.
		 setSpecWidth(Temptable2);
		// loading indicator, only shown while the rotate animation runs
		 rotate=(ImageView)findViewById(R.id.rotate);
		// In chart mode "1" the loading indicator is hidden for good. Otherwise it stays in the
		// layout but is drawn with alpha 0 until the animation starts.
		if("1".equals(ConnectionTool.chartMode)){
			 rotate.setVisibility(View.GONE);
		} else {
			rotate.setVisibility(View.VISIBLE);
		}
		 rotate.setAlpha(0);
		 ani = AnimationUtils.loadAnimation(this, R.anim.my_rotate_action);
		// Ties the indicator's visibility to the animation, so it is seen only while onResume's
		// spin runs.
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
		 
		 cf=new CodeTypeFormatter();
		 
		
		

		 image_bid=(TextView)findViewById(R.id.image_bid);
		 image_ask=(TextView)findViewById(R.id.image_ask);
		 // The bid and ask labels open tickets only when ConnectionTool.isContainTrade is set.
		 // Otherwise both are disabled.
		 if(ConnectionTool.isContainTrade){
			 image_bid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing opens while there is no searching code or while nominal is blank,
					// for example just after clearAll.
					if(!ConnectionTool.searching_code.equals("") && !nominal.getText().equals("")){
						double price = 0f;
						try{
							// If the nominal text does not parse, the catch below only logs, and
							// no ticket opens.
							price = Double.parseDouble(nominal.getText().toString());
							
							Intent intent = new Intent();
							// The ticket is built against the parent activity and shown by the
							// grandparent, which must be a ScrollableTabActivity or the cast
							// fails.
							intent.setClass(getParent(), BidAskTicket.class);
							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", ConnectionTool.searching_code);
							// "B" here and "A" in the ask handler are the only differences between
							// the two tickets.
							bundle.putString("BID_ASK", "B");
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", price);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", false);
							bundle.putBoolean("IS_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							intent.putExtras(bundle);
							
							((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
						}catch(NumberFormatException e){
							Log.e("Quote", "NumberFormatException, when click image_bid. _code="+ConnectionTool.searching_code+", nominal price ="+nominal.getText());
						}
					}
				}
			});
			 
			 image_ask.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same rules as the bid handler: a code and a nominal price are required,
						// and a parse failure only logs.
						if(!ConnectionTool.searching_code.equals("") && !nominal.getText().equals("")){
							double price = 0f;
							try{
								price = Double.parseDouble(nominal.getText().toString());
								Intent intent = new Intent();
								intent.setClass(getParent(), BidAskTicket.class);
								Bundle bundle = new Bundle();
								bundle.putString("STOCK_CODE", ConnectionTool.searching_code);
								bundle.putString("BID_ASK", "A");
								bundle.putBoolean("SET_NOMINAL_PRICE", false);
								bundle.putString("ALLOW_ACTION", "C");
								bundle.putDouble("PRICE", price);	
								bundle.putBoolean("FLOAT_WIN", true);
								bundle.putBoolean("RT_QUOTE", false);
								bundle.putBoolean("IS_QUOTE", true);
								bundle.putString("ORDER_ACTION", "N");
								intent.putExtras(bundle);
								
								((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
							}catch(NumberFormatException e){
								Log.e("Quote","NumberFormatException, when click image_ask. _code="+ConnectionTool.searching_code+", nominal price ="+nominal.getText());
							}
						}
					}
				});
		 }else{
			 image_bid.setEnabled(false); 
			 image_ask.setEnabled(false); 
		 }

		// The order of this array matters, because the loop below styles cells by their index, and
		// clearAll blanks every cell in it.
		fvalue =  new CustomTextView[] { nominal, updown,updown_num, high,low,previousclose, open,turnover,volume,NoofTr,boardlot,spread, 
									peratio,yield,q52whigh,q52wlow,currency,listprice,marketcap};
		
		
		// Starts at 1, so nominal keeps its layout colour. Indexes 1 and 2 (updown, updown_num)
		// only turn white. Every cell from index 3 (high) onward also gets fake bold, 17sp text
		// and a single line.
		for(int i=1;i<fvalue.length;i++){
			
			if((fvalue[i]!=null)&&(fvalue[i] instanceof CustomTextView)){
				((CustomTextView) fvalue[i]).setTextColor(Color.WHITE);
				if(i>=3){
					((CustomTextView) fvalue[i]).getPaint().setFakeBoldText(true);
					((CustomTextView) fvalue[i]).setTextSize(17f);
					((CustomTextView) fvalue[i]).setSingleLine();
				}
			}

		}
		// Bid and ask are not in fvalue, so the loop does not style them and they get fixed
		// colours here.
		bid.setTextColor(-16739631);
		ask.setTextColor(-2742665);
		mf=new DLQuoteFormatter();
		// Fills fieldIDs from fid in array order.
		initFields();
		// Looked up in the parent activity's layout, not this one. setTheValue passes it to
		// CodeNameProcess.
		codename=(TextView)getParent().findViewById(R.id.codename);
	}

	
	/**
	 * Does nothing when no code is searched. Otherwise it blanks the cells at once, on the UI
	 * thread, so old values are not shown while the new quote loads.
	 */
	public void getData(){
		if(!ConnectionTool.searching_code.equals("")){
			clearAll();
			// The request URL is this string resource with "?code=" and the searched code
			// appended.
			final String url_ = getResources().getString(R.string.free_quote);
			new Thread(){
				public void run(){
					super.run();
					// Runs off the UI thread. The new map travels with message 0, and mHandler
					// stores it in listItem and applies it on the UI thread.
					HashMap<String, String> result = mf.formatDLQuote(ConnectionTool.GetFromHttpServerForFree(url_+"?code="+ConnectionTool.searching_code));
					mHandler.obtainMessage(0, result).sendToTarget();
				}
				
			}.start();
		}
	}
	private void initFields(){
		for(int i=0;i< fid.length;i++){
			fieldIDs.add(fid[i]);
		}
	}

	
	/**
	 * Field identifiers copied into fieldIDs by initFields. Nothing in this class reads them after
	 * that.
	 */
	String[] fid = {
			"2", "3", "4", "34", "36", "40", "53","52","41","42","49","54","37",
			"38","39","84","86","55","43","11","12","18","85","216","64","20","80","68","28","67","16"
	};
	/**
	 * Only message 0 is handled. The field is assigned before setTheValue, because setTheValue
	 * reads the field and not its argument. The holding request follows, so it sees the dNominal
	 * that setTheValue has just set.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				listItem = (HashMap<String, String>) msg.obj;
				setTheValue(listItem);
				getHolding();
			}

		}
	};
	
	/**
	 * Uses msg.what itself as the on-hand quantity, not as a message type, so any what value is
	 * displayed.
	 */
	public Handler holdingMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			onHandQty = msg.what;
			updateOnHolding();
		}
	};
	
	
	 /**
	  * -1 means no holding is known yet. getHolding resets it to -1 before each request.
	  */
	 int onHandQty = -1;
	 /**
	  * Only positive values are used for the market value. 0 means the quote had no usable nominal
	  * price.
	  */
	 double dNominal=0;	// current nominal price
	CustomTextView tv_onHand,tv_mkvalue;
	TableRow tr_holding;

	/**
	 * Nothing is written unless CodeNameProcess.processCodeName returns true for this quote's
	 * names and code. Fields missing from the map keep the text clearAll gave them, but most cells
	 * still get their colour reset to black.
	 */
	public void setTheValue(HashMap<String, String> listitem) {
		 String Name=listItem.get("Name");
		 String NameEng=listItem.get("NameEng");	
		 // Reset first, so a quote without a valid Nominal cannot leave the previous code's price
		 // for the market value.
		 dNominal = 0;
		 if(CodeNameProcess.processCodeName(codename, Name, NameEng, ConnectionTool.searching_code)){
			 if(listItem.containsKey("Nominal")){
				 nominal.setText(StockFormatter.formatnormal(listItem.get("Nominal")));
				try{
					// Thousands separators are stripped before parsing, e.g. "1,234.5" becomes
					// 1234.5. On failure dNominal stays 0.
					dNominal = Double.valueOf((listItem.get("Nominal")).replaceAll(",", ""));
				}catch(NumberFormatException e){
					Log.e(getClass().getName(),"Nominal invalid ");
				}
				 // Colour and arrow are set only when Change is present and numeric.
				 String change = listItem.get("Change");
				 if(change != null){
					 try{
						 // Uses the first three ints returned: the text colour, the arrow drawable
						 // and the arrow visibility. A non-numeric Change only logs and leaves the
						 // arrow hidden by clearAll.
						 int[] array=ColorArrowUtil.getCurrentColorArrowInt(this, Double.valueOf(change),R.color.black);
						 nominal.setTextColor(array[0]);
						 arrow_img.setBackgroundResource(array[1]);
						 arrow_img.setVisibility(array[2]);
					 }catch(NumberFormatException e){
						 Log.e(getClass().getName(),"Change invalid ");
					 }
				 }
			 }
			 if(listItem.containsKey("PercentChange")){
				 String chg_per=StockFormatter.formatChg(listItem.get("PercentChange"));
				 // Plus signs are removed and the value is put in parentheses, so "+1.25" becomes
				 // "(1.25)". An empty formatted value leaves the cell empty.
				 updown.setText(chg_per.equals("")?"":("("+chg_per.replaceAll("\\+", "")+")"));
				 updown.setTextColor(getResources().getColor(R.color.black));				
			 }
			 if(listItem.containsKey("Change")){
				 updown_num.setText(StockFormatter.formatLogoutPercentChange(listItem.get("Change")));
			 }
			updown_num.setTextColor(getResources().getColor(R.color.black));
			// Bid, ask and the day high are written only when all three are present. Otherwise the
			// cells stay as clearAll left them.
			if(listItem.containsKey("Bid")&&listItem.containsKey("Ask")&&listItem.containsKey("High")){
				bid.setText(StockFormatter.formatNdecimalsFromString(3, listItem.get("Bid")));
				ask.setText(StockFormatter.formatNdecimalsFromString(3, listItem.get("Ask")));
				high.setText(StockFormatter.formatNdecimalsFromString(3, listItem.get("High")));
			}
			if(listItem.containsKey("Low")){
				low.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("Low")));
			}
			if(listItem.containsKey("PreviousClose")){
				previousclose.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("PreviousClose")));
			}
			previousclose.setTextColor(getResources().getColor(R.color.black));

			if(listItem.containsKey("Open")){
				open.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("Open")));
			}
			open.setTextColor(getResources().getColor(R.color.black));
			
			
			if(listItem.containsKey("Turnover")){
				turnover.setText(StockFormatter.formatWhenNull(listItem.get("Turnover")));
			}
			turnover.setTextColor(getResources().getColor(R.color.black));
			if(listItem.containsKey("SharesTradedS")){
				volume.setText(StockFormatter.formatBigNumVolumeFromString(listItem.get("SharesTradedS")));
			}
			volume.setTextColor(getResources().getColor(R.color.black));
			if(listItem.containsKey("NoOfTrade")){
				NoofTr.setText(StockFormatter.formatWhenNull(listItem.get("NoOfTrade")));
			}
			NoofTr.setTextColor(getResources().getColor(R.color.black));
			if(listItem.containsKey("LotSize")){
				boardlot.setText(StockFormatter.formatWhenNull(listItem.get("LotSize")));
			}
		boardlot.setTextColor(getResources().getColor(R.color.black));
			// Joined as "bid/ask", so "0.01" and "0.02" give "0.01/0.02". With only spreadask
			// present, the text is "/0.02". The cell is hidden in any case.
			String tempSpread="";
			if(listItem.containsKey("spreadbid")){
				 tempSpread +=StockFormatter.formatWhenNull(listItem.get("spreadbid"));
			}
			if(listItem.containsKey("spreadask")){
				 tempSpread += "/"+StockFormatter.formatWhenNull(listItem.get("spreadask"));
			}
			spread.setText(tempSpread);
			spread.setTextColor(getResources().getColor(R.color.black));
			spread.setVisibility(View.GONE);
			// If Type is absent, codetype keeps the value from the previous quote. An empty or
			// never received Type falls back to "STK".
			if(listItem.containsKey("Type")){
				codetype = StockFormatter.formatWhenNull(	listItem.get("Type"));}
			if(codetype == null || codetype.equals("")){
				codetype = "STK";
			}
		String yieldname="",perationame="",listpricename="";
		String marketcapname="";
		
		// The code type picks both the labels and the data for the peratio and yield cells. CALL
		// and PUT show days to expiry and the strike price. BULL and BEAR show the call price and
		// the strike price. Any other type shows P/E and yield.
		if(codetype.equals("CALL")||codetype.equals("PUT")){
			yieldname=getResources().getString(R.string.exercseprice);
			perationame=getResources().getString(R.string.availabletradingday);
			listpricename=getResources().getString(R.string.availabletradingday);
			marketcapname=getResources().getString(R.string.effectivegearingratio);
			
			if(listItem.containsKey("DaysToExpiryW")){
				peratio.setText(StockFormatter.formatDaysToExpiryW(listItem.get("DaysToExpiryW"))==null?"":StockFormatter.formatDaysToExpiryW(listItem.get("DaysToExpiryW")));
				
			
			}
			peratio.setTextColor(getResources().getColor(R.color.black));
			if(listItem.containsKey("StrikePrice")){
				yield.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("StrikePrice"))==null?"":StockFormatter.formatNdecimalsFromString(3,listItem.get("StrikePrice")));
				}
			yield.setTextColor(getResources().getColor(R.color.black));
			listprice.setText("");
			listprice.setTextColor(getResources().getColor(R.color.black));
			listprice.setVisibility(View.GONE);
			marketcap.setText("");
			marketcap.setTextColor(getResources().getColor(R.color.black));
			marketcap.setVisibility(View.GONE);
			
			}
		else if(codetype.equals("BULL")||codetype.equals("BEAR")){
			yieldname=getResources().getString(R.string.exercseprice);
			perationame=getResources().getString(R.string.callprice);
			listpricename=getResources().getString(R.string.availabletradingday);
			marketcapname=getResources().getString(R.string.gearingratio);
			if(listItem.containsKey("CallPrice")){
				peratio.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("CallPrice"))==null?"":StockFormatter.formatNdecimalsFromString(3,listItem.get("CallPrice")));		
				}
			peratio.setTextColor(getResources().getColor(R.color.black));
			if(listItem.containsKey("StrikePrice")){
				yield.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("StrikePrice"))==null?"":StockFormatter.formatNdecimalsFromString(3,listItem.get("StrikePrice")));
				}
			yield.setTextColor(getResources().getColor(R.color.black));
			
			listprice.setText("");
			listprice.setVisibility(View.GONE);
			marketcap.setText("");
			marketcap.setVisibility(View.GONE);
			
		}else {
			yieldname=getResources().getString(R.string.yield);
			perationame=getResources().getString(R.string.peratio);
			listpricename=getResources().getString(R.string.listprice);
			marketcapname=getResources().getString(R.string.marketcap);
			// Colours are set only when the field is present, unlike in the two branches above.
			if(listItem.containsKey("PERatioS")){
				peratio.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("PERatioS")));
				peratio.setTextColor(getResources().getColor(R.color.black));
				}
			if(listItem.containsKey("YieldS")){
				String tempYield=StockFormatter.formatNdecimalsFromString(3,listItem.get("YieldS"));	
				// Adds a percent sign only to a non-empty value, so "3.5" shows as "3.5%".
				yield.setText(tempYield.equals("")?"":(tempYield+"%"));
				yield.setTextColor(getResources().getColor(R.color.black));
				}
			listprice.setText("");
			listprice.setVisibility(View.GONE);
			marketcap.setText("");
			marketcap.setVisibility(View.GONE);
		}
		yield_t.setText(yieldname);
		peratio_t.setText(perationame);
		listprice_t.setText(listpricename);
		// The list price and market cap labels get their text but stay hidden, as do their value
		// cells in every branch.
		listprice_t.setVisibility(View.GONE);
		marketcap_t.setText(marketcapname);
		marketcap_t.setVisibility(View.GONE);
		if(listItem.containsKey("Currency")){
			currency.setText(StockFormatter.formatWhenNull(listItem.get("Currency")));
			}	
		currency.setTextColor(getResources().getColor(R.color.black));
		if(listItem.containsKey("52WeekHigh")){
			q52whigh.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("52WeekHigh"))==null?"":StockFormatter.formatNdecimalsFromString(3,listItem.get("52WeekHigh")));
			}
		q52whigh.setTextColor(getResources().getColor(R.color.black));
		if(listItem.containsKey("52WeekLow")){
			q52wlow.setText(StockFormatter.formatNdecimalsFromString(3,listItem.get("52WeekLow"))==null?"":StockFormatter.formatNdecimalsFromString(3,listItem.get("52WeekLow")));
			}
		q52wlow.setTextColor(getResources().getColor(R.color.black));
		// Only compared when both cells have text. If formatAndCompareStockHigh returns true, high
		// is drawn in the up colour, or in the down colour when ConnectionTool.arrowColor is not
		// "0".
		if(!q52whigh.getText().toString().equals("")&&!high.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockHigh(high.getText().toString(), q52whigh.getText().toString())){
				Resources res = getResources();
				high.setTextColor(ConnectionTool.arrowColor.equals("0")?res.getColor(R.color.up):res.getColor(R.color.down));
			}else{
				high.setTextColor(getResources().getColor(R.color.black));
			}
		}
		// The mirror of the high rule: the down colour when arrowColor is "0", the up colour
		// otherwise.
		if(!q52wlow.getText().toString().equals("")&&!low.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockLow(low.getText().toString(), q52wlow.getText().toString())){
				Resources res = getResources();
				low.setTextColor(ConnectionTool.arrowColor.equals("0")?res.getColor(R.color.down):res.getColor(R.color.up));
			}else{
				low.setTextColor(getResources().getColor(R.color.black));
			}
		}
		
		// Written only when the label is empty. clearAll empties it on each getData, so every
		// fetch can set it once.
		if(((QuoteMain_Flip)getParent()).tip_quote_updateDate.getText().toString().equals("")){
			((QuoteMain_Flip)getParent()).tip_quote_updateDate.setText(StockFormatter.formatWhenNull(listItem.get("Timestamp")));
		}
		 }
	}
	
	
	
	/**
	 * Blanks every cell in fvalue and hides the arrow. Bid and ask are outside fvalue, so they are
	 * cleared by hand. The parent's update time is also emptied so that setTheValue will write it
	 * again.
	 */
	private void clearAll() {		
		for (View v : fvalue) {
			if((v!=null)&&(v instanceof CustomTextView)){
				((CustomTextView) v).setText("");
			}
		}
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
		((QuoteMain_Flip)getParent()).tip_quote_updateDate.setText("");
	}

	public Handler getMHandler() {
		return mHandler;

	}
	/**
	 * Each resume fetches again and spins the indicator, so going back to the screen always
	 * reloads the quote.
	 */
	protected void onResume() {
		super.onResume();
		  getData();
		rotate.startAnimation(ani);
	}
	protected void onStop() {
		super.onStop();
	}
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}
	/**
	 * Gives every cell a quarter of ConnectionTool.ScreenWidth, for example 120 px when the width
	 * is 480. The casts require every child to be a TableRow holding only CustomTextView cells.
	 */
	private  void setSpecWidth(TableLayout tl){
		for(int i=0; i<tl.getChildCount();i++){
			TableRow tr=(TableRow)tl.getChildAt(i);
			for(int j=0;j<tr.getChildCount();j++){
				CustomTextView tv=(CustomTextView) tr.getChildAt(j);
					tv.setWidth(ConnectionTool.ScreenWidth/4);
			}
		}
	}
	
	/**
	 * Resets the holding row and requests the holding of the current code.
	 */
	private void getHolding(){
		// Clearing first means an old code's holding is never shown while the new request is
		// pending.
		tv_onHand.setText("---");
		tv_mkvalue.setText("---");
		onHandQty=-1;
		tr_holding.setBackgroundResource(R.color.transparency);
		TradeApi.getHolding(this, ConnectionTool.searching_code); 
	}
	/**
	 * Shows the on-hand quantity and its market value.
	 */
	private void updateOnHolding(){
		// "#,###" prints whole numbers with grouping, so 2000 shares at 1.5 gives a market value
		// of 3000, shown as "3,000".
		NumberFormat QTY_FORMAT = new DecimalFormat("#,###");
		// Zero or negative quantities, including the -1 reset value, show dashes and a transparent
		// row.
		if (onHandQty > 0) {
						tv_onHand.setText(QTY_FORMAT.format(onHandQty));
			// Without a positive nominal price the value cell keeps the "---" set by getHolding,
			// while the quantity is still shown and the row still turns yellow.
			if (dNominal > 0) {
				double dMkvalue = onHandQty * dNominal;
				
									tv_mkvalue.setText(QTY_FORMAT.format(dMkvalue));
							}
			tr_holding.setBackgroundResource(R.color.yellow);
						 
					} else {
						tv_onHand.setText("---"); 
						tv_mkvalue.setText("---");
			tr_holding.setBackgroundResource(R.color.transparency);
					}
	}

	
}
