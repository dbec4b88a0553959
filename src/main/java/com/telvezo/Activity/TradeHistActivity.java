/*
 * Loads and shows the trade history on a throttled refresh cycle. refreshTradeHist clears the
 * screen, shows the loading overlay and queues a request whose number is kept in tradeHistReqNo.
 * apiMsgHandler drains the shared queue and passes only the matching reply to updateTradeHist.
 * updateTradeHist parses the trades, rebuilds the date spinner and then shows either the newest
 * date, a no-record message or an error dialog. Each spinner selection calls showTradeDate, which
 * filters the parsed trades by date, and stopLoading cancels the pending request and mutes late
 * replies.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.TradeHistStruct;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Trade history, the fourth page of the trade tab: the account's executed trades over the period
 * R.string.trdhist_period, one trade date at a time (sp_trade_date).
 *
 * Request, POSTed to trade_url + R.string.trdhist_url through APIMsgThread, fields URL-encoded
 * (UTF-8) and joined by "|":
 *     enc(sessionId)|enc(accountId)|enc(period)
 * where period is the R.string.trdhist_period value as is: the number of days back, today
 * included (e.g. "7").
 *
 * Reply, JSON; every value a string, URL-encoded as in the other trade replies:
 *     {"returnCode":"RTN00000","totalRecord":"2","tradeHistList":[
 *       {"recordIndex":"1","tradeRef":"T0001","refNumber":"100234","orderType":"B",
 *        "stockCode":"00005","stockName":"...","exePrice":"62.35","tradeQty":"400",
 *        "orderDatetime":"20240102093015","exeTime":"20240102093120"}, ...]}
 * - returnCode and totalRecord are required (else RTN00002); a reply with errorCode only
 *   gives that code. totalRecord 0 (tradeHistList [] or absent) shows the no-record message.
 * - orderType is B or S; exePrice a price, tradeQty an integer; orderDatetime and exeTime are
 *   yyyyMMddHHmmss, and exeTime's date is the trade date the spinner lists. Newest first.
 * - A non-JSON reply is read as a bare return code (e.g. RTN00001 when the call fails).
 */
public class TradeHistActivity extends Activity {
	private View view;
	private TextView tv_acc_no;
	private TextView tv_msg;
	private TableLayout tl_msg;
	private ListView lv_trade_hist;
	private Spinner sp_trade_date;
	private LinearLayout fullscreen_loading_style;
	/**
	 * All trades of the last reply; updateTradeHist replaces the whole list with the one
	 * getJSONTrades builds.
	 */
	private ArrayList<TradeHistStruct> listItem = new ArrayList<TradeHistStruct>();
	/**
	 * The trades of the selected date; it is refilled in place by showTradeDate and handed to a
	 * new adapter each time.
	 */
	private ArrayList<TradeHistStruct> listDateFilter = new ArrayList<TradeHistStruct>();
	/**
	 * Distinct trade dates in first-seen order, so with a newest-first reply position 0 is the
	 * newest date.
	 */
	private ArrayList<String> tradeDates = new ArrayList<String>();
	private String sessionId = null;
	private String accountId = null;
	/**
	 * A field rather than a local because the dialog's click listener reads it after
	 * updateTradeHist returns.
	 */
	private String returnCode = "";
	/**
	 * True from a refresh until its reply is handled or stopLoading runs; while true, throttled
	 * refreshes are refused.
	 */
	private boolean isRefreshing = false;
	private boolean isStopLoading = false;
	/**
	 * Milliseconds, compared with the time since the last reply; 0 turns the throttle off.
	 */
	private int refreshInterval = 0;
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	/**
	 * -1 means no request is pending, so every reply is then ignored.
	 */
	private int tradeHistReqNo = -1;
	/**
	 * Static, so it is one queue shared by every instance of this screen.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();

	public Handler apiMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drains every queued response; those with another request number are dequeued and
			// dropped.
			while(apiMsgQueue.size() > 0) {
				APIMsgResponse response = apiMsgQueue.dequeue();
				if(tradeHistReqNo == response.getReqNo()) {
					// Cleared before handling, so a second reply carrying the same number is
					// ignored.
					tradeHistReqNo = -1;
					updateTradeHist(response.getReturnMsg());
				}
			}
		}
	};
	public Handler refHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isStopLoading) {
				// Passes false so the refresh interval and the in-flight check still apply.
				refreshTradeHist(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through the parent activity, which hosts this screen inside the tab.
		view = LayoutInflater.from(getParent()).inflate(
				R.layout.trade_hist, null);
		setContentView(view);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		accountId = ConnectionTool.loginDataMap.get("accountId");
		try {
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		} catch(NumberFormatException exception) {
			// A value that is not an integer falls back to 0, which disables throttling.
			refreshInterval = 0;
		}
		isStopLoading = false;

		tv_acc_no = (TextView)findViewById(R.id.tv_acc_no);
		tv_acc_no.setText(accountId);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		tl_msg = (TableLayout)findViewById(R.id.tl_msg);
		lv_trade_hist = (ListView)findViewById(R.id.lv_trade_hist);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);

		sp_trade_date = (Spinner)findViewById(R.id.sp_trade_date);
		sp_trade_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				showTradeDate(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}

	private void sendAPITradeHistRequest() {
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.trdhist_url).toString();
		String period = res.getText(R.string.trdhist_period).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
			sb.append("|");
			sb.append(URLEncoder.encode(accountId, "UTF-8"));
			sb.append("|");
			sb.append(URLEncoder.encode(period, "UTF-8"));
		} catch(UnsupportedEncodingException e) {
			sb.append(sessionId + "|" + accountId + "|" + period);
		}
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// The returned number is what apiMsgHandler matches the reply against; the notify call
		// wakes the sender thread.
		tradeHistReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	private void updateTradeHist(String responseMsg) {
		// A reply that arrives after stopLoading is dropped without touching the screen.
		if(isStopLoading)
			return;
		Resources res = getResources();
		listItem.clear();
		// Stays RTN00001 when the reply is exactly that code.
		returnCode = "RTN00001";
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String,String> dataMap = Util.getJSONData(responseMsg);
				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("totalRecord")) {
						returnCode = dataMap.get("returnCode");
						// A totalRecord that is not an integer throws NumberFormatException; with
						// "0", listItem stays empty and the no-record message is shown.
						if(Integer.parseInt(dataMap.get("totalRecord")) > 0
								&& dataMap.containsKey("tradeHistList")) {
							listItem = getJSONTrades(responseMsg);
						}
					} else {
						returnCode = "RTN00002";
					}
				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else {
				// For a reply that is not JSON, the first delimited field is taken as the return
				// code.
				returnCode = Util.getDELIMData(responseMsg)[0];
			}
		}

		// Rebuilt from the fresh list, so an empty reply also empties the spinner.
		tradeDates.clear();
		for(int i = 0; i < listItem.size(); i++) {
			String date = getTradeDate(listItem.get(i));
			if(!tradeDates.contains(date))
				tradeDates.add(date);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradeDates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_trade_date.setAdapter(adapter);

		// Success with trades shows the first date; success without trades, or RTN00004, shows the
		// no-record message; any other non-empty code opens a dialog.
		if(returnCode.equals("RTN00000") && listItem.size() > 0) {
			sp_trade_date.setSelection(0);
			// Called directly because the selection listener need not fire when position 0 is
			// already selected.
			showTradeDate(0);
		} else if(returnCode.equals("RTN00000") || returnCode.equals("RTN00004")) {
			tv_msg.setText(res.getText(R.string.RTN00004));
			tl_msg.setVisibility(View.VISIBLE);
		} else if(!returnCode.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Util.GLOBAL_ACTIVITY);
			// A code with no message of its own falls back to the RTN00001 text.
			String msg = MessageUtil.getMessage("trade.error."+returnCode);
			if (msg == null || "".equals(msg)){
				msg = MessageUtil.getMessage("trade.error.RTN00001");
			}
			builder.setMessage(msg);
			AlertDialog alertDialog = builder.create();
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, res.getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// RTN00003 logs the user out once the dialog is confirmed.
					if(returnCode.equals("RTN00003")) {
						Util.GLOBAL_ACTIVITY.Logout();
					}
				}
			});
			alertDialog.show();
		}
		// Runs on every handled reply, so the refresh interval counts from when the reply arrived,
		// not from when it was sent.
		fullscreen_loading_style.setVisibility(View.GONE);
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		isRefreshing = false;
	}

	private ArrayList<TradeHistStruct> getJSONTrades(String responseMsg) {
		ArrayList<TradeHistStruct> tradeList = new ArrayList<TradeHistStruct>();
		ArrayList<HashMap<String,String>> list = Util.getJSONContect(responseMsg, "tradeHistList");
		for(int i = 0; i < list.size(); i++) {
			HashMap<String,String> dataMap = list.get(i);
			TradeHistStruct trade = new TradeHistStruct();
			// A missing key leaves that field unset; a recordIndex that is not an integer throws
			// NumberFormatException.
			if(dataMap.containsKey("recordIndex"))
				trade.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			if(dataMap.containsKey("tradeRef"))
				trade.setTradeRef(dataMap.get("tradeRef"));
			if(dataMap.containsKey("refNumber"))
				trade.setRefNumber(dataMap.get("refNumber"));
			if(dataMap.containsKey("orderType"))
				trade.setOrderType(dataMap.get("orderType"));
			if(dataMap.containsKey("stockCode"))
				trade.setStockCode(dataMap.get("stockCode"));
			if(dataMap.containsKey("stockName"))
				trade.setStockName(dataMap.get("stockName"));
			if(dataMap.containsKey("exePrice"))
				trade.setExePrice(dataMap.get("exePrice"));
			if(dataMap.containsKey("tradeQty"))
				trade.setTradeQty(dataMap.get("tradeQty"));
			// Both times are converted from the stored form to the display form before they are
			// kept.
			if(dataMap.containsKey("orderDatetime"))
				trade.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			if(dataMap.containsKey("exeTime"))
				trade.setExeTime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("exeTime")));
			tradeList.add(trade);
		}
		return tradeList;
	}

	/**
	 * The trade date is the dd-MM-yyyy part of the execution time.
	 */
	private String getTradeDate(TradeHistStruct trade) {
		String exeTime = trade.getExeTime();
		// Keeps the first ten characters; a shorter value is kept whole as its own date.
		return exeTime.length() > 10 ? exeTime.substring(0, 10) : exeTime;
	}

	/**
	 * Lists the trades of the date at this spinner position.
	 */
	private void showTradeDate(int position) {
		// Guards against stale positions, for example after a reply with fewer dates.
		if(position < 0 || position >= tradeDates.size())
			return;
		listDateFilter.clear();
		// Filtering keeps the reply order within the date.
		for(int i = 0; i < listItem.size(); i++) {
			if(getTradeDate(listItem.get(i)).equals(tradeDates.get(position)))
				listDateFilter.add(listItem.get(i));
		}
		lv_trade_hist.setAdapter(new TradeHistAdapter(this, listDateFilter));
		lv_trade_hist.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		isStopLoading = true;
		// Removes the pending request and forgets its number, so a late reply is ignored twice
		// over.
		APIMsgThread.removeQueue(tradeHistReqNo);
		tradeHistReqNo = -1;
		isRefreshing = false;
	}

	public void refreshTradeHist(boolean ignoreInterval) {
		// Cleared even when the call is refused below, so refHandler resumes refreshing after
		// stopLoading.
		isStopLoading = false;
		if(!ignoreInterval && refreshInterval > 0) {
			if(!isRefreshing) {
				Timestamp nowTime = new Timestamp(System.currentTimeMillis());
				long diffTime = nowTime.getTime() - lastRefreshTime.getTime();
				// Example: with refreshInterval 30000 and the last reply 10000 ms ago, 10000 <
				// 30000, so the call returns without sending.
				if(diffTime < refreshInterval) {
					return;
				}
			} else {
				return;
			}
		}
		isRefreshing = true;
		// Emptied before sending, so listItem holds no trades until the reply is handled.
		listItem.clear();

		tv_msg.setText("");
		if (tl_msg.getVisibility()!=View.GONE)
			tl_msg.setVisibility(View.GONE);
		if (lv_trade_hist.getVisibility()!=View.GONE)
			lv_trade_hist.setVisibility(View.GONE);
		if (fullscreen_loading_style.getVisibility()!=View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		sendAPITradeHistRequest();
	}

	protected void onResume() {
		super.onResume();
		// INVISIBLE rather than GONE; refreshTradeHist checks for anything other than VISIBLE, so
		// it shows the overlay again from either state.
		fullscreen_loading_style.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret;
		// Back opens the logout dialog instead of closing the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Util.GLOBAL_ACTIVITY.openLogoutDialogForBack();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
