/*
 * Shows a small floating quote window for one stock with bid, nominal and ask buttons, and reports
 * the chosen price back when it closes. The static windowNum counter and cur_instance keep one
 * window open: extra launches finish at once, and closeTicket() closes the current one from
 * elsewhere. On resume it subscribes to quote fields for the stock through the QuoteIntegrate base
 * class, and refresh() writes each incoming quote into the buttons. A price press stores it and
 * finishes, and onDestroy hands the stored price to Util.GLOBAL_ACTIVITY.setBidAskTicketPrice.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RTQuoteActivity extends QuoteIntegrate {
	public static QuoteQueue quoteQueue;
	private static final NumberFormat PRICE_FORMATTER = new DecimalFormat("#,###,##0.000");
	public static int windowNum = 0;
	public static RTQuoteActivity cur_instance = null;

	private Button btn_bidPrice, btn_nominalPrice, btn_askPrice, btn_close;
	private double bidPrice, askPrice, nominalPrice;
	/**
	 * Set by sendPrice, and put back to -1 by refresh while the window stays open, so -1 marks no
	 * price chosen.
	 */
	private double bidaskPrice = -1;
	private String stockCode;
	private String stockName;
	private TextView tv_stock;
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	private String code;
	String lan;
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one for a rejected duplicate window, lowers the count that
		// onCreate raised.
		windowNum--;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();

		// A second window raises the counter and finishes at once, so its finish() brings the
		// count back down, e.g. 1 to 2 and back to 1.
		if (windowNum > 0) {
			windowNum++;
			this.finish();
		} else {
			windowNum++;
			cur_instance = this;

			setContentView(R.layout.ticket_rt_quote);

			bidPrice = 0;
			askPrice = 0;
			nominalPrice = 0;

			tv_stock = (TextView) findViewById(R.id.tv_stock);
			btn_bidPrice = (Button) findViewById(R.id.btn_bidPrice);
			btn_nominalPrice = (Button) findViewById(R.id.btn_nominalPrice);
			btn_askPrice = (Button) findViewById(R.id.btn_askPrice);
			btn_close = (Button) findViewById(R.id.btn_close);

			if (bidPrice != 0)
				btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));
			btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));
			if (askPrice != 0)
				btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));


			Bundle bundle = this.getIntent().getExtras();
			if (bundle.containsKey("STOCK_CODE")) {
				stockCode = bundle.getString("STOCK_CODE");
				if (stockCode == null || stockCode.equals(""))
					this.stockCode = this.code = "";
				else{
					// The integer round trip drops leading zeros, e.g. "00005" becomes "5", the
					// form used for the quote request.
					code =String.valueOf(Integer.parseInt(stockCode));
				}						
			} else
				this.stockCode = this.code = "";
			if (bundle.containsKey("STOCK_NAME")) {
				stockName = bundle.getString("STOCK_NAME");
			} else
				stockName = "";

			tv_stock.setText(stockCode + " " + stockName);

			btn_bidPrice.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					sendPrice(bidPrice);
				}
			});
			btn_nominalPrice.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					sendPrice(nominalPrice);
				}
			});
			btn_askPrice.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					sendPrice(askPrice);
				}
			});
			btn_close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					cancel();
				}
			});

			// Places the window 400 along x, anchored to the bottom, 15 below the y position
			// published by BidAskTicketForQuote.
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.x = 400;
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.y = BidAskTicketForQuote.rtQuotePosY - 15;
		}
	}

	/**
	 * Does nothing when the counter is 0 or no instance is registered.
	 */
	public static void closeTicket() {
		if ((windowNum > 0) && (cur_instance != null)) {
			cur_instance.finish();
			cur_instance = null;
		}
	}

	protected void onResume() {
		super.onResume();
		sendRequest();
	}
	
	private void sendRequest(){
		// Nothing is subscribed when no stock code was given. The previous subscription is removed
		// using the old lists before they are refilled, so repeated resumes do not stack requests.
		if(!code.equals("")){
			removeRequest(codes,fieldIDs);
			fieldIDs.clear();
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			codes.clear();
			codes.add(String.valueOf(Integer.parseInt(code)));
			sendRequest(codes,fieldIDs,true);
		}
	}

	private void sendPrice(double price) {
		bidaskPrice = price;
		this.finish();
	}

	/**
	 * Leaves bidaskPrice untouched, so onDestroy delivers -1 unless a price button stored a value.
	 */
	private void cancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on each close path (price button, close button, back key, closeTicket), so the
		// receiving activity gets either the chosen price or -1.
		Util.GLOBAL_ACTIVITY.setBidAskTicketPrice(bidaskPrice);
	}

	/**
	 * Back is handled the same way as the close button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		// Only the first quote in the list is used; a null field keeps its previous price, and one
		// that fails to parse becomes 0.
		if (list.size() > 0){
			RecentSearchStruct rss = list.get(0);
			// Any incoming quote resets the selection to -1, unless a price was picked and the
			// ticket is closing.
			if (!isFinishing())
				bidaskPrice = -1;
			if (rss.getNominal() != null) {
				try {
					nominalPrice = Double.parseDouble(rss.getNominal());
				} catch (NumberFormatException e) {
					nominalPrice = 0;
				}
			}
			btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));
			if (rss.getAsk() != null) {
				try {
					askPrice = Double.parseDouble(rss.getAsk());
				} catch (NumberFormatException e) {
					askPrice = 0;
				}
			}
			// A zero ask or bid leaves that button's last text in place, while the nominal button
			// is rewritten on every quote and shows 0.000 when zero.
			if (askPrice != 0)
				btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));
			if (rss.getBid() != null) {
				try {
					bidPrice = Double.parseDouble(rss.getBid());
				} catch (NumberFormatException e) {
					bidPrice = 0;
				}
			}
			if (bidPrice != 0)
				btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));
			
			TextView tv_quote = (TextView)findViewById(R.id.rt_text);
			// Chooses the label by product id: "1" with data type "R" gets the right-aligned
			// RTQuote label plus the user count row (0 if the count does not parse), "1" otherwise
			// and "3" get the centred DLQuote label, and every other id gets the centred RTQuote
			// label.
			if (ConnectionTool.userProductId.equals("1")){
				if (ConnectionTool.getUserDataType().equals("R")) {
					int userCnt = 0;
					try {
						userCnt = Integer.parseInt(ConnectionTool.getUserCount());
					} catch (Exception e) {
					}

					tv_quote.setGravity(Gravity.RIGHT);
					tv_quote.setText(R.string.OrdTicket_RTQuote);
					findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_quote_cnt)).setText(Util.getFormattedQty(userCnt));
				} else {
					tv_quote.setGravity(Gravity.CENTER);
					tv_quote.setText(R.string.OrdTicket_DLQuote);
				}
			} else if (ConnectionTool.userProductId.equals("3")) {
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_DLQuote);
			} else {
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_RTQuote);
			}
			
			findViewById(R.id.quote_remark).setVisibility(View.VISIBLE);
		}
	}
}
