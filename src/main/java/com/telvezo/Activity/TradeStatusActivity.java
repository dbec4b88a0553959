/*
 * Shows the trading account's order book, lets the user filter it by status, and lets them cancel
 * or modify an order. refreshTradeStatus sends the order book request through APIMsgThread and
 * keeps its request number. apiMsgHandler drains apiMsgQueue and passes each matching response to
 * updateOrderBook or updateCancelOrder, which parse either JSON or delimited text into OrderStruct
 * lists. Stock names and currencies come from ConnectionTool's recent-stock cache when present.
 * Otherwise sendStockInfoRequest subscribes for them, and the list is drawn later in refresh. The
 * fields listItem, returnCode, resultMsg and the isRefreshing/isStopLoading flags are shared by
 * all of these steps.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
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

/**
 * Relies on QuoteIntegrate for init, sendRequest and removeRequest, which manage the stock-info
 * subscription held in codes and fieldIDs.
 */
public class TradeStatusActivity extends QuoteIntegrate {
	private static final String TAG = "TradeStatusActivity";
	/**
	 * Static, so it is shared by every instance; onDestroy resets it to 0.
	 */
	public static int layoutWidth = 0;
	public static int LAST_ITEM_HEIGHT = 0;
	/**
	 * Computed once, on the first order book response while it is still 0, as the loading view's
	 * height minus the account row's height.
	 */
	public static int LIST_HEIGHT = 0;
	/**
	 * Number of blank rows (empty stock code) appended after the real orders; the scroll listener
	 * also uses it to keep those rows from being scrolled to the top.
	 */
	public static final int EX_ROWS = 1;
	String lan;
	private View view;
	private TextView tv_acc_no;
	private TextView tv_msg;
	private TableLayout tl_msg;
	private ListView lv_trade_sts;
	/**
	 * Full order list from the last response, including any filler rows; listOrderFilter is
	 * rebuilt from it whenever the spinner selection changes.
	 */
	private ArrayList<OrderStruct> listItem = new ArrayList<OrderStruct>();
	ArrayList<OrderStruct> listOrderFilter = new ArrayList<OrderStruct>();
	private OrderStruct selectedOrder = null;
	private String sessionId = null;
	/**
	 * An empty value means the list is shown; a non-empty value is shown as a message in place of
	 * the list.
	 */
	private String resultMsg = "";
	private String returnCode = "";
	/**
	 * isRefreshing blocks overlapping interval-limited refreshes; isStopLoading makes pending
	 * responses and timer ticks be ignored after stopLoading.
	 */
	private boolean isRefreshing = false;
	private boolean isStopLoading = false;
	/**
	 * Compared with a millisecond difference in refreshTradeStatus; 0 disables the interval check.
	 */
	private int refreshInterval = 0;
	/**
	 * Set at construction, so a non-forced refresh within one interval of creation is skipped.
	 */
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	/**
	 * Request numbers returned by APIMsgThread.addQueue; -1 means no request of that kind is
	 * outstanding.
	 */
	private int orderBookReqNo = -1;
	private int cancelOrderReqNo = -1;
	private int viewOrderDetail = -1;
	private LinearLayout fullscreen_loading_style;
	public static QuoteQueue quoteQueue;
	/**
	 * Codes and field IDs of the current quote subscription, kept so the same subscription can be
	 * removed later.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	protected Spinner ordStatusSpinner;
	ProgressDialog pd = null;
	
	
	/**
	 * Drains every queued response. A response is handled only when its number matches an
	 * outstanding request, and the number is reset to -1 first, so a repeated response for it is
	 * ignored. Responses that match neither request are dequeued and dropped.
	 */
	public Handler apiMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(apiMsgQueue.size() == 0)
				return;
			
			APIMsgResponse response = null;
			
			while(apiMsgQueue.size() > 0) {
				response = apiMsgQueue.dequeue();
				if(orderBookReqNo == response.getReqNo()) {
					orderBookReqNo = -1;
					updateOrderBook(response.getReturnMsg());
				}
				else if(cancelOrderReqNo == response.getReqNo()) {
					cancelOrderReqNo = -1;
					updateCancelOrder(response.getReturnMsg());
				}
			}
		}
	};
	/**
	 * Runs a non-forced refresh, which is still subject to the interval and isRefreshing checks,
	 * unless stopLoading has been called.
	 */
	public Handler refHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isStopLoading) {
				refreshTradeStatus(false);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		// Inflates with the parent activity's context because this activity is hosted inside a
		// parent; the layout is inflated without a root view.
		view = LayoutInflater.from(getParent()).inflate(
				R.layout.trade_status, null);
		setContentView(view);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");		
		try {
			// A non-numeric resource value leaves the interval at 0, which turns off rate
			// limiting.
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		} catch(NumberFormatException exception) {
			refreshInterval = 0;
		}

		isStopLoading = false;

		tv_acc_no = (TextView)findViewById(R.id.tv_acc_no);
		tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));
		
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		tl_msg = (TableLayout)findViewById(R.id.tl_msg);
		lv_trade_sts = (ListView)findViewById(R.id.lv_trade_sts);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		// When scrolling stops past the last real order, snaps back to it. For example, with 9
		// orders plus 1 filler, the count is 10 and lastItemID is 8; a first visible position of 8
		// or more selects row 8.
		lv_trade_sts.setOnScrollListener(new AbsListView.OnScrollListener() {
			 public void onScrollStateChanged(AbsListView view, int scrollState) {
				 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 int lastItemID = lv_trade_sts.getCount() - 1 - EX_ROWS;
					 if(lv_trade_sts.getFirstVisiblePosition() >= lastItemID) {
						 lv_trade_sts.setSelection(lastItemID);
					 }
				 }
			 }
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			 }
		});
		
		ordStatusSpinner = (Spinner)findViewById(R.id.status_spinner);
	    ordStatusSpinner.setAdapter(getArrayAdapter(R.array.orderStatusArray));
	    
	    // Rebuilds listOrderFilter from listItem for the chosen status. Filler rows are skipped
	    // and then re-added, and a new adapter is set each time.
	    ordStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {        	
	        	listOrderFilter.clear();
	        	switch(position){
	        		case 0:	//All
	        			for(int i=0;i<listItem.size();i++){
	        				OrderStruct order = listItem.get(i);
	        				if(!order.getStockCode().equals(""))
	        					listOrderFilter.add(listItem.get(i));
	        			}
	        			break;
	        		// Executed keeps only orders whose status is exactly COMPLETELY_FILLED.
	        		case 1:	//Executed
	        			for(int i=0;i<listItem.size();i++){
	        				OrderStruct order = listItem.get(i);
	        				if(!order.getStockCode().equals(""))
	        					if(order.getStatus().equals("COMPLETELY_FILLED"))
	        						listOrderFilter.add(order);
	        			}
	        			break;
	        		// Pending means any status other than filled, cancelled or rejected.
	        		case 2:	//Pending
	        			for(int i=0;i<listItem.size();i++){
	        				OrderStruct order = listItem.get(i);
	        				if(!order.getStockCode().equals(""))
	        					if((!order.getStatus().equals("COMPLETELY_FILLED"))&&(!order.getStatus().equals("CANCELLED")) && (!order.getStatus().equals("REJECTED")))
	        						listOrderFilter.add(order);
	        			}
	        			break;
	        		default:	//All
	        			for(int i=0;i<listItem.size();i++){
	        				OrderStruct order = listItem.get(i);
	        				if(!order.getStockCode().equals(""))
	        					listOrderFilter.add(listItem.get(i));
	        			}
	        			break;
	        	}
	        	// blank filler rows at the end of the list
	        	for (int i=0; i<EX_ROWS; i++){
	        	// Filler is added only when more than one real order passed the filter; with 0 or
	        	// 1 orders the list has no blank row.
	        	if (listOrderFilter.size() > 1) {
	        		OrderStruct tmpOrder = new OrderStruct();
	       			tmpOrder.setStockCode("");
	       			listOrderFilter.add(tmpOrder);
	        		}
	        	}
	        	TradeStatusAdapter tradeStatusAdapter = new TradeStatusAdapter(TradeStatusActivity.this,listOrderFilter);
				lv_trade_sts.setDividerHeight(0);
				lv_trade_sts.setAdapter(tradeStatusAdapter);
				lv_trade_sts.setVisibility(View.VISIBLE);
	         }
	     public void onNothingSelected(AdapterView<?> parent) {
	       // Do nothing.
	     	}
	    });
	    
	}
	
	/**
	 * Replaces any earlier subscription. Each order's trimmed code is either resolved from the
	 * recent-stock cache right away or added to a set, so that codes shared by several orders are
	 * requested once. If codes is empty afterwards, every name was resolved locally, and
	 * updateOrderBook then draws the list at once instead of waiting for refresh.
	 */
	protected void sendStockInfoRequest() {
		int i;
		this.removeRequest(codes,fieldIDs);
		codes.clear();
		fieldIDs.clear();
		HashSet<String> codeSet = new HashSet<String>();
		for(i = 0; i < listItem.size(); i++) {
			OrderStruct order = listItem.get(i);
			if(order.getStockCode().length() != 0) {
				String code = Util.trimStockCode(order.getStockCode());
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if (Util.needFromJson(rss)){
					codeSet.add(code);
				} else {
					order.setStockName(rss.getName());
        			order.setStockCcy(rss.getCurrency());
				}
			}
		}
		if(codeSet.size() > 0) {
			codes.addAll(codeSet);
			// Fixed set of quote field IDs requested for each code.
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");		
			this.sendRequest(codes, fieldIDs, false);
			Log.e(TAG, "Send request to server for stockInfo");
		}
	}
	
	/**
	 * The body is the URL-encoded session id followed by "|||". The returned number is stored so
	 * apiMsgHandler can tell this response apart, and the API thread is woken to send it.
	 */
	private void sendAPIOrderBookRequest() {
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.orderbook_url).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch(UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|||");
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		orderBookReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Every step is guarded by isStopLoading, so a response that arrives after stopLoading changes
	 * nothing. The view is switched back to the loading state before parsing.
	 */
	private void updateOrderBook(String responseMsg) {
		
		if (!isStopLoading){
		tv_msg.setText("");
		if (tl_msg.getVisibility()!=View.GONE)
			tl_msg.setVisibility(View.GONE);
		if (lv_trade_sts.getVisibility()!=View.GONE)
			lv_trade_sts.setVisibility(View.GONE);
		if (fullscreen_loading_style.getVisibility()!=View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);

		Resources res = getResources();
		listItem.clear();
		
		if(!isStopLoading)
		{
			// RTN00001 is the default result and stays in place when the response is exactly
			// "RTN00001".
			returnCode = "RTN00001";
			if(!responseMsg.equals("RTN00001")) {
				if(Util.isJSON(responseMsg)) {
					Map<String,String> dataMap = Util.getJSONData(responseMsg);
					if(dataMap.containsKey("returnCode")) {
						// A returnCode without totalRecord is treated as RTN00002. The order list
						// is parsed only when totalRecord is above 0 and orderBookList is present.
						if(dataMap.containsKey("totalRecord")) {
							returnCode = dataMap.get("returnCode");
							if(Integer.parseInt(dataMap.get("totalRecord")) > 0) {
								if(dataMap.containsKey("orderBookList")) {
									listItem = getJSONOrders(responseMsg);
								}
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
					// Delimited form: the first field is the return code, the second is the record
					// count, and the records follow it.
					String[] dataArray = Util.getDELIMData(responseMsg);
					//assume that if only have one row data assume it's returnCode only
					if(dataArray.length == 1) {
						returnCode = dataArray[0];
					} else {
						returnCode = dataArray[0];
						int totalRecord = Integer.parseInt(dataArray[1]);
						if(totalRecord > 0) {
							listItem = getDELIMOrders(dataArray, totalRecord);
						}
					}
				}
			}
			if(!isStopLoading)
			{
				// RTN00000 with no orders shows the RTN00004 text. Any other code takes its text
				// from TradeMain.getRespString.
				if(returnCode.equals("RTN00000")) {
					if(listItem.size() == 0) {
						resultMsg = res.getText(R.string.RTN00004).toString();
					} else {
						resultMsg = "";
					}
				} else {
					resultMsg = TradeMain.getRespString(returnCode, res);
				}
				if(!isStopLoading)
				{
					if(LIST_HEIGHT == 0)
						LIST_HEIGHT = fullscreen_loading_style.getHeight() - findViewById(R.id.rl_acc).getHeight();
					// Must run before the display step, because the size of codes that it leaves
					// behind decides whether the list is drawn here or in refresh.
					this.sendStockInfoRequest();
					// If stock info was requested, this whole block is skipped: the loading view
					// stays up and isRefreshing stays true until refresh runs.
					if(codes.size() == 0) {
					if(resultMsg.equals("")) {
						for (int i=0; i<EX_ROWS; i++){
						if (listItem.size() > 1) {
							OrderStruct tmpOrder = new OrderStruct();
		        			tmpOrder.setStockCode("");
		        			listItem.add(tmpOrder);
						}
	        			}
						TradeStatusAdapter tradeStatusAdapter = new TradeStatusAdapter(TradeStatusActivity.this,listItem);
						lv_trade_sts.setDividerHeight(0);
						lv_trade_sts.setAdapter(tradeStatusAdapter);
						lv_trade_sts.setVisibility(View.VISIBLE);
					} else if (returnCode.equals("RTN00004") || returnCode.equals("RTN00000")){ //empty case, show message only
						tv_msg.setText(resultMsg);
						tl_msg.setVisibility(View.VISIBLE);
					} else if(returnCode != null && !returnCode.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Util.GLOBAL_ACTIVITY);	
						String msg = MessageUtil.getMessage("trade.error."+returnCode);
						if (msg == null || "".equals(msg)){
							msg = MessageUtil.getMessage("trade.error.RTN00001");
						}
						builder.setMessage(msg);
						AlertDialog alertDialog = builder.create();
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						        if(returnCode.equals("RTN00003")) {
						        	Util.GLOBAL_ACTIVITY.Logout();
						        }
						    }
						});
						alertDialog.show();
					}
					fullscreen_loading_style.setVisibility(View.GONE);
					if(!isStopLoading)
					{
						lastRefreshTime = new Timestamp(System.currentTimeMillis());
						isRefreshing = false;
					}
					}
				}
			}
		}
	}
	}

	protected void onDestroy() {
		super.onDestroy();
		layoutWidth = 0;
	}
	
	/**
	 * Absent price and quantity fields count as 0, and quantities are parsed as doubles and then
	 * truncated to int. For example, price 10.5, qty 2000 and exeQty 500 give amount 21000.0 and
	 * modifyQty 1500.
	 */
	private ArrayList<OrderStruct> getJSONOrders(String responseMsg) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		ArrayList<HashMap<String,String>> list = Util.getJSONContect(responseMsg, "orderBookList");
		for(int i = 0; i < list.size(); i++) {
			HashMap<String,String> dataMap = list.get(i);
			OrderStruct order = new OrderStruct();
			if(dataMap.containsKey("recordIndex"))
				order.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			if(dataMap.containsKey("orderType"))
				order.setOrderType(dataMap.get("orderType"));
			if(dataMap.containsKey("stockCode"))
				order.setStockCode(dataMap.get("stockCode"));
			if(dataMap.containsKey("stockName"))
				order.setStockName(dataMap.get("stockName"));
			double orderPrice = 0.0;
			if(dataMap.containsKey("orderPrice")) {
				orderPrice = Double.parseDouble(dataMap.get("orderPrice"));
			}
			order.setOrderPrice(orderPrice);
			double orderQty = 0.0;
			if(dataMap.containsKey("orderQty")) {
				orderQty = Double.parseDouble(dataMap.get("orderQty"));
			}
			order.setOrderQty((int)orderQty);
			if(dataMap.containsKey("avgExePrice"))
				order.setAvgExePrice(Double.parseDouble(dataMap.get("avgExePrice")));
			double exeQty = 0.0;
			if(dataMap.containsKey("exeQty")) {
				exeQty = Double.parseDouble(dataMap.get("exeQty"));
			}
			order.setExeQty((int)exeQty);
			if(dataMap.containsKey("status"))
				order.setStatus(dataMap.get("status"));
			if(dataMap.containsKey("stockCcy"))
				order.setStockCcy(dataMap.get("stockCcy"));
			if(dataMap.containsKey("queueType"))
				order.setQueueType(dataMap.get("queueType"));
			if(dataMap.containsKey("orderDatetime"))
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			if(dataMap.containsKey("goodTillDate"))
				order.setGoodTillDate(Util.getUIDateFromStoreDatetime(dataMap.get("goodTillDate")));
			if(dataMap.containsKey("refNumber"))
				order.setRefNumber(dataMap.get("refNumber"));
			if(dataMap.containsKey("allOrNothing"))
				order.setAllOrNothing(dataMap.get("allOrNothing"));
			if(dataMap.containsKey("condition"))
				order.setCondition(dataMap.get("condition"));
			if(dataMap.containsKey("triggerPrice"))
				order.setTriggerPrice(dataMap.get("triggerPrice"));
			if(dataMap.containsKey("validityType"))
				order.setValidityType(dataMap.get("validityType"));
			if(dataMap.containsKey("initQty"))
				order.setInitQty(dataMap.get("initQty"));
			if(dataMap.containsKey("changedQty"))
				order.setChangedQty(dataMap.get("changedQty"));
			if(dataMap.containsKey("orderRefId"))
				order.setOrderRefId(dataMap.get("orderRefId"));
			if(dataMap.containsKey("orderSubStatus"))
				order.setOrderSubStatus(dataMap.get("orderSubStatus"));
			if(dataMap.containsKey("orderChannel"))
				order.setOrderChannel(dataMap.get("orderChannel"));		
			
		
					
			// The amount is computed from the untruncated doubles. modifyQty is the unexecuted
			// remainder.
			order.setAmount(orderPrice * orderQty);
			order.setModifyQty((int) (orderQty - exeQty));
						
			orderList.add(order);
		}
		return orderList;
	}
	
	/**
	 * Each record is 12 consecutive fields starting at index 2, because pos starts at 1 and is
	 * increased before every read: record 0 uses indexes 2 to 13, and record 1 uses 14 to 25.
	 * Fields that this format lacks, such as stockCcy and goodTillDate, are left unset.
	 */
	private ArrayList<OrderStruct> getDELIMOrders(String[] dataArray, int totalRecord) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		if(totalRecord > 0) {
			int pos = 1;
			for(int i = 0; i < totalRecord; i++) {
				OrderStruct order = new OrderStruct();
				pos = pos + 1;
				order.setRecordIndex(Integer.parseInt(dataArray[pos]));
				pos = pos + 1;
				order.setOrderType(dataArray[pos]);
				pos = pos + 1;
				order.setStockCode(dataArray[pos]);
				pos = pos + 1;
				order.setStockName(dataArray[pos]);
				pos = pos + 1;
				double orderPrice = Double.parseDouble(dataArray[pos]);
				order.setOrderPrice(orderPrice);
				pos = pos + 1;
				double orderQty = Double.parseDouble(dataArray[pos]);
				order.setOrderQty((int)orderQty);
				pos = pos + 1;
				order.setAvgExePrice(Double.parseDouble(dataArray[pos]));
				pos = pos + 1;
				double exeQty = Double.parseDouble(dataArray[pos]);
				order.setExeQty((int)exeQty);
				pos = pos + 1;
				order.setStatus(dataArray[pos]);
				pos = pos + 1;
				order.setQueueType(dataArray[pos]);
				pos = pos + 1;
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataArray[pos]));
				pos = pos + 1;
				order.setRefNumber(dataArray[pos]);
				order.setAmount(orderPrice * orderQty);
				order.setModifyQty((int) (orderQty - exeQty));
				orderList.add(order);
			}
		}
		return orderList;
	}
	
	/**
	 * Calls changeOrientation(false) while the dialog is up. The order is kept in selectedOrder
	 * for the confirm listener, and either button clears it. On confirm, a progress dialog stays
	 * up until updateCancelOrder dismisses it and restores orientation from its result dialog.
	 */
	public void cancelOrder(OrderStruct order) {
		ScrollableTabActivity.changeOrientation(false);
		Resources res = getResources();		
		selectedOrder = order;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(res.getText(R.string.trdsts_cancel))
			.setMessage(res.getText(R.string.trdsts_ref_no) + " : " + order.getRefNumber())
	       .setCancelable(false)
	       .setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {					
				showProgressDiog(Util.GLOBAL_ACTIVITY);
	    		   sendAPICancelOrderRequest(selectedOrder);
					selectedOrder = null;
			   }
	       })
	       .setNegativeButton(res.getText(R.string.cancel), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                selectedOrder = null;
					ScrollableTabActivity.changeOrientation(true);
	           }
	       });
		builder.create().show();
	}
	
	/**
	 * Shows the disallowtrade message, calling changeOrientation(false) while it is open and
	 * changeOrientation(true) when it is confirmed.
	 */
	public void notTrade() {
		ScrollableTabActivity.changeOrientation(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(MessageUtil.getMessage("trade.error.disallowtrade"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.confirm),
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        ScrollableTabActivity.changeOrientation(true);
		        
		    }
		});
		
		alertDialog.show();
	}
	/**
	 * The body is sessionId|refNumber|stockCode, with each part URL-encoded (the raw value is used
	 * if encoding fails). The request number is kept in cancelOrderReqNo for apiMsgHandler.
	 */
	private void sendAPICancelOrderRequest(OrderStruct order) {
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.cancel_order_url).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch(UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(order.getRefNumber(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(order.getRefNumber());
		}				
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(order.getStockCode(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(order.getStockCode());
		}				
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		cancelOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Parsing follows updateOrderBook, except that a JSON returnCode must come with refNum or the
	 * result becomes RTN00002. In delimited form, the second field is the reference number.
	 */
	private void updateCancelOrder(String responseMsg) {
		Resources res = getResources();
		returnCode = "RTN00001";
		String returnRefNum = null;
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String,String> dataMap = Util.getJSONData(responseMsg);
				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("refNum")) {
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
				//assume that if only have one row data assume it's returnCode only
				if(dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}
		
		dissmissProgressDiog();
		
		// On failure the message is the response text plus a newline. The reference number line is
		// appended whenever one was returned, on success as well.
		resultMsg = "";
		String title;
		if(returnCode.equals("RTN00000")) {
			title = res.getText(R.string.trdsts_cancel_success).toString();		
		} else {
			title = res.getText(R.string.trdsts_cancel_fail).toString();
			resultMsg = TradeMain.getRespString(returnCode, res);
			resultMsg = resultMsg + "\n";
		}
		if(returnRefNum != null) {
			resultMsg = resultMsg + res.getText(R.string.trdsts_ref_no) + " : "  + returnRefNum;
		}
		if(returnCode != null && !returnCode.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext() );
			builder.setTitle(title)
				.setMessage(resultMsg)
		       .setCancelable(false)
		       .setPositiveButton(res.getText( R.string.confirm), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					if(returnCode.equals("RTN00003")) {
						Util.GLOBAL_ACTIVITY.Logout();		        	
					}
					ScrollableTabActivity.changeOrientation(true);
		           }
		       });
			builder.create().show();
		}
		// Any result except session expiry forces a refresh that ignores the interval, so the book
		// reflects the cancel.
		if(!returnCode.equals("RTN00003")) {
			refreshTradeStatus(true);
		}
	}
	
	/**
	 * Opens BidAskTicket as a popup in modify mode ("M"). Any order type other than "B" is sent as
	 * "A", and dashes in the good-till date become slashes.
	 */
	public void openModifyPopupWindow(View v, OrderStruct order) {
		Intent intent = new Intent();
		intent.setClass(getParent(), BidAskTicket.class);
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", order.getStockCode());
		bundle.putString("BID_ASK", (order.getOrderType().equals("B") ? "B" : "A"));
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ALLOW_ACTION", "C");
		bundle.putDouble("PRICE", order.getOrderPrice());
		bundle.putInt("QTY", order.getOrderQty());
		bundle.putString("QUEUE_TYPE", order.getQueueType());
		bundle.putBoolean("FLOAT_WIN", true);
		bundle.putBoolean("RT_QUOTE", true);
		bundle.putString("ORDER_ACTION", "M");
		bundle.putString("REF_NO", order.getRefNumber());
		bundle.putString("STOCK_NAME", order.getStockName());
		bundle.putString("SRC", BidAskTicketForQuote.FROM_TRADE_STAUS);
		bundle.putString("GTD", order.getGoodTillDate().replace("-", "/"));
		bundle.putBoolean("ISFOCUS", true);
		bundle.putString("ORDER_REF_ID", order.getOrderRefId());
		intent.putExtras(bundle);
		Util.GLOBAL_ACTIVITY.showPopupWindow(intent);
	}
	
	private void forceLogoutBySessionExpired(boolean isAlert) {
		if(isAlert) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext() );
			builder.setTitle(R.string.message);
			builder.setMessage(R.string.RTN00003)
		       .setCancelable(false)
		       .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					if(returnCode.equals("RTN00003")) {
						Util.GLOBAL_ACTIVITY.Logout();		        	
					}
		           }
		       });
			builder.create().show();
		}
	}
	
	/**
	 * Drops the pending order book request from the thread queue and clears isRefreshing, so the
	 * next refreshTradeStatus is not blocked by a refresh that will never finish.
	 */
	public void stopLoading() {
		isStopLoading = true;
		APIMsgThread.removeQueue(orderBookReqNo);
		orderBookReqNo = -1;
		isRefreshing = false;
	}
	
	/**
	 * A forced call, or any call when the interval is 0, always proceeds, even while a refresh is
	 * running. Otherwise the call returns if a refresh is running or if the last one was too
	 * recent. For example, with an interval of 30000 and a last refresh 12000 ms ago, the call
	 * returns.
	 */
	public void refreshTradeStatus(boolean ignoreInterval) {
		isStopLoading = false;
		if(!ignoreInterval && refreshInterval > 0) {
			if(!isRefreshing) {
				Timestamp nowTime = new Timestamp(System.currentTimeMillis());
				long diffTime = nowTime.getTime() - lastRefreshTime.getTime();
				if(diffTime < refreshInterval) {
					return;
				}
			} else {
				return;
			}
		}
		isRefreshing = true;
		listItem.clear();
		// Resets the filter to the first entry (All), so the newly loaded book is not shown
		// through an old filter.
		ordStatusSpinner.setSelection(0);
		
		tv_msg.setText("");
		if (tl_msg.getVisibility()!=View.GONE)
			tl_msg.setVisibility(View.GONE);
		if (lv_trade_sts.getVisibility()!=View.GONE)
			lv_trade_sts.setVisibility(View.GONE);
		if (fullscreen_loading_style.getVisibility()!=View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		sendAPIOrderBookRequest();
	}
	
	protected void onResume() {
		super.onResume();
		// INVISIBLE rather than GONE, so the loading view keeps its layout space.
		fullscreen_loading_style.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the quote subscription while the activity is not in the foreground.
		removeRequest(codes,fieldIDs);
	}
	
	/**
	 * Fills each order's name, and its trimmed currency when present, from
	 * ConnectionTool.getRecentStock, then draws the list or the message and ends the loading
	 * state. This completes the refresh that updateOrderBook left open while waiting for stock
	 * info.
	 */
	public void refresh(ArrayList<RecentSearchStruct> list) {
		for(int i = 0; i < listItem.size(); i++) {
			OrderStruct order = listItem.get(i);
			if(order.getStockCode().length() != 0) {
				String code = Util.trimStockCode(order.getStockCode());
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if(rss != null) {
					order.setStockName(rss.getName());
					if (rss.getCurrency() != null)
						order.setStockCcy(rss.getCurrency().trim());
				}
			}
		}
		if(resultMsg.equals("")) {
			for (int i=0; i<EX_ROWS; i++){
			if (listItem.size() > 1) {
				OrderStruct tmpOrder = new OrderStruct();
    			tmpOrder.setStockCode("");
    			listItem.add(tmpOrder);
			}
			}
			TradeStatusAdapter tradeStatusAdapter = new TradeStatusAdapter(TradeStatusActivity.this,listItem);
			lv_trade_sts.setDividerHeight(0);
			lv_trade_sts.setAdapter(tradeStatusAdapter);
			lv_trade_sts.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setText(resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
		}
		
		fullscreen_loading_style.setVisibility(View.GONE);
		if(!isStopLoading)
		{
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		isRefreshing = false;
		// The subscription is removed once names are filled, unless stopLoading was called.
		if(codes.size() > 0) {
			this.removeRequest(codes,fieldIDs);		
			}
		}		
	}
	
	/**
	 * Copies the resource strings into a String array so the spinner gets an ArrayAdapter<String>
	 * with the platform spinner layouts; the custom layout is used only by the temporary adapter.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId){		
	    ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(
	            this, textArrayId,
	            R.layout.my_normal_spinner_item_style);					
	    int itemCnt = adaptertmp.getCount();
		String[] tradeItem = new String[itemCnt];			
		for(int i=0; i<itemCnt; i++){
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}								
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradeItem );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return adapter;					
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
         boolean ret;
         
        // Back opens the logout dialog and consumes the key instead of closing the activity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	Util.GLOBAL_ACTIVITY.openLogoutDialogForBack();
        	ret = true;
         }else{
                  ret = super.onKeyDown(keyCode, event);
        }
         
        return ret;        
    }
	/**
	 * Not cancelable, so only dissmissProgressDiog closes it; each call replaces the dialog held
	 * in pd.
	 */
	public void showProgressDiog(Context ct){
		pd = new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage("loading...");
		pd.show();
	}
	public void dissmissProgressDiog(){
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
	}
}
