/*
 * Shows a trading account's balances and its stock holdings, and keeps them current through a
 * chain of queued requests. A refresh sends an account-info request through APIMsgThread.
 * apiMsgHandler then drains apiMsgQueue and matches each response to a stored request number, so
 * updateAccountInfo runs first and, on success, sends the holdings request that
 * updatePortfolioHolding handles. Holdings are then subscribed for quote data through the
 * superclass, and refresh merges the returned quotes into itemList before rebuilding the list.
 * isStopLoading is checked at each stage so stopLoading can abandon a chain, while isRefreshing
 * and lastRefreshTime throttle repeated refreshes.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.ClientPortfolioStruct;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClientPortfolioActivity extends QuoteIntegrate {

	/**
	 * Number of blank padding rows (empty stock code) appended after the real holdings. The scroll
	 * listener uses the same count so the list cannot come to rest with only padding rows on
	 * screen.
	 */
	public static final int EX_ROWS = 4;
	private View view;
	/**
	 * Ten header rows shown or hidden together by showAccountInfo. That loop touches every slot,
	 * so onCreate must fill all ten.
	 */
	private TableRow headRow[] = new TableRow[10];
	private ListView lv_client_portfolio;
	private TextView tv_accont_mkt_value, tv_accont_ledger_balance,
			tv_accont_available_balance, tv_accont_cash_balance,
			tv_accont_purchasing_power, tv_accont_on_hole_balance,
			tv_accont_ps_day_1, tv_accont_ps_day_2, tv_accont_unclear_cheque_1,
			tv_accont_unclear_cheque_2;
	/**
	 * Reset by clear() before each account-info response is parsed. Both updateAccountInfo and
	 * clearAccountInfo read it to fill the ten balance views.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Holdings currently shown, including any padding rows. Each scan in this class skips rows
	 * whose stock code is empty, which is how padding rows are recognised.
	 */
	private ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();
	private String sessionId = null;
	/**
	 * An empty string means the last holdings response succeeded with data. refresh reads it to
	 * choose between building the list and showing tv_msg.
	 */
	private String resultMsg = "";
	/**
	 * True from the start of a refresh until a response path ends it. While true, an
	 * interval-based refresh is skipped.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by stopLoading and cleared by refreshClientPortfolio. Each update step checks it, so
	 * responses that arrive after a stop change nothing.
	 */
	private boolean isStopLoading = false;
	/**
	 * Compared with the milliseconds since lastRefreshTime. Zero or less turns throttling off.
	 */
	private int refreshInterval = 0;
	/**
	 * Starts at construction time, so with a positive interval a non-forced refresh is skipped
	 * until the interval has passed.
	 */
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	/**
	 * Static, so it is shared by every instance. apiMsgHandler dequeues every entry and drops any
	 * whose request number matches neither pending number.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	/**
	 * Timestamp of the first quote record in the latest refresh batch, returned by
	 * getLastUpDateTime.
	 */
	private String lastUpDateTime = "";
	
	private TableLayout tl_msg;
	private TextView tv_msg, notification_msg_text;
	private LinearLayout fullscreen_loading_style;
	
	private ImageView iv_btn_porfolio_expand;
	private ImageView iv_btn_porfolio_hide;

	public int position = -1;

	/**
	 * Request numbers returned by APIMsgThread.addQueue, with -1 meaning nothing is pending. Each
	 * is reset to -1 once matched, so a repeated response with the same number is ignored.
	 */
	private int accInfoReqNo = -1;
	private int portfolioHoldingReqNo = -1;

	/**
	 * Two-way map between row views and list positions, cleared on each holdings response. refresh
	 * only patches a row when both maps agree, because a list view can be rebound to another
	 * position.
	 */
	public HashMap<View, Integer> mView2Pos = new HashMap<View, Integer>();
	public HashMap<Integer, View> mPos2View = new HashMap<Integer, View>();
	
	private Spinner tv_acctno_list;
	/**
	 * Starts as the login account and is replaced by the spinner selection. Both requests send it.
	 */
	private String accontId = "";
	
	/**
	 * The current quote subscription. Every resubscribe first passes these lists to removeRequest
	 * and then clears them, so they must always mirror what was last sent.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	
	String[] accountList = null;
	boolean isLogout = false;
	/**
	 * Handles all queued responses on each message, not just one, and routes each by request
	 * number to the matching update method.
	 */
	public Handler apiMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (apiMsgQueue.size() == 0)
				// Queue no data
				return;
			else {
				while (apiMsgQueue.size() > 0) {
					APIMsgResponse response = apiMsgQueue.dequeue();
					if (accInfoReqNo==response.getReqNo()) {
						accInfoReqNo = -1;
						updateAccountInfo(response.getReturnMsg());
					} else if (portfolioHoldingReqNo==response.getReqNo()) {
						portfolioHoldingReqNo = -1;
						updatePortfolioHolding(response.getReturnMsg());
					}
				}
			}
		}
	};

	/**
	 * Passes false, so the refresh-interval throttle applies to refreshes triggered through this
	 * handler.
	 */
	public Handler refHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isStopLoading)
				refreshClientPortfolio(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with the parent activity as context. openNewOrderWindow also relies on this
		// activity sitting inside a parent.
		view = LayoutInflater.from(getParent()).inflate(R.layout.clientportfolio, null);
		setContentView(view);

		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		// The interval comes from a string resource. A non-numeric value falls back to 0, which
		// turns throttling off.
		try {
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		} catch (NumberFormatException e) {
			refreshInterval = 0;
		}

		isStopLoading = false;
		accontId = ConnectionTool.loginDataMap.get("accountId");

		// Init account info
		tv_accont_mkt_value = (TextView) findViewById(R.id.tv_accont_mkt_value);
		tv_accont_ledger_balance = (TextView) findViewById(R.id.tv_accont_ledger_balance);
		tv_accont_available_balance = (TextView) findViewById(R.id.tv_accont_available_balance);
		tv_accont_cash_balance = (TextView) findViewById(R.id.tv_accont_cash_balance);
		tv_accont_purchasing_power = (TextView) findViewById(R.id.tv_accont_purchasing_power);
		tv_accont_on_hole_balance = (TextView) findViewById(R.id.tv_accont_on_hole_balance);
		tv_accont_ps_day_1 = (TextView) findViewById(R.id.tv_accont_ps_day_1);
		tv_accont_ps_day_2 = (TextView) findViewById(R.id.tv_accont_ps_day_2);
		tv_accont_unclear_cheque_1 = (TextView) findViewById(R.id.tv_accont_unclear_cheque_1);
		tv_accont_unclear_cheque_2 = (TextView) findViewById(R.id.tv_accont_unclear_cheque_2);

		headRow[0] = (TableRow) findViewById(R.id.header_row1);
		headRow[1] = (TableRow) findViewById(R.id.header_row2);
		headRow[2] = (TableRow) findViewById(R.id.header_row3);
		headRow[3] = (TableRow) findViewById(R.id.header_row4);
		headRow[4] = (TableRow) findViewById(R.id.header_row5);
		headRow[5] = (TableRow) findViewById(R.id.header_row6);
		headRow[6] = (TableRow) findViewById(R.id.header_row7);
		headRow[7] = (TableRow) findViewById(R.id.header_row8);
		headRow[8] = (TableRow) findViewById(R.id.header_row9);
		headRow[9] = (TableRow) findViewById(R.id.header_row10);

		notification_msg_text = (TextView) findViewById(R.id.notification_msg_text);
		iv_btn_porfolio_expand = (ImageView)findViewById(R.id.btn_portfolio_expand);
		iv_btn_porfolio_hide = (ImageView)findViewById(R.id.btn_portfolio_hide);
		
		tl_msg = (TableLayout) findViewById(R.id.tl_msg);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		lv_client_portfolio = (ListView) findViewById(R.id.lv_client_portfolio);

		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		// When scrolling stops with the first visible row past the last real holding, the list
		// snaps back to that holding.
		lv_client_portfolio.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Example: 10 holdings plus 4 padding rows gives a count of 14, so lastItemID
					// is 14-4-1 = 9. The list cannot rest with a first visible position beyond 9.
					int lastItemID = lv_client_portfolio.getCount() - EX_ROWS - 1;
					if (lv_client_portfolio.getFirstVisiblePosition() >= lastItemID) {
						lv_client_portfolio.setSelection(lastItemID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		//Set onClick listener for portfolio_expand
		iv_btn_porfolio_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountInfo(true);
			}
		});

		//Set onClick listener for portfolio_hide
		iv_btn_porfolio_hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountInfo(false);
			}
		});
		
		
		//Spinner
		accountList = ConnectionTool.loginDataMap.get("accountList").split(",");
		if (accountList != null && accountList.length > 0 ) {
			if (accountList!=null&& accountList.length>0
					&&accountList[0]!=null&& accountList[0].equals("")) {
				accountList = new String[1];
				accountList[0] = "---";
			}
		} else {
			accountList = new String[1];
			accountList[0] = "---";
		}
		
		tv_acctno_list = (Spinner) findViewById(R.id.tv_acctno_list);
		tv_acctno_list.setAdapter(getStringAdapter(accountList));
		// Preselects the login account. If that account is not in the list, the last entry is
		// selected.
		tv_acctno_list.setSelection(getStrNum(accountList, accontId));
		tv_acctno_list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Forces a refresh so that switching accounts bypasses the interval
						// throttle.
						accontId = accountList[arg2];
						refreshClientPortfolio(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}
	
	/**
	 * Shows exactly one of the expand and hide buttons, and gives the notification text and all
	 * ten header rows the same visibility. refreshClientPortfolio collapses the section by
	 * clicking the hide button, which runs this method with false.
	 */
	public void showAccountInfo(boolean bShow){
		int iVisable = 0 ;
		if(bShow){
			iv_btn_porfolio_hide.setVisibility(View.VISIBLE);
			iv_btn_porfolio_expand.setVisibility(View.GONE);
			iVisable = View.VISIBLE;
		}else{
			iv_btn_porfolio_hide.setVisibility(View.GONE);
			iv_btn_porfolio_expand.setVisibility(View.VISIBLE);
			iVisable = View.GONE;
		}
		
		notification_msg_text.setVisibility(iVisable);
		for (int i = 0; i < headRow.length; i++) {
			headRow[i].setVisibility(iVisable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After init, the streaming subscription is rebuilt from itemList. That only sends
		// anything in SS mode when holdings with codes are loaded.
		super.init();
		
		sendSteamingNominalReqeust();
	}

	/**
	 * 設置請求Account Info(帳戶資料)的URL。
	 */
	private void sendAPIAccountInfoRequest() {
		Resources res = getResources();
		// Set request url
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.acct_info_url).toString();

		// Set request parameters
		StringBuffer sb = new StringBuffer();
		// The message is "<URL-encoded session>|<account>". If encoding fails, only the raw
		// session ID is sent, with no account.
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
			sb.append("|" + accontId);
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}

		// Set APIMsgRequest
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// The returned number is kept so apiMsgHandler can recognise the response. The thread is
		// then woken to send the request.
		accInfoReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * 處理在請求Account Info(帳戶資料)的URL中所取得的數據，並更新界面顯示。
	 */
	private void updateAccountInfo(String responseMsg) {
		// Responses that arrive after stopLoading are ignored, and the views are left as they are.
		if (!isStopLoading) {
			tv_msg.setText("");
			if (tl_msg.getVisibility() != View.GONE)
				tl_msg.setVisibility(View.GONE);

			Resources res = getResources();

			if (!isStopLoading) {
				// Stays "RTN00001" when the response is that literal string or is not JSON.
				// Example: a plain-text error body ends up as RTN00001 and produces a popup.
				String returnCode = "RTN00001";
				// The views are repainted from the cleared info before parsing, so a failed
				// response does not leave the previous account's figures on screen.
				accountInfo.clear();
				clearAccountInfo();
				if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) { // Handle the data
					Map<String, String> dataMap = Util.getJSONData(responseMsg);

					// A response with returnCode but no accountId becomes RTN00002. A response
					// without returnCode uses errorCode if present, otherwise RTN00002. A numeric
					// field that Double.parseDouble cannot read throws NumberFormatException.
					if (dataMap.containsKey("returnCode")) {

						if (dataMap.containsKey("accountId")) {

							returnCode = dataMap.get("returnCode");

							if (dataMap.containsKey("ccy"))
								accountInfo.setCurrency(dataMap
										.get("ccy"));

							if (dataMap.containsKey("cashBalance"))
								accountInfo
										.setCashbalance(Double
												.parseDouble(dataMap
														.get("cashBalance")));

							if (dataMap.containsKey("marketValue"))
								accountInfo
										.setTotalMarketValue(Double
												.parseDouble(dataMap
														.get("marketValue")));

							if (dataMap.containsKey("overdue"))
								accountInfo.setOverdue(Double
										.parseDouble(dataMap
												.get("overdue")));

							if (dataMap.containsKey("purchasingPower"))
								accountInfo
										.setPurchasePower(Double
												.parseDouble(dataMap
														.get("purchasingPower")));

							if (dataMap.containsKey("tValue"))
								accountInfo.setTvalue(Double
										.parseDouble(dataMap
												.get("tValue")));

							if (dataMap.containsKey("t1Value"))
								accountInfo.setT1value(Double
										.parseDouble(dataMap
												.get("t1Value")));

							if (dataMap.containsKey("t2Value"))
								accountInfo.setT2value(Double
										.parseDouble(dataMap
												.get("t2Value")));

							if (dataMap.containsKey("unclearCheque"))
								accountInfo
										.setUnclearcheque(Double
												.parseDouble(dataMap
														.get("unclearCheque")));

							if (dataMap.containsKey("unclearCheque2"))
								accountInfo
										.setUnclearcheque2(Double
												.parseDouble(dataMap
														.get("unclearCheque2")));

							if (dataMap.containsKey("onHoldBalance"))
								accountInfo
										.setOnHoldBalance(Double
												.parseDouble(dataMap
														.get("onHoldBalance")));

							if (dataMap.containsKey("availableBalance"))
								accountInfo
										.setAvailableBalance(Double
												.parseDouble(dataMap
														.get("availableBalance")));

							if (dataMap.containsKey("ledgerBalance"))
								accountInfo
										.setLedgerBalance(Double
												.parseDouble(dataMap
														.get("ledgerBalance")));
						} else {
							returnCode = "RTN00002";
						}
					} else {
						if (dataMap.containsKey("errorCode")) { // Check if the server returns an error code
							returnCode = dataMap.get("errorCode");
						} else
							returnCode = "RTN00002";
					}
				}

				if (!isStopLoading) {
					// Only RTN00000 clears resultMsg. Any other code is mapped through
					// TradeMain.getRespString. If that mapping yields an empty string, the code
					// falls through to the display branch below just as on success.
					if (returnCode.equals("RTN00000")) {
						resultMsg = "";
					} else {
						resultMsg = TradeMain.getRespString(returnCode, res);
					}

					if (!isStopLoading) {
						if (!resultMsg.equals("")) {
							// RTN00004 is shown inline in tv_msg without a popup, and ends the
							// refresh.
							if (returnCode.equals("RTN00004")) { // Target data is none (show message)
								tv_msg.setText(resultMsg);
								tl_msg.setVisibility(View.VISIBLE);
								fullscreen_loading_style.setVisibility(View.GONE);
								lastRefreshTime = new Timestamp(System.currentTimeMillis());
								isRefreshing = false;
							} else if (returnCode != null && !returnCode.equals("")) { // Server has error (show pop up)
								// Any other code ends the refresh and opens a popup with the text
								// for "trade.error.<code>", falling back to the RTN00001 text. For
								// RTN00003 the flag makes the confirm button log out.
								if(returnCode.equals("RTN00003"))
									isLogout = true;
								tl_msg.setVisibility(View.VISIBLE);
								fullscreen_loading_style.setVisibility(View.GONE);
								lastRefreshTime = new Timestamp(System.currentTimeMillis());
								isRefreshing = false;
								
								
								AlertDialog.Builder ab3 = new AlertDialog.Builder(Util.GLOBAL_ACTIVITY);
								String msg = MessageUtil.getMessage("trade.error." + returnCode);
								if (msg==null || msg.equals(""))
									msg = MessageUtil.getMessage("trade.error.RTN00001");
								ab3.setMessage(msg);

								AlertDialog adDialog3 = ab3.create();
								adDialog3.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if(isLogout){
													Util.GLOBAL_ACTIVITY.Logout();
													isLogout = false;
												}
											}
										}
								);
								adDialog3.show();
							}
						} else {
							
							// The prefix is "HKD " when no currency came back. Otherwise a space
							// is appended, so "USD" becomes "USD ".
							String ccy = accountInfo.getCurrency();
							if (ccy == null || ccy.equals(""))
								ccy = "HKD ";
							else
								ccy += " ";
							tv_accont_mkt_value.setText(ccy
									+ Util.getFormattedAmountMoney(accountInfo
											.getTotalMarketValue()));
							tv_accont_ledger_balance.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getLedgerBalance()));
							tv_accont_available_balance.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getAvailableBalance()));
							tv_accont_cash_balance.setText(ccy
									+ Util.getFormattedAmountMoney(accountInfo
											.getCashbalance()));
							tv_accont_purchasing_power.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getPurchasePower()));
							tv_accont_on_hole_balance.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getOnHoldBalance()));
							tv_accont_ps_day_1.setText(ccy
									+ Util.getFormattedAmountMoney(accountInfo
											.getT1value()));
							tv_accont_ps_day_2.setText(ccy
									+ Util.getFormattedAmountMoney(accountInfo
											.getT2value()));
							tv_accont_unclear_cheque_1.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getUnclearcheque()));
							tv_accont_unclear_cheque_2.setText(ccy
									+ Util
											.getFormattedAmountMoney(accountInfo
													.getUnclearcheque2()));
							
							// The holdings request is chained only after account info has been
							// shown successfully, so holdings never load when account info fails,
							// and isRefreshing stays true until the holdings path ends it.
							sendAPIPortfolioHolding();
						}

					}
				}
			}

		}
	}

	/**
	 * 設置請求Portfolio Holding(客戶股票組合)的URL。
	 */
	private void sendAPIPortfolioHolding() {
		Resources res = getResources();

		// Set request url
		String urlPath = ConnectionTool.trade_url
				+ res.getText(R.string.clientportfolio_url).toString();

		// Set request parameters
		StringBuffer sb = new StringBuffer();
		// The message is "<session>|<account>|" with a trailing separator. Unlike the account-info
		// request, the account is still appended when encoding fails.
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		sb.append(accontId);
		sb.append("|");

		// Set APIMsgRequest
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		portfolioHoldingReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * 處理在請求Portfolio Holding(客戶股票組合)的URL中所取得的數據，並更新列表顯示。
	 */
	private void updatePortfolioHolding(String responseMsg) {
		if (!isStopLoading) {
			Resources res = getResources();
			// The list and both row maps are cleared before parsing, so refresh cannot patch rows
			// using stale view-position pairs.
			itemList.clear();
			mView2Pos.clear();
			mPos2View.clear();

			String returnCode = "RTN00001";
			// Handles three response forms: the literal "RTN00001", JSON, or a delimited list.
			if (!responseMsg.equals("RTN00001")) { // Handle the data
				if (Util.isJSON(responseMsg)) {
					Map<String, String> dataMap = Util.getJSONData(responseMsg);

					if (dataMap.containsKey("returnCode")) {

						if (dataMap.containsKey("totalRecord")) {
							returnCode = dataMap.get("returnCode");
							// Check if any data return
							if (Integer.parseInt(dataMap.get("totalRecord")) > 0) {
								if (dataMap.containsKey("portfolioHoldingList")) {
									// isSS is passed so that in SS mode the server market value is
									// skipped and refresh computes it from quotes instead.
									itemList = getJSONClientPortfolio(responseMsg, isSS);
								}
							}

						} else {
							returnCode = "RTN00002";
						}
					} else {
						if (dataMap.containsKey("errorCode")) { // Check if the server returns an error code
							returnCode = dataMap.get("errorCode");
						} else
							returnCode = "RTN00002";
					}
				} else {
					// Delimited form: [code] alone, or [code, totalRecord, records...] laid out as
					// getDELIMClientPortfolio expects.
					String[] dataArray = Util.getDELIMData(responseMsg);
					if (dataArray.length == 1) {
						returnCode = dataArray[0]; // RTN or ErrorCode
					} else {
						returnCode = dataArray[0]; // RTN
						int totalRecord = Integer.parseInt(dataArray[1]);
						if (totalRecord > 0)
							itemList = getDELIMClientPortfolio(dataArray,
									totalRecord);
					}
				}
			}
			if (!isStopLoading) {
				if (returnCode.equals("RTN00000")) {
					// A success with no holdings shows the RTN00004 text. That is why the
					// inline-message branch below also accepts RTN00000.
					if (itemList.size() == 0)
						resultMsg = res.getText(R.string.RTN00004).toString();
					else
						resultMsg = "";
				} else {
					resultMsg = TradeMain.getRespString(returnCode, res);
				}

				if (!isStopLoading) {
					// Rebuilds codes from itemList. This method only finishes the display itself
					// when no code was subscribed. Otherwise refresh builds the list once quote
					// data arrives, and isRefreshing stays true until then.
					sendStockInfoRequest();
					if(codes.size() == 0){
						// Check if target data is exist
						if (resultMsg.equals("")) {
							// Appends EX_ROWS padding rows after the holdings before the adapter
							// is built.
							for (int i = 0; i < EX_ROWS; i++) {
								ClientPortfolioStruct tmp = new ClientPortfolioStruct();
								tmp.setStockCode("");
								itemList.add(tmp);
							}
							sendSteamingNominalReqeust();

							ClientPortfolioAdapter clientPortfolioAdapter = new ClientPortfolioAdapter(
									this, itemList);
							lv_client_portfolio.setDividerHeight(0);
							lv_client_portfolio.setAdapter(clientPortfolioAdapter);

							fullscreen_loading_style.setVisibility(View.GONE);
							lv_client_portfolio.setVisibility(View.VISIBLE);
						} else {
							if (returnCode.equals("RTN00004") || returnCode.equals("RTN00000")) { // Target data is none (show message)
								tv_msg.setText(resultMsg);
								tl_msg.setVisibility(View.VISIBLE);
								fullscreen_loading_style.setVisibility(View.GONE);
								lastRefreshTime = new Timestamp(System.currentTimeMillis());
								isRefreshing = false;
							} else {
								if(returnCode.equals("RTN00003"))
									isLogout = true;
								AlertDialog.Builder ab3 = new AlertDialog.Builder(Util.GLOBAL_ACTIVITY);
								String msg = MessageUtil.getMessage("trade.error." + returnCode);
								if (msg==null || msg.equals(""))
									msg = MessageUtil.getMessage("trade.error.RTN00001");
								ab3.setMessage(msg);

								AlertDialog adDialog3 = ab3.create();
								adDialog3.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.confirm),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if(isLogout){
													Util.GLOBAL_ACTIVITY.Logout();
													isLogout = false;
												}
											}
										}
								);
								adDialog3.show();
							}
						}
						// Ends the refresh whichever of the three outcomes ran.
						lastRefreshTime = new Timestamp(System.currentTimeMillis());
						isRefreshing = false;
					}
				}
			}

		}
	}

	/**
	 * 解讀和處理在請求Portfolio Holding(客戶股票組合)的URL中所取得的JSON數據，並最終存放在成ArrayList。
	 */
	public static ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg, boolean bIsSS) {
		// Reads each entry of portfolioHoldingList. Every field is optional, but recordIndex and
		// stockOnHand must parse as ints and price fields as doubles when present. Missing
		// currencies become "".
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");

		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> dataMap = list.get(i);
			ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
			if (dataMap.containsKey("recordIndex")) {
				clientPortfolio.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			}
			if (dataMap.containsKey("stockCode")) {
				clientPortfolio.setStockCode(dataMap.get("stockCode"));
			}
			if (dataMap.containsKey("stockName")) {
				clientPortfolio.setStockName(dataMap.get("stockName"));
			}
			if (dataMap.containsKey("stockOnHand")) {
				// refresh strips commas from this formatted quantity and parses it back as an int
				// to compute market value, so the format must stay parseable once commas are
				// removed.
				clientPortfolio.setStockOnHand( Util.getFormattedQty(Integer.parseInt(dataMap.get("stockOnHand"))) );
			}
			
			/*
			 * for ST/SS USE.
			 */
			if(bIsSS == false){
				// Only non-SS mode takes the formatted market value here. The raw marketValue
				// string is stored below in both modes.
				if (dataMap.containsKey("marketValue")) {
					clientPortfolio.setMktValue(Util.getFormattedMoney(Double.parseDouble(dataMap.get("marketValue"))));
				}
			}
			
			if (dataMap.containsKey("avgPrice")) {
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataMap.get("avgPrice"))));
			}
			if (dataMap.containsKey("profitLoss")) {
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("profitLoss"))));
			}
			if (dataMap.containsKey("currency")) {
				clientPortfolio.setCurrency(dataMap.get("currency"));
			} else {
				clientPortfolio.setCurrency("");
			}
			if (dataMap.containsKey("stockCcy")) {
				clientPortfolio.setStockCurrency(dataMap.get("stockCcy"));
			} else {
				clientPortfolio.setStockCurrency("");
			}
			
			if (dataMap.containsKey("lastClosingPrice")) {
				clientPortfolio.setLastClosingPrice(dataMap.get("lastClosingPrice"));
			}
			if (dataMap.containsKey("marketValue")) {
				clientPortfolio.setMarketValue(dataMap.get("marketValue"));
			}
			
			stockList.add(clientPortfolio);
		}

		return stockList;
	}

	/**
	 * 解讀和處理在請求Portfolio Holding(客戶股票組合)的URL中所取得的DELIM數據，並最終存放在成ArrayList。
	 */
	private ArrayList<ClientPortfolioStruct> getDELIMClientPortfolio(
			String[] dataArray, int totalRecord) {
		// Records start at index 2 and take 15 fields each, of which offsets 0, 1, 2, 3, 8, 11 and
		// 12 are read. Example: the second record's stock code is at 2+15+1 = 18. dataArray must
		// hold at least 2+15×totalRecord entries.
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();

		if (totalRecord > 0) {
			int pos = 2;
			for (int i = 0; i < totalRecord; i++) {
				ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
				clientPortfolio.setRecordIndex(Integer.parseInt(dataArray[pos]));
				clientPortfolio.setStockCode(dataArray[pos + 1]);
				clientPortfolio.setStockName(dataArray[pos + 2]);
				clientPortfolio.setStockOnHand( Util.getFormattedQty(Integer.parseInt(dataArray[pos + 3])) );
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataArray[pos + 8])));
				clientPortfolio.setMktValue(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos + 11])));
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos + 12])));
				stockList.add(clientPortfolio);

				// each record occupies 15 fields
				pos += 15;
			}
		}
		return stockList;
	}

	/**
	 * 開啟新下單或針對某股票報買/報賣的界面。
	 */
	public void openNewOrderWindow(View v, Bundle bundle) {
		// The caller's bundle must be non-null. It receives SRC and ISFOCUS before being attached
		// to the intent.
		Intent intent = new Intent();
		intent.setClass(getParent(), BidAskTicket.class);
		// showPopupWindow needs the activity to sit two levels below a ScrollableTabActivity.
		bundle.putString("SRC", BidAskTicketForQuote.FROM_PORTFOLIO);
		bundle.putBoolean("ISFOCUS", true);
		intent.putExtras(bundle);
		((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
	}

	/**
	 * Session逾期時轉回登入界面。
	 */
	private void forceLogoutBySessionExpired() {
		// The dialog cannot be cancelled, so the only way out is the confirm button, which logs
		// out.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

		builder.setTitle(R.string.message);
		builder.setMessage(R.string.RTN00003).setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Util.GLOBAL_ACTIVITY.Logout();
							}
						});
		builder.create().show();
	}

	/**
	 * 停止載入並移除未完成的請求。
	 */
	public void stopLoading() {
		// Setting the flag first makes the update methods ignore any response already queued. Both
		// pending requests are then removed by number and marked as none.
		isStopLoading = true;
		APIMsgThread.removeQueue(accInfoReqNo);
		APIMsgThread.removeQueue(portfolioHoldingReqNo);
		accInfoReqNo = -1;
		portfolioHoldingReqNo = -1;
		isRefreshing = false;
	}

	/**
	 * 開始刷新數據。
	 */
	public void refreshClientPortfolio(boolean ignoreInterval) {
		// Collapses the account details and clears the stop flag on every call, even when the
		// throttle then skips the request.
		iv_btn_porfolio_hide.performClick();
		isStopLoading = false;
		// Example: with a 30000 ms interval, a call 10 s after the last refresh is skipped. A call
		// 35 s after, while not refreshing, proceeds. ignoreInterval or a non-positive interval
		// always proceeds.
		if (ignoreInterval
				|| refreshInterval <= 0
				|| (!isRefreshing && new Timestamp(System.currentTimeMillis()).getTime()
						- lastRefreshTime.getTime() >= refreshInterval)) {

			isRefreshing = true;
			tv_msg.setText("");
			if (tl_msg.getVisibility() != View.GONE)
				tl_msg.setVisibility(View.GONE);
			if (lv_client_portfolio.getVisibility() != View.INVISIBLE)
				lv_client_portfolio.setVisibility(View.INVISIBLE);
			if (fullscreen_loading_style.getVisibility() != View.VISIBLE)
				fullscreen_loading_style.setVisibility(View.VISIBLE);

			// Starts the chain. The holdings request follows only from updateAccountInfo.
			sendAPIAccountInfoRequest();
		}

	}

	/**
	 * Acts only in SS mode. It drops the previous subscription, collects distinct trimmed codes
	 * (duplicate rows are sent once) and subscribes to field "34" alone, which replaces the wider
	 * field list from sendStockInfoRequest. With no codes, both lists are left empty.
	 */
	public void sendSteamingNominalReqeust() {
		
		if(isSS()){
			// remove the request
			removeRequest(codes, fieldIDs);
			codes.clear();
			fieldIDs.clear();
			HashSet<String> codeSet = new HashSet<String>();
			ClientPortfolioStruct clientPortfolio = null;
			for (int i = 0; i < itemList.size(); i++) {
				clientPortfolio = itemList.get(i);
				if (clientPortfolio.getStockCode().length() == 0)
					continue;
				// get the stock code
				String code = Util.trimStockCode(clientPortfolio.getStockCode());
				codeSet.add(code);
			}
			// send request
			if(codeSet.size() > 0){
				codes.addAll(codeSet);
				fieldIDs.add("34");
				sendRequest(codes,fieldIDs,false);
			}
			
		}
		
	}
	
	@Override
	public void refresh(ArrayList<RecentSearchStruct> rssList) {
		
		// In SS mode an empty batch is ignored. In ST mode a null or empty batch still goes on to
		// rebuild the list.
		if (isSS() && (rssList == null || rssList.size() == 0)) {
			return;
		}
		final HashMap<String, RecentSearchStruct> rssMap = new HashMap<String, RecentSearchStruct>();
		final HashMap<String, String> codeNominalMap = new HashMap<String, String>();
		
		//Get update time.
		boolean isJsonData = false;
		String nominal ;
		
		if (rssList != null && rssList.size() > 0) {
			
			lastUpDateTime = rssList.get(0).getTimestamp();
			for (int i = 0; i < rssList.size(); i++) {

				RecentSearchStruct rss = rssList.get(i);
				rssMap.put(rss.getCode(), rss);
				
				// Any record carrying both currency and name marks the batch as full quote data.
				// In SS mode, only batches without such a record take the quick nominal-only path.
				if(rss.getCurrency()!=null &&rss.getName()!=null){
					isJsonData = true;
				}
				if(rss.getNominal()!=null && ! "".equals(rss.getNominal())){
					codeNominalMap.put(rss.getCode(),rss.getNominal());
				}
			}
		}
		
		// only for ss update nominal and marketval
		if(isSS() && !isJsonData){
			//FOR SS
			boolean bNominalChange = false;
			for (int i = 0; i < itemList.size(); i++) {
				ClientPortfolioStruct clientPortfolio = itemList.get(i);
				if (clientPortfolio.getStockCode().length() == 0)
					continue;

				// The SS path looks nominals up by the trimmed code. The ST path below uses the
				// code's integer form instead, so "00005" becomes key "5".
				nominal = codeNominalMap.get(Util.trimStockCode(clientPortfolio.getStockCode()));
				if(nominal == null ){
					continue;
				}
					else{
						if(nominal.equals("")){
						continue;
					}else{
						
						// An unparsable nominal or quantity leaves 0. Example: nominal "12.5" with
						// stockOnHand "2,000" gives 12.5 × 2000 = 25000.
						double nom = 0;
						try{
							nom = Double.parseDouble(nominal);
						}catch(Exception e){}
						
						clientPortfolio.setNominal( Util.getFormattedMoney(nom) );
						String stockOnHand = clientPortfolio.getStockOnHand().replaceAll(",", "");
						double mktValue = 0;
						try{
							mktValue = nom * Integer.parseInt(stockOnHand);
						}catch(Exception e){}
						clientPortfolio.setMktValue( Util.getFormattedAmountMoney( mktValue ) );
						bNominalChange = true;
					}
				}
			}
			
			// Rewrites only the nominal and market-value text of visible rows instead of
			// rebuilding the adapter.
			if(bNominalChange && lv_client_portfolio.getVisibility() == View.VISIBLE ){
				// update only nomial and marketval
				for (int i = 0; i < itemList.size(); i++) {
					ClientPortfolioStruct cp = itemList.get(i);
					String code = cp.getStockCode();
					if(code.length() == 0) continue;
					code = Util.trimStockCode(code);
					if(codeNominalMap.get(code) == null) continue;
					
					// A row is updated only when position i maps to a view that maps back to i, so
					// a view recycled for another row is left alone.
					View convertView = mPos2View.get(i);
					if (convertView == null)
						continue;
					int pos = mView2Pos.get(convertView);
					if( pos == i){
						TextView nominal_text = (TextView) convertView.findViewById(R.id.tv_stock_nominal);
						TextView mkt_val = (TextView) convertView.findViewById(R.id.tv_mkt_value);
						if ( nominal_text != null) {
							nominal_text.setText(cp.getNominal());
						}
						if ( mkt_val != null) {
							mkt_val.setText(cp.getMktValue());
						}
					}
					
				}
			}
				// The SS quick path returns here without adding padding, hiding the loading view
				// or ending the refresh.
				return;
		}
		
		//FOR ST
		for (int i = 0; i < itemList.size(); i++) {
			ClientPortfolioStruct cp = itemList.get(i);
			if (cp.getStockCode().length() == 0)
				continue;
			
			String code = Util.trimStockCode(cp.getStockCode());
			// Name, currency and change come from ConnectionTool's recent-stock cache rather than
			// from rssList. Rows missing from the cache are left unchanged.
			RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
			
			if(rss != null){
				cp.setStockName(rss.getName());
				// An empty stock currency is filled from the cache. An existing one is replaced
				// only when the cached currency is non-null and differs after trimming.
				if (cp.getStockCurrency()==null || cp.getStockCurrency().equals("")) {
					if (rss.getCurrency()!=null) {
						cp.setStockCurrency(rss.getCurrency().trim());
					}
					else
						cp.setStockCurrency("");
				} else {
					if (rss.getCurrency()==null || cp.getStockCurrency().equals(rss.getCurrency().trim())) {
					} else {
						cp.setStockCurrency(rss.getCurrency().trim());
					}
				}
				
				// Integer.parseInt throws on a stock code that is not numeric.
				nominal = codeNominalMap.get(""+Integer.parseInt(cp.getStockCode()));
				
				cp.setQodChange(rss.getChg());
				
				if(nominal == null || nominal.equals("")){
				//ignore
				}else{
					Double nom = 0D;
					try{
						nom = Double.parseDouble(nominal);
					}catch(Exception e){
					
					}
					
					cp.setNominal( Util.getFormattedMoney(nom) );
					String stockOnHand = cp.getStockOnHand().replaceAll(",", "");
					double mktValue = 0;
					try{
						mktValue = nom * Integer.parseInt(stockOnHand);
					}catch(Exception e){}
					cp.setMktValue( Util.getFormattedAmountMoney( mktValue ) );
					
				}
				
			}
		}
		
		
		// On success, padding rows are appended and a new adapter is set. Otherwise the stored
		// message is shown in tv_msg.
		if(resultMsg.equals("")){
			for (int i = 0; i < EX_ROWS; i++)
			{
				ClientPortfolioStruct tmp = new ClientPortfolioStruct();
				tmp.setStockCode("");
				itemList.add(tmp);
			}
	
			ClientPortfolioAdapter clientPortfolioAdapter = new ClientPortfolioAdapter(
					this, itemList);
			lv_client_portfolio.setDividerHeight(0);
			lv_client_portfolio.setAdapter(clientPortfolioAdapter);
			lv_client_portfolio.setVisibility(View.VISIBLE);
		}else{
			tv_msg.setText(resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
		}
		// Ends the refresh. The resubscribe call that follows only acts in SS mode.
		fullscreen_loading_style.setVisibility(View.GONE);
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		isRefreshing = false;
		
		sendSteamingNominalReqeust();
	}
	

	// request stock info for all holdings
	protected void sendStockInfoRequest() {
		
		// remove the request
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		HashSet<String> codeSet = new HashSet<String>();
		ClientPortfolioStruct clientPortfolio = null;
		for (int i = 0; i < itemList.size(); i++) {
			clientPortfolio = itemList.get(i);
			if (clientPortfolio.getStockCode().length() == 0)
				continue;
			// get the stock code
			String code = Util.trimStockCode(clientPortfolio.getStockCode());
			RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
			if(Util.needFromJson(rss)){
			}
			codeSet.add(code);
		}
		
		// send request
		if(codeSet.size() > 0){
			codes.addAll(codeSet);
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			fieldIDs.add("40");
			fieldIDs.add("34");	
			sendRequest(codes,fieldIDs,false);
		}
		
	}
	
	
	
	@Override 
	protected void onPause() {
		
		super.onPause();
		// Drops the subscription and clears both lists, so onResume starts from an empty
		// subscription. In ST mode nothing is resubscribed on resume.
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
	}
	
	public boolean isSS(){
		// Returns the isSS flag inherited from the superclass.
		return isSS;
	}
	public String getLastUpDateTime() {
		return lastUpDateTime;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the logout confirmation, and returning true stops the default back handling.
		if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
			Util.GLOBAL_ACTIVITY.openLogoutDialogForBack();
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Uses the platform's standard spinner item and drop-down layouts for the account list.
	 */
	private ArrayAdapter<String> getStringAdapter(String[] arrayStr){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return adapter;
	}

	/**
	 * Linear search for the first exact match, falling back to the last index. Example: for
	 * ["A","B","C"], "B" gives 1 and "Z" gives 2.
	 */
	private int getStrNum(String[] str,String s){
		int count = str.length;
		int i = count - 1;
		for(int j = 0 ; j < count ; j++){
			if(s.equals(str[j])) {
				i = j;
				break;
			}
		}
		return i;
	}

	/**
	 * 清除Account Info(帳戶資料)的相關數據。
	 */
	private void clearAccountInfo(){
		// Uses the same currency prefix and formatting as the success branch of updateAccountInfo,
		// but reads the accountInfo that was just cleared.
		String ccy = accountInfo.getCurrency();
		
			if (ccy == null || ccy.equals(""))
				ccy = "HKD ";
			else
				ccy += " ";
			tv_accont_mkt_value.setText(ccy
					+ Util.getFormattedAmountMoney(accountInfo
							.getTotalMarketValue()));
			tv_accont_ledger_balance.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getLedgerBalance()));
			tv_accont_available_balance.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getAvailableBalance()));
			tv_accont_cash_balance.setText(ccy
					+ Util.getFormattedAmountMoney(accountInfo
							.getCashbalance()));
			tv_accont_purchasing_power.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getPurchasePower()));
			tv_accont_on_hole_balance.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getOnHoldBalance()));
			tv_accont_ps_day_1.setText(ccy
					+ Util.getFormattedAmountMoney(accountInfo
							.getT1value()));
			tv_accont_ps_day_2.setText(ccy
					+ Util.getFormattedAmountMoney(accountInfo
							.getT2value()));
			tv_accont_unclear_cheque_1.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getUnclearcheque()));
			tv_accont_unclear_cheque_2.setText(ccy
					+ Util
							.getFormattedAmountMoney(accountInfo
									.getUnclearcheque2()));
	}
}
