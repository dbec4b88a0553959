/*
 * Runs a bid/ask order ticket shown inside a PopupWindow, with a second popup acting as a numeric
 * keypad, for placing new orders and modifying existing ones. The caller must call setView first,
 * then refreshOrderTicket, which copies the Intent extras into fields and then runs init and
 * keyBoradInit to bind views and listeners. Stock name, code, currency and lot size come from the
 * recent-stock cache, or from a quote request whose reply arrives through refresh. Pressing the
 * bid/ask button leads to showConfirm, which validates input, fetches charges and shows a
 * confirmation dialog; confirming queues a '|'-separated request on APIMsgThread and keeps its
 * request number. apiMsgHandler later drains the shared apiMsgQueue and matches responses to those
 * numbers, and updateNewOrder or updateModifyOrder parse the reply and show the result.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Extends QuoteIntegrate and uses its sendRequest, removeRequest and refresh for stock data, but
 * draws nothing of its own: every view is looked up in the popup content view passed to setView,
 * so no method that touches a view may run before setView.
 */
public class BidAskTicketForQuote extends QuoteIntegrate {

	private static final String TAG = "BidAskTicketForQuote";
	public static QuoteQueue quoteQueue;

	/**
	 * Distance in pixels from the top of the ticket title (or of the price field, 20 px higher) to
	 * the bottom of the display. setPricePosByScreen writes it each time the quote window opens;
	 * it stays -100 until then.
	 */
	public static int rtQuotePosY = -100;
	/**
	 * Delay in milliseconds between repeated steps while a plus or minus button is held; the first
	 * repeat waits 300 ms after the long click, then each run reposts itself at this interval.
	 */
	private static final int upDownButtonInteval = 80;
	/**
	 * Height handed to bidAskButton.setHeight, which takes pixels, every time changeBidAsk or
	 * updateBidAskButton restyles the button.
	 */
	private final int BIDASKBUTTOM_HEIGHT = 40;
	/**
	 * How far, added to buttomHeight, the ticket popup is raised through getKeyBoardHeight when
	 * the keypad opens at the bottom of the popup layout.
	 */
	public final int KEYBORAD_HEIGHT = 320;
	public final int KEYBORAD_GLOBAL_HEIGHT = 280;
	/**
	 * Values of the "SRC" extra, copied into fromSrc. They pick the title, which rows are visible,
	 * the bid/ask button text and what is refreshed after an order; an absent extra counts as
	 * FROM_QUOTE.
	 */
	public static String FROM_QUOTE = "1";
	public static String FROM_TRADE_STAUS = "2";
	public static String FROM_PORTFOLIO = "3";
	public static String FROM_NEWS = "4";
	public static String FROM_TRADE_LAND_ORDER = "5";
	public static String FROM_TRADE_LAND_PLF = "6";

	/**
	 * Static flag read only in updateModifyOrder: when both it and isFloatWindow are true, the
	 * result dialog is built on getParent() instead of the parent activity.
	 */
	public static boolean isPoputWindow = false;
	/**
	 * Shared by every ticket instance. apiMsgHandler empties it completely on each message, so a
	 * response whose request number matches neither pending request is dequeued and dropped.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	/**
	 * When true, result dialogs use the parent activity, updateModifyOrder finishes this activity,
	 * and the quote window is started from Util.GLOBAL_ACTIVITY; when false those go through
	 * getParent().
	 */
	boolean isFloatWindow = true;

	String lan;

	private String sessionId = null;
	private String returnCode = "";
	/**
	 * Base y offset of the ticket popup while the keypad is hidden; every popWindow.update call
	 * uses it, adding KEYBORAD_HEIGHT while the keypad shows.
	 */
	private int buttomHeight = 0;
	/**
	 * "B" for a buy ticket and "A" for a sell ticket; the new-order request sends anything other
	 * than "B" as "S".
	 */
	private String BID_ASK = "B";
	private String stockStr = "";
	String tradeDate = null;
	/**
	 * Quantity from the "QTY" extra: -1 before refreshOrderTicket and 0 when the extra is absent.
	 * Only a positive value is written into the quantity field by init.
	 */
	private int inQty = -1;
	/**
	 * Starting price from the "PRICE" extra. It is forced to 0 when SET_NOMINAL_PRICE is set,
	 * because the nominal price from stockInfo is shown instead.
	 */
	private double price = 0;
	private Activity parent;
	private PopupWindow popWindow;
	private PopupWindow mKeyboard;

	/**
	 * Number of steps the quick-pick spinner lists below and above the current value, and the
	 * count shown in its remark text; with 50 each, up to 101 entries appear.
	 */
	private int qtySpinnerCount = 50;
	private int priceSpinnerCount = 50;

	/**
	 * Remark texts built once by getSpinnerRemark and then reused; they stay null until the first
	 * call.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;
	/**
	 * False means initSpinner reverses its list so the highest price or quantity comes first.
	 */
	private boolean sortASC = false;

	private TableRow tr_spinner;

	private TextView tv_key;

	private Spinner keySpinner;

	/**
	 * Fixed order type code of the order being changed, or "" for a fresh ticket where the user
	 * picks the type; "A" also makes getPrice return 0 and skips price validation.
	 */
	private String queueType = "";
	/**
	 * "R" labels the second button Reset and "C" labels it Close; either way its click closes the
	 * ticket and the keypad.
	 */
	private String allowAction = "R";
	/**
	 * "N" places a new order; "M" sends a modify request, straight away without a confirmation
	 * dialog while bModifyConfirm is false.
	 */
	private String orderAction = "N";

	/**
	 * Reference of the order being modified. It is shown in the title and the confirmation, sent
	 * as the second modify field, and used as the reference in the modify result when the reply
	 * carries none.
	 */
	private String origRefNo = "";
	private boolean setNominal = false;

	private LinearLayout tl_ticket;
	private LinearLayout lv_title;

	private TextView tv_title;
	private TextView tv_stockName;
	private TextView tv_ordertype_land;
	private TextView tv_orderType2;
	private TextView tv_stockCode;

	private TextView tv_currency;
	private TextView tv_lotsize;
	private Button rtQuoteButton;

	private Button priceUpButton;
	private Button priceDownButton;
	private Button qtyUpButton;
	private Button qtyDownButton;

	private Button toBidButton;
	private Button toAskButton;

	private EditText et_price;
	private EditText et_qty;

	private TableRow tr_ordType;
	private Spinner ordTypeSpinner;

	private Button bidAskButton;
	private Button resetButton;
	private View view;

	private TableLayout toBidAskLayout;

	private boolean isOpenRTQuoteWin = false;
	/**
	 * Each of these is true from a long click on its button until the finger lifts or the next
	 * click; while it is true, its repeating Runnable keeps reposting itself.
	 */
	private boolean priceDownBtnDown = false;
	private boolean priceUpBtnDown = false;
	private boolean qtyDownBtnDown = false;
	private boolean qtyUpBtnDown = false;

	protected boolean isNewsContent = false;
	/**
	 * While false, a modify request skips the confirmation dialog in showConfirm.
	 */
	private boolean bModifyConfirm = false;
	private String fromSrc = FROM_QUOTE;

	/**
	 * Stock details used for stepping and checks: spread type for price steps, lot size for
	 * quantity steps, code and name for the confirmation. updateStockInfo fills it from the cache
	 * or from a quote reply.
	 */
	private StockInfoStruct stockInfo = new StockInfoStruct();

	/**
	 * Three decimals with thousands grouping, used both to show and to parse prices, so 1234.5 is
	 * shown as "1,234.500" and parsing that text gives 1234.5 back.
	 */
	private NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	private NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	private Handler handler = new Handler();
	private TableLayout layout_ticket;

	/**
	 * Request numbers returned by APIMsgThread.addQueue for the pending new and modify requests.
	 * -1 means none is pending, and apiMsgHandler sets them back to -1 when the matching reply
	 * arrives.
	 */
	private int newOrderReqNo = -1;
	private int modifyOrderReqNo = -1;
	/**
	 * Stock codes and field IDs of the last quote request, kept so sendStockInfoRequest can remove
	 * that request before sending the next one.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();

	Resources res = null;
	/**
	 * Result of BidAskTicket.getRefPrice for the current confirmation. showConfirm reads index 1
	 * as the amount, 2 and 9 as the two currencies, 8 as an error code, and the other indexes up
	 * to 16 as fee values and a fee-layout selector.
	 */
	String[] refPrice = null;
	/**
	 * "Y" or "N", sent as the all-or-none field of a new order; it always changes together with
	 * isAON, through the switch and the order type listener.
	 */
	String aon = "N";
	boolean isAON = false;
	String goodTillDate = "";
	protected String password = "";
	/**
	 * Normally "TODAY". It is set to "GTN" only when the user accepts the HT00201 prompt in
	 * updateNewOrder, and set back to "TODAY" when any other new-order result is shown.
	 */
	String validityType = "TODAY";
	String orderRefId = "";
	/**
	 * The "STOCK_CODE" extra exactly as received, before leading zeros are stripped from stockStr;
	 * the modify request sends this form.
	 */
	String msc = "";
	ProgressDialog pd = null;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	// handles the responses of the new order and modify order requests
	public Handler apiMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drains the whole queue on each message. A response is matched only against the
			// request numbers still pending, and each match re-enables the bid/ask button before
			// its result dialog appears.
			if (apiMsgQueue.size() != 0) {
				while (apiMsgQueue.size() > 0) {
					APIMsgResponse response = apiMsgQueue.dequeue();
					if (newOrderReqNo == response.getReqNo()) {
						setBidAskBtnEnabled(true);
						newOrderReqNo = -1;
						boolean success = updateNewOrder(response.getReturnMsg());
						// After a successful new order placed from the landscape trade screen,
						// that screen reloads its data.
						if (parent instanceof TradeLandscapeActivity && success) {
							((TradeLandscapeActivity) parent).sendAPIInfoRequest();
						}
						// Tickets opened from a quote reload the holding for this stock; the cast
						// requires parent to be a ScrollableTabActivity whose current activity is
						// an ActivityGroup.
						if (fromSrc.equals(FROM_QUOTE)) {
							ActivityGroup activityGroup = (ActivityGroup) ((ScrollableTabActivity) parent).activityManager
									.getCurrentActivity();
							Activity act = activityGroup.getCurrentActivity();
							TradeApi.getHolding(act, stockStr);
						}
						// If the trade tab is in front showing the client portfolio, a successful
						// order refreshes it.
						if (Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity() instanceof TradeMain) {
							Activity act = ((TradeMain) Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity()).currentAct;
							if (act instanceof ClientPortfolioActivity && success) {
								((TradeMain) Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity())
										.refreshClientPortfolio();
							}
						}
						// A new-order match is finished here, so the same response is not checked
						// against the modify request number.
						continue;
					}
					if (modifyOrderReqNo == response.getReqNo()) {
						setBidAskBtnEnabled(true);
						modifyOrderReqNo = -1;
						boolean success = updateModifyOrder(response.getReturnMsg());
						// In landscape, a successful modify refreshes that screen and skips the
						// trade status and portfolio refreshes below.
						if (parent instanceof TradeLandscapeActivity && success) {
							((TradeLandscapeActivity) parent).sendAPIInfoRequest();
							continue;
						}
						if (Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity() instanceof TradeMain) {
							Activity act = ((TradeMain) Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity()).currentAct;
							if (act instanceof TradeStatusActivity && success) {
								((TradeMain) Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity())
										.refreshTradeStatus();
								continue;
							}
							if (act instanceof ClientPortfolioActivity && success) {
								((TradeMain) Util.GLOBAL_ACTIVITY.activityManager.getCurrentActivity())
										.refreshClientPortfolio();
							}
						}
					}
				}
			}
		}
	};

	public BidAskTicketForQuote() {
		super();
	}

	/**
	 * Stores the base y offset. It takes effect on the next popWindow.update call, which happens
	 * when the keypad opens or closes.
	 */
	public void setButtomHeight(int height) {
		buttomHeight = height;
	}

	/**
	 * Must run before refreshOrderTicket, because init, keyBoradInit and every later handler look
	 * up views through the popup content view and the keypad popup stored here.
	 */
	public void setView(Activity parent, PopupWindow pWin, PopupWindow keyboard) {
		this.parent = parent;
		this.popWindow = pWin;
		mKeyboard = keyboard;
		view = pWin.getContentView();
	}

	private int getKeyBoardHeight() {
		return KEYBORAD_HEIGHT;
	}

	/**
	 * Resources are taken from the popup content view. This throws if called before setView,
	 * because view is still null.
	 */
	@Override
	public Resources getResources() {
		return view.getResources();
	}

	/**
	 * Turns the modify reply into a return code and a reference, shows a result dialog, and
	 * returns true only when the code is RTN00000; apiMsgHandler uses that result to decide which
	 * screens to refresh.
	 */
	protected boolean updateModifyOrder(String responseMsg) {
		Resources res = view.getResources();
		boolean success = false;
		returnCode = "RTN00001";

		String returnRefNum = origRefNo;
		// A reply that is exactly "RTN00001" is kept as that code without parsing. JSON with
		// returnCode and refNum gives both; JSON with returnCode but no refNum, or with neither
		// key, gives RTN00002; errorCode gives that code. Other replies are split by
		// Util.getDELIMData: one field is the code, and more fields give the code and then the
		// reference.
		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("refNum")) {
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		// RTN00003 sets RESULT_CANCELED and, once the dialog is confirmed, logs the user out;
		// every other code sets RESULT_OK.
		if (returnCode.equals("RTN00003")) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK);
		}

		String title;
		String resultMsg = "";
		// Only success closes the ticket popup; a failure leaves the ticket open with its values
		// so the user can adjust and resend.
		if (returnCode.equals("RTN00000")) {
			title = res.getText(R.string.modOrd_change_success).toString();
			success = true;
			popWindow.dismiss();
		} else {
			title = res.getText(R.string.modOrd_change_fail).toString();
			// The message is looked up under "trade.error." plus the code, and falls back to
			// TradeMain.getRespString when there is no text for it.
			resultMsg = MessageUtil.getMessage("trade.error." + returnCode);
			if (resultMsg == null || resultMsg.equals("")) {
				resultMsg = TradeMain.getRespString(returnCode, res);
			}
		}

		// The reference is appended only on success; for a modify it is origRefNo unless the reply
		// supplied a new one.
		if (returnRefNum != null && returnCode.equals("RTN00000")) {
			resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": "
					+ returnRefNum;
		}

		Context alertContext = view.getContext();
		// With a floating ticket the dialog is built on the parent activity, and this activity is
		// finished with a downward slide.
		if (isFloatWindow) {
			alertContext = parent;
			finish();
			parent.overridePendingTransition(R.anim.push_down_out,
					R.anim.push_down_out);
		}

		AlertDialog.Builder builder;
		if (isFloatWindow && isPoputWindow) {
			builder = new AlertDialog.Builder(this.getParent());
		} else {
			builder = new AlertDialog.Builder(alertContext);
		}

		builder.setTitle(title);
		builder.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (returnCode.equals("RTN00003")) {
									Util.GLOBAL_ACTIVITY.Logout();
								}
								// Paired with changeOrientation(false) in showConfirm, so the
								// orientation setting is restored once the result is acknowledged.
								ScrollableTabActivity.changeOrientation(true);
							}
						});
		// Closes the progress dialog opened before the request, so the result dialog is not shown
		// beneath it.
		this.dissmissProgressDiog();
		builder.create().show();
		return success;
	}

	/**
	 * Puts the caret after the last character, so the next keypad digit appends instead of landing
	 * at position 0.
	 */
	private void setText(EditText et, String str) {
		int strLen = str.length();
		et.setText(str);
		et.setSelection(strLen, strLen);
	}

	/**
	 * A negative price leaves the field untouched but still refreshes the quote button text. For
	 * auction the field is cleared and locked, and a zero price clears the field instead of
	 * showing "0.000".
	 */
	public void setPrice(double price) {
		if (price >= 0) {
			if (isOrdTypeAUCTION()) {
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			} else {
				if (price > 0) {
					et_price.setText(priceFormatter.format(price));
				} else {
					et_price.setText("");
				}
				et_price.setEnabled(true);
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(true);
			}
		}
		if (rtQuoteButton.getVisibility() == View.VISIBLE) {
			setRtQuoteBtnText();
		}
	}

	/**
	 * Product "1" shows the delayed-quote label when the user count from ConnectionTool is zero,
	 * negative or unparsable (it then stays 0), and the real-time label otherwise; product "3"
	 * always shows the delayed label, and any other product shows the real-time label.
	 */
	public void setRtQuoteBtnText() {
		if (ConnectionTool.userProductId.equals("1")) {
			int userCnt = 0;
			try {
				userCnt = Integer.parseInt(ConnectionTool.getUserCount());
			} catch (Exception e) {
			}
			if (userCnt <= 0) {
				rtQuoteButton
						.setText(res.getString(R.string.OrdTicket_DLQuote));
			} else {
				rtQuoteButton
						.setText(res.getString(R.string.OrdTicket_RTQuote));
			}
		} else if (ConnectionTool.userProductId
				.equals("3")) {
			rtQuoteButton.setText(res.getString(R.string.OrdTicket_DLQuote));
		} else {
			rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));
		}
	}

	/**
	 * Returns 0 for auction tickets and for an empty field. NumberFormat.parse reads from the
	 * start and stops at the first character it cannot use, so "12.5x" gives 12.5; text it cannot
	 * start on is logged and gives 0.
	 */
	private double getPrice() {
		String tempStr = et_price.getText().toString();
		if (queueType.equals("A")) {
			tempStr = "";
		}
		if (tempStr.equals("")) {
			tempStr = "0.0";
		}
		double price = 0;
		try {
			price = priceFormatter.parse(tempStr).doubleValue();
		} catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, e.toString());
			}
		}
		return price;
	}

	/**
	 * Commas are removed before parsing, so "12,000" gives 12000. An empty field is written back
	 * as "0", which fires the field's listeners. A value that does not fit an int, such as
	 * "3000000000", is logged and gives 0.
	 */
	private int getQty() {
		String tempStr = et_qty.getText().toString().replaceAll(",", "");
		if (tempStr.equals("")) {
			tempStr = "0";
			et_qty.setText(tempStr);
		}
		int qty = 0;
		try {
			qty = Integer.valueOf(tempStr);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, e.toString());
			}
		}
		return qty;
	}

	/**
	 * Maps an order type spinner position to its order type code.
	 * 
	 * @param spinnerPos
	 * @return orderType code.
	 */
	private String getOrderType(int spinnerPos) {
		String s;
		switch (spinnerPos) {
		case 0:
			s = "E";
			break;
		case 1:
			s = "A";
			break;
		case 2:
			s = "S";
			break;
		case 3:
			s = "A";
			break;
		case 4:
			s = "I";
			break;
		case 5:
			s = "O";
			break;
		case 6:
			s = "P";
			break;
		// Positions outside 0 to 6 give an empty code, which validation reports as an error, so
		// nothing is sent.
		default:
			s = "";
			break;
		}
		return s;
	}

	/**
	 * Builds the modify message from six fields in this order: session, origRefNo, orderRefId,
	 * msc, price and quantity, separated by '|'. Each field is URL-encoded, which turns a '|'
	 * inside a value into %7C so it cannot split the message. The price is Double.toString, so
	 * 12.5 is sent as "12.5".
	 */
	protected void sendAPIModifyOrderRequest() {
		Resources res = view.getResources();

		String price = Double.toString(getPrice());
		String qty = Integer.toString(getQty());

		String urlPath = ConnectionTool.trade_url
				+ res.getText(R.string.modify_order_url).toString();

		StringBuffer sb = new StringBuffer();
		// session id
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");

		// origRefNo
		try {
			sb.append(URLEncoder.encode(origRefNo, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(origRefNo);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(orderRefId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(orderRefId);
		}
		sb.append("|");

		try {
			sb.append(URLEncoder.encode(msc, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(msc);
		}
		sb.append("|");
		// price
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}
		sb.append("|");

		// qty
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}

		// A reply is required, so it comes back through apiMsgQueue and is matched by
		// modifyOrderReqNo in apiMsgHandler.
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);

		// notifyAPIMsgThread wakes the sending thread so the queued request goes out without
		// waiting.
		modifyOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Resets every ticket field from the Intent extras, so a reused ticket carries nothing over
	 * except orderRefId, which keeps its previous value when ORDER_REF_ID is absent. It then runs
	 * init and keyBoradInit in that order, since the keypad handlers use fields that init assigns.
	 */
	public void refreshOrderTicket(Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle.containsKey("BID_ASK")) {
			BID_ASK = bundle.getString("BID_ASK");
		} else {
			BID_ASK = "B";
		}

		if (bundle.containsKey("STOCK_CODE")) {
			stockStr = bundle.getString("STOCK_CODE");
		} else {
			stockStr = "";
		}
		msc = stockStr;
		// Strips leading zeros for cache lookups and requests: "00700" becomes "700" while msc
		// keeps "00700". STOCK_CODE must be present and numeric here, since "" or letters make
		// parseInt throw.
		stockStr = String.valueOf(Integer.parseInt(stockStr));

		if (bundle.containsKey("GTD")) {
			tradeDate = bundle.getString("GTD");
		} else {
			tradeDate = "";
		}
		if (bundle.containsKey("QTY")) {
			inQty = bundle.getInt("QTY");
		} else {
			inQty = 0;
		}

		if (bundle.containsKey("SET_NOMINAL_PRICE")) {
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		} else {
			setNominal = false;
		}

		if (bundle.containsKey("NEWS_CONTENT")) {
			isNewsContent = bundle.getBoolean("NEWS_CONTENT");
		} else {
			isNewsContent = false;
		}

		// With a nominal price the given price is ignored, and init later shows the nominal price
		// from stockInfo instead.
		if (!setNominal && bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE");
		} else {
			price = 0;
		}

		if (bundle.containsKey("ALLOW_ACTION")) {
			allowAction = bundle.getString("ALLOW_ACTION");
		} else {
			allowAction = "R";
		}

		if (bundle.containsKey("QUEUE_TYPE")) {
			queueType = bundle.getString("QUEUE_TYPE");
		} else {
			queueType = "";
		}
		if (bundle.containsKey("ORDER_ACTION")) {
			orderAction = bundle.getString("ORDER_ACTION");
		} else {
			orderAction = "N";
		}
		if (bundle.containsKey("REF_NO")) {
			origRefNo = bundle.getString("REF_NO");
		} else {
			origRefNo = "";
		}

		if (bundle.containsKey("SRC")) {
			fromSrc = bundle.getString("SRC");
		} else {
			fromSrc = FROM_QUOTE;
		}

		if (bundle.containsKey("ORDER_REF_ID")) {
			orderRefId = bundle.getString("ORDER_REF_ID");
		}

		init();
		keyBoradInit();

	}

	/**
	 * Binds the keypad popup. One listener class serves every key, tells keys apart by view id,
	 * and edits whichever of the price or quantity fields has focus; with neither field focused, a
	 * key press does nothing.
	 */
	private void keyBoradInit() {
		tr_spinner = (TableRow) mKeyboard.getContentView().findViewById(
				R.id.tableRowSpinner);
		tv_key = (TextView) mKeyboard.getContentView()
				.findViewById(R.id.tv_key);
		keySpinner = (Spinner) mKeyboard.getContentView().findViewById(
				R.id.keySpinner);

		View bt1 = mKeyboard.getContentView().findViewById(R.id.dig1);

		class DigOnClickListener implements View.OnClickListener {

			public void onClick(View v) {
				EditText price = (EditText) view.findViewById(R.id.EditTextPrice);
				EditText qty = (EditText) view.findViewById(R.id.EditTextQty);
				EditText focus = null;
				if (price.isFocused()) {
					focus = price;
				} else if (qty.isFocused()) {
					focus = qty;
				}

				if (focus != null) {
					// Close hides the keypad and drops the ticket back to its base offset.
					if (v.getId() == R.id.bt_close) {
						mKeyboard.dismiss();
						popWindow.update(0, buttomHeight, -1, -1);
						updateBidAskButton();
					} else if (v.getId() == R.id.bt_del) {
						// 删除
						int beforeLenght = focus.getText().toString().length();
						// With no selection, delete removes the character before the caret, and if
						// that character is a grouping comma it removes the digit before it too:
						// with the caret after the comma in "1,000", "1," is deleted and "000"
						// remains. At caret 0 nothing is removed; a selection is removed whole.
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();

						if (st == end) {
							if (st > 0){
								String last_st = String
										.valueOf(focus.getText().charAt(st - 1));
								if (last_st != null && !last_st.equals("")
										&& last_st.equals(",")) {
									focus.getText().delete(st - 2, end);
								} else {
									focus.getText().delete(st - 1, end);
								}
							}
						} else {
							focus.getText().delete(st, end);
						}
						// The quantity is regrouped after a delete and the caret is moved by the
						// change in length: deleting at the end of "12,345" gives "12,34",
						// regrouped as "1,234", so the length drops from 6 to 5 and the caret goes
						// from 6 to 5.
						if (et_qty.isFocused()) {
							if (et_qty.getText() != null
									&& !et_qty.getText().toString().equals("")) {

								String text = focus.getText().toString()
										.replaceAll(",", "");
								et_qty.setText(qtyFormatter.format(Long
										.valueOf(text)));
								int afterLength = focus.getText().toString()
										.length();
								int spread = afterLength - beforeLenght;
								if (st + spread >= 0) {
									et_qty.setSelection(st + spread);
								} else {
									et_qty.setSelection(0);
								}
							}
						}

					} else if (v.getId() == R.id.bt_dot) {
						// . 按钮
						String str = (String) ((TextView) v).getText();

						// The dot key edits only the price field, and only while it has no dot
						// yet, replacing any selection.
						if (price == focus) {
							if (focus.getText().toString().indexOf('.') < 0) {
								int st = focus.getSelectionStart();
								int end = focus.getSelectionEnd();
								if (end != st) {
									focus.getText().delete(st, end);
								}
								focus.getText().insert(st, str);
							}
						}
					} else if (v.getId() == R.id.keyreturn) {
						// move from price to qty, or close the keyboard after qty
						EditText et = null;
						// Return moves from price to quantity and points the quick-pick at
						// quantity. From quantity it closes the keypad, and et stays null, so the
						// remark label is cleared.
						if (focus == price) {
							qty.requestFocus();
							et = et_qty;
						} else if (focus == qty) {
							mKeyboard.dismiss();
							popWindow.update(0, buttomHeight, -1, -1);
							updateBidAskButton();
						}
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner, et);

					} else {
						// 具体的某个数字
						int beforeLenght = focus.getText().toString().length();

						// Each digit key inserts its own label text at the caret, replacing any
						// selection; for quantity, the text is then regrouped through getQty.
						String str = (String) ((TextView) v).getText();

						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						if (end != st) {
							focus.getText().delete(st, end);
						}
						focus.getText().insert(st, str);
						if (et_qty.isFocused()) {
							et_qty.setText(qtyFormatter.format(getQty()));

							int afterLength = focus.getText().toString()
									.length();

							// The caret keeps its place relative to the digits despite new commas:
							// typing "5" at the end of "1,234" gives "12,345", so the length goes
							// from 5 to 6 and the caret from 5 to 6. If the shift would leave the
							// caret at 0 or before, it is put at 1.
							int spread = afterLength - beforeLenght;
							if (st + spread > 0) {
								et_qty.setSelection(st + spread);
							} else {
								et_qty.setSelection(1);
							}
						}
					}
				}

			}

		}
		// The digit, dot, return, delete and close keys all get this same listener behaviour; the
		// id checks inside it decide what each key does.
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig2);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig3);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig4);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig5);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig6);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig7);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig8);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig9);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig0);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig20);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig30);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.keyreturn);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.bt_dot);
		bt1.setOnClickListener(new DigOnClickListener());
		mKeyboard.getContentView().findViewById(R.id.bt_del).setOnClickListener(new DigOnClickListener());
		mKeyboard.getContentView().findViewById(R.id.bt_close).setOnClickListener(new DigOnClickListener());

	}

	/**
	 * Sets the label to the remark for et and rebinds the spinner to et. Choosing an item writes
	 * its text into et with the caret at the end, and tapping the label rebuilds the list around
	 * et's current value before opening it. Each call replaces the previous listeners, so the
	 * field passed last wins.
	 */
	private void showSpinner(TextView tv_key, final Spinner keySpinner,
			final EditText et) {
		tv_key.setText(getSpinnerRemark(et));
		keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String value = parent.getItemAtPosition(position).toString();
				et.setText(value);
				et.setSelection(value.length());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		tv_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSpinner(keySpinner, et);
				keySpinner.performClick();
			}
		});
	}

	/**
	 * Builds a remark such as "<left text> 50 <right text>" once per field from its step count;
	 * any other field, including null, gets "".
	 */
	private String getSpinnerRemark(EditText et) {
		String priceSpinner = "";
		if (et == this.et_price) {
			if (priceSpinnerRemark == null) {
				priceSpinnerRemark = getResources().getString(
						R.string.orderSpinnerValue_left)
						+ " "
						+ priceSpinnerCount
						+ " "
						+ getResources().getString(
								R.string.orderSpinnerValue_right);
			}
			priceSpinner = priceSpinnerRemark;
		} else if (et == this.et_qty) {
			if (qtySpinnerRemark == null) {
				qtySpinnerRemark = getResources().getString(
						R.string.orderSpinnerValue_left)
						+ " "
						+ qtySpinnerCount
						+ " "
						+ getResources().getString(
								R.string.orderSpinnerValue_right);
			}
			priceSpinner = qtySpinnerRemark;
		}
		return priceSpinner;
	}

	/***
	 * 控件的用户界面初始化
	 */
	@Override
	protected void init() {
		// Must run after refreshOrderTicket has set the ticket fields, since the title, the stock
		// lookup, the starting values and the visible rows below all depend on them.
		super.init();
		// Reads the session from the login data; it is sent as the first field of every order
		// request.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		tl_ticket = (LinearLayout) view.findViewById(R.id.TicketLayout);
		toBidAskLayout = (TableLayout) view.findViewById(R.id.ToBidAskLayout);
		layout_ticket = (TableLayout) view.findViewById(R.id.layout_ticket);
		res = view.getContext().getResources();
		tv_title = (TextView) view.findViewById(R.id.TextView_Title);
		lv_title = (LinearLayout) view.findViewById(R.id.lv_title);
		tv_stockName = (TextView) view.findViewById(R.id.StockNameValue);
		tv_ordertype_land = (TextView) view
				.findViewById(R.id.tv_ordertype_land);
		tv_orderType2 = (TextView) view.findViewById(R.id.tv_orderType2);

		tv_stockCode = (TextView) view.findViewById(R.id.StockCodeValue);
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);
		tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);
		rtQuoteButton = (Button) view.findViewById(R.id.Btn_RTQuote);

		et_price = (EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setBackgroundResource(R.drawable.edittext_bg);
		et_price.setEnabled(true);
		et_price.setText("");

		final String plus = view.getContext().getString(R.string.OrdTicket_Plus);
		final String minus = view.getContext().getString(R.string.OrdTicket_Minus);

		switchLiner = (LinearLayout) view.findViewById(R.id.switch_bag);
		yes = (TextView) view.findViewById(R.id.yes_text);
		no = (TextView) view.findViewById(R.id.no_text);
		// Tapping the switch flips isAON and aon together and swaps the Y and N labels; the order
		// type listener disables the switch for auction and special limit.
		switchLiner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isAON){
					switchLiner.setBackgroundResource(R.drawable.icon_switch_off_bg);
					no.setVisibility(View.VISIBLE);
					yes.setVisibility(View.GONE);
					aon = "N";
					isAON = false;
				}else{
					switchLiner.setBackgroundResource(R.drawable.icon_switch_on_bg);
					no.setVisibility(View.GONE);
					yes.setVisibility(View.VISIBLE);
					aon = "Y";
					isAON = true;
				}
			}
		});

		// When add_Sub is "0", the plus and minus views keep their ids. Otherwise the roles are
		// swapped: "up" is the view with the minus id but shows the plus label, which mirrors the
		// button order.
		if("0".equals(ConnectionTool.add_Sub)){
			priceUpButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			priceUpButton.setText(plus);
			priceDownButton.setText(minus);
			qtyUpButton.setText(plus);
			qtyDownButton.setText(minus);
		}else{
			priceUpButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			priceUpButton.setText(plus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton.setText(minus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			qtyUpButton.setText(plus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton.setText(minus);
		}

		priceUpButton.setEnabled(true);
		priceDownButton.setEnabled(true);
		toBidButton = (Button) view.findViewById(R.id.Btn_ToBid);

		toBidButton.setText(R.string.OrdTicket_Bid);

		toAskButton = (Button) view.findViewById(R.id.Btn_ToAsk);
		toAskButton.setText(R.string.OrdTicket_Ask);

		et_qty = (EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setBackgroundResource(R.drawable.edittext_bg);
		et_qty.setText("");

		tr_ordType = (TableRow) view.findViewById(R.id.TableRow_OrdType);
		ordTypeSpinner = (Spinner) view.findViewById(R.id.OrdTypeSpinner);

		// read the items from the resource first, then build the spinner adapter from them
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(
				view.getContext(), 
				R.array.queuetypeArray,
				R.layout.my_normal_spinner_item_style);
		int itemCnt = adaptertmp.getCount();
		String [] tradeItem = new String[itemCnt];
		for (int i=0; i<itemCnt;i++){
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				view.getContext(), 
				android.R.layout.simple_spinner_item,
				tradeItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ordTypeSpinner.setAdapter(adapter);

		view.setFocusableInTouchMode(true);
		// Back on key-down closes the ticket popup, and any key event also closes the keypad.
		// Returning false lets the key keep its normal handling.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null) {
						popWindow.dismiss();
					}
				}
				if (mKeyboard != null) {
					mKeyboard.dismiss();
				}
				return false;
			}
		});
		bidAskButton = (Button) view.findViewById(R.id.Btn_BidAsk);
		setBidAskBtnEnabled(true);

		resetButton = (Button) view.findViewById(R.id.Btn_Reset);

		resetLandSize();

		TextView label = (TextView) view.findViewById(R.id.TextView_Price);
		label.setText(res.getString(R.string.OrdTicket_Price));
		label.setTextAppearance(view.getContext(), R.style.LabelText);

		TextView label1 = (TextView) view.findViewById(R.id.TextView_Qty);
		label1.setText(res.getString(R.string.OrdTicket_Qty));
		label1.setTextAppearance(view.getContext(), R.style.LabelText);

		TextView label2 = (TextView) view.findViewById(R.id.TextView_OrdType);
		label2.setText(res.getString(R.string.OrdTicket_OrderType));
		label2.setTextAppearance(view.getContext(), R.style.LabelText);

		TextView label3 = (TextView) view.findViewById(R.id.TextView_OrdType1);
		label3.setText(res.getString(R.string.OrdTicket_OrderType));
		label3.setTextAppearance(view.getContext(), R.style.LabelText);

		rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));

		updateBidAskButton();

		// On API 11 and later the fields keep a text input type, and the touch listeners swap in
		// TYPE_NULL only while handling a touch. Older releases use TYPE_NULL throughout, which
		// keeps the system keyboard from opening, so the app keypad is used.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			et_price.setInputType(InputType.TYPE_CLASS_TEXT);
			et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			et_price.setInputType(InputType.TYPE_NULL);
			et_qty.setInputType(InputType.TYPE_NULL);
		}

		// Everything in this block needs a stock code; without one, the title and stock rows keep
		// the values set above.
		if (!"".equals(stockStr)) {

			if (isNewsContent) {
				lv_title.setVisibility(View.GONE);
				toBidAskLayout.setVisibility(View.VISIBLE);
			} else {
				lv_title.setVisibility(View.VISIBLE);
				toBidAskLayout.setVisibility(View.GONE);
			}

			if (orderAction
					.equals("N")) {

				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.OrdTicket_Bid));
				} else {
					tv_title.setText(res.getText(R.string.OrdTicket_Ask));
				}

			} else {
				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.modOrd_bid_title));
				} else {
					tv_title.setText(res.getText(R.string.modOrd_ask_title));
				}
				tv_title.setText(tv_title.getText() + "(" + origRefNo + ")");
			}
			ordTypeSpinner.setVisibility(View.VISIBLE);
			tv_orderType2.setVisibility(View.GONE);

			// update stock name, stock code, currency,
			// lot size
			RecentSearchStruct rss = ConnectionTool.getRecentStock(stockStr);
			// Cached data is used only when there is no nominal price. A nominal price always
			// sends a quote request, whose reply reaches updateStockInfo through refresh.
			if (!setNominal && rss != null) {
				updateStockInfo();
			} else {
				sendStockInfoRequest();
			}

			tv_title.setTextSize(18);
			tv_title.setTextColor(Color.rgb(255, 255, 255));

		}

		if (fromSrc.equals(FROM_PORTFOLIO)
				|| fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate)
					.toString().trim());
		}

		// Closes the keypad and lowers the ticket before opening the quote window;
		// isOpenRTQuoteWin is cleared first, so the window always opens.
		rtQuoteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mKeyboard.dismiss();
				popWindow.update(0, buttomHeight, -1, -1);
				isOpenRTQuoteWin = false;
				if (!isOpenRTQuoteWin) {
					openRTQuoteWin();
				}
			}
		});

		// Runs after the stock info update above, so it replaces the quantity that update set: a
		// positive QTY extra wins, otherwise one step up from zero for the known lot size.
		if (inQty > 0) {
			et_qty.setText(qtyFormatter.format(inQty));
		} else {
			et_qty.setText(qtyFormatter.format(Util.getQtyUp(0, stockInfo.getLotSize())));
		}

		// A nominal price here shows the current value in stockInfo; updateStockInfo writes it
		// again when the quote reply arrives.
		if (setNominal) {
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		} else {
			if (price != 0) {
				et_price.setText(priceFormatter.format(price));
			} else {
				et_price.setText(priceFormatter.format(0));
			}
		}

		if (allowAction
				.equals("R")) {
			resetButton.setText(R.string.OrdTicket_Reset);
		} else if (allowAction
				.equals("C")) {
			resetButton.setText(R.string.OrdTicket_Close);
		}

		// A ticket without a queue type shows the order type row for the user to choose. A fixed
		// type hides the row and locks the spinner at that type's position, and position 3,
		// auction, clears and locks the price.
		if (queueType.equals("")) {
			tr_ordType.setVisibility(View.VISIBLE);
			ordTypeSpinner.setSelection(0); // default selection is "enhanced limit"
			ordTypeSpinner.setEnabled(true);
		} else {
			tr_ordType.setVisibility(View.GONE);
			int position = getSpinnerPosition(queueType);
			ordTypeSpinner.setSelection(position);
			ordTypeSpinner.setEnabled(false);
			if (position == 3) {
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			}
		}

		// Hold-to-repeat for each plus and minus button. A long click sets its flag and posts its
		// Runnable after 300 ms; the Runnable steps and reposts every 80 ms while the flag is set;
		// ACTION_UP clears the flag and removes any pending run. Returning false leaves normal
		// touch and click handling in place.
		priceUpButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				}
				return false;
			}
		});

		qtyUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				qtyUpBtnDown = true;
				handler.postDelayed(qtyUpDelayed, 300);
				return false;
			}
		});

		qtyDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				qtyDownBtnDown = true;
				handler.postDelayed(qtyDownDelayed, 300);
				return false;
			}
		});

		priceUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				priceUpBtnDown = true;
				handler.postDelayed(priceUpDelayed, 300);
				return false;
			}
		});

		priceDownButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				}
				return false;
			}
		});

		priceDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				priceDownBtnDown = true;
				handler.postDelayed(priceDownDelayed, 300);
				return false;
			}
		});

		// A click steps once, unless the repeat flag is still set, in which case it only stops the
		// repeat.
		priceUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				} else {
					double price = getPrice();

					// Steps the price to the next value for the stock's spread type; setText keeps
					// the caret at the end.
					price = Util.getPriceUp(stockInfo
							.getSpreadType(), price);
					setText(et_price,
							priceFormatter.format(price));
				}
			}
		});

		priceDownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				} else {
					double price = getPrice();

					price = Util.getPriceDown(stockInfo
							.getSpreadType(), price);
					setText(et_price,
							priceFormatter.format(price));
				}
			}
		});

		qtyUpButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				}
				return false;
			}
		});

		qtyUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				} else {
					int qty = getQty();

					// Quantity steps go through the lot size, with Util.getQtyUp giving the next
					// value.
					qty = Util.getQtyUp(qty, stockInfo
							.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});

		qtyDownButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& qtyDownBtnDown) {
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				}
				return false;
			}
		});

		qtyDownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (qtyDownBtnDown) {
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				} else {
					int qty = getQty();

					qty = Util.getQtyDown(qty, stockInfo
							.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});

		// Clears the global preQuote flag and closes the ticket and the keypad, whatever label the
		// button shows.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.GLOBAL_ACTIVITY.preQuote = false;
				popWindow.dismiss();
				mKeyboard.dismiss();
			}
		});

		ordTypeSpinner.setSelection(0);

		ordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Auction clears the price, shows the hint "0", locks the price and AON, and
				// forces aon to "N". Special limit keeps the price editable but also forces AON
				// off and locks it. Other types unlock both and draw the switch off. Every branch
				// restyles the bid/ask button.
				if (isOrdTypeAUCTION(position)) {
					et_price.setText("");
					et_price.setHint("0");
					et_price.setEnabled(false);
					priceUpButton.setEnabled(false);
					priceDownButton.setEnabled(false);
					switchLiner.setEnabled(false);
					switchLiner.setBackgroundResource(R.drawable.icon_switch_off_enable_bg);
					no.setVisibility(View.VISIBLE);
					no.setHint(R.string.aon_n_text);
					no.setHintTextColor(res.getColor(R.color.text_grey));
					no.setText("");
					yes.setVisibility(View.GONE);
					aon = "N";
					isAON = false;

				} else if (isOrderTypeSPECIALLIMIT(position)) {
					et_price.setHint("");
					et_price.setEnabled(true);
					switchLiner.setEnabled(false);
					switchLiner.setBackgroundResource(R.drawable.icon_switch_off_enable_bg);
					no.setVisibility(View.VISIBLE);
					no.setHint(R.string.aon_n_text);
					no.setHintTextColor(res.getColor(R.color.text_grey));
					no.setText("");
					priceUpButton.setEnabled(true);
					priceDownButton.setEnabled(true);
					yes.setVisibility(View.GONE);
					aon = "N";
					isAON = false;
				} else {
					et_price.setHint("");
					et_price.setEnabled(true);
					priceUpButton.setEnabled(true);
					priceDownButton.setEnabled(true);
					no.setHint("");
					no.setText(R.string.aon_n_text);
					switchLiner.setBackgroundResource(R.drawable.icon_switch_off_bg);
					switchLiner.setEnabled(true);
				}
				updateBidAskButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateBidAskButton();

			}
		});

		toBidButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeBidAsk("B");
			}
		});

		toAskButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBidAsk("A");
			}
		});

		// Re-applies the button style, closes the keypad and reads the quantity without commas,
		// then requires allowTrade "Y". A null or empty allowTrade does nothing at all; any other
		// value shows the disallowed-trade message.
		bidAskButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateBidAskButton();
				if (mKeyboard.isShowing()) {
					mKeyboard.dismiss();
					popWindow.update(0, buttomHeight, -1, -1);
				}
				double stockCount = 0.0;
				if(et_qty.getText() != null && !et_qty.getText().toString().equals("")){					
					stockCount = Double.valueOf(et_qty.getText().toString().replace(",", ""));
				}
				int lotSize = stockInfo.getLotSize();
				final Context mContext = v.getContext();
				String isTrade = ConnectionTool.loginDataMap.get("allowTrade");
				if(isTrade != null && !isTrade.equals("")){
					if(isTrade.equals("Y")){
						// AON is refused above 3000 lots: with a lot size of 500 the limit is
						// 1,500,000 shares, so 1,500,500 with AON on shows a message instead of
						// the confirmation.
						if(lotSize > 0 && stockCount > lotSize*3000 && isAON){
							AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
							ab.setMessage(MessageUtil.getMessage("trade.error.aon.notavailable"));
							final AlertDialog adDialog = ab.create();
							adDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
									.getText(R.string.confirm),
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									adDialog.dismiss();
								}
							});
							adDialog.show();
						}else{
							showConfirm(mContext, lotSize, stockCount);
						}
					}else{
						AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
						ab.setMessage(MessageUtil.getMessage("trade.error.disallowtrade"));
						final AlertDialog adDialog = ab.create();
						adDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
								.getText(R.string.confirm),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								adDialog.dismiss();
							}
						});
						adDialog.show();
					}
				}
			}
		});
		// Tapping the price field points the quick-pick at price and, if the keypad is hidden,
		// raises the ticket by the keypad height and shows the keypad at the bottom of the popup
		// layout.
		et_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner, et_price);
				if (!mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation((View) parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM, 0,
							Util.GLOBAL_ACTIVITY.getButtomHeight());
				}
			}
		});

		et_price.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tr_spinner.setVisibility(View.VISIBLE);
				boolean returnValue = false;
				// The field handles the touch with TYPE_NULL in place, so the caret moves without
				// the system keyboard opening, and then its input type is restored; older releases
				// select all the text instead.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					int inType = ((EditText) v).getInputType();
					// Backup the input type
					((EditText) v).setInputType(InputType.TYPE_NULL);

					((EditText) v).onTouchEvent(event);

					((EditText) v).setInputType(inType); // Restore input type
					returnValue = true;
					v.requestFocus();
				} else {
					((EditText) v).selectAll();
				}
				showSpinner(tv_key, keySpinner, et_price);
				return returnValue;
			}
		});

		et_qty.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tr_spinner.setVisibility(View.VISIBLE);
				boolean returnValue = false;
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					int inType = ((EditText) v).getInputType();
					// Backup the input type
					((EditText) v).setInputType(InputType.TYPE_NULL);

					((EditText) v).onTouchEvent(event);

					((EditText) v).setInputType(inType); // Restore input type
					returnValue = true;
					v.requestFocus();
				} else {
					((EditText) v).selectAll();
				}
				showSpinner(tv_key, keySpinner, et_qty);

				return returnValue;
			}
		});

		// fill in one lot when a price is entered while the qty is zero
		et_price.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{ }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Typing a price other than "" or "0" while the quantity is zero fills in one step
				// up from zero for the current lot size; getQty also writes "0" into an empty
				// quantity field on the way.
				if(getQty() == 0 &&  !"".equals(s.toString()) && !"0".equals(s.toString())){
					et_qty.setText(qtyFormatter.format(Util.getQtyUp(0, stockInfo.getLotSize())));
				}
			}
		});

		// Gaining focus, like a tap, points the quick-pick at the field and opens the keypad if
		// needed; losing focus does nothing.
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_price);
				}
				if (hasFocus && !mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation((View) parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM, 0,
							Util.GLOBAL_ACTIVITY.getButtomHeight());
				}
			}
		});

		et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_qty);
				}

				if (hasFocus && !mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation((View) parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM,
							0, Util.GLOBAL_ACTIVITY.getButtomHeight());
				}
			}
		});

		et_qty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner, et_qty);
				if (!mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation((View) parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM, 0,
							Util.GLOBAL_ACTIVITY.getButtomHeight());
				}
			}
		});
		// The stepper buttons and the currency and lot labels start visible; the rows below then
		// change by source.
		rtQuoteButton.setVisibility(View.VISIBLE);
		priceUpButton.setVisibility(View.VISIBLE);
		priceDownButton.setVisibility(View.VISIBLE);
		qtyUpButton.setVisibility(View.VISIBLE);
		qtyDownButton.setVisibility(View.VISIBLE);
		tv_currency.setVisibility(View.VISIBLE);
		tv_lotsize.setVisibility(View.VISIBLE);

		View tmpView = view.findViewById(R.id.StockName_row);
		// From a quote, the stock name row is hidden and the price row gets 25 px of top padding
		// in its place.
		if (fromSrc.equals(FROM_QUOTE)) {
			tmpView.setVisibility(View.GONE);
			tmpView = view.findViewById(R.id.stockPrice_row);
			tmpView.setPadding(tmpView.getPaddingLeft(), 25,
					tmpView.getPaddingRight(), tmpView.getPaddingBottom());
		} else {
			tmpView.setVisibility(View.VISIBLE);
		}

		if (fromSrc.equals(FROM_PORTFOLIO)
				|| fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate)
					.toString().trim());
		}

		tmpView = view.findViewById(R.id.OrderType_Row1);
		tmpView.setVisibility(View.GONE);
		tv_ordertype_land.setVisibility(View.GONE);
		View orderType = view.findViewById(R.id.TableRow_OrdType);

		// From trade status, the fixed order type is shown as a label in place of the spinner row
		// and the AON row is hidden; landscape sources hide the quote button and show the label in
		// the landscape slot.
		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			tmpView.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			TextView orderTypeValue = (TextView) view
					.findViewById(R.id.TextView_OrderTypeValue);
			orderTypeValue.setText(getOrderType(res, queueType));

			tmpView = view.findViewById(R.id.tab_aon);
			tmpView.setVisibility(View.GONE);

		} else if (fromSrc.equals(FROM_TRADE_LAND_ORDER)
				|| fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			rtQuoteButton.setVisibility(View.GONE);
			tv_ordertype_land.setVisibility(View.VISIBLE);
			tv_ordertype_land.setText(getOrderType(res, queueType));
		} else {
			orderType.setVisibility(View.VISIBLE);
		}
		setRtQuoteBtnText();

	}

	/**
	 * Applies only to the landscape sources: the buttons lose 12 and 8 px of height, the main rows
	 * share tight margins, the AON row is hidden, and both fields grow 100 px wider.
	 */
	private void resetLandSize() {

		if (fromSrc.equals(FROM_TRADE_LAND_ORDER)
				|| fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			ViewGroup.LayoutParams lp1 = this.bidAskButton.getLayoutParams();
			ViewGroup.LayoutParams lp2 = this.resetButton.getLayoutParams();

			lp1.height -= 12;
			lp2.height -= 8;
			bidAskButton.setLayoutParams(lp1);
			resetButton.setLayoutParams(lp2);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, -3, 0, -3);
			View v = view.findViewById(R.id.stockPrice_row);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.stockQty_row);
			v.setLayoutParams(lp);

			v = view.findViewById(R.id.TableRow_OrdType);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.TableRow_bidAskBtn);
			v.setLayoutParams(lp);

			v = view.findViewById(R.id.StockName_row);
			v.setLayoutParams(lp);

			v = view.findViewById(R.id.tab_aon);
			v.setVisibility(View.GONE);

			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpt.setMargins(0, -4, 0, -1);

			v = view.findViewById(R.id.TextView_Currency);
			v.setLayoutParams(lpt);
			v = view.findViewById(R.id.TextView_Lot);
			v.setLayoutParams(lpt);

			ViewGroup.LayoutParams lp_price = et_price.getLayoutParams();
			ViewGroup.LayoutParams lp_qty = et_qty.getLayoutParams();
			lp_price.width += 100;
			lp_qty.width += 100;
			et_price.setLayoutParams(lp_price);
			et_qty.setLayoutParams(lp_qty);

		}

	}

	/**
	 * Switches the side only when it actually changes, restyling background, header, title and
	 * button to match; a trade status ticket always labels the button as confirm.
	 */
	public void changeBidAsk(String bid_ask) {

		if ("A".equals(bid_ask)) {
			if (BID_ASK.equals("B")) {
				BID_ASK = "A";

				tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);

				lv_title.setBackgroundResource(R.drawable.askheaderbg);

				tv_title.setText(R.string.OrdTicket_Ask);

				bidAskButton.setBackgroundResource(R.drawable.askbutton);

				bidAskButton.setText(R.string.OrdTicket_Ask);
			}
		} else if ("B".equals(bid_ask)) {
			if (BID_ASK.equals("A")) {

				BID_ASK = "B";
				tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);

				lv_title.setBackgroundResource(R.drawable.bidheaderbg);

				tv_title.setText(R.string.OrdTicket_Bid);
				bidAskButton.setBackgroundResource(R.drawable.bidbutton);

				bidAskButton.setText(R.string.OrdTicket_Bid);

			}
		}

		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}

		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}

	/**
	 * Re-applies colours and button text from BID_ASK. The title is rewritten only for new orders,
	 * so a modify title with its reference stays, and portfolio sources always show the liquidate
	 * title.
	 */
	private void updateBidAskButton() {

		Resources res = view.getResources();
		if ("N".equals(orderAction)) {
			if (BID_ASK.equals("B")) {
				tv_title.setText(R.string.OrdTicket_Bid);
			} else if (BID_ASK.equals("A")) {
				tv_title.setText(R.string.OrdTicket_Ask);
			}
		}

		if (BID_ASK.equals("B")) {

			tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);

			lv_title.setBackgroundResource(R.drawable.bidheaderbg);

			bidAskButton.setBackgroundResource(R.drawable.bidbutton);
			bidAskButton.setText(R.string.OrdTicket_Bid);

		} else if (BID_ASK.equals("A")) {
			tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);

			lv_title.setBackgroundResource(R.drawable.askheaderbg);

			bidAskButton.setBackgroundResource(R.drawable.askbutton);

			bidAskButton.setText(R.string.OrdTicket_Ask);

		}

		if (fromSrc.equals(FROM_PORTFOLIO)
				|| fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate)
					.toString().trim());
		}

		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}

		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}

	/**
	 * Builds the new-order message, '|'-separated: session, password when included, side, stock
	 * code, order type, price, quantity, good-till date, three empty fields, validity type, aon
	 * and a closing "Y". A buy of 1000 of stock 700 at 12.5 with type "E" ends
	 * "…|B|700|E|12.5|1000|D||||TODAY|N|Y", with D the first sorted good-till date.
	 */
	private void sendAPINewOrderRequest() {
		Resources res = view.getResources();
		String urlPath = ConnectionTool.trade_url
				+ res.getText(R.string.new_order_url).toString();

		StringBuffer sb = new StringBuffer();
		// session id
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		//password
		if (password != null && !password.equals("") || !(ConnectionTool.loginDataMap.get("transactionProtection").equals("Y"))){
			// The password field is included when a password was typed, or when the login's
			// transactionProtection is not "Y"; otherwise the message goes straight from session
			// to side.
			sb.append(password);
			sb.append("|");
		}
		
		// bid/ask
		String BuySell;
		// Any side other than "B" is sent as a sell, "S".
		if (BID_ASK.equals("B")) {
			BuySell = "B";
		} else {
			BuySell = "S";
		}

		try {
			sb.append(URLEncoder.encode(BuySell, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(BuySell);
		}
		sb.append("|");

		// stock code
		try {
			sb.append(URLEncoder.encode(stockStr, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(stockInfo.getStockCode());
		}
		sb.append("|");

		// order type
		int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
		// ArrayAdapter item ids equal positions, so the selected id cast above is the spinner
		// position that getOrderType maps.
		String orderType = getOrderType(spinnerPos);
		try {
			sb.append(URLEncoder.encode(orderType, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(orderType);
		}
		sb.append("|");

		// price
		String price = Double.toString(getPrice());
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}
		sb.append("|");

		// qty
		String qty = Integer.toString(getQty());
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}
		sb.append("|");

		// goodTillDate
		String[] gtd = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
		// The first entry of the sorted good-till list from the login data is sent; with no list,
		// the field is empty.
		if (gtd != null && gtd.length > 0) {
			tradeDate = gtd[0];
		} else {
			tradeDate = "";
		}
		try {
			sb.append(URLEncoder.encode(tradeDate, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(tradeDate);
		}

		// empty fields
		sb.append("|");
		sb.append("|");
		sb.append("|");

		// validityType
		sb.append(validityType);
		sb.append("|");

		// aon
		sb.append(aon);
		sb.append("|");
		
		sb.append("Y");

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);

		// The reply comes back through apiMsgQueue and is matched by newOrderReqNo.
		newOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Disabled once an order is sent and enabled again when its reply is matched or the user
	 * cancels, so a second submission cannot start while one is pending.
	 */
	private void setBidAskBtnEnabled(boolean enable) {
		bidAskButton.setEnabled(enable);
	}

	/**
	 * Maps an order queue type code to its order type spinner position.
	 * 
	 * @param queueType
	 *            , L: Limited, E: Enhanced limit, S: Special Limit,
	 *            A: Auction, O: Odd lot, P: Balance lot
	 * @return spinner position
	 */
	private int getSpinnerPosition(String queueType) {
		// Unknown or empty codes give position 0.
		int position = 0;
		if (queueType.equals("L")) {
			position = 0;
		} else if (queueType.equals("E")) {
			position = 1;
		} else if (queueType.equals("S")) {
			position = 2;
		} else if (queueType.equals("A")) {
			position = 3;
		} else if (queueType.equals("O")) {
			position = 4;
		} else if (queueType.equals("P")) {
			position = 5;
		}

		return position;
	}

	/**
	 * For positions 0 to 4, the label comes from queuetypeArray at the spinner's selected id
	 * rather than at the argument; 5 and 6 use fixed strings, and anything else gives "".
	 */
	private String getSpinnerText(int position) {
		String spinnerText;
		switch (position) {
		case 0:
			String[] strings = view.getContext().getResources()
					.getStringArray(R.array.queuetypeArray);
			spinnerText = strings[(int) this.ordTypeSpinner
					.getSelectedItemId()];
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			spinnerText = view.getContext().getResources()
					.getStringArray(R.array.queuetypeArray)[(int) this.ordTypeSpinner
					.getSelectedItemId()];
			break;

		case 5:
			spinnerText = view.getContext().getResources()
					.getText(R.string.queue_type_O).toString();
			break;
		case 6:
			spinnerText = view.getContext().getResources()
					.getText(R.string.queue_type_P).toString();
			break;
		default:
			spinnerText = "";
			break;
		}
		return spinnerText;
	}

	/**
	 * Copies cached stock data into stockInfo and the display. With a positive lot size, say 500,
	 * the lot label reads "500 / " plus the lot word and the quantity is set to one lot, 500;
	 * otherwise both keep their current text.
	 */
	private void updateStockInfo(RecentSearchStruct rss) {
		if (rss != null) {
			stockInfo.setValuesFromRecent(rss);
			stockInfo.setStockCode(StockFormatter.formatCode(stockStr));
			// update stock name
			tv_stockName.setText(stockInfo.getStockName());
			// update stock code
			tv_stockCode.setText(StockFormatter.formatCode(stockInfo.getStockCode()));
			// update currency
			tv_currency.setText(stockInfo.getCurrency());
			// update lot size
			Resources res = view.getContext().getResources();
			if (stockInfo.getLotSize() > 0) {
				tv_lotsize.setText(stockInfo.getLotSize() + " / "
						+ res.getString(R.string.OrdTicket_Lot));
				// update qty based on lot size
				et_qty.setText(qtyFormatter.format(stockInfo.getLotSize()));
			}
			// A nominal-price ticket shows the nominal price from the data just copied.
			if (setNominal) {
				// / 设置名义价格
				et_price.setText(priceFormatter.format(stockInfo
						.getNominalPrice()));
			}
			if (isOpenRTQuoteWin) {
				isOpenRTQuoteWin = false;
			}
		}
	}

	/**
	 * Looks up the stripped code in the cache; a miss passes null, which changes nothing.
	 */
	private void updateStockInfo() {
		if (!"".equals(stockStr)) {
			RecentSearchStruct rss = ConnectionTool.getRecentStock(stockStr);
			updateStockInfo(rss);
		}
	}

	/**
	 * Clears the stock labels and quantity, cancels the previous quote request, then requests this
	 * code alone. Field IDs are listed only when the stock is not cached, so a cached stock is
	 * requested with an empty field list. The reply reaches updateStockInfo through refresh.
	 */
	private void sendStockInfoRequest() {
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency.setText("");
		tv_lotsize.setText("");
		et_qty.setText("");

		this.removeRequest(codes, fieldIDs);
		String code = stockStr;
		codes.clear();
		codes.add(code);
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);
		if (cacheStockInfo == null) {
			this.fieldIDs.add("2");
			this.fieldIDs.add("3");
			this.fieldIDs.add("4");
			this.fieldIDs.add("84");
			this.fieldIDs.add("85");
			this.fieldIDs.add("201");
		}

		sendRequest(codes, fieldIDs, false);
	}

	/**
	 * True for any position whose mapped code is "A".
	 */
	private boolean isOrdTypeAUCTION(int position) {
		return "A".equals(getOrderType(position));
	}
	
	private boolean isOrderTypeSPECIALLIMIT(int position) {
		return "S".equals(getOrderType(position));
	}

	private boolean isOrdTypeAUCTION() {
		return isOrdTypeAUCTION(this.ordTypeSpinner.getSelectedItemPosition());
	}

	// / 校验输入的价格与数量是否合法
	private boolean validation() {
		// Checks in order, stopping at the first failure with a toast and false: a known stock
		// code equal to the displayed one, a price valid for the spread type unless the order is
		// auction, a quantity valid for the lot size, and a non-empty order type code.
		boolean success = false;
		Resources res = view.getResources();
		if (stockInfo.getStockCode().equals("")
				|| (!tv_stockCode.getText().toString().equals(stockInfo.getStockCode()))) {

			Toast.makeText(view.getContext(),
					res.getText(R.string.RTN00207), Toast.LENGTH_SHORT).show();
			return success;
		}

		if (!queueType.equals("A") && !isOrdTypeAUCTION()) {// order type choose
																// "Auction" will bypass normal
																// validation
			double price = getPrice();
			if (!Util.isValidPrice(stockInfo
					.getSpreadType(), price)) {
				Toast.makeText(view.getContext(),
						res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT)
						.show();
				return success;
			}
		}

		int qty = getQty();

		if (!Util.isValidQty(qty, stockInfo.getLotSize())) {
			Toast.makeText(view.getContext(),
					res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT)
					.show();
			return success;
		}
		int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
		if (getOrderType(spinnerPos).equals("")) {
			Toast.makeText(view.getContext(),
					res.getText(R.string.RTN00202), Toast.LENGTH_SHORT).show();
			return success;
		}

		success = true;
		return success;
	}

	/**
	 * Parses the reply like updateModifyOrder, except that a delimited reply with more than two
	 * fields becomes RTN00002 and the reference starts empty. Returns true only for RTN00000.
	 */
	private boolean updateNewOrder(String responseMsg) {
		Resources res = view.getResources();
		boolean success = false;
		returnCode = "RTN00001";
		String returnRefNum = "";
		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("refNum")) {
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else if (dataArray.length != 2) {
					returnCode = "RTN00002";
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		if (returnCode.equals("RTN00003")) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK);
		}
		String resultMsg = "";
		Context alertContext = view.getContext();

		// HT00201 asks whether to resend: confirming sets the validity to "GTN" and sends the same
		// order again, while cancelling re-enables the button and restores the orientation.
		if (returnCode.equals("HT00201")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					alertContext);
			builder.setMessage(MessageUtil.getMessage("trade.error.HT00201"))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									validityType = "GTN";
									showProgressDiog(parent);
									// / 发送新增委托接口请求
									sendAPINewOrderRequest();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									setBidAskBtnEnabled(true);
									ScrollableTabActivity.changeOrientation(true);
								}
							});

			this.dissmissProgressDiog();
			builder.create().show();
		} else {
			String title;
			// Success closes the ticket. MCS00403 uses its own message as the title with no body.
			// Other codes look up "trade.error." plus the code, then the RTN00001 text, then
			// TradeMain.getRespString.
			if (returnCode.equals("RTN00000")) {
				success = true;
				title = res.getText(R.string.new_order_success).toString();
				popWindow.dismiss();

			} else if (returnCode.equals("MCS00403")) {
				title = MessageUtil.getMessage("trade.error.MCS00403");
			} else {
				title = res.getText(R.string.new_order_fail).toString();
				resultMsg = MessageUtil.getMessage("trade.error." + returnCode);
				if (resultMsg == null || resultMsg.equals("")) {
					resultMsg = MessageUtil
							.getMessage("trade.error.RTN00001");
				}
				if (resultMsg == null || resultMsg.equals("")) {
					resultMsg = TradeMain.getRespString(returnCode, res);
				}
			}
			// Resets the validity, so a later order is sent as TODAY again even after a GTN
			// resend.
			validityType = "TODAY";
			if (!returnRefNum.equals("")) {
				resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": "
						+ returnRefNum;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
			builder.setTitle(title);
			builder.setMessage(resultMsg)
					.setCancelable(false)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (returnCode.equals("RTN00003")) {
										Util.GLOBAL_ACTIVITY.Logout();
									}
									// After a successful order, confirming sets price and quantity
									// to "0", returns the spinner to the first type and closes
									// both popups.
									if (returnCode.equals("RTN00000")) {
										et_price.setText("0");
										et_qty.setText("0");
										ordTypeSpinner.setSelection(0);

										mKeyboard.dismiss();
										popWindow.dismiss();
									}
									ScrollableTabActivity.changeOrientation(true);
								}
							});

			this.dissmissProgressDiog();
			builder.create().show();
		}

		return success;
	}

	/**
	 * Passes the displayed code and name to RTQuoteActivity with request code 3, started from the
	 * global activity for a floating ticket, then records where the ticket sits on screen.
	 */
	protected void openRTQuoteWin() {
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", tv_stockCode.getText().toString());
		bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if (isFloatWindow) {
			intent.setClass(view.getContext(), RTQuoteActivity.class);
			Util.GLOBAL_ACTIVITY.startActivityForResult(intent, 3);
		} else {
			intent.setClass(this.getParent(), RTQuoteActivity.class);
			this.getParent().startActivityForResult(intent, 3);
		}

		setPricePosByScreen();
	}

	/**
	 * Example: on a display 1920 px high with the title top at y 600, rtQuotePosY becomes 1920 -
	 * 600 = 1320.
	 */
	public void setPricePosByScreen() {
		int[] location = new int[2];

		if (isFloatWindow) {
			tv_title.getLocationOnScreen(location);
		} else {

			et_price.getLocationOnScreen(location);
			location[1] -= 20;
		}

		int y = location[1];

		DisplayMetrics dm = new DisplayMetrics();
		Util.GLOBAL_ACTIVITY.getWindowManager().getDefaultDisplay().getMetrics(dm);

		rtQuotePosY = dm.heightPixels - y;
	}

	/**
	 * Maps a queue type code to its display label in OrdTypeArray by fixed index, from L at 0 to P
	 * at 6; any other code gives "".
	 */
	private String getOrderType(Resources res, String type) {
		String[] strArray = res.getStringArray(R.array.OrdTypeArray);
		String strItem = "";
		if (type.equals("L")) {
			strItem = strArray[0];
		} else if (type.equals("E")) {
			strItem = strArray[1];
		} else if (type.equals("S")) {
			strItem = strArray[2];
		} else if (type.equals("A")) {
			strItem = strArray[3];
		} else if (type.equals("I")) {
			strItem = strArray[4];
		} else if (type.equals("O")) {
			strItem = strArray[5];
		} else if (type.equals("P")) {
			strItem = strArray[6];
		}
		return strItem;
	}

	/**
	 * Runs after the 300 ms long-press delay and then every 80 ms while priceUpBtnDown stays true;
	 * clearing the flag stops it at the next run. The other three Runnables work the same way for
	 * their own buttons.
	 */
	private Runnable priceUpDelayed = new Runnable() {
		@Override
		public void run() {
			double price = getPrice();

			price = Util.getPriceUp(stockInfo.getSpreadType(),
					price);

			setText(et_price, priceFormatter.format(price));
			if (priceUpBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};

	private Runnable priceDownDelayed = new Runnable() {
		@Override
		public void run() {
			double price = getPrice();
			price = Util.getPriceDown(stockInfo.getSpreadType(), price);
			setText(et_price, priceFormatter.format(price));
			if (priceDownBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};

	private Runnable qtyUpDelayed = new Runnable() {
		@Override
		public void run() {
			int qty = getQty();
			qty = Util.getQtyUp(qty,
					stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyUpBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};

	private Runnable qtyDownDelayed = new Runnable() {
		@Override
		public void run() {
			int qty = getQty();
			qty = Util.getQtyDown(qty,
					stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyDownBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};

	/**
	 * Fills the spinner with price or qty steps around the value of the
	 * focused field.
	 * 
	 * @param spinner
	 * @param focus
	 */
	private void initSpinner(Spinner spinner, EditText focus) {

		// Builds the quick-pick list for the focused field. Without cached stock data the list
		// holds a single "0"; with it, spread type and board lot are parsed from the cache as
		// integers.
		RecentSearchStruct rsscache = ConnectionTool.getRecentStock(stockStr);

		List<String> values = null;

		int index = -1;
		if (rsscache == null) {
			values = new ArrayList<String>();
				if (focus == this.et_qty) {
					values.add("0");
					spinner.setPrompt(this.getResources().getString(
							R.string.OrdTicket_Qty));
				} else if (focus == this.et_price) {
					values.add("0");
					spinner.setPrompt(this.getResources().getString(
							R.string.OrdTicket_Price));
				}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.parent, android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
			values = new ArrayList<String>();

			String str = focus.getText().toString();

			int spreadType = Integer.parseInt(rsscache.getSpreadType());
			int lotSize = Integer.parseInt(rsscache.getBoardLot());
			if (focus == this.et_qty) {
				int qty = 0;
				// Parsing goes through the grouping formatter first, and plain parseInt is the
				// fallback; it throws on text neither can read.
				if (!"".equals(str)) {
					try {
						qty = qtyFormatter.parse(str).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt(str);
					}
				}
				// A quantity that Util.isValidQty rejects is first moved up to the next value.
				if (!Util.isValidQty(qty, lotSize)) {
					qty = Util.getQtyUp(qty,
							lotSize);
				}

				values.add(0, qtyFormatter.format(qty));
				int underQty = qty;// 底位
				int i = 0;
				// Adds up to qtySpinnerCount lower values at the front, stopping at the first one
				// at or below zero, so the current value ends this part and index points at it. If
				// each step is one lot of 500 and the value is 1000, the list is 500, 1000 and
				// index is 1.
				for (; i < qtySpinnerCount; i++) {
					underQty = Util.getQtyDown(
							underQty, lotSize);
					if (underQty <= 0) {
						break;
					}
					values.add(0, qtyFormatter.format(underQty));

				}

				index = values.size() - 1;

				// Then qtySpinnerCount higher values are appended; in the example that gives 52
				// entries, ending at 1000 + 50 × 500 = 26,000.
				for (i = 0; i < qtySpinnerCount; i++) {
					qty = Util.getQtyUp(qty, lotSize);
					values.add(qtyFormatter.format(qty));
				}
				spinner.setPrompt(this.getResources().getString(
						R.string.OrdTicket_Qty));
			} else if (focus == this.et_price) {
				double price = 0;
				if (!"".equals(str)) {
					try {
						price = priceFormatter.parse(str).doubleValue();
					} catch (ParseException e) {
						price = Double.parseDouble(str);
					}
				}
				if (!Util.isValidPrice(spreadType, price)) {
					price = Util.getPriceUp(spreadType, price);
				}

				values.add(0, priceFormatter.format(price));

				double underPrice = price;// 底位
				int i = 0;
				// Downward price steps stop as soon as Util.getPriceDown returns the same value,
				// which is how the lowest price ends the list.
				for (; i < priceSpinnerCount; i++) {
					double previousPrice = underPrice;
					underPrice = Util.getPriceDown(spreadType, underPrice);
					if (previousPrice != underPrice) {
						values.add(0, priceFormatter.format(underPrice));
					} else
						break;
				}

				index = values.size() - 1;

				for (i = 0; i < priceSpinnerCount; i++) {
					price = Util.getPriceUp(spreadType, price);
					values.add(priceFormatter.format(price));
				}

				spinner.setPrompt(this.getResources().getString(
						R.string.OrdTicket_Price));
			}
			// The list is reversed so higher values come first, and index is mirrored: in the
			// 52-entry example, index 1 becomes 52 - 1 - 1 = 50, still pointing at 1000.
			if (!sortASC) {// rev
				List<String> valuesDESC = new ArrayList<String>();
				int valueCount = values.size();
				for (int i = valueCount - 1; i >= 0; i--) {
					valuesDESC.add(values.get(i));
				}
				values = valuesDESC;
				index = valueCount - index - 1;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.parent, android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(index);
		}

	}

	/**
	 * Receives the quote reply from QuoteIntegrate; only the first entry is used, and an empty
	 * list changes nothing.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if (list.size() > 0) {
			updateStockInfo(list.get(0));
		}
	}

	/**
	 * Decodes the URL-encoded, comma-separated date list and returns it sorted in ascending string
	 * order; a null input gives null.
	 */
	String[] initGTDate(String str) {
		if (str == null) {
			return null;
		}
		try {
			str = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A missing list gives null. String.split always returns at least one element, and
		// "" gives [""]. For equal-length yyyyMMdd strings, plain string order is chronological,
		// so [0] is the earliest date.
		String tmpgtd[] = str.split(",");

		Comparator<String> stringCmp = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		};
		Arrays.sort(tmpgtd, stringCmp);

		return tmpgtd;

	}

	/**
	 * The password notice popup and the confirmation layout from the most recent showConfirm; pwd
	 * is the password field inside that layout.
	 */
	PopupWindow popupWindow;
	View layout;
	TextView no;
	TextView yes;
	LinearLayout switchLiner;
	EditText pwd;

	/**
	 * Runs only when validation passes and no confirmation is already showing.
	 * changeOrientation(false) here is paired with changeOrientation(true) when the flow ends in a
	 * result, a cancel or an HT00201 cancel. A modify without bModifyConfirm is sent at once;
	 * otherwise the confirmation layout is inflated, and for new orders the charges come from
	 * BidAskTicket.getRefPrice.
	 */
	private void showConfirm(final Context mContext, final int lotSize, final double stockCount) {
		if(validation()){
			if (confirmDialog != null && confirmDialog.isShowing()) {
			} else {
				ScrollableTabActivity.changeOrientation(false);
	
				if (orderAction.equals("M") && !bModifyConfirm) {
	
					showProgressDiog(parent);
					sendAPIModifyOrderRequest();
				} else {
	
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
					double price = getPrice();
					int qty = getQty();
					String ccy = stockInfo.getCurrency();
					double amount = price * qty;
					String tradeCcy = "";

					// New orders from the landscape trade screen use the landscape layout;
					// modifies use their own layout.
					if (orderAction.equals("N")) {
						if (this.parent instanceof TradeLandscapeActivity) {
							layout = inflater.inflate(
									R.layout.orderconfirm_land,
									(ViewGroup) view
											.findViewById(R.id.ConfirmView_Layout_Root));
						} else {
							layout = inflater
									.inflate(
											R.layout.orderconfirm,
											(ViewGroup) view
													.findViewById(R.id.ConfirmView_Layout_Root));
						}
	
						refPrice = BidAskTicket.getRefPrice(
								view.getResources().getText(R.string.order_charges_url).toString(),
								(TextView) layout.findViewById(R.id.ref_Val),
								sessionId,
								BID_ASK,
								stockStr,
								getOrderType((int) ordTypeSpinner.getSelectedItemId()),
								getPrice(),
								getQty());
						
						// An unreadable charges reply gives amount 0 and an empty currency, and
						// tradeCcy stays "".
						try{
							amount = Double.parseDouble(refPrice[1]);
							ccy = refPrice[2];
							tradeCcy = refPrice[9];
						}catch(Exception e){
							amount = 0.0;
							ccy = "";
						}
						
					} else {
						layout = inflater
								.inflate(
										R.layout.modify_order_confirm,
										(ViewGroup) view
												.findViewById(R.id.ConfirmView_Layout_Root));
					}
					if (BID_ASK.equals("B")) {
						layout.setBackgroundResource(R.drawable.bidconfirmbg);
					} else if (BID_ASK.equals("A")) {
						layout.setBackgroundResource(R.drawable.askconfirmbg);
					}
					
					// A non-empty error code from the charges request is kept in returnCode and
					// shown as its "trade.error." message instead of the confirmation; RTN00003
					// logs the user out when the message is closed.
					if(refPrice[8] != null && !refPrice[8].equals("")){
						AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
						ab.setMessage(MessageUtil.getMessage("trade.error." + refPrice[8]));
						final AlertDialog adDialog = ab.create();
						returnCode = refPrice[8];
						adDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
								.getText(R.string.confirm),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (returnCode.equals("RTN00003")) {
									Util.GLOBAL_ACTIVITY.Logout();
								}
							}
						});
						adDialog.show();
					} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
	
					confirmDialog = builder.create();
					if (orderAction.equals("N")) {
						confirmDialog.setTitle(view.getResources().getText(R.string.order_confirm));
					} else // modify
					{
						confirmDialog.setTitle(view.getResources().getText(R.string.modOrd_confirm));
					}

					TextView tv_trade_tradingfee = (TextView) layout.findViewById(R.id.tv_trade_tradingfee);
					TextView tv_trade_stamp = (TextView) layout.findViewById(R.id.tv_trade_stamp);
					TextView tv_trade_levy = (TextView) layout.findViewById(R.id.tv_trade_levy);
					TextView tv_trade_ccass = (TextView) layout.findViewById(R.id.tv_trade_ccass);
					TextView tv_trade_comm = (TextView) layout.findViewById(R.id.tv_trade_comm);
					TextView tv_trade_trans_amt = (TextView) layout.findViewById(R.id.tv_trade_trans_amt);
					TextView tv_trade_net_amt = (TextView) layout.findViewById(R.id.tv_trade_net_amt);
	
					TextView Aon_Val = (TextView) layout.findViewById(R.id.Aon_Val);
					LinearLayout trade_ccy_linear = (LinearLayout) layout
							.findViewById(R.id.trade_ccy_linear);
					TextView tv_trade_trans_ccy = (TextView) layout.findViewById(R.id.tv_trade_trans_ccy);
					
					TextView tv_trade_handling_fee = (TextView) layout.findViewById(R.id.tv_trade_handling_fee);
					TextView tv_trade_stamp_csc = (TextView) layout.findViewById(R.id.tv_trade_stamp_csc);
					TextView tv_trade_transfer_fee = (TextView) layout.findViewById(R.id.tv_trade_transfer_fee);
					TextView tv_trade_securities_management_fee = (TextView) layout.findViewById(R.id.tv_trade_securities_management_fee);
					LinearLayout ams_lin = (LinearLayout) layout.findViewById(R.id.ams_lin);
					LinearLayout csc_lin = (LinearLayout) layout.findViewById(R.id.csc_lin);
					if(isAON){
						Aon_Val.setText(R.string.aon_y);
					}else{
						Aon_Val.setText(R.string.aon_n);
					}

					// The password row is hidden only when transactionProtection is present,
					// non-empty and not "Y".
					TableRow t = (TableRow) layout
							.findViewById(R.id.pwd_tab);
					String transactionProtection = ConnectionTool.loginDataMap
							.get("transactionProtection");
					if (transactionProtection != null
							&& !transactionProtection
									.equals("")) {
						if (!transactionProtection.equals("Y")) {
							t.setVisibility(View.GONE);
						}
					}
					
					pwd = (EditText) layout.findViewById(R.id.pwd_val);

					// Enter in the password field hides the soft keyboard; returning false keeps
					// the default action.
					pwd.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							if (event != null) {
								if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

									InputMethodManager in = (InputMethodManager) ((Activity)view
											.getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
									in.hideSoftInputFromWindow(
											v
													.getApplicationWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
							return false;
						}
					});

					NumberFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
					String sPrice = textPriceFormatter.format(price);
					boolean isAUCTION = isOrdTypeAUCTION();
					
					// Auction orders have no price, so every fee and total shows not-available;
					// the trade-currency row appears only when the two currencies differ.
					if(isAUCTION || queueType.equals("A")){
						tv_trade_tradingfee.setText(R.string.orderprice_notavailable);
						tv_trade_stamp.setText(R.string.orderprice_notavailable);
						tv_trade_levy.setText(R.string.orderprice_notavailable);
						tv_trade_ccass.setText(R.string.orderprice_notavailable);
						tv_trade_comm.setText(R.string.orderprice_notavailable);
						tv_trade_trans_amt.setText(R.string.orderprice_notavailable);
						tv_trade_net_amt.setText(R.string.orderprice_notavailable);
						if (ccy.equals(tradeCcy)) {
							trade_ccy_linear.setVisibility(View.GONE);
						}else{
							trade_ccy_linear.setVisibility(View.VISIBLE);
							tv_trade_trans_ccy.setText(R.string.orderprice_notavailable);
						}
					}else{
						// Fees are shown to two decimals; an empty entry keeps the layout's own
						// text, and an unparsable one shows 0.00. Trading fee, levy, commission
						// and the later fees are prefixed with tradeCcy, while stamp and ccass use
						// ccy.
						DecimalFormat df = new DecimalFormat("#,###,##0.00");
						if (refPrice[3] != null && !refPrice[3].equals("")) {
							double tradingFee = 0.0;
							try{
								tradingFee = Double.valueOf(refPrice[3]);
							}catch(Exception e){ }
							tv_trade_tradingfee.setText(tradeCcy + " " + df.format(tradingFee));
						}
						if (refPrice[4] != null && !refPrice[4].equals("")) {
							double tradingStamp = 0.0;
							try{
								tradingStamp = Double.valueOf(refPrice[4]);
							}catch(Exception e){ }
							tv_trade_stamp.setText(ccy + " " + df.format(tradingStamp));
						}
						if (refPrice[5] != null && !refPrice[5].equals("")) {
							double tradingLevy = 0.0;
							try{
								tradingLevy = Double.valueOf(refPrice[5]);
							}catch(Exception e){ }
							tv_trade_levy.setText(tradeCcy + " " + df.format(tradingLevy));
						}
						if (refPrice[6] != null && !refPrice[6].equals("")) {
							double tradingCcass = 0.0;
							try{
								tradingCcass = Double.valueOf(refPrice[6]);
							}catch(Exception e){ }
							tv_trade_ccass.setText(ccy + " " + df.format(tradingCcass));
						}
						if (refPrice[7] != null && !refPrice[7].equals("")) {
							double tradingComm = 0.0;
							try{
								tradingComm = Double.valueOf(refPrice[7]);
							}catch(Exception e){ }
							tv_trade_comm.setText(tradeCcy + " " + df.format(tradingComm));
						}
						if (refPrice[12] != null && !refPrice[12].equals("")) {
							double tradeHandlingFee = 0.0;
							try{
								tradeHandlingFee = Double.valueOf(refPrice[12]);
							}catch(Exception e){ }
							tv_trade_handling_fee.setText(tradeCcy + " " + df.format(tradeHandlingFee));
						}
						if (refPrice[13] != null && !refPrice[13].equals("")) {
							double tradeSecuritiesManagementFee = 0.0;
							try{
								tradeSecuritiesManagementFee = Double.valueOf(refPrice[13]);
							}catch(Exception e){ }
							tv_trade_securities_management_fee.setText(tradeCcy + " " + df.format(tradeSecuritiesManagementFee));
						}
						if (refPrice[14] != null && !refPrice[14].equals("")) {
							double tradeTransferFee = 0.0;
							try{
								tradeTransferFee = Double.valueOf(refPrice[14]);
							}catch(Exception e){ }
							tv_trade_transfer_fee.setText(tradeCcy + " " + df.format(tradeTransferFee));
						}
						if (refPrice[15] != null && !refPrice[15].equals("")) {
							double tradeStampCsc = 0.0;
							try{
								tradeStampCsc = Double.valueOf(refPrice[15]);
							}catch(Exception e){ }
							tv_trade_stamp_csc.setText(tradeCcy + " " + df.format(tradeStampCsc));
						}
						// refPrice[16] equal to "CSC" shows the csc row and hides the ams row; any
						// other value does the reverse.
						if (refPrice[16] != null && refPrice[16].equals("CSC")) {
							csc_lin.setVisibility(View.VISIBLE);
							ams_lin.setVisibility(View.GONE);
						}else{
							csc_lin.setVisibility(View.GONE);
							ams_lin.setVisibility(View.VISIBLE);
						}
						// Empty amounts are read as "0", so Double.valueOf below does not throw on
						// them.
						if (refPrice[1] == null || refPrice[1].equals("")) {
							refPrice[1] = "0";
						}
						if (refPrice[0] == null || refPrice[0].equals("")) {
							refPrice[0] = "0";
						}
						tv_trade_trans_amt.setText(tradeCcy + " " + df.format(Double.valueOf(refPrice[1])));
						if (refPrice[11] != null && !refPrice[11].equals("")) {
							tv_trade_net_amt.setText(ccy + " " + df.format(Double.valueOf(refPrice[11])));
						}
						// The conversion row appears only when ccy and tradeCcy differ, and it
						// shows refPrice[10] in ccy.
						if (ccy.equals(tradeCcy)) {
							trade_ccy_linear.setVisibility(View.GONE);
						} else {
							trade_ccy_linear.setVisibility(View.VISIBLE);
							tv_trade_trans_ccy.setText(ccy + " "
									+ df.format(Double.valueOf(refPrice[10])));
						}
					}
					
					
					// Modify confirmations also show the original reference. Both branches pad the
					// stock code to five digits, so "700" shows as "00700".
					if (orderAction.equals("M")) {
						TextView text = (TextView) layout.findViewById(R.id.AccNo_Val);
						String AccNo = ConnectionTool.loginDataMap
								.get("accountId");
						text.setText(AccNo + "        ");
	
						text = (TextView) layout.findViewById(R.id.RefNo_Val);
						text.setText(origRefNo);
	
						text = (TextView) layout.findViewById(R.id.Action_Val);
						text.setText(this.getSpinnerText((int) this.ordTypeSpinner
								.getSelectedItemId()));
	
						text = (TextView) layout.findViewById(R.id.BidAsk_Val);
						if (BID_ASK.equals("B")) {
							text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
							((TextView) layout.findViewById(R.id.tv_totalAmt_label))
									.setText(view
											.getResources()
											.getString(R.string.OrdTicket_Amount_B));
						} else if (BID_ASK.equals("A")) {
							text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
							((TextView) layout.findViewById(R.id.tv_totalAmt_label))
									.setText(view
											.getResources()
											.getString(R.string.OrdTicket_Amount_S));
						}

						text = (TextView) layout.findViewById(R.id.StockCode_Val);
						int stCodeInt = Integer.parseInt(stockInfo.getStockCode());
						text.setText(String.format("%05d", stCodeInt) + " "
								+ stockInfo.getStockName());
	
						text = (TextView) layout.findViewById(R.id.Price_Val);
						if(isAUCTION || queueType.equals("A")){
							text.setText(R.string.orderprice_notavailable);
						}else{
							text.setText(tradeCcy + " " + sPrice);
						}
						
						

					} else {
						TextView text = (TextView) layout.findViewById(R.id.AccNo_Val);
						String AccNo = ConnectionTool.loginDataMap
								.get("accountId");
						text.setText(AccNo + "        ");
	
						text = (TextView) layout.findViewById(R.id.Action_Val);
						String actionType = this.getSpinnerText(
								(int) this.ordTypeSpinner.getSelectedItemId());
						text.setText(actionType);
	
						text = (TextView) layout.findViewById(R.id.BidAsk_Val);
						if (BID_ASK.equals("B")) {
							text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
							((TextView) layout.findViewById(R.id.tv_totalAmt_label))
									.setText(view
											.getResources()
											.getString(R.string.OrdTicket_Amount_B));
						} else if (BID_ASK.equals("A")) {
							text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
							((TextView) layout.findViewById(R.id.tv_totalAmt_label))
									.setText(view
											.getResources()
											.getString(R.string.OrdTicket_Amount_S));
						}
	
						text = (TextView) layout.findViewById(R.id.StockCode_Val);
						int stCodeInt = Integer.parseInt(stockInfo.getStockCode());
						text.setText(String.format("%05d", stCodeInt) + " "
								+ stockInfo.getStockName());
	
						text = (TextView) layout.findViewById(R.id.Price_Val);
						// For a new auction order, the ticket's own price field is also cleared
						// and locked.
						if (isAUCTION || queueType.equals("A")) {
							text.setText(R.string.orderprice_notavailable);
							et_price.setText("");
							et_price.setEnabled(false);
						} else {
							text.setText(tradeCcy + " " + sPrice);
						}
					}
	
					TextView text = (TextView) layout.findViewById(R.id.Qty_Val);
					text.setText(qtyFormatter.format(qty));
					// Trade status and landscape order sources keep the date from the GTD extra.
					// Other sources show the first sorted good-till date, and an eight-character
					// yyyyMMdd value is turned into dd/MM/yyyy by substrings.
					if (fromSrc.equals(FROM_TRADE_STAUS)
							|| fromSrc.equals(FROM_TRADE_LAND_ORDER)) {
	
					} else {
						String tmpgtd[] = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
						if (tmpgtd == null) {
							tmpgtd = new String[1];
							tmpgtd[0] = "";
						}
						tradeDate = tmpgtd[0];
						if (tradeDate.length() >= 8) {
							tradeDate = tradeDate.substring(6) + "/"
											+ tradeDate.substring(4, 6) + "/"
											+ tradeDate.substring(0, 4);
						}
	
					}
	
					text = (TextView) layout.findViewById(R.id.Goodtilldate);
					text.setText(tradeDate);
	
					text = (TextView) layout.findViewById(R.id.Amount_Val);
	
					// Auction shows the currency with a dash instead of an amount.
					if(isAUCTION){
						text.setText(ccy + " - ");
					}else{
						text.setText(ccy + " "
								+ Util.getFormattedAmountMoney(amount));
					}
	
					final Button confirm = (Button) layout
							.findViewById(R.id.btn_positive);
					final Button cancel = (Button) layout
							.findViewById(R.id.btn_negative);
	
					// The order goes out only after the password rule below passes. Setting the
					// dialog's mShowing field, looked up on its superclass, decides whether
					// dismiss closes it; a failed lookup only prints a stack trace, so nothing is
					// sent.
					confirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							password = pwd.getText().toString();
							// Without transaction protection the order can go ahead without the transaction password
							
							 Field field;  
							// The order goes ahead when a password was typed or the login does not
							// require transaction protection. Otherwise the confirm dialog stays
							// and a full-screen notice asks for the password.
							if (!(password == null || password.equals("")) || ((ConnectionTool.loginDataMap.get("transactionProtection") != null) && !(ConnectionTool.loginDataMap.get("transactionProtection").equals("Y")))) {
								try {  
								  // mark the dialog as showing so that dismiss() closes it
								  field = confirmDialog.getClass().getSuperclass().getDeclaredField("mShowing");  
								  field.setAccessible(true);  
								  field.set(confirmDialog, true);  
								  // Above 3000 lots a split-order notice asks first: confirm
								  // sends, and cancel re-enables the button. Either way the
								  // confirmation closes and the button is disabled until a reply
								  // or that cancel enables it.
								  if(lotSize > 0 && stockCount > lotSize*3000){
									  AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
										ab.setMessage(MessageUtil.getMessage("trade.error.splitorder"));
										final AlertDialog adDialog = ab.create();
										adDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.cancel),
												new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setBidAskBtnEnabled(true);
											}
										});
										adDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (orderAction.equals("N")) {
													showProgressDiog(parent);
													sendAPINewOrderRequest();
												} else {
													showProgressDiog(parent);
													sendAPIModifyOrderRequest();
												}
											}
										});
									
										adDialog.show();
								  }else{
									  if (orderAction.equals("N")) {
											showProgressDiog(parent);
											sendAPINewOrderRequest();
										} else {
											showProgressDiog(parent);
											sendAPIModifyOrderRequest();
										}
								  }
								  confirmDialog.dismiss();
								  setBidAskBtnEnabled(false);
								} catch (SecurityException e) {  
								  e.printStackTrace();  
								} catch (NoSuchFieldException e) {  
								  e.printStackTrace();  
								} catch (IllegalArgumentException e) {  
								  e.printStackTrace();  
								} catch (IllegalAccessException e) {  
								  e.printStackTrace();  
								}  
								
							} else{
								
								// Without the password, the confirmation stays open and a
								// full-screen, nearly transparent popup asks for it; its button
								// closes only that popup.
								try {  
									  // mark the dialog as not showing so that it stays open
									  field = confirmDialog.getClass().getSuperclass().getDeclaredField("mShowing");  
									  field.setAccessible(true);  
									  field.set(confirmDialog, false); 
									  
									  ColorDrawable dw = new ColorDrawable(Color.HSVToColor(0x11, new float[]{0,0,255}));
									  
									  View popuView = ((Activity)view.getContext()).getLayoutInflater().inflate(R.layout.popuwindow, null);
									  DisplayMetrics dm = null;
									  if(dm == null){
											dm = new DisplayMetrics();
									  }
									  Util.GLOBAL_ACTIVITY.getWindowManager().getDefaultDisplay().getMetrics(dm);
									  // Sized to the full display, using the global activity's
									  // metrics.
									  popupWindow = new PopupWindow(
											  popuView, dm.widthPixels, dm.heightPixels);
									  popupWindow.setBackgroundDrawable(dw);
									  popupWindow.showAtLocation((View) layout.findViewById(R.id.pwd_val), Gravity.CENTER, 0, 0);
									  

									  popuView.setFocusableInTouchMode(true);
									  popupWindow.setFocusable(true);
									  Button start = (Button) popuView.findViewById(R.id.pwd_confirm);
									  start.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
										}
									}) ;

								} catch (SecurityException e) {  
								  e.printStackTrace();  
								} catch (NoSuchFieldException e) {  
								  e.printStackTrace();  
								} catch (IllegalArgumentException e) {  
								  e.printStackTrace();  
								} catch (IllegalAccessException e) {  
								  e.printStackTrace();  
								}  
							}
						}
					});
					// Cancel closes the confirmation without sending and calls
					// changeOrientation(true).
					cancel.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
	
							try {  
								  Field field = confirmDialog.getClass().getSuperclass().getDeclaredField("mShowing");  
								  field.setAccessible(true);  
								  field.set(confirmDialog, true);  
								  confirmDialog.dismiss();
									ScrollableTabActivity.changeOrientation(true);
								} catch (SecurityException e) {  
								  e.printStackTrace();  
								} catch (NoSuchFieldException e) {  
								  e.printStackTrace();  
								} catch (IllegalArgumentException e) {  
								  e.printStackTrace();  
								} catch (IllegalAccessException e) {  
								  e.printStackTrace();  
								}  
	
						}
					});
	
					// confirmDialog stays set after it closes; its isShowing at the start of
					// showConfirm decides whether a new one may open.
					confirmDialog.show();
					}
				}
			}
		}
	}
	private AlertDialog confirmDialog;
	/**
	 * Not cancelable, so the user waits for the reply. Each call makes a new dialog and replaces
	 * pd, which updateNewOrder and updateModifyOrder close.
	 */
	public void showProgressDiog(Context ct){
		pd = new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage("loading...");
		pd.show();
	}
	/**
	 * Does nothing when no dialog was made or it is already closed.
	 */
	public void dissmissProgressDiog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
}
