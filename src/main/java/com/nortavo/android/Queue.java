/*
 * Shows a live quote screen for one stock code: the nominal price, the change, bid/ask, ten levels
 * of bid/ask depth, a buy/sell bar and the last five transactions. sendRequest removes the current
 * subscription, clears every view and subscribes the new code with the field IDs in fid. mHandler
 * handles three kinds of message: message 201 resubscribes, 113 lays out the depth panel, and any
 * other message takes the head of the static quoteQueueList and passes it to _refresh. _refresh
 * updates views only for the struct whose code equals _code. onCreate binds the views into per-row
 * maps and starts a thread that waits for the layout to be measured, so that ajust10depthsScroll
 * can size the sliding panel that shows depth levels 6 to 10.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Queue extends Activity {
	   
	/**
	 * Stays true until ajust10depthsScroll has run once; onResume skips animationGoUp until then,
	 * because the recorded layout values have not been measured.
	 */
	private boolean isFirstCome = true;
	/**
	 * Set to false on ACTION_DOWN and to true on ACTION_UP by the below5lines touch listener, and
	 * printed each time.
	 */
	private boolean isCheckDown = false;
    TableLayout tablelayout;
	ImageView arrow_img, image_bid, image_ask, queue_moreimg;
	TextView codename, nominal, updown, updown_num, ask, bid, Tempbid1,
			Tempbid1_1, Tempask1, Tempask1_1, Tempbid2, Tempbid2_1, Tempask2,
			Tempask2_1, Tempbid3, Tempbid3_1, Tempask3, Tempask3_1, Tempbid4,
			Tempbid4_1, Tempask4, Tempask4_1, Tempbid5, Tempbid5_1, Tempask5,
			Tempask5_1, pecent3, pecent4, pecent5, pecent6, pecent7, pecent8,
			Templast1_1, Templast1_2, Templast1_3, Templast1_4, Templast2_1,
			Templast2_2, Templast2_3, Templast2_4, Templast3_1, Templast3_2,
			Templast3_3, Templast3_4, Templast4_1, Templast4_2, Templast4_3,
			Templast4_4, Templast5_1, Templast5_2, Templast5_3, Templast5_4,
            Tempbid6, Tempbid6_1, Tempask6, Tempask6_1, Tempbid7, Tempbid7_1, Tempask7,
            Tempask7_1, Tempbid8, Tempbid8_1, Tempask8, Tempask8_1, Tempbid9, Tempbid9_1, Tempask9, Tempask9_1,
            Tempbid10, Tempbid10_1, Tempask10, Tempask10_1,queue_more;
	TableLayout Temptable3;
	TableRow tablerow_pecent0, tablerow_templast0, tablerow_templast3;
	ScrollView  tempScorll;
	RelativeLayout below5lines, queue_parent;
	RelativeLayout.LayoutParams rl, qirl, rls;
	/**
	 * Static values that record the collapsed layout computed by ajust10depthsScroll: rlRecord is
	 * the top margin of below5lines, rlsRecord is the height of the scroll view, and
	 * Recordbelow5lines is how far the panel slides when opened. animationGoUp and the close
	 * animation restore the layout from these values.
	 */
	public static int rlRecord = 0, rlsRecord = 0, Recordbelow5lines = 0;
	/**
	 * Must not exceed 5, the number of rows in lastViewsMap; updateLastText looks up one row per
	 * kept transaction, and a larger value would return a null row.
	 */
	int translength = 5;// max number of transactions kept in the last table
	/**
	 * The code that is currently subscribed; it is replaced only after a successful sendRequest,
	 * and _codes always holds just this code for the remove command.
	 */
	String _code = "1";
	List<String> _codes = new ArrayList<String>();
	/**
	 * Filled from fid once by initFields in onCreate; the same list is sent with both the add and
	 * the remove commands.
	 */
	List<String> fieldIDs = new ArrayList<String>();
	List<TransStruct> transStructList = new ArrayList<TransStruct>();
    List<TextView> transViews = new ArrayList<TextView>();
	/**
	 * Static and replaced by an empty list in each onCreate; mHandler consumes it from index 0,
	 * one entry per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	int table4width;
	int screen_width = 0;
	/**
	 * The field IDs that are subscribed. _refresh reads 34, 36, 40, 52 and 53 for the headline
	 * values, 81 and 241 for depth, 88 for the buy/sell bar, 161 for transactions, and 2, 3, 4,
	 * 84, 85 and 201 for Util.updateStockInfo.
	 */
	String[] fid = { "2","3","4", "34", "36", "40", "53", "52", "81", "88", "161","84","85","201","241"};
    /**
     * Holds 40 views, four per depth level in the order bid volume, bid number, ask volume, ask
     * number; bidaskViewsMap slices it by level 0 to 9.
     */
    List<TextView> bidaskViews = new ArrayList<TextView>();
    HashMap<Integer, TextView[]> bidaskViewsMap = new HashMap<Integer, TextView[]>();
    /**
     * Maps each transaction row 0 to 4 to its four cells; row 0 is the top row and shows the
     * newest transaction.
     */
    HashMap<Integer, TextView[]> lastViewsMap = new HashMap<Integer, TextView[]>();
    /**
     * True while the depth panel is slid open; it is flipped by each tap and reset by
     * animationGoUp.
     */
    boolean below5lines_down = false;
    /**
     * The number of pixels the panel moves down when it opens, set by ajust10depthsScroll.
     */
    int below5lines_endIncrease = 0;
    /**
     * currentTouchX is recorded on ACTION_DOWN and distanceX is measured on ACTION_UP; a
     * horizontal move of more than 100 px counts as a swipe and does not toggle the panel.
     */
    float currentTouchX = 0, distanceX = 0;
    
    
	/**
	 * Blanks every depth cell, transaction cell and headline value, hides the bar segments and
	 * drops the transaction history, so values of the previous code are not shown while the new
	 * code loads. The views must already be bound by onCreate.
	 */
	private void clearAll() {
		transStructList.clear();
        
        for(TextView view:bidaskViews){
            view.setText("");
        }
        
        for(TextView view:transViews){
            view.setText("");
        }

		arrow_img.setVisibility(android.view.View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
		pecent3.setVisibility(android.view.View.INVISIBLE);
		pecent4.setVisibility(android.view.View.INVISIBLE);
		pecent5.setVisibility(android.view.View.INVISIBLE);
		pecent6.setVisibility(android.view.View.INVISIBLE);
		pecent7.setText("");
		pecent8.setText("");
	}

	/**
	 * send request to server
	 */
	public void sendRequest(String code, String requestType) {
		// An empty code leaves both the subscription and the screen unchanged.
		if (code.equals(""))
			return;
		// When there is no network, an error with code 1 is reported and the old subscription and
		// the displayed values stay as they are.
		if (!ConnectionTool.checkNetwork()) {
            ProcessorController.processorNetError(1);
		} else {
			// A separate list is used for the add command, so clearing _codes below does not
			// change what was sent.
			List<String> codes = new ArrayList<String>();
			codes.add(code);
			// The order matters: the remove command is sent while _codes still holds the old code,
			// and _code is replaced only after the add command. Replacing it first would remove
			// the new code instead of the old one.
			ConnectionTool.tcpConnectController.getTCPSender()
					.sendRemoveQuoteCommand(_codes, fieldIDs);
			clearAll();
			ConnectionTool.tcpConnectController.getTCPSender()
					.sendAddQuoteCommand("1", codes, fieldIDs, requestType);
			_code = code;
			_codes.clear();
			_codes.add(_code);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queue);

		isFirstCome = true;

		// Each new activity starts with an empty queue, so entries left from an earlier instance
		// are dropped.
		quoteQueueList = new ArrayList<QuoteQueue>();
		tablelayout = (TableLayout) findViewById(R.id.Temptable1);
		arrow_img = (ImageView) findViewById(R.id.arrow_img);
		nominal = (TextView) findViewById(R.id.nominal);
		updown = (TextView) findViewById(R.id.updown);
		updown_num = (TextView) findViewById(R.id.updown_num);
         
		ask = (TextView) findViewById(R.id.ask);
		bid = (TextView) findViewById(R.id.bid);

		Tempbid1 = (TextView) findViewById(R.id.Tempbid1);
		Tempbid1_1 = (TextView) findViewById(R.id.Tempbid1_1);
		Tempask1 = (TextView) findViewById(R.id.Tempask1);
		Tempask1_1 = (TextView) findViewById(R.id.Tempask1_1);
		Tempbid2 = (TextView) findViewById(R.id.Tempbid2);
		Tempbid2_1 = (TextView) findViewById(R.id.Tempbid2_1);
		Tempask2 = (TextView) findViewById(R.id.Tempask2);
		Tempask2_1 = (TextView) findViewById(R.id.Tempask2_1);

		Tempbid3 = (TextView) findViewById(R.id.Tempbid3);
		Tempbid3_1 = (TextView) findViewById(R.id.Tempbid3_1);
		Tempask3 = (TextView) findViewById(R.id.Tempask3);
		Tempask3_1 = (TextView) findViewById(R.id.Tempask3_1);
		Tempbid4 = (TextView) findViewById(R.id.Tempbid4);
		Tempbid4_1 = (TextView) findViewById(R.id.Tempbid4_1);
		Tempask4 = (TextView) findViewById(R.id.Tempask4);

		Tempask4_1 = (TextView) findViewById(R.id.Tempask4_1);
		Tempbid5 = (TextView) findViewById(R.id.Tempbid5);
		Tempbid5_1 = (TextView) findViewById(R.id.Tempbid5_1);
		Tempask5 = (TextView) findViewById(R.id.Tempask5);

		Tempask5_1 = (TextView) findViewById(R.id.Tempask5_1);
        Tempbid6 = (TextView) findViewById(R.id.Tempbid6);
        Tempbid6_1 = (TextView) findViewById(R.id.Tempbid6_1);
        Tempask6 = (TextView) findViewById(R.id.Tempask6);
        Tempask6_1 = (TextView) findViewById(R.id.Tempask6_1);
        Tempbid7 = (TextView) findViewById(R.id.Tempbid7);
        Tempbid7_1 = (TextView) findViewById(R.id.Tempbid7_1);
        Tempask7 = (TextView) findViewById(R.id.Tempask7);
        Tempask7_1 = (TextView) findViewById(R.id.Tempask7_1);
        Tempbid8 = (TextView) findViewById(R.id.Tempbid8);
        Tempbid8_1 = (TextView) findViewById(R.id.Tempbid8_1);
        Tempask8 = (TextView) findViewById(R.id.Tempask8);
        Tempask8_1 = (TextView) findViewById(R.id.Tempask8_1);
        Tempbid9 = (TextView) findViewById(R.id.Tempbid9);
        Tempbid9_1 = (TextView) findViewById(R.id.Tempbid9_1);
        Tempask9 = (TextView) findViewById(R.id.Tempask9);
        Tempask9_1 = (TextView) findViewById(R.id.Tempask9_1);
        Tempbid10 = (TextView) findViewById(R.id.Tempbid10);
        Tempbid10_1 = (TextView) findViewById(R.id.Tempbid10_1);
        Tempask10 = (TextView) findViewById(R.id.Tempask10);
        Tempask10_1 = (TextView) findViewById(R.id.Tempask10_1);

		pecent3 = (TextView) findViewById(R.id.pecent3);
		pecent4 = (TextView) findViewById(R.id.pecent4);
		pecent5 = (TextView) findViewById(R.id.pecent5);
		pecent6 = (TextView) findViewById(R.id.pecent6);
		pecent7 = (TextView) findViewById(R.id.pecent7);
		pecent8 = (TextView) findViewById(R.id.pecent8);

		Templast1_1 = (TextView) findViewById(R.id.Templast1_1);
		Templast1_2 = (TextView) findViewById(R.id.Templast1_2);
		Templast1_3 = (TextView) findViewById(R.id.Templast1_3);
		Templast1_4 = (TextView) findViewById(R.id.Templast1_4);

		Templast2_1 = (TextView) findViewById(R.id.Templast2_1);
		Templast2_2 = (TextView) findViewById(R.id.Templast2_2);
		Templast2_3 = (TextView) findViewById(R.id.Templast2_3);
		Templast2_4 = (TextView) findViewById(R.id.Templast2_4);

		Templast3_1 = (TextView) findViewById(R.id.Templast3_1);
		Templast3_2 = (TextView) findViewById(R.id.Templast3_2);
		Templast3_3 = (TextView) findViewById(R.id.Templast3_3);
		Templast3_4 = (TextView) findViewById(R.id.Templast3_4);

		Templast4_1 = (TextView) findViewById(R.id.Templast4_1);
		Templast4_2 = (TextView) findViewById(R.id.Templast4_2);
		Templast4_3 = (TextView) findViewById(R.id.Templast4_3);
		Templast4_4 = (TextView) findViewById(R.id.Templast4_4);

		Templast5_1 = (TextView) findViewById(R.id.Templast5_1);
		Templast5_2 = (TextView) findViewById(R.id.Templast5_2);
		Templast5_3 = (TextView) findViewById(R.id.Templast5_3);
		Templast5_4 = (TextView) findViewById(R.id.Templast5_4);

		Temptable3 = (TableLayout) findViewById(R.id.Temptable3);
		image_bid = (ImageView) findViewById(R.id.image_bid);
		image_ask = (ImageView) findViewById(R.id.image_ask);
        
		// Adds 3 px of bottom padding to every text cell of the Temptable3 rows except the cells
		// in columns 3 and 5.
		for (int i = 0; i < Temptable3.getChildCount(); i++) {
			TableRow tr = (TableRow) Temptable3.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++) {

				if (tr.getChildAt(j) instanceof TextView && j != 3 && j != 5)
					((TextView) tr.getChildAt(j)).setPadding(0, 0, 0, 3);

			}
		}

		// When trading is available, the bid and ask images open an order ticket priced at the
		// value currently shown.
		if (ConnectionTool.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);
			
			image_bid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does nothing while no code is set or no bid price is shown. A bid text that
					// is not a number is logged and no ticket opens.
					if (_code.equals("") || bid.getText().equals("")) {
						return;
					}
					double bidPrice;
					try{
						bidPrice = Double.parseDouble(bid.getText().toString());
						
						// The ticket gets the code, side "B" and the shown bid price. The popup is
						// shown by the grandparent ScrollableTabActivity, so this activity must be
						// nested two levels deep in it.
						Intent intent = new Intent();
						intent.setClass(getParent(), BidAskTicket.class);
             	  		Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", _code);
						bundle.putString("BID_ASK", "B");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", bidPrice);
						bundle.putBoolean("FLOAT_WIN", true);	
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity) getParent().getParent()).showPopupWindow(intent);
					}catch(NumberFormatException e){
						Log.e("Quote", "NumberFormatException, when click image_bid. _code="+_code+", bid price ="+bid.getText());
						return;
					}
				} 
            });

			image_ask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the bid handler: it uses the shown ask price and side "A".
					if (_code.equals("") || ask.getText().equals("")) {
						return;
					}
					
					double askPrice;
					try{
						askPrice = Double.parseDouble(ask.getText().toString());
						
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
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
					}catch(NumberFormatException e){
						Log.e("Quote", "NumberFormatException, when click image_ask. _code="+_code+", ask price ="+ask.getText());
						return;
					}
				} 

			});
		} else {
			// without trading, show the non-trading bid/ask images
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}
		
		// The order of these calls must match the slicing below: four views per level, first the
		// two bid cells, then the two ask cells.
		bidaskViews.add(Tempbid1);
	    bidaskViews.add(Tempbid1_1);
	    bidaskViews.add(Tempask1);
	    bidaskViews.add(Tempask1_1);
	    bidaskViews.add(Tempbid2);
	    bidaskViews.add(Tempbid2_1);
	    bidaskViews.add(Tempask2);
	    bidaskViews.add(Tempask2_1);
	    bidaskViews.add(Tempbid3);
	    bidaskViews.add(Tempbid3_1);
	    bidaskViews.add(Tempask3);
	    bidaskViews.add(Tempask3_1);
	    bidaskViews.add(Tempbid4);
	    bidaskViews.add(Tempbid4_1);
	    bidaskViews.add(Tempask4);
	    bidaskViews.add(Tempask4_1);
	    bidaskViews.add(Tempbid5);
	    bidaskViews.add(Tempbid5_1);
	    bidaskViews.add(Tempask5);
	    bidaskViews.add(Tempask5_1);
	    bidaskViews.add(Tempbid6);
	    bidaskViews.add(Tempbid6_1);
	    bidaskViews.add(Tempask6);
	    bidaskViews.add(Tempask6_1);
	    bidaskViews.add(Tempbid7);
	    bidaskViews.add(Tempbid7_1);
	    bidaskViews.add(Tempask7);
	    bidaskViews.add(Tempask7_1);
	    bidaskViews.add(Tempbid8);
	    bidaskViews.add(Tempbid8_1);
	    bidaskViews.add(Tempask8);
	    bidaskViews.add(Tempask8_1);
	    bidaskViews.add(Tempbid9);
	    bidaskViews.add(Tempbid9_1);
	    bidaskViews.add(Tempask9);
	    bidaskViews.add(Tempask9_1);
	    bidaskViews.add(Tempbid10);
	    bidaskViews.add(Tempbid10_1);
	    bidaskViews.add(Tempask10);
	    bidaskViews.add(Tempask10_1);
	    // Takes four consecutive views per level; for example, level i=2 gets indices 8 to 11,
	    // which are Tempbid3, Tempbid3_1, Tempask3 and Tempask3_1.
	    for(int i=0;i<10;i++){
	    	bidaskViewsMap.put(i,new TextView[]{bidaskViews.get(i*4),bidaskViews.get(i*4+1),bidaskViews.get(i*4+2),bidaskViews.get(i*4+3)});
	    }

	    
	   	transViews.add(Templast1_1);
	    transViews.add(Templast1_2);
	    transViews.add(Templast1_3);
	    transViews.add(Templast1_4);
	    transViews.add(Templast2_1);
	    transViews.add(Templast2_2);
	    transViews.add(Templast2_3);
	    transViews.add(Templast2_4);
	    transViews.add(Templast3_1);
	    transViews.add(Templast3_2);
	    transViews.add(Templast3_3);
	    transViews.add(Templast3_4);
	    transViews.add(Templast4_1);
	    transViews.add(Templast4_2);
	    transViews.add(Templast4_3);
	    transViews.add(Templast4_4);
	    transViews.add(Templast5_1);
	    transViews.add(Templast5_2);
	    transViews.add(Templast5_3);
	    transViews.add(Templast5_4);
	    // For example, row i=1 gets indices 4 to 7, the Templast2 cells, which hold time and type,
	    // flag, volume and price.
	    for(int i=0;i<5;i++){
	    	lastViewsMap.put(i,new TextView[]{transViews.get(i*4),transViews.get(i*4+1),transViews.get(i*4+2),transViews.get(i*4+3)});
	    }
        
		// Styling below is applied by position in this array. Index 0 is codename, which is not
		// bound here and is skipped. Indices 1 to 3 are the headline values, 4 to 25 are depth
		// levels 1 to 5 (Tempbid3_1 and Tempask3 appear twice), 26 to 31 are the pecent views, 32
		// to 51 are the transaction cells and 52 to 71 are levels 6 to 10.
		View[] fvalue = new View[] { codename, nominal, updown, updown_num,
				Tempbid1, Tempbid1_1, Tempask1, Tempask1_1, Tempbid2,
				Tempbid2_1, Tempask2, Tempask2_1, Tempbid3, Tempbid3_1, Tempask3,
				Tempbid3_1, Tempask3, Tempask3_1, Tempbid4,
				Tempbid4_1, Tempask4, Tempask4_1, Tempbid5, Tempbid5_1, Tempask5,
				Tempask5_1,
				pecent3, pecent4, pecent5, pecent6, pecent7, pecent8, Templast1_1,
				Templast1_2, Templast1_3, Templast1_4, Templast2_1, Templast2_2,
				Templast2_3, Templast2_4, Templast3_1, Templast3_2, Templast3_3,
				Templast3_4, Templast4_1, Templast4_2, Templast4_3, Templast4_4,
				Templast5_1, Templast5_2, Templast5_3, Templast5_4,
                //52
                Tempbid6, Tempbid6_1, Tempask6,
                Tempask6_1, Tempbid7, Tempbid7_1, Tempask7, Tempask7_1, Tempbid8,
                Tempbid8_1, Tempask8, Tempask8_1, Tempbid9, Tempbid9_1, Tempask9, Tempask9_1,
                Tempbid10, Tempbid10_1, Tempask10, Tempask10_1//>52
				};
		for (int i = 1; i < fvalue.length; i++) {
			if (fvalue[i] != null && fvalue[i] instanceof TextView) {
				// Indices 30 and 31 are pecent7 and pecent8, which keep their layout color; every
				// other bound view is made black.
				if (i != 30 && i != 31) {
					((TextView) fvalue[i]).setTextColor(getResources().getColor(
							R.color.black));
				}
				// Headline views 1 to 3 stay regular, and everything from index 4 on is drawn
				// fake-bold.
				if (i >= 4) {
					((TextView) fvalue[i]).getPaint().setFakeBoldText(true);
				}
				// Only the depth cells, indices 4 to 25 and 52 onward, are set to size 15.
				if ((i >= 4 && i <= 25)||i>=52) {
					((TextView) fvalue[i]).setTextSize(15);
				}
			}
		}
		// This must run before onResume calls sendRequest, otherwise the commands go out with an
		// empty field list.
		initFields();

		// Used by _refresh as the base width of the buy/sell bar.
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
       
		below5lines = (RelativeLayout) findViewById(R.id.below5lines);
        tempScorll = (ScrollView) findViewById(R.id.TempScorll);
        queue_parent = (RelativeLayout) findViewById(R.id.queue_parent);
		tablerow_pecent0 = (TableRow) findViewById(R.id.tablerow_pecent0);
		tablerow_templast0 = (TableRow) findViewById(R.id.tablerow_templast0);
		tablerow_templast3 = (TableRow) findViewById(R.id.tablerow_templast3);
		
		queue_more = (TextView) findViewById(R.id.queue_more);
		// For example, a screen width of 480 px gives a label width of 115 px.
		queue_more.setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5));
		queue_moreimg = (ImageView) findViewById(R.id.queue_moreimg);
		// Stretches the image horizontally only on screens wider than 480 px; for example, 720 px
		// gives a scale of 1.5.
		if (ConnectionTool.ScreenWidth > 480) {
			Matrix matrix = queue_moreimg.getImageMatrix();
			if (matrix == null) {
				matrix = new Matrix();
			}
			matrix.postScale(ConnectionTool.ScreenWidth / 480.0F, 1.0F);
			queue_moreimg.setImageMatrix(matrix);
		}
		// Layout sizes are still zero in onCreate, so the measuring is left to this thread.
		wait_for_height.start();
		
	}
    
    
	// waits until the layout has been measured, then posts message 113
    Thread wait_for_height = new Thread(){
      // Polls every 100 ms off the UI thread until every measure used by ajust10depthsScroll is
      // nonzero. It then posts message 113 so that the layout work runs on the UI thread. The
      // thread is started once in onCreate; starting the same Thread object again would throw
      // IllegalThreadStateException.
      public void run(){
    	  
    	         View v5 = (View) Tempbid5.getParent();
    	  		 View v10 = (View) Tempbid10.getParent();
    	  		 
    	  		 // Waits until level 5 has a height and a top, the level 10 row has a bottom, the
    	  		 // parent has a bottom and the scroll view has a top.
    	  		 while((Tempbid5.getHeight() == 0)|| ((Tempbid5.getTop() + v5.getTop())==0) || v10.getBottom() == 0 || queue_parent.getBottom()==0 || tempScorll.getTop() == 0){
    	  			try {
    					sleep(100);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    	  		 }
    	  		 
    	  	   mHandler.sendEmptyMessage(113); 		 
    	  
      }
    };
    
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 * Message 201 resubscribes with request type "1" and 113 lays out the panel.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 201) {
				sendRequest(ConnectionTool.searching_code, "1");
			}else if(msg.what == 113){
				ajust10depthsScroll();
			} else {
				// Any other message applies one queued update; if the queue is empty the message
				// is ignored.
				if (quoteQueueList.size() > 0) {
					_refresh(quoteQueueList.get(0));
					quoteQueueList.remove(0);
				}
			}
		}
	};

	/**
	 * send the remove-quote command for the current code
	 */
	public void removeRequest() {
		// Checks the controller and sender for null, then prints and swallows any exception, so a
		// broken connection never stops onPause.
		try {
			if (ConnectionTool.tcpConnectController != null) {
				if (ConnectionTool.tcpConnectController
						.getTCPSender() != null) {
					ConnectionTool.tcpConnectController
							.getTCPSender().sendRemoveQuoteCommand(_codes,
									fieldIDs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies fid into fieldIDs; a second call would add every ID twice.
	 */
	private void initFields() {
		for (int i = 0; i < fid.length; i++) {
			fieldIDs.add(fid[i]);
		}

	}

	/**
	 * Returns the text unchanged.
	 */
	private String formatSummary(String summary) {
		return summary;
	}
    
    /**
     * Updates only levels 0 to 9 whose key is in the map, so levels not sent keep their previous
     * text. A present key with a null struct is replaced by a new BidAskSummaryStruct before the
     * update.
     */
    private void updateSummaryfor81and241(BidAskSummaryMap bidMap)
    {
        for(int i=0;i<10;i++)
        {
            if(bidMap.containKey(i))
            {
            
                BidAskSummaryStruct struct = (bidMap.getStruct(i)==null)?new BidAskSummaryStruct():bidMap.getStruct(i);
    
                TextView[] currentTvs = bidaskViewsMap.get(i);
                updateSummaryText(struct,currentTvs);
            }
        
        }
    }

	/**
	 * Each null value leaves its cell unchanged, so a partial update changes only the values that
	 * were sent.
	 */
	private void updateSummaryText(BidAskSummaryStruct summary,TextView[] tvs) {
		if (summary.getBidVolume() != null) {
			tvs[0].setText(summary.getBidVolume());
		}
		if (summary.getBidNumber() != null) {
			tvs[1].setText(formatSummary(summary.getBidNumber()));
		}
		if (summary.getAskVolume() != null) {
			tvs[2].setText(summary.getAskVolume());
		}
		if (summary.getAskNumber() != null) {
			tvs[3].setText(formatSummary(summary.getAskNumber()));
		}
	}

	/**
	 * Appends each incoming transaction and removes the oldest once 5 are held. For example, with
	 * 4 held and 3 arriving, the first is added without a removal and each of the next two evicts
	 * one, so the newest 5 remain. It then redraws every row from the newest down.
	 */
	private void updateLastText(TransQueueStruct transQueueStruct) {
		for (int i = 0; i < transQueueStruct.size(); i++) {
			// add record
			if (transStructList.size() >= translength) {
				transStructList.remove(0);
			}
			transStructList.add(transQueueStruct
					.getTransQueueStruct().get(i));
		}
		// update text
		for (int i = transStructList.size() - 1,j=0; i >= 0; i--,j++) {
			TransStruct ts = transStructList.get(i);
            TextView[] currentTvs = lastViewsMap.get(j);
            
            currentTvs[0].setText("" + ts.getTime() + " " + ts.getTransType());
			currentTvs[1].setText(ts.getBidAskFlag());
			currentTvs[2].setText(""
					+ StringUtil.formatLongWithBMK(ts.getVolume()));
			currentTvs[3].setText(""
					+ StockFormatter.format3decimals(3,ts.getPrice()));
			int color = getResources().getColor(R.color.black);
			// Flag "A" uses R.color.bid, flag "B" uses R.color.ask and any other flag is black.
			if (ts.getBidAskFlag().equals("A")) {
				color = getResources().getColor(R.color.bid);
			} else if (ts.getBidAskFlag().equals("B")) {
				color = getResources().getColor(R.color.ask);
			}
			currentTvs[0].setTextColor(color);
			currentTvs[1].setTextColor(color);
			currentTvs[2].setTextColor(color);
			currentTvs[3].setTextColor(color);

			// The newest row's price is always red, overriding the flag color.
			if (j == 0) {
				currentTvs[3].setTextColor(Color.RED);

			}
			
		}
	}

	/**
	 * First tells the grandparent ScrollableTabActivity about _code, then applies only the struct
	 * whose code matches. Each value is touched only when its key is present, and a present null
	 * value blanks that view.
	 */
	private void _refresh(QuoteQueue quoteQueue) {

		((ScrollableTabActivity) getParent().getParent()).hideByChgStock(_code);
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			if (qs.getCode().equals(_code)) { // judge code
				Map<String, Object> fieldValueMap = qs.getFieldValueMap();
				// The nominal color and the arrow come from field 40 through ColorArrowUtil; the
				// returned array holds the text color, the arrow background resource and the arrow
				// visibility.
				if (fieldValueMap.containsKey("34")) {
					nominal.setText(fieldValueMap.get("34") == null ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("34"))));
					int[] array = ColorArrowUtil.getCurrentColorArrowInt(
							this, fieldValueMap.get("40"), R.color.black);
					nominal.setTextColor(array[0]);
					arrow_img.setBackgroundResource(array[1]);
					arrow_img.setVisibility(array[2]);
				}

				if (fieldValueMap.containsKey("36")) {
					// The value is wrapped as "(" plus the formatted number plus "%)".
					updown.setText(fieldValueMap.get("36") == null ? ""
							: "("
									+ StockFormatter.format3decimals(3,
									((Double) fieldValueMap
											.get("36"))) + "%)");
				}

				if (fieldValueMap.containsKey("40")) {
					// Positive values get a leading "+"; zero and negative values are shown as
					// formatted.
					updown_num.setText(fieldValueMap.get("40") == null ? ""
							: (((Double) fieldValueMap.get("40")) > 0 ? "+"
									+ StockFormatter.format3decimals(3,
									((Double) fieldValueMap.get("40")))
									: StockFormatter.format3decimals(3,
									((Double) fieldValueMap.get("40")))));
				}

				if (fieldValueMap.containsKey("53")) {
					bid.setText(fieldValueMap.get("53") == null ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("53"))));
				}

				if (fieldValueMap.containsKey("52")) {
					ask.setText(fieldValueMap.get("52") == null ? ""
							: StockFormatter.formatnormal(String
									.valueOf((Double) fieldValueMap.get("52"))));
				}
                
                // Fields 81 and 241 fill the same cells; if both are present, 241 is applied
                // second and overwrites the levels it holds. A value that is not a
                // BidAskSummaryMap blanks every depth cell.
                if(fieldValueMap.containsKey("81"))
                {
                    if(fieldValueMap.get("81")==null || !(fieldValueMap.get("81") instanceof BidAskSummaryMap) )
                    {
                        for(TextView tv:bidaskViews){
                            tv.setText("");
                        }
                    }
                    else
                    {
                        BidAskSummaryMap bidMap = (BidAskSummaryMap) fieldValueMap.get("81");
                        updateSummaryfor81and241(bidMap);
                    }
                
                }
                if(fieldValueMap.containsKey("241"))
                {
                    if(fieldValueMap.get("241")==null || !(fieldValueMap.get("241") instanceof BidAskSummaryMap) )
                    {
                        for(TextView tv:bidaskViews){
                            tv.setText("");
                        }
                    }
                    else
                    {
                        BidAskSummaryMap bidMap = (BidAskSummaryMap) fieldValueMap.get("241");
                        updateSummaryfor81and241(bidMap);
                    }
                
                }
				if (fieldValueMap.containsKey("88")) {
					if (fieldValueMap.get("88") != null
							&& fieldValueMap.get("88") instanceof BuySellBarStruct) {
						BuySellBarStruct buySellBarStruct = (BuySellBarStruct) fieldValueMap
								.get("88");

						// The full bar is the screen width minus 24 dp. For example, 480 px at
						// density 1.5 gives 444 px. With bidPer 0.6 the bid part is 266.4 px, and
						// with bidAMPer 0.5 pecent6 becomes 133 px wide and pecent8 shows "60%".
						double bidwidth = (screen_width - 24
								* ConnectionTool.density);
						double askwidth = (screen_width - 24
								* ConnectionTool.density);

						bidwidth = bidwidth * (buySellBarStruct.getBidPer());
						askwidth = askwidth * (buySellBarStruct.getAskPer());

						double bidAMwidth = bidwidth
								* buySellBarStruct.getBidAMPer();
						double bidPMwidth = bidwidth
								* buySellBarStruct.getBidPMPer();
						double askAMwidth = askwidth
								* buySellBarStruct.getAskAMPer();
						double askPMwidth = askwidth
								* buySellBarStruct.getAskPMPer();

						
						pecent8.setText(""
								+ String.valueOf(Math
										.round(buySellBarStruct.getBidPer()
												* 100)) + "%");
						pecent7.setText(""
								+ String.valueOf(Math
										.round(buySellBarStruct.getAskPer()
												* 100)) + "%");

						// pecent3 and pecent4 take the ask AM and PM parts, and pecent5 and
						// pecent6 take the bid PM and AM parts.
						pecent3.setWidth((int) (askAMwidth));
						pecent4.setWidth((int) (askPMwidth));
						pecent5.setWidth((int) (bidPMwidth));
						pecent6.setWidth((int) (bidAMwidth));

						pecent3.setVisibility(android.view.View.VISIBLE);
						pecent4.setVisibility(android.view.View.VISIBLE);
						pecent5.setVisibility(android.view.View.VISIBLE);
						pecent6.setVisibility(android.view.View.VISIBLE);

					} else {
						// A null value or a value of another type hides the bar and blanks both
						// percentage labels.
						pecent3.setVisibility(android.view.View.INVISIBLE);
						pecent4.setVisibility(android.view.View.INVISIBLE);
						pecent5.setVisibility(android.view.View.INVISIBLE);
						pecent6.setVisibility(android.view.View.INVISIBLE);
						pecent7.setText("");
						pecent8.setText("");
					}
				}
                
				// A value that is not a TransQueueStruct is ignored, and the shown transactions
				// stay as they are.
				if (fieldValueMap.containsKey("161")) {
					if (fieldValueMap.get("161") != null
							&& fieldValueMap.get("161") instanceof TransQueueStruct) {
						TransQueueStruct transQueueStruct = (TransQueueStruct) fieldValueMap
								.get("161");
						updateLastText(transQueueStruct);
					}
				}
				try {
					// Runs only when keys 84, 2 and 201 are all present. _code, the text of 84 and
					// the string in 201 are parsed as ints, and 201 is passed plus one. A null 84
					// gives "", and parseInt throws NumberFormatException, which is only logged.
					// Other exceptions, such as a failed cast, are not caught here.
					if (fieldValueMap.containsKey("84") && fieldValueMap.containsKey("2")&& fieldValueMap.containsKey("201")){
						String s = fieldValueMap.get("84") == null ? "" : String.valueOf((Long)fieldValueMap.get("84"));
						Util.updateStockInfo(
								Integer.parseInt(_code), CodeNameProcess.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")),
								0,
								Integer.parseInt(s),
								Integer.parseInt((String) fieldValueMap.get("201")) + 1,
								(String) fieldValueMap.get("85"));
					}
				} catch (NumberFormatException e) {
					Log.e(getClass().getName(), "Code error");
				}
				// In update type "0", clears the isPressed flag of the parent, which must be a
				// QuoteMain_Flip.
				if (ConnectionTool.updateType.equals("0")
						&& ((QuoteMain_Flip) getParent()).isPressed) {
					((QuoteMain_Flip) getParent()).isPressed = false;
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Queue","=== onResume");

		// On a return visit, restores the panel to its collapsed position; on the first visit no
		// layout has been recorded yet.
		if (!isFirstCome) {
			animationGoUp();
		}

		// Update type "1" subscribes with request type "2", and every other type uses "1".
		if (ConnectionTool.updateType.equals("1")) {
			sendRequest(ConnectionTool.searching_code, "2");
		} else {
			sendRequest(ConnectionTool.searching_code, "1");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The subscription is removed only in update type "1"; otherwise it stays active while the
		// screen is paused.
		if (ConnectionTool.updateType.equals("1")) {
			removeRequest();
		}
      
		 
	}
    
    /**
     * Computes the collapsed layout of the depth panel, records it in the static fields, builds
     * the open and close animations and installs the tap toggle on below5lines.
     */
    private void ajust10depthsScroll(){
	   		 RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) below5lines
				.getLayoutParams();
	   		 RelativeLayout.LayoutParams rls = (RelativeLayout.LayoutParams) tempScorll
				.getLayoutParams();
	   		 View v5 = (View) Tempbid5.getParent();
	   		 View v6 = (View) Tempbid6.getParent();
	   		 View v10 = (View) Tempbid10.getParent();
	   		 
	   		 
	  		 //compute the depth information
	   		 
	  		 int below_rows4height = ((View) tablerow_pecent0.getParent()).getTop() + tablerow_pecent0.getHeight()+tablerow_templast3.getBottom() - v5.getHeight()/2;
	  		 int above_rows5height = v5.getBottom();
	  		 
	  		 // The height available to the scroll view, from its top to the bottom of the parent.
	  		 int height = queue_parent.getBottom() - tempScorll.getTop();
	  		 int height_v10 = v10.getBottom();
	  		 int height_t = ((View) tablerow_pecent0.getParent()).getTop() + tablerow_pecent0.getHeight()+tablerow_templast0.getHeight(); 
	  		 
	  		 // The slide distance runs from the bottom of level 5 to the bottom of level 10 when
	  		 // the space left after the fixed rows is larger; otherwise it is capped at that
	  		 // space. For example, height 800, height_t 200, v10 bottom 500 and v5 bottom 250 give
	  		 // 250; with height 600 the result is 400 - 250 = 150.
	  		 if(height - height_t > height_v10){
	  			 below5lines_endIncrease = height_v10 - v5.getBottom();
	  		 }else{
	  			 below5lines_endIncrease = (height - height_t) - v5.getBottom();
	  		 }
	  		 
	  		 
	  		 // When the rows do not fit, the scroll view is cut at the bottom of level 5 and the
	  		 // panel overlaps half a row, so the slide grows by that half row. Otherwise the panel
	  		 // sits below level 5, the scroll view reaches the bottom of level 6, and a spacer
	  		 // half a row high is appended to Temptable3.
	  		 if(below_rows4height + above_rows5height > height ){
	  			 
					 rls.height = v5.getBottom();
					 
				     rl.topMargin = v5.getBottom() - v5.getHeight()/2;
				     
				     below5lines_endIncrease = below5lines_endIncrease + v5.getHeight()/2;
			 }else{
			         
					rl.topMargin = v5.getBottom();
					rls.height = v6.getBottom();
					
					TextView tvtemp =  new TextView(this);
		            TableLayout.LayoutParams trowparamstemp = new TableLayout.LayoutParams(10, v5.getHeight()/2);
		            Temptable3.addView(tvtemp,trowparamstemp );
		            
	         }
	  		 
	  		// animationGoUp and the close animation restore the layout from these values.
	  		rlRecord = rl.topMargin;
	  		rlsRecord = rls.height;
	  		
	  		Recordbelow5lines = below5lines_endIncrease;
	  		
	  		below5lines.setLayoutParams(rl);
			tempScorll.setLayoutParams(rls);
			
			// Both animations last 500 ms: the open animation moves the panel down by
			// Recordbelow5lines and the close animation moves it back to zero.
			TranslateAnimation ta_down = new TranslateAnimation(0, 0, 0,
					Recordbelow5lines);
			TranslateAnimation ta_up = new TranslateAnimation(0, 0,
					Recordbelow5lines, 0);
			ta_down.setDuration(500);
			ta_down.setFillEnabled(true);
			ta_up.setDuration(500);
			ta_up.setFillEnabled(true);
			

			ta_down
					.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {

						}

						// Moves the animated offset into the real top margin so that the laid-out
						// position matches what was drawn, then shows the close label.
						public void onAnimationEnd(Animation animation) {
							 RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) below5lines
										.getLayoutParams();
						     rl.topMargin = (rl.topMargin + Recordbelow5lines);
							 below5lines.setLayoutParams(rl); 
                    
							 below5lines.setEnabled(true);
							 queue_moreimg.setImageResource(R.drawable.curtain_10depths_close);
				             queue_more.setText(getResources().getString(R.string.queue10depths_close));

							}

					});

			ta_up.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				// Shrinks the scroll view back to its recorded height and scrolls it to the top,
				// then shows the open label.
				public void onAnimationEnd(Animation animation) {
					below5lines.setEnabled(true);
			        RelativeLayout.LayoutParams rls = (RelativeLayout.LayoutParams) tempScorll
									.getLayoutParams();
										
					rls.height = rlsRecord;
					tempScorll.setLayoutParams(rls);
					tempScorll.fullScroll(ScrollView.FOCUS_UP);
							
							queue_moreimg.setImageResource(R.drawable.curtain_10depths_open);
				            queue_more.setText(getResources().getString(R.string.queue10depths_open));
					
				}

						});

				// ACTION_UP toggles the panel unless the finger moved more than 100 px sideways.
				// The listener returns false, so the event is not consumed.
				below5lines.setOnTouchListener(new View.OnTouchListener() {


					public boolean onTouch(View v, MotionEvent e) {

						switch (e.getAction()) {

						case MotionEvent.ACTION_DOWN:

							isCheckDown = false;
							System.out.println("isCheckDown === "+isCheckDown);
							currentTouchX = e.getX();

							break;

						
						case MotionEvent.ACTION_UP:{

							isCheckDown = true;
							System.out.println("isCheckDown ==== "+isCheckDown);

							
								distanceX = Math.abs(e.getX() - currentTouchX);
								Log.e("distanceX === ",""+distanceX);
								if (distanceX > 100) {
									break;
								}
							

							RelativeLayout.LayoutParams rls = (RelativeLayout.LayoutParams) tempScorll
										.getLayoutParams();   
							
							// The panel is disabled during the move; the end of either animation
							// enables it again.
							below5lines.setEnabled(false);

							// Opening grows the scroll view by the slide distance before the panel
							// animates down into that space.
							if (!below5lines_down) {
								Log.e("below5lines_down === ","below5lines_down");
								below5lines_down = true;

								 
								rls.height = rls.height + Recordbelow5lines;
								tempScorll.setLayoutParams(rls);
								 
								below5lines.startAnimation(ta_down);
						
								
							} else {
								Log.e("below5lines_up === ","below5lines_up");
								// Closing sets the margin back to rlRecord at once, and the close
								// animation starts from the open offset, so the panel appears to
								// slide up from where it was.
								below5lines_down = false;

								RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) below5lines
										.getLayoutParams();
								rl.topMargin = rlRecord;
								below5lines.setLayoutParams(rl);
								below5lines.startAnimation(ta_up);

							}

						}break;
				   }
						return false;
					}

				});

		// From now on onResume collapses the panel through animationGoUp.
		isFirstCome = false;
    }
    /**
     * Returns the panel to its collapsed layout at once, without animation, using the recorded
     * values; it also clears the open flag and shows the open label.
     */
    public void animationGoUp(){
    	queue_moreimg.setImageResource(R.drawable.curtain_10depths_open);
        queue_more.setText(getResources().getString(R.string.queue10depths_open));
    	RelativeLayout.LayoutParams rl =  (RelativeLayout.LayoutParams) below5lines.getLayoutParams();
    	RelativeLayout.LayoutParams rls = (RelativeLayout.LayoutParams) tempScorll
		.getLayoutParams();
    	 rl.topMargin = rlRecord;
		 rls.height = rlsRecord;
		 below5lines.setLayoutParams(rl);
		 tempScorll.setLayoutParams(rls);
		 
		 below5lines_down = false;
    }
    
	

}
