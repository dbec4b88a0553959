/*
 * Shows a landscape trading screen with six tabs: indices 0 to 4 filter the account's order book,
 * index 5 lists portfolio holdings, and purchasing power is shown above both. sendAPIInfoRequest
 * queues an account request plus either an order-book or a portfolio request on APIMsgThread and
 * keeps each returned request number. apiMsgHandler drains the shared static apiMsgQueue and
 * routes each response by that number to an update method. The update methods parse JSON or
 * pipe-delimited replies into lists and error strings. afterUpdateData then either shows the data
 * or first asks the quote layer for stock names and currencies, whose answer comes back through
 * refresh; sendType tells refresh which quote request it is answering, and the errMsg fields
 * decide whether showInfo draws a list or a message panel.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.struct.OrderStruct;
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

public class TradeLandscapeActivity extends QuoteIntegrate
{
	/**
	 * Number of blank rows (empty stock code) appended after the real rows in both lists; the
	 * scroll listener uses it to stop the view short of them.
	 */
	public static final int EX_ROWS = 5;

	/**
	 * Static and shared by every instance; this class only dequeues from it, and apiMsgHandler
	 * takes every entry present each time it runs.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();

	private String sessionId = null;
	private String returnCode = "";
	private boolean isRefreshing = false;
	private int refreshInterval = 0;
	private OrderStruct selectedOrder = null;
	/**
	 * Request numbers from APIMsgThread.addQueue for the outstanding call of each kind; -1 means
	 * none is pending, and the handler resets a number to -1 once its response arrives so it
	 * cannot match twice.
	 */
	private int accInfoReqNo = -1;
	private int portfolioHoldingReqNo = -1;
	private int orderBookReqNo = -1;
	private int cancelOrderReqNo = -1;

	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());

	private LinearLayout fullscreen_loading_style;
	private TableLayout tl_msg;
	private TextView tv_msg;
	private ListView lv_trade_sts;
	private ListView lv_client_portfolio;

	ImageView iv_refresh;

	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();

	/**
	 * Six tab labels; index 5 is the portfolio tab and 0 to 4 are order-book filters. residnormal
	 * and residsel hold each tab's unselected and selected backgrounds at the same index.
	 */
	TextView tv_tab[] = new TextView[6];
	int residnormal[] = new int[6];
	int residsel[] = new int[6];
	TableRow tr_orderStatus = null;
	TableRow tr_portfolio = null;
	/**
	 * curTabIdx is the selected tab; preTabIdx is set by the click listener to the tab being left.
	 */
	int curTabIdx = 0;
	int preTabIdx = -1;

	private double purPower = 0.0;
	/**
	 * Shown before the purchasing power; an account reply replaces it only with a non-empty ccy
	 * value, so the last known currency persists.
	 */
	private String acctCCY = "HKD";
	/**
	 * Static, so its value when an instance is created decides the orientation requested in
	 * onCreate.
	 */
	public static boolean bReverse = false;

	// Trade Status
	private ArrayList<OrderStruct> orderBookListItem = new ArrayList<OrderStruct>();
	/**
	 * Rebuilt by showOrderBookInfo from orderBookListItem for the current tab plus blank padding
	 * rows, so the master list itself is never padded.
	 */
	private ArrayList<OrderStruct> orderBookListFilter = new ArrayList<OrderStruct>();
	// Portfolio
	private ArrayList<ClientPortfolioStruct> portfolioItemList = new ArrayList<ClientPortfolioStruct>();

	/**
	 * An empty string means the last reply of that kind had no error; a non-empty value makes the
	 * show methods display it in tl_msg instead of the list.
	 */
	private String errMsgOrdBook = "";
	private String errMsgPortfolio = "";
	private String errMsgAcct = "";
	private String accountId = "";

	/**
	 * Set when an account reply carries RTN00003; the order-book and portfolio error dialogs log
	 * out on confirm while it is set.
	 */
	boolean isLogout = false;

	TextView tv_tiptext, tv_acc_no, tv_pp_value;
	MyOrientationEventListener mOrientationEventListener;

	// dispatches queued API responses to the matching update method
	public Handler apiMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Drains every queued response in one message; a response whose number matches no
			// pending request is dequeued and dropped. Clearing the number before calling the
			// update method means a later response with the same number is ignored.
			while (apiMsgQueue.size() > 0)
			{
				APIMsgResponse response = apiMsgQueue.dequeue();
				if (accInfoReqNo == response.getReqNo())
				{
					accInfoReqNo = -1;
					updateAccountInfo(response.getReturnMsg());
				}
				else if (portfolioHoldingReqNo == response.getReqNo())
				{
					portfolioHoldingReqNo = -1;
					updatePortfolioHolding(response.getReturnMsg());
				}
				else if (orderBookReqNo == response.getReqNo())
				{
					orderBookReqNo = -1;
					updateOrderBook(response.getReturnMsg());
				}
				else if (cancelOrderReqNo == response.getReqNo())
				{
					cancelOrderReqNo = -1;
					updateCancelOrder(response.getReturnMsg());
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.init();
		// Dialogs and the progress dialog are only shown while this flag is true; onDestroy clears
		// it.
		isActivityRunning = true;
		ConnectionTool.changeLan(this, getBaseContext().getResources().getConfiguration());
		setContentView(R.layout.trade_landscape);
		if (bReverse)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

		// The session id goes URL-encoded into every request; the account id is displayed and sent
		// with account and portfolio requests.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		accountId = ConnectionTool.loginDataMap.get("accountId");
		try
		{
			// A non-numeric refresh_interval string falls back to 0.
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		}
		catch (NumberFormatException e)
		{
			refreshInterval = 0;
		}
		// The listener is only created here; onResume enables or disables it and onStop disables
		// it.
		mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		if (!mOrientationEventListener.canDetectOrientation())
		{
			Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG).show();
		}
		tv_acc_no = (TextView) findViewById(R.id.tv_acc_no);
		tv_pp_value = (TextView) findViewById(R.id.tv_pp_value);
		tr_orderStatus = (TableRow) findViewById(R.id.tr_orderStatus);
		tr_portfolio = (TableRow) findViewById(R.id.tr_portfolio);
		lv_trade_sts = (ListView) findViewById(R.id.lv_trade_landscape_orderbook);
		lv_client_portfolio = (ListView) findViewById(R.id.lv_client_portfolio);
		tv_tiptext = (TextView) findViewById(R.id.tv_tiptext);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tl_msg = (TableLayout) findViewById(R.id.tl_msg);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		tv_acc_no.setText(accountId);

		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);

		tv_tab[0] = (TextView) findViewById(R.id.tv_tab_0);
		tv_tab[1] = (TextView) findViewById(R.id.tv_tab_1);
		tv_tab[2] = (TextView) findViewById(R.id.tv_tab_2);
		tv_tab[3] = (TextView) findViewById(R.id.tv_tab_3);
		tv_tab[4] = (TextView) findViewById(R.id.tv_tab_4);
		tv_tab[5] = (TextView) findViewById(R.id.tv_tab_5);


		residnormal[0] = R.drawable.trad_land1_nor;
		residnormal[1] = R.drawable.trad_land2_nor;
		residnormal[2] = R.drawable.trad_land3_nor;
		residnormal[3] = R.drawable.trad_land4_nor;
		residnormal[4] = R.drawable.trad_land5_nor;
		residnormal[5] = R.drawable.trad_land6_nor;
		residsel[0] = R.drawable.trad_land1_sel;
		residsel[1] = R.drawable.trad_land2_sel;
		residsel[2] = R.drawable.trad_land3_sel;
		residsel[3] = R.drawable.trad_land4_sel;
		residsel[4] = R.drawable.trad_land5_sel;
		residsel[5] = R.drawable.trad_land6_sel;

		iv_refresh.setOnClickListener(new MyImageClickListener());
		// The refresh icon and all six tabs share one listener class, which tells them apart by
		// view identity.
		for (int i = 0; i < tv_tab.length; i++)
		{
			tv_tab[i].setOnClickListener(new MyImageClickListener()
			{
			});
		}

		// Keeps the list from resting with its first visible row inside the trailing blank rows
		// once scrolling stops.
		class MyCrollListener implements AbsListView.OnScrollListener
		{

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// With 7 real and 5 blank rows the count is 12 and lastItemID is 6, so a list
					// left with row 8 on top is moved back to row 6.
					int lastItemID = view.getCount() - EX_ROWS - 1;
					if (view.getFirstVisiblePosition() >= lastItemID)
					{
						view.setSelection(lastItemID);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		}// End class MyCrollListener

		lv_trade_sts.setOnScrollListener(new MyCrollListener());
		lv_client_portfolio.setOnScrollListener(new MyCrollListener());
		
		// Initial load for tab 0, which shows every order.
		sendAPIInfoRequest(curTabIdx);
		tv_tiptext.setText(getResources().getString(R.string.trade_land_refreshinfo));
	}

	/**
	 * Which quote request refresh is answering: 1 after sendStockInfoRequest, 2 after
	 * getStockPrice. refresh resets it to 0 in either branch.
	 */
	int sendType = 0;

	@Override
	public void refresh(ArrayList<RecentSearchStruct> list)
	{
		// Stock-info reply: copy cached names and currencies into the order and portfolio rows,
		// then finish the refresh that afterUpdateData left pending.
		if (sendType == 1)
		{
			sendType = 0;
			int i;
			String resultMsg = "";
			for (i = 0; i < orderBookListItem.size(); i++)
			{
				OrderStruct order = orderBookListItem.get(i);

				// Blank padding rows have an empty code and are skipped.
				if (order.getStockCode().length() != 0)
				{
					String code = Util.trimStockCode(order.getStockCode());
					RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
					if (rss != null)
					{
						order.setStockName(rss.getName());
						if (rss.getCurrency() != null)
							order.setStockCcy(rss.getCurrency().trim());
					}
				}
			}
			for (i = 0; i < portfolioItemList.size(); i++)
			{
				ClientPortfolioStruct cp = portfolioItemList.get(i);
				if (cp.getStockCode().length() != 0)
				{
					String code = Util.trimStockCode(cp.getStockCode());
					RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
					if (rss != null)
					{
						cp.setStockName(rss.getName());
						// A portfolio row with no currency takes the cached one, or empty if the
						// cache has none; a row that has one is overwritten only when the cache
						// holds a different non-null value.
						if (cp.getStockCurrency() == null || cp.getStockCurrency().equals(""))
						{
							if (rss.getCurrency() != null)
								cp.setStockCurrency(rss.getCurrency().trim());
							else
								cp.setStockCurrency("");
						}
						else
						{
							if (rss.getCurrency() != null && !cp.getStockCurrency().equals(rss.getCurrency().trim()))
								cp.setStockCurrency(rss.getCurrency().trim());
						}
					}
				}
			}

			// Ends the loading state started in beforeUpdateData.
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
			fullscreen_loading_style.setVisibility(View.GONE);

			if (resultMsg.equals(""))
			{
				showInfo();
			}
			else
			{
				tv_msg.setText(resultMsg);
				if (tl_msg.getVisibility() != View.VISIBLE)
				{
					tl_msg.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			// Price reply for getStockPrice: only the first entry is used, and only if its code
			// still matches the one the order-status adapter holds, so a reply for an earlier
			// selection does not overwrite the price views.
			sendType = 0;
			if (list.size() > 0)
			{
				RecentSearchStruct tmpRss = list.get(0);
				if (tmpRss != null && Util.trimStockCode(TradeLandscapeOrdStatusAdapter.stockCode).equals(Util.trimStockCode(tmpRss.getCode())))
				{
					if (tmpRss.getBid() != null && TradeLandscapeOrdStatusAdapter.bPrice != null)
						TradeLandscapeOrdStatusAdapter.bPrice.setText(tmpRss.getBid());
					if (tmpRss.getAsk() != null && TradeLandscapeOrdStatusAdapter.aPrice != null)
						TradeLandscapeOrdStatusAdapter.aPrice.setText(tmpRss.getAsk());
					if (tmpRss.getNominal() != null && TradeLandscapeOrdStatusAdapter.nPrice != null)
						TradeLandscapeOrdStatusAdapter.nPrice.setText(tmpRss.getNominal());
					// The tip line shows the quote time plus either the delayed-quote label for
					// type D or the quote count for type R.
					if (!isSS())
					{
						String lastTime = tmpRss.getTimestamp();
						String quoteType = tmpRss.getQuoteType();
						Resources res = getResources();
						String tipText = res.getString(R.string.label_refresh) + ":" + lastTime + ", ";
						if (quoteType != null && quoteType.equals("D"))
							tipText += res.getString(R.string.dl15min);
						else if (quoteType != null && quoteType.equals("R"))
							tipText += res.getString(R.string.quotecount) + ":" + tmpRss.getQuoteCount();
						tv_tiptext.setText(tipText + ", " + res.getString(R.string.trade_land_refreshinfo));
					}
				}
			}
		}
	}

	/**
	 * Tears down the shared connection, marks it as a manual disconnect with the current time, and
	 * detaches the processor controller from any activity.
	 */
	private void disconnect()
	{
		ConnectionTool.destory1();
		ConnectionTool.isDisConnectByHand = true;
		ConnectionTool.disconnect_start = System.currentTimeMillis();
		ProcessorController.activity = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set here and cleared in onDestroy; the orientation listener only finishes the screen
		// while it is true.
		ConnectionTool.isLandscape = true;
		Log.e("error", "TradeLandscapeActivity onResume");
		// In chart mode "1" the sensor listener is disabled, so turning the device does not close
		// this screen.
		if ("1".equals(ConnectionTool.chartMode))
		{
			mOrientationEventListener.disable();
		}
		else
		{
			mOrientationEventListener.enable();
		}
		ConnectionTool.changeLan(this, getBaseContext().getResources().getConfiguration());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Util.GLOBAL_ACTIVITY.dismissPopupWindow();
		Log.e("error", "TradeLandscapeActivity onStop");
		// Stops sensor callbacks while hidden; onResume enables them again.
		mOrientationEventListener.disable();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ConnectionTool.isLandscape = false;
		isActivityRunning = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancels the quote request for the codes and fields last sent.
		removeRequest(codes, fieldIDs);
	}

	private void sendAPIInfoRequest(int curIdx)
	{
		Log.e("info", "TradeLandscapeActivity--sendAPIInfoRequest()");
		// Hides the list and message panel and shows the loading overlay before anything is sent;
		// afterUpdateData, refresh or a show method hides the overlay again.
		beforeUpdateData();
		sendAPIAccountInfoRequest();
		// Account info is always reloaded; tab 5 then asks for holdings and every other tab for
		// the order book, since tabs 0 to 4 filter the same order book.
		if (curIdx != 5)
			sendAPIOrderBookRequest();
		else
			sendAPIPortfolioHolding();
	}

	public void sendAPIInfoRequest()
	{
		sendAPIInfoRequest(curTabIdx);
	}

	/**
	 * Handles the refresh icon and the six tabs. Moving between two order-book tabs only
	 * re-filters data already held; entering or leaving tab 5 needs the other data set and so
	 * sends new requests.
	 */
	class MyImageClickListener implements View.OnClickListener
	{

		public void onClick(View v)
		{
			// A view that is not the refresh icon is looked up in tv_tab; a view not found leaves
			// curTabIdx unchanged, so the equality check below returns.
			if (v != iv_refresh)
			{
				preTabIdx = curTabIdx;
				for (int i = 0; i < tv_tab.length; i++)
				{
					if (v == tv_tab[i])
					{
						curTabIdx = i;
						break;
					}
				}
				if (curTabIdx == preTabIdx)
					return;

				Util.GLOBAL_ACTIVITY.dismissPopupWindow();
				if (preTabIdx >= 0)
				{
					tv_tab[preTabIdx].setBackgroundResource(residnormal[preTabIdx]);
				}

				tv_tab[curTabIdx].setBackgroundResource(residsel[curTabIdx]);

				if (curTabIdx == 5)
				{
					// Tab 5 needs holdings, which are not held yet.
					preTabIdx = curTabIdx;
					sendAPIInfoRequest(curTabIdx);
				}
				else if (preTabIdx != 5)
				{
					// Both tabs are order-book tabs, so showInfo re-filters orderBookListItem
					// without a network call.
					preTabIdx = curTabIdx;
					showInfo();
				}
				else
				{
					// Leaving the portfolio tab: the order book must be fetched again.
					preTabIdx = curTabIdx;
					sendAPIInfoRequest(curTabIdx);
				}
			}
			else
			{
				// The refresh icon reloads the current tab's data.
				sendAPIInfoRequest(curTabIdx);
				Util.GLOBAL_ACTIVITY.dismissPopupWindow();
			}

			// Swaps the column header rows to match the list being shown.
			if (curTabIdx == 5)
			{
				tr_portfolio.setVisibility(View.VISIBLE);
				tr_orderStatus.setVisibility(View.GONE);
			}
			else
			{
				tr_portfolio.setVisibility(View.GONE);
				tr_orderStatus.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Message is sessionId|accountId with only the session id URL-encoded; the stored request
	 * number lets apiMsgHandler route the reply to updateAccountInfo.
	 */
	private void sendAPIAccountInfoRequest()
	{
		// Get API request path
		Resources res = getResources();
		StringBuffer urlBuf = new StringBuffer(String.valueOf(ConnectionTool.trade_url));
		urlBuf.append(res.getText(R.string.acct_info_url).toString());
		String urlPath = urlBuf.toString();

		// Create API request format
		StringBuffer sb = new StringBuffer();

		try
		{
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(sessionId);
		}
		sb.append("|");

		sb.append(accountId);
		// Create request
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// Add Request
		accInfoReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	private void sendAPIOrderBookRequest()
	{
		// Get API request path
		Resources res = getResources();
		StringBuffer urlBuf = new StringBuffer(String.valueOf(ConnectionTool.trade_url));
		urlBuf.append(res.getText(R.string.orderbook_url).toString());
		String urlPath = urlBuf.toString();

		// Create API request format
		StringBuffer sb = new StringBuffer();

		try
		{
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(sessionId);
		}
		// The order-book message is the encoded session id followed by three empty fields.
		sb.append("|||");

		// Create request
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);

		// Add Request
		orderBookReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	private void sendAPIPortfolioHolding()
	{
		// Get API request path
		Resources res = getResources();
		StringBuffer urlBuf = new StringBuffer(String.valueOf(ConnectionTool.trade_url));
		urlBuf.append(res.getText(R.string.clientportfolio_url).toString());
		String urlPath = urlBuf.toString();

		// Create API request format
		StringBuffer sb = new StringBuffer();

		try
		{
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(sessionId);
		}
		// Portfolio message: sessionId|accountId| with a trailing empty field.
		sb.append("|");
		sb.append(accountId);
		sb.append("|");

		// Create request
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);

		// Add Request
		portfolioHoldingReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Resets the display to a loading state; purchasing power is blanked so a stale value is not
	 * shown while waiting.
	 */
	private void beforeUpdateData()
	{
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE)
		{
			tl_msg.setVisibility(View.GONE);
		}
		tv_tiptext.setText(getResources().getString(R.string.trade_land_refreshinfo));
		if (lv_trade_sts.getVisibility() != View.GONE)
			lv_trade_sts.setVisibility(View.GONE);
		if (lv_client_portfolio.getVisibility() != View.GONE)
			lv_client_portfolio.setVisibility(View.GONE);

		tv_pp_value.setText("");
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
	}

	/**
	 * Called after every order-book or portfolio reply. When sendStockInfoRequest found codes to
	 * look up, display waits for refresh with sendType 1; when it found none, the data is shown at
	 * once.
	 */
	private void afterUpdateData()
	{
		sendStockInfoRequest();
		if (codes.size() == 0)
		{
			showInfo();
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
			fullscreen_loading_style.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills purPower, acctCCY and errMsgAcct without drawing anything; showInfo reads them once an
	 * order-book or portfolio reply has been handled. The returnCode used here is a local
	 * variable, not the field.
	 */
	private void updateAccountInfo(String responseMsg)
	{
		String errorMessage = "";
		Resources res = getResources();
		String returnCode = "RTN00001";
		// A reply that is exactly RTN00001 keeps the default code; otherwise it is parsed as JSON
		// when Util.isJSON says so, else as a delimited list.
		if (responseMsg.equals("RTN00001"))
		{
			returnCode = "RTN00001";
		}
		else
		{
			if (Util.isJSON(responseMsg))
			{
				Map<String, String> dataMap = Util.getJSONData(responseMsg);

				if (dataMap.containsKey("returnCode"))
				{
					// A JSON reply counts only with both returnCode and accountId present; without
					// accountId RTN00002 is used.
					if (dataMap.containsKey("accountId"))
					{
						returnCode = dataMap.get("returnCode");
						if (dataMap.containsKey("purchasingPower"))
						{
							purPower = Double.parseDouble(dataMap.get("purchasingPower"));
						}
						if (dataMap.containsKey("ccy") && dataMap.get("ccy") != null) { if (!dataMap.get("ccy").equals("")) { acctCCY = dataMap.get("ccy");}}
					}
					else
					{
						returnCode = "RTN00002";
					}
				}
				else if (dataMap.containsKey("errorCode"))
				{
					if (dataMap.containsKey("errorMessage"))
					{
						errorMessage = dataMap.get("errorMessage");
					}
					returnCode = dataMap.get("errorCode");
				}
				else
				{
					returnCode = "RTN00002";
				}

			}
			else
			{
				String[] dataArray = Util.getDELIMData(responseMsg);
				// A one-field delimited reply holds just the code; a longer one has the code at
				// index 0 and purchasing power at index 3.
				if (dataArray.length == 1)
				{
					returnCode = dataArray[0];
				}
				else
				{
					returnCode = dataArray[0];
					purPower = Double.parseDouble(dataArray[3]);
				}
			}

		}

		// RTN00000 is the only code treated as success, and it clears the error.
		if (returnCode.equals("RTN00000"))
		{
			errMsgAcct = "";
		}
		else
		{
			try
			{
				// With no code, the server's errorMessage is used; with one, the text comes from
				// MessageUtil's trade.error table, and TradeMain.getRespString is the fallback
				// when that yields nothing. An exception during lookup falls back to the raw
				// errorMessage.
				if (returnCode == null || returnCode.equals(""))
				{
					errMsgAcct = Util.turnUnicode(errorMessage);
				}
				else
				{
					// RTN00003 arms isLogout for the error dialogs.
					if (returnCode.equals("RTN00003"))
						isLogout = true;
					errMsgAcct = MessageUtil.getMessage("trade.error." + returnCode);
				}
			}
			catch (Exception e)
			{
				errMsgAcct = errorMessage;
			}
			if (errMsgAcct == null || errMsgAcct.equals(""))
			{
				errMsgAcct = TradeMain.getRespString(returnCode, res);
			}
		}
	}

	/**
	 * Replaces orderBookListItem and sets errMsgOrdBook and the returnCode field, which showInfo
	 * also reads; it always ends in afterUpdateData, even after an error.
	 */
	private void updateOrderBook(String responseMsg)
	{
		String errorMsg = "";
		Resources res = getResources();
		orderBookListItem.clear();
		returnCode = "RTN00001";
		if (!responseMsg.equals("RTN00001"))
		{
			if (Util.isJSON(responseMsg))
			{
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode"))
				{
					if (dataMap.containsKey("totalRecord"))
					{
						returnCode = dataMap.get("returnCode");
						// totalRecord must be numeric; orders are parsed only when it is positive
						// and orderBookList is present.
						int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
						if (totalRecord > 0 && dataMap.containsKey("orderBookList"))
						{
							orderBookListItem = getJSONOrders(responseMsg);
						}
					}
					else
					{
						returnCode = "RTN00002";
					}
				}
				else if (dataMap.containsKey("errorCode"))
				{
					returnCode = dataMap.get("errorCode");
				}
				else
				{
					returnCode = "RTN00002";
				}
				if (dataMap.containsKey("errorMessage"))
				{
					errorMsg = dataMap.get("errorMessage");
				}
			}
			else
			{
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1)
				{
					returnCode = dataArray[0];
				}
				else
				{
					returnCode = dataArray[0];
					// Delimited layout: code at 0, record count at 1, records from index 2 onward.
					int totalRecord = Integer.parseInt(dataArray[1]);
					if (totalRecord > 0)
					{
						orderBookListItem = getDELIMOrders(dataArray, totalRecord);
					}
				}
			}

		}

		// A successful reply with no orders still sets errMsgOrdBook, to the RTN00004 text, so the
		// message panel replaces the empty list.
		if (returnCode.equals("RTN00000"))
		{
			if (orderBookListItem.size() == 0)
			{
				errMsgOrdBook = res.getText(R.string.RTN00004).toString();
			}
			else
			{
				errMsgOrdBook = "";
			}
		}
		else
		{
			try
			{
				// The panel text prefers the server's errorMessage, then getRespString; the dialog
				// text comes separately from the trade.error table, falling back to its RTN00001
				// entry.
				errMsgOrdBook = Util.turnUnicode(errorMsg);
			}
			catch (Exception e)
			{
				errMsgOrdBook = errorMsg;
			}
			if (errMsgOrdBook == null || errMsgOrdBook.equals(""))
				errMsgOrdBook = TradeMain.getRespString(returnCode, res);
			errMsgOrdBook = Util.turnNewline(errMsgOrdBook);
			String msg = MessageUtil.getMessage("trade.error." + returnCode);
			if (msg == null || msg.equals(""))
				msg = MessageUtil.getMessage("trade.error." + "RTN00001");
			AlertDialog.Builder ab3 = new AlertDialog.Builder(this);
			ab3.setMessage(msg);
			AlertDialog adDialog3 = ab3.create();
			adDialog3.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Logs out only when an account reply set isLogout, then clears the flag so a
					// later dialog does not repeat it.
					if (isLogout)
					{
						Util.GLOBAL_ACTIVITY.Logout();
						isLogout = false;
					}
				}
			});
			// Dialogs are only shown while the activity is alive.
			if (isActivityRunning)
			{
				adDialog3.show();
			}
		}
		afterUpdateData();

	}

	/**
	 * Same flow as updateOrderBook for holdings, but its returnCode is local, so the field keeps
	 * the value from the last order-book or cancel reply.
	 */
	private void updatePortfolioHolding(String responseMsg)
	{
		Resources res = getResources();
		portfolioItemList.clear();
		String errorMsg = "";
		String returnCode = "RTN00001";
		if (!responseMsg.equals("RTN00001"))
		{
			if (Util.isJSON(responseMsg))
			{
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode"))
				{
					if (dataMap.containsKey("totalRecord"))
					{
						returnCode = dataMap.get("returnCode");
						int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
						if (totalRecord > 0 && dataMap.containsKey("portfolioHoldingList"))
						{
							portfolioItemList = getJSONClientPortfolio(responseMsg);
						}
					}
					else
					{
						returnCode = "RTN00002";
					}
				}
				else if (dataMap.containsKey("errorCode"))
				{
					returnCode = dataMap.get("errorCode");
				}
				else
				{
					returnCode = "RTN00002";
				}
				if (dataMap.containsKey("errorMessage"))
				{
					errorMsg = dataMap.get("errorMessage");
				}

			}
			else
			{
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1)
				{
					returnCode = dataArray[0];
				}
				else
				{
					returnCode = dataArray[0];
					int totalRecord = Integer.parseInt(dataArray[1]);
					if (totalRecord > 0)
					{
						portfolioItemList = getDELIMClientPortfolio(dataArray, totalRecord);
					}
				}
			}

		}

		if (returnCode.equals("RTN00000"))
		{
			if (portfolioItemList.size() == 0)
			{
				errMsgPortfolio = res.getText(R.string.RTN00004).toString();
			}
			else
			{
				errMsgPortfolio = "";
			}
		}
		else
		{
			try
			{
				errMsgPortfolio = Util.turnUnicode(errorMsg);
			}
			catch (Exception e)
			{
				errMsgPortfolio = errorMsg;
			}
			if ((errMsgPortfolio == null) || errMsgPortfolio.equals(""))
				errMsgPortfolio = TradeMain.getRespString(returnCode, res);

			errMsgPortfolio = Util.turnNewline(errMsgPortfolio);
			String msg = MessageUtil.getMessage("trade.error." + returnCode);
			if (msg == null || msg.equals(""))
				msg = MessageUtil.getMessage("trade.error." + "RTN00001");
			AlertDialog.Builder ab3 = new AlertDialog.Builder(this);
			ab3.setMessage(msg);
			AlertDialog adDialog3 = ab3.create();
			adDialog3.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (isLogout)
					{
						Util.GLOBAL_ACTIVITY.Logout();
						isLogout = false;
					}
				}
			});

			if (isActivityRunning)
			{
				adDialog3.show();
			}
		}
		afterUpdateData();

	}

	/**
	 * Each map in portfolioHoldingList becomes one row; numeric fields are parsed and stored
	 * already formatted, and a missing key leaves that field unset.
	 */
	private ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg)
	{
		ClientPortfolioStruct clientPortfolio;
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");

		for (int i = 0; i < list.size(); i++)
		{
			HashMap<String, String> dataMap = list.get(i);
			clientPortfolio = new ClientPortfolioStruct();

			if (dataMap.containsKey("recordIndex"))
			{
				clientPortfolio.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			}
			if (dataMap.containsKey("stockCode"))
			{
				clientPortfolio.setStockCode(dataMap.get("stockCode"));
			}
			if (dataMap.containsKey("stockName"))
			{
				clientPortfolio.setStockName(dataMap.get("stockName"));
			}
			if (dataMap.containsKey("stockOnHand"))
			{
				clientPortfolio.setStockOnHand((Util.getFormattedQty(Integer.parseInt(dataMap.get("stockOnHand")))));
			}
			if (dataMap.containsKey("marketValue"))
			{
				clientPortfolio.setMktValue((Util.getFormattedMoney(Double.parseDouble(dataMap.get("marketValue")))));
			}
			if (dataMap.containsKey("avgPrice"))
			{
				clientPortfolio.setAvgPrice((Util.getFormattedPrice(Double.parseDouble(dataMap.get("avgPrice")))));
			}
			if (dataMap.containsKey("profitLoss"))
			{
				clientPortfolio.setProfitLoss((Util.getFormattedAmountMoney((Double.parseDouble(dataMap.get("profitLoss"))))));
			}
			// currency defaults to "--"; stockCcy stays unset when absent so refresh can fill it
			// from the quote cache.
			if (dataMap.containsKey("currency"))
			{
				clientPortfolio.setCurrency(dataMap.get("currency"));
			}
			else
				clientPortfolio.setCurrency("--");
			if (dataMap.containsKey("stockCcy"))
			{
				clientPortfolio.setStockCurrency(dataMap.get("stockCcy"));
			}

			stockList.add(clientPortfolio);
		}
		return stockList;
	}

	/**
	 * Each holding takes 15 consecutive fields from index 2, so record i starts at 2 + 15*i.
	 * Offsets 0 to 3 are index, code, name and quantity on hand, 8 is average price, 11 market
	 * value and 12 profit or loss; the other offsets are skipped.
	 */
	private ArrayList<ClientPortfolioStruct> getDELIMClientPortfolio(String[] dataArray, int totalRecord)
	{
		ClientPortfolioStruct clientPortfolio;
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		if (totalRecord > 0)
		{
			// Record 0 spans indexes 2 to 16, so record 1 starts at 17.
			int pos = 2;
			for (int i = 0; i < totalRecord; i++)
			{
				clientPortfolio = new ClientPortfolioStruct();
				clientPortfolio.setRecordIndex(Integer.parseInt(dataArray[pos]));
				pos++;
				clientPortfolio.setStockCode(dataArray[pos]);
				pos++;
				clientPortfolio.setStockName(dataArray[pos]);
				pos++;
				clientPortfolio.setStockOnHand((Util.getFormattedQty(Integer.parseInt(dataArray[pos]))));
				pos += 5;
				clientPortfolio.setAvgPrice((Util.getFormattedPrice(Double.parseDouble(dataArray[pos]))));
				pos += 3;
				clientPortfolio.setMktValue((Util.getFormattedAmountMoney((Double.parseDouble(dataArray[pos])))));
				pos++;
				clientPortfolio.setProfitLoss((Util.getFormattedAmountMoney((Double.parseDouble(dataArray[pos])))));
				pos += 3;
				stockList.add(clientPortfolio);
			}
		}
		return stockList;
	}

	/**
	 * Missing price or quantities count as 0. amount is price times ordered quantity, and
	 * modifyQty is ordered minus executed quantity truncated to int: 1000 ordered at 2.5 with 400
	 * executed gives amount 2500 and modifyQty 600.
	 */
	private ArrayList<OrderStruct> getJSONOrders(String responseMsg)
	{
		OrderStruct order;
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();

		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "orderBookList");
		for (int i = 0; i < list.size(); i++)
		{
			HashMap<String, String> dataMap = list.get(i);
			order = new OrderStruct();
			if (dataMap.containsKey("recordIndex"))
			{
				order.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			}
			if (dataMap.containsKey("orderType"))
			{
				order.setOrderType(dataMap.get("orderType"));
			}
			if (dataMap.containsKey("stockCode"))
			{
				order.setStockCode(dataMap.get("stockCode"));
			}
			if (dataMap.containsKey("stockName"))
			{
				order.setStockName(dataMap.get("stockName"));
			}
			double orderPrice = 0;
			double orderQty = 0;
			double exeQty = 0;
			if (dataMap.containsKey("orderPrice"))
			{
				orderPrice = Double.parseDouble(dataMap.get("orderPrice"));
			}
			order.setOrderPrice(orderPrice);

			if (dataMap.containsKey("orderQty"))
			{
				orderQty = Double.parseDouble(dataMap.get("orderQty"));
			}
			order.setOrderQty((int) orderQty);

			if (dataMap.containsKey("avgExePrice"))
			{
				order.setAvgExePrice(Double.parseDouble(dataMap.get("avgExePrice")));
			}
			if (dataMap.containsKey("exeQty"))
			{
				exeQty = Double.parseDouble(dataMap.get("exeQty"));
			}
			order.setExeQty((int) exeQty);

			if (dataMap.containsKey("status"))
			{
				order.setStatus(dataMap.get("status"));
			}
			if (dataMap.containsKey("stockCcy"))
			{
				order.setStockCcy(dataMap.get("stockCcy"));
			}
			if (dataMap.containsKey("queueType"))
			{
				order.setQueueType(dataMap.get("queueType"));
			}
			if (dataMap.containsKey("orderDatetime"))
			{
				// Datetimes are converted to UI form before storing.
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			}
			if (dataMap.containsKey("goodTillDate"))
			{
				order.setGoodTillDate(Util.getUIDateFromStoreDatetime(dataMap.get("goodTillDate")));
			}
			if (dataMap.containsKey("refNumber"))
			{
				order.setRefNumber(dataMap.get("refNumber"));
			}
			if (dataMap.containsKey("orderSubStatus"))
			{
				order.setOrderSubStatus(dataMap.get("orderSubStatus"));
			}
			order.setAmount(orderPrice * orderQty);
			order.setModifyQty((int) (orderQty - exeQty));
			orderList.add(order);
		}
		return orderList;
	}

	/**
	 * Each order takes 12 consecutive fields from index 2: index, order type, code, name, price,
	 * quantity, average executed price, executed quantity, status, queue type, datetime and
	 * reference number. pos is advanced before each field, so record i starts at 2 + 12*i and the
	 * second record's index is read at 14.
	 */
	private ArrayList<OrderStruct> getDELIMOrders(String[] dataArray, int totalRecord)
	{
		OrderStruct order;
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		if (totalRecord > 0)
		{
			int pos = 1;
			for (int i = 0; i < totalRecord; i++)
			{
				order = new OrderStruct();
				pos++;
				order.setRecordIndex(Integer.parseInt(dataArray[pos]));
				pos++;
				order.setOrderType(dataArray[pos]);
				pos++;
				order.setStockCode(dataArray[pos]);
				pos++;
				order.setStockName(dataArray[pos]);
				pos++;
				double orderPrice = Double.parseDouble(dataArray[pos]);
				order.setOrderPrice(orderPrice);
				pos++;
				double orderQty = Double.parseDouble(dataArray[pos]);
				order.setOrderQty((int) orderQty);
				pos++;
				order.setAvgExePrice(Double.parseDouble(dataArray[pos]));
				pos++;
				double exeQty = Double.parseDouble(dataArray[pos]);
				order.setExeQty((int) exeQty);
				pos++;
				order.setStatus(dataArray[pos]);
				pos++;
				order.setQueueType(dataArray[pos]);
				pos++;
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataArray[pos]));
				pos++;
				order.setRefNumber(dataArray[pos]);
				order.setAmount(orderPrice * orderQty);
				order.setModifyQty((int) (orderQty - exeQty));
				orderList.add(order);
			}
		}
		return orderList;
	}

	// refresh stock info
	protected void sendStockInfoRequest()
	{
		// Drops the previous quote request first, since codes and fieldIDs are reused for the new
		// one.
		removeRequest(codes, fieldIDs);
		fieldIDs.clear();
		codes.clear();

		int i;
		HashSet<String> codeSet = new HashSet<String>();
		// The tab test in each loop condition means only the list for the current tab is scanned.
		for (i = 0; curTabIdx != 5 && i < orderBookListItem.size(); i++)
		{
			OrderStruct order = orderBookListItem.get(i);
			if (order.getStockCode().length() != 0)
			{
				String code = order.getStockCode();
				code = Util.trimStockCode(code);
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				// Codes whose cached entry Util.needFromJson rejects are collected for lookup; the
				// rest are filled from the cache straight away. The set removes duplicates when
				// several rows share a stock.
				if (Util.needFromJson(rss)) codeSet.add(code);
				else { order.setStockName(rss.getName()); order.setStockCcy(rss.getCurrency()); }
			}
		}
		
		for (i = 0; curTabIdx == 5 && i < portfolioItemList.size(); i++)
		{
			ClientPortfolioStruct clientPortfolio = portfolioItemList.get(i);
			if (clientPortfolio.getStockCode().length() != 0)
			{
				String code = clientPortfolio.getStockCode();
				code = Util.trimStockCode(code);
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if (Util.needFromJson(rss)) codeSet.add(code);
				else clientPortfolio.setStockName(rss.getName());
			}
		}
		
		// sendType becomes 1 only when a request is sent; with an empty set, codes stays empty and
		// afterUpdateData shows the data itself.
		if (codeSet.size() > 0) {
			codes.addAll(codeSet);
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			sendType = 1;
			sendRequest(codes, fieldIDs, false);
		}
	}

	/**
	 * An account error takes precedence over both lists. Its dialog uses the returnCode field,
	 * which holds the last order-book or cancel code rather than the account one.
	 */
	private void showInfo()
	{
		Log.e("info", "show info");
		if (!errMsgAcct.equals(""))
		{
			tv_msg.setText(errMsgAcct);
			tl_msg.setVisibility(View.VISIBLE);

			fullscreen_loading_style.setVisibility(View.GONE);
			isRefreshing = false;
			if (returnCode != null && !returnCode.equals("") && !returnCode.equals("RTN00000"))
			{
				String msg = MessageUtil.getMessage("trade.error." + returnCode);
				if (msg != null && !msg.equals(""))
				{
					AlertDialog.Builder ab3 = new AlertDialog.Builder(this);
					ab3.setMessage(msg);
					AlertDialog adDialog3 = ab3.create();
					adDialog3.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (returnCode.equals("RTN00003"))
								Util.GLOBAL_ACTIVITY.Logout();
						}
					});

					if (isActivityRunning)
					{
						adDialog3.show();
					}
				}
			}
		}
		else
		{
			// Without an account error, purchasing power is drawn and then the list for the
			// current tab.
			showAccountInfo();
			if (curTabIdx == 5)
				showPortfolioInfo();
			else
				showOrderBookInfo();
		}

	}

	private void showAccountInfo()
	{
		tv_pp_value.setText(acctCCY + " " + Util.getFormattedAmountMoney(purPower));

	}

	/**
	 * Any status other than the three named ones counts as pending, including statuses this code
	 * never names.
	 */
	public boolean isPendingStatus(OrderStruct order)
	{
		if (!order.getStatus().equals("COMPLETELY_FILLED") && !order.getStatus().equals("CANCELLED") && !order.getStatus().equals("REJECTED"))
			return true;
		else
			return false;

	}

	private void showPortfolioInfo()
	{
		if (errMsgPortfolio.equals(""))
		{
			// The blank rows are appended to portfolioItemList itself before it is handed to the
			// adapter.
			for (int i = 0; i < EX_ROWS; i++)
			{
				ClientPortfolioStruct tmp = new ClientPortfolioStruct();
				tmp.setStockCode("");
				portfolioItemList.add(tmp);
			}
			TradeLandscapePortfolioAdapter clientPortfolioAdapter = new TradeLandscapePortfolioAdapter(this, portfolioItemList);
			lv_client_portfolio.setDividerHeight(0);
			lv_client_portfolio.setAdapter(clientPortfolioAdapter);

			lv_trade_sts.setVisibility(View.GONE);
			lv_client_portfolio.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_msg.setText(errMsgPortfolio);
			tl_msg.setVisibility(View.VISIBLE);

			fullscreen_loading_style.setVisibility(View.GONE);
			isRefreshing = false;
		}
	}

	private void showOrderBookInfo()
	{
		if (errMsgOrdBook.equals(""))
		{
			orderBookListFilter.clear();
			// Tab filters: 0 shows every order, 1 only filled ones, 2 all pending, 3 pending
			// excluding order type "S", 4 pending excluding "B". Blank padding rows are always
			// skipped.
			if (curTabIdx == 0)
			{
				for (int i = 0; i < orderBookListItem.size(); i++)
				{
					OrderStruct order = orderBookListItem.get(i);
					if (!order.getStockCode().equals(""))
						orderBookListFilter.add(orderBookListItem.get(i));
				}
			}
			else if (curTabIdx == 1)
			{
				for (int i = 0; i < orderBookListItem.size(); i++)
				{
					OrderStruct order = orderBookListItem.get(i);
					if (!order.getStockCode().equals(""))
						if (order.getStatus().equals("COMPLETELY_FILLED"))
							orderBookListFilter.add(order);
				}

			}
			else if (curTabIdx == 2 || curTabIdx == 3 || curTabIdx == 4)
			{
				for (int i = 0; i < orderBookListItem.size(); i++)
				{
					OrderStruct order = orderBookListItem.get(i);
					if (!order.getStockCode().equals(""))
					{
						if (curTabIdx == 3)
						{
							if (order.getOrderType().equals("S"))
								continue;
						}
						else if (curTabIdx == 4)
						{
							if (order.getOrderType().equals("B"))
								continue;
						}

						if (isPendingStatus(order))
							orderBookListFilter.add(order);
					}
				}
			}

			// EX_ROWS blank rows follow the filtered orders; MyCrollListener keeps the first
			// visible row from resting among them.
			for (int i = 0; i < EX_ROWS; i++)
			{
				OrderStruct tmpOrder = new OrderStruct();
				tmpOrder.setStockCode("");
				orderBookListFilter.add(tmpOrder);
			}
			// The adapter's static vItemList is cleared before a new adapter is built over the
			// filtered list.
			TradeLandscapeOrdStatusAdapter.vItemList.clear();
			TradeLandscapeOrdStatusAdapter tradeLandStatusAdapter = new TradeLandscapeOrdStatusAdapter(this, orderBookListFilter);
			lv_trade_sts.setDividerHeight(0);
			lv_trade_sts.setAdapter(tradeLandStatusAdapter);

			lv_client_portfolio.setVisibility(View.GONE);
			lv_trade_sts.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_msg.setText(errMsgOrdBook);
			tl_msg.setVisibility(View.VISIBLE);

			fullscreen_loading_style.setVisibility(View.GONE);
			isRefreshing = false;
		}
	}

	/**
	 * Only rows with a stock code can be cancelled, so padding rows open nothing. The order is
	 * kept in selectedOrder for the confirm handler, and both buttons clear it.
	 */
	public void cancelOrder(OrderStruct order)
	{
		Util.GLOBAL_ACTIVITY.dismissPopupWindow();
		Resources res = getResources();
		AlertDialog.Builder builder;
		AlertDialog alert;
		selectedOrder = order;

		if (order.getStockCode() != null && !"".equals(order.getStockCode()))
		{
			// cancel
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getText(R.string.trdsts_cancel)).setMessage(res.getText(R.string.trdsts_ref_no) + " : " + order.getRefNumber()).setCancelable(false)
					.setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// The progress dialog stays until updateCancelOrder dismisses it.
							showProgressDiog(TradeLandscapeActivity.this);
							sendAPICancelOrderRequest(selectedOrder);
							selectedOrder = null;
						}
					}).setNegativeButton(res.getText(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							selectedOrder = null;
						}
					});
			alert = builder.create();
			if (isActivityRunning)
			{
				alert.show();
			}
		}
	}

	/**
	 * Message is sessionId|refNumber|stockCode, each URL-encoded; the request number routes the
	 * reply to updateCancelOrder.
	 */
	private void sendAPICancelOrderRequest(OrderStruct order)
	{
		// Get API request path
		Resources res = getResources();
		StringBuffer urlBuf = new StringBuffer(String.valueOf(ConnectionTool.trade_url));
		urlBuf.append(res.getText(R.string.cancel_order_url).toString());
		String urlPath = urlBuf.toString();

		// Create API request format
		StringBuffer sb = new StringBuffer();

		try
		{
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(sessionId);
		}
		sb.append("|");
		try
		{
			sb.append(URLEncoder.encode(order.getRefNumber(), "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(order.getRefNumber());
		}
		sb.append("|");
		try
		{
			sb.append(URLEncoder.encode(order.getStockCode(), "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			sb.append(order.getStockCode());
		}

		// Create request
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// Add Request
		cancelOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * refresh consults this to decide whether to rewrite the tip line.
	 */
	public boolean isSS()
	{
		return isSS;
	}

	/**
	 * Success needs RTN00000 and, for JSON, a refNum; the reference number is appended to the
	 * message whenever one came back, even on failure.
	 */
	private void updateCancelOrder(String responseMsg)
	{
		Resources res = getResources();
		String errorMsg = "";
		returnCode = "RTN00001";
		String returnRefNum = null;
		if (!responseMsg.equals("RTN00001"))
		{
			if (Util.isJSON(responseMsg))
			{
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode"))
				{
					if (dataMap.containsKey("refNum"))
					{
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");
					}
					else
					{
						returnCode = "RTN00002";
					}
				}
				else if (dataMap.containsKey("errorCode"))
				{
					returnCode = dataMap.get("errorCode");
				}
				else
				{
					returnCode = "RTN00002";
				}
				if (dataMap.containsKey("errorMessage"))
				{
					errorMsg = dataMap.get("errorMessage");
				}
			}
			else
			{
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1)
				{
					returnCode = dataArray[0];
				}
				else
				{
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		String title;
		String resultMsg = "";
		if (returnCode.equals("RTN00000"))
		{
			title = res.getText(R.string.trdsts_cancel_success).toString();
		}
		else
		{
			title = res.getText(R.string.trdsts_cancel_fail).toString();
			try
			{
				resultMsg = Util.turnUnicode(errorMsg);
			}
			catch (Exception e)
			{
				resultMsg = errorMsg;
			}
			if (resultMsg == null || resultMsg.equals(""))
				resultMsg = TradeMain.getRespString(returnCode, res);
			resultMsg = Util.turnNewline(resultMsg);
			resultMsg += "\n";
		}
		if (returnRefNum != null)
		{
			resultMsg += res.getText(R.string.trdsts_ref_no) + " : " + returnRefNum;
		}
		// The progress dialog from cancelOrder is closed before the result dialog opens.
		dissmissProgressDiog();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(resultMsg).setCancelable(false).setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (returnCode.equals("RTN00003"))
					Util.GLOBAL_ACTIVITY.Logout();
			}
		});

		AlertDialog alert = builder.create();

		if (isActivityRunning)
		{
			alert.show();
		}
		// After any result except RTN00003 the current tab is reloaded so the list reflects the
		// cancel; for RTN00003 the dialog's confirm logs out instead.
		if (!returnCode.equals("RTN00003"))
		{
			sendAPIInfoRequest(curTabIdx);
		}
	}

	/**
	 * Opens the shared order ticket popup to modify this order: side B for buy orders and A for
	 * any other type, with the order's quantity, queue type and reference number, and the
	 * good-till date with dashes replaced by slashes. pos is not read.
	 */
	public void openModifyPopupWindow(OrderStruct order, int pos, double dPrice)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", order.getStockCode());
		bundle.putString("BID_ASK", (order.getOrderType().equals("B") ? "B" : "A"));
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ALLOW_ACTION", "C");
		bundle.putDouble("PRICE", dPrice);
		bundle.putInt("QTY", order.getOrderQty());
		bundle.putString("QUEUE_TYPE", order.getQueueType());
		bundle.putBoolean("FLOAT_WIN", true);
		bundle.putBoolean("RT_QUOTE", false);
		bundle.putString("ORDER_ACTION", "M");
		bundle.putString("REF_NO", order.getRefNumber());
		bundle.putString("STOCK_NAME", order.getStockName());
		bundle.putString("SRC", BidAskTicketForQuote.FROM_TRADE_LAND_ORDER);
		bundle.putString("GTD", order.getGoodTillDate().replace("-", "/"));
		bundle.putBoolean("ISFOCUS", false);
		intent.putExtras(bundle);
		Util.GLOBAL_ACTIVITY.showPopupWindow(intent, this);
	}

	/**
	 * Opens a new sell ticket (side A) for the whole holding at dPrice. The on-hand text is turned
	 * back into a number with Util.Str2Num; if that fails or the result is not positive, no popup
	 * opens.
	 */
	public void openNewPopupWindow(ClientPortfolioStruct clientPortfolioStruct, int pos, double dPrice)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		int qty = 0;
		try
		{
			qty = Integer.parseInt(Util.Str2Num(clientPortfolioStruct.getStockOnHand()));
		}
		catch (Exception e)
		{

		}

		if (qty > 0)
		{
			bundle.putString("BID_ASK", "A");
			bundle.putString("STOCK_CODE", clientPortfolioStruct.getStockCode());
			bundle.putInt("QTY", qty);
			bundle.putBoolean("SET_NOMINAL_PRICE", false);
			bundle.putString("ALLOW_ACTION", "C");
			bundle.putBoolean("FLOAT_WIN", true);
			bundle.putString("QUEUE_TYPE", "E");
			bundle.putBoolean("RT_QUOTE", false);
			bundle.putString("ORDER_ACTION", "N");
			bundle.putString("SRC", BidAskTicketForQuote.FROM_TRADE_LAND_PLF);
			bundle.putString("STOCK_NAME", clientPortfolioStruct.getStockName());
			bundle.putString("CURRENCY", clientPortfolioStruct.getStockCurrency());
			bundle.putDouble("PRICE", dPrice);
			bundle.putBoolean("ISFOCUS", false);

			intent.putExtras(bundle);
			Util.GLOBAL_ACTIVITY.showPopupWindow(intent, this);
		}
	}
	
	
	// for get stock price
	public void getStockPrice()
	{
		// Replaces any quote request with one for the code the order-status adapter holds and
		// three fields; sendType 2 makes refresh update that adapter's bid, ask and nominal views.
		String stockCode = TradeLandscapeOrdStatusAdapter.stockCode;
		stockCode = Util.trimStockCode(stockCode);
		removeRequest(codes, fieldIDs);
		fieldIDs.clear();
		codes.clear();
		codes.add(stockCode);
		fieldIDs.add("34");
		fieldIDs.add("52");
		fieldIDs.add("53");

		sendType = 2;
		sendRequest(codes, fieldIDs, true);
		
	}
	
	
	/**
	 * pd is replaced on each showProgressDiog call, and dissmissProgressDiog closes only the
	 * latest one.
	 */
	ProgressDialog pd = null;
	/**
	 * True from onCreate until onDestroy.
	 */
	boolean isActivityRunning = false;

	public void showProgressDiog(Context ct)
	{
		pd = new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage("loading...");
		if (isActivityRunning)
		{
			pd.show();
		}
	}

	public void dissmissProgressDiog()
	{
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	}
	
	/**
	 * Closes this screen when the device is turned to near 0 or 180 degrees while the landscape
	 * flag is set.
	 */
	public class MyOrientationEventListener extends OrientationEventListener
	{

		public MyOrientationEventListener(Context context, int rate)
		{
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			// orientation is in degrees; the test passes outside 45..135 and 225..315, and the >=
			// 0 check excludes -1 for an unknown orientation. A reading of 10 closes the screen;
			// 90 and 270 do not.
			if ((orientation < 45 || orientation > 135) && (orientation < 225 || orientation > 315))
			{
				if (orientation >= 0)
				{
					// Only when isLandscape is set and
					// ScrollableTabActivity.getChangeOrientation() returns true.
					if (ConnectionTool.isLandscape && ScrollableTabActivity.getChangeOrientation())
					{
						finish();
					}
				}
			}
		}
	}

}
