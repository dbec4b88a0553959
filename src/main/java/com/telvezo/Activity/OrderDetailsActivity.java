/*
 * Shows the details of one trading order and its executed trades, fetched from the trade server.
 * refresh reads the order reference fields from the Intent extras, removes the trade rows added by
 * the last render, shows the loading layout and queues an enquiry request on APIMsgThread.
 * apiMsgHandler drains the static apiMsgQueue and passes only the response whose number matches
 * the stored request number to updateOrderDetail. updateOrderDetail parses the JSON into an
 * OrderDetailStruct and then either renders it through viewOrderDetailinfo, shows an inline
 * message, or opens an alert dialog. onCreate must run before refresh, because every view field is
 * bound there.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.OrderDetailStruct;
import com.telvezo.util.ComparatorOrderDetailList;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity{
	private static final String TAG = "OrderDetailsActivity";
	
	/**
	 * Pattern for the server's orderDatetime value: 14 digits, from year down to seconds.
	 * viewOrderDetailinfo re-prints that value with DATETIME_FORMAT_VIEW, where kk gives hours 1
	 * to 24.
	 */
	private static final String DATETIME_FORMAT_DATE = "yyyyMMddHHmmss";
	private static final String DATETIME_FORMAT_VIEW = "dd-MM-yyyy kk:mm";
	
	/**
	 * Static, so all instances of this activity share one queue; apiMsgHandler empties it on each
	 * message it handles.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	
	
	private TextView tv_orderdetail_accno;
	private TextView tv_orderdetail_refno;	
	private TextView tv_orderdetail_datetime;
	private TextView tv_orderdetail_ordertype;	
	private TextView tv_orderdetail_stockcode;
	private TextView tv_orderdetail_stockname;
	private TextView tv_zero;
	private TextView tv_trans;
	private TextView tv_price;
	private TextView tv_qty;
	/**
	 * tradeTotal is the number of rows viewOrderDetailinfo added to each of the price, quantity
	 * and broker tables. refresh removes that many from index 0 of each table before the next
	 * load. exTotal is the count refresh removes from the avgexeprice table starting at index 1;
	 * viewOrderDetailinfo resets it to 0.
	 */
	int exTotal = 0,tradeTotal = 0;
	private LinearLayout layout_orderdetail;
	
	private TextView tv_orderdetail_avgexeprice;
	private TextView tv_orderdetail_offerprice;
	private TextView tv_orderdetail_sharesunit;
	private TextView tv_orderdetail_status;
	private TextView tv_orderdetail_class;
	private TextView tv_orderdetail_reasonrj;
	private TextView tv_orderdetail_footnote_3;
	private TextView tv_orderdetail_initqty;
	private TextView tv_orderdetail_changeqty;	
	private TextView tv_orderdetail_msg;
	private TableRow tr_orderdetail_info;
	private TableRow tr_tradedetail_transnothing;
	private TableLayout tl_orderdetail_msg;
	private TableLayout tablelayout_price;
	private TableLayout tablelayout_Qty;
	private TableLayout tablelayout_avgexeprice;
	private TableLayout tablelayout_broker;
	private LinearLayout fullscreen_loading_style;
	
	private TextView totalQty;
	
	
	private String sessionId =  null;	
	private String returnCode="";
	/**
	 * Set from the intent in refresh, then replaced by the response's tradeRef in
	 * updateOrderDetail.
	 */
	public String orderRef="";
	public String unitString="";
	private String resultMsg;
	private String errorCode = "";
	private String stockname = "";
	private String orderRefId = "";
	OrderDetailStruct ordedetail;	
	
	/**
	 * -1 means no enquiry is outstanding; otherwise it holds the number APIMsgThread.addQueue
	 * returned, which apiMsgHandler compares against each response.
	 */
	private int orderDetailRequestNo = -1;
	/**
	 * Groups thousands and drops fractions, e.g. 1234567 prints as "1,234,567".
	 */
	protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");	
	private String stockCcy = "";
	private String queueType = "";
	
	/**
	 * Always prints three decimals, e.g. 12.5 becomes "12.500".
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);		
		final Resources res = getResources();
		sessionId =  ConnectionTool.loginDataMap.get("sessionId");
		
		//Create TextView object
		tv_orderdetail_accno = (TextView)findViewById(R.id.tv_orderdetail_accno);
		tv_orderdetail_accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		tv_orderdetail_msg = (TextView)findViewById(R.id.tv_orderdetail_msg);
		tv_orderdetail_datetime = (TextView)findViewById(R.id.tv_orderdetail_datetime);		
		tv_orderdetail_refno = (TextView)findViewById(R.id.tv_orderdetail_refno);
		tv_orderdetail_ordertype = (TextView)findViewById(R.id.tv_orderdetail_ordertype);		
		tv_orderdetail_stockcode = (TextView)findViewById(R.id.tv_orderdetail_stockcode);
		tv_orderdetail_stockname = (TextView)findViewById(R.id.tv_orderdetail_stockname);
		
		tv_zero = (TextView)findViewById(R.id.tv_zero);
		// Shows a zero quantity followed by the unit string, e.g. "0 " plus the unit.
		tv_zero.setText("0" + " " + res.getString(R.string.stock_unit));
		
		
		tv_trans = (TextView)findViewById(R.id.tv_trans);	
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_qty = (TextView)findViewById(R.id.tv_qty);
		
		layout_orderdetail = (LinearLayout)findViewById(R.id.layout_orderdetail);
		
		totalQty = (TextView)findViewById(R.id.totalQty);
		tablelayout_price = (TableLayout)findViewById(R.id.tablelayout_price);
		
		tablelayout_Qty = (TableLayout)findViewById(R.id.tablelayout_Qty);
		
		tablelayout_avgexeprice = (TableLayout)findViewById(R.id.tablelayout_avgexeprice);
		tv_orderdetail_avgexeprice = (TextView)findViewById(R.id.tv_orderdetail_avgexeprice);		
		tv_orderdetail_offerprice = (TextView)findViewById(R.id.tv_orderdetail_offerprice);		
		tv_orderdetail_sharesunit = (TextView)findViewById(R.id.tv_orderdetail_sharesunit);
		tv_orderdetail_status = (TextView)findViewById(R.id.tv_orderdetail_status);
		tv_orderdetail_class = (TextView)findViewById(R.id.tv_orderdetail_class);
		tv_orderdetail_reasonrj = (TextView)findViewById(R.id.tv_orderdetail_reasonrj);
		tl_orderdetail_msg = (TableLayout)findViewById(R.id.tl_orderdetail_msg);
		tr_orderdetail_info = (TableRow)findViewById(R.id.tr_orderdetail_info);		
		unitString =(String) res.getText(R.string.stock_unit);		
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.layout_screenLoading);
		tr_tradedetail_transnothing = (TableRow)findViewById(R.id.tr_tradedetail_transnothing);
		
		tablelayout_broker = (TableLayout)findViewById(R.id.tablelayout_broker);
		tv_orderdetail_initqty  = (TextView)findViewById(R.id.tv_orderdetail_initqty);
		tv_orderdetail_changeqty = (TextView)findViewById(R.id.tv_orderdetail_changeqty);	
		tv_orderdetail_footnote_3 = (TextView)this.findViewById(R.id.tv_orderdetail_footnote_3);
		tv_orderdetail_footnote_3.setText("@"+res.getText(R.string.orderdetail_footnote_three).toString());
		
	}
	
	/**
	 * Exactly one of the two rows is visible: the trade info row when something executed, the
	 * "nothing traded" row otherwise.
	 */
	private void setTradeVisiable(boolean visibility){
		if (visibility){
			tr_orderdetail_info.setVisibility(View.VISIBLE);
			tr_tradedetail_transnothing.setVisibility(View.GONE);
		}else{
			tr_orderdetail_info.setVisibility(View.GONE);
			tr_tradedetail_transnothing.setVisibility(View.VISIBLE);
		}
	}
	
	//refresh page,reset the page
	public void refresh(Intent intent){
		tl_orderdetail_msg.setVisibility(View.GONE);
		layout_orderdetail.setVisibility(View.VISIBLE);
		tablelayout_price.removeViews(0, tradeTotal);
		tablelayout_Qty.removeViews(0, tradeTotal);
		tablelayout_avgexeprice.removeViews(1, exTotal);
		tablelayout_broker.removeViews(0, tradeTotal);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		// The intent must carry extras, since the bundle is used with no null check.
		Bundle bundle = intent.getExtras();		
		orderRef = bundle.getString("orderRef");		
		stockname = bundle.getString("StockName");
		orderRefId = bundle.getString("orderRefId");
		stockCcy = bundle.getString("stockCcy");
		queueType = bundle.getString("queueType");
		// With a missing or empty orderRef no request is sent, and the loading layout stays
		// visible because only updateOrderDetail hides it.
		if(orderRef!=null && !orderRef.equals("")){
			sendAPIOrderDetailsEnquiryRequest(orderRef,orderRefId);
		}
	}
	
	/**
	 * Only stores the reference and clears any message; it sends no request.
	 */
	public void getOrderdetailinfo(String RefNo){	
		orderRef = RefNo;			
		tv_orderdetail_msg.setText("");		
		if(tl_orderdetail_msg.getVisibility()!=View.GONE){
			tl_orderdetail_msg.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Builds the request body "session|ref|orderRefId", e.g. "abc|R1|X9". Only the session id is
	 * URL-encoded as UTF-8, with the raw id as a fallback. A null ref or id is appended by
	 * StringBuffer as the text "null".
	 */
	private void sendAPIOrderDetailsEnquiryRequest(String RefNo,String odRefId){
		
		Resources res = getResources();		
		String urlPath = ConnectionTool.trade_url+res.getText(R.string.orderDetails_url).toString();		
		StringBuffer sb = new StringBuffer();
		
		try{
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));	
		}catch(UnsupportedEncodingException e){
			sb.append(sessionId);
		}
		
		sb.append("|");
		sb.append(RefNo);
		
		sb.append("|");
		sb.append(odRefId);
		
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// The request is queued before the worker is notified. The returned number is kept so the
		// matching response can be recognized.
		orderDetailRequestNo = APIMsgThread.addQueue(request);	
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Dequeues every waiting response. Responses with a different number are dropped. Resetting
	 * the number to -1 after a match means a second response with the same number is ignored.
	 */
	public Handler apiMsgHandler =new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(apiMsgQueue.size()!= 0){				
				while(apiMsgQueue.size() > 0){					
					APIMsgResponse response = apiMsgQueue.dequeue();					
					if(orderDetailRequestNo == response.getReqNo()){						
						orderDetailRequestNo = -1;						
						updateOrderDetail(response.getReturnMsg());
					}					
				}	
			}
		}
	};
	
	/**
	 * Turns the raw reply into a result code and, on success, into ordedetail, then chooses how to
	 * present it. The code starts as "RTN00001" and keeps that value when the reply equals
	 * "RTN00001" or is not JSON.
	 */
	private void updateOrderDetail(String responseMsg){		
		tv_orderdetail_msg.setText("");		
		if(tl_orderdetail_msg.getVisibility()!=View.GONE){
			tl_orderdetail_msg.setVisibility(View.GONE);	
		}
		
		returnCode = "RTN00001";
		String errorMessage = "";
				
		if (!responseMsg.equals("RTN00001")){			
			if (Util.isJSON(responseMsg)){
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if(dataMap.containsKey("returnCode")){	
					// Only a reply carrying both returnCode and totalRecord is treated as order
					// data; a returnCode without totalRecord becomes "RTN00002".
					if(dataMap.containsKey("totalRecord")){						
						returnCode = dataMap.get("returnCode");
						orderRef = dataMap.get("tradeRef");					
						ordedetail = new OrderDetailStruct();
						ordedetail.setAvgExePrice(infoString2Double(dataMap.get("avgExePrice")));						
						ordedetail.setErrorCode(dataMap.get("errorCode"));
						ordedetail.setExeQty(infoString2Int(dataMap.get("exeQty")));
						ordedetail.setOrderDatetime(dataMap.get("orderDatetime"));
						ordedetail.setOrderPrice(infoString2Double(dataMap.get("orderPrice")));
						ordedetail.setOrderQty(infoString2Int(dataMap.get("orderQty")));
						ordedetail.setOrderType(dataMap.get("orderType"));
						ordedetail.setQueueType(dataMap.get("queueType"));
						ordedetail.setRecordIndex(infoString2Int(dataMap.get("recordIndex")));
						ordedetail.setReturnCode(dataMap.get("returnCode"));
						ordedetail.setRefNumber(dataMap.get("refNumber"));
						ordedetail.setStatus(dataMap.get("status"));
						ordedetail.setStockCcy(dataMap.get("stockCcy"));
						ordedetail.setStockCode(dataMap.get("stockCode"));
						// A stock name passed in the intent wins over the server's stockName;
						// viewOrderDetailinfo may still replace both with the name from the
						// recent-stock list.
						if(stockname!=null && !stockname.equals("")){
							ordedetail.setStockName(stockname);	
						}else{
							ordedetail.setStockName(dataMap.get("stockName"));	
						}
						ordedetail.setTotalRecord(infoString2Int(dataMap.get("totalRecord")));
						ordedetail.setTradeList(getOrderDetailsTradeList(dataMap.get("orderDetailsTradeList")));
						ordedetail.setRemark(dataMap.get("remark"));
						ordedetail.setOrderRefId(dataMap.get("orderRefId"));
						ordedetail.setOrderSubStatus(dataMap.get("orderSubStatus"));
						ordedetail.setOrderChannel(dataMap.get("orderChannel"));
						ordedetail.setAllOrNothing(dataMap.get("allOrNothing"));
						ordedetail.setCondition(dataMap.get("condition"));
						ordedetail.setTriggerPrice(dataMap.get("triggerPrice"));
						ordedetail.setInitQty(dataMap.get("initQty"));
						ordedetail.setChangedQty(dataMap.get("changedQty"));
						// A zero executed quantity shows the "nothing traded" row instead of the
						// trade info row.
						if (ordedetail.getExeQty() == 0){
							setTradeVisiable(false);
						}else{
							setTradeVisiable(true);
						}						
					}else{
						returnCode = "RTN00002";
					}
				}else if(dataMap.containsKey("errorCode")){
					returnCode = dataMap.get("errorCode");
    				if(dataMap.containsKey("errorMessage")){
    					errorMessage = dataMap.get("errorMessage");
    				}					
				}else{
					returnCode = "RTN00002";
				}
			}
		}	
		
		Resources res = getResources();
		
        // resultMsg is cleared only for "RTN00000". It is looked up from the code only when there
        // is no errorMessage; otherwise it keeps its value from an earlier call.
        if(returnCode.equals("RTN00000")){
        	resultMsg = "";
		}else if (errorMessage==null || "".equals(errorMessage)) {
			resultMsg = TradeMain.getRespString(returnCode,res);			
		}
		
		
		
		// The order is rendered only when both resultMsg and errorMessage are empty. An empty or
		// null code, which comes from an empty returnCode or errorCode value, gives an inline
		// message, preferring the server's text. Every other code opens a dialog.
		if("".equals(resultMsg) && "".equals(errorMessage)){
			viewOrderDetailinfo();
		} 
		else if(returnCode==null || returnCode.equals("")) 
		{				
			tl_orderdetail_msg.setVisibility(View.VISIBLE);	
			layout_orderdetail.setVisibility(View.GONE);						
			if("".equals(errorMessage)){
				tv_orderdetail_msg.setText(resultMsg);
			}
			else{
				tv_orderdetail_msg.setText(errorMessage);
			}
		}
		else
		{
			layout_orderdetail.setVisibility(View.GONE);	
			// The dialog is built on Util.GLOBAL_ACTIVITY rather than this activity. Its text
			// comes from the "trade.error." key for the code, and confirming on "RTN00003" logs
			// the user out.
			AlertDialog.Builder ab3 = new AlertDialog.Builder(Util.GLOBAL_ACTIVITY);

			 ab3.setMessage(MessageUtil.getMessage("trade.error."+returnCode));
			AlertDialog adDialog3 = ab3.create();
			adDialog3.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getText(R.string.confirm), new DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which){
					if(returnCode.equals("RTN00003")){	
						Util.GLOBAL_ACTIVITY.Logout();						
					}
				}
			});
			
			adDialog3.show();
			
		}
		
		// Reached on every path, so the loading layout is hidden whichever branch ran.
		fullscreen_loading_style.setVisibility(View.GONE);		
		
		
	}
	
	/**
	 * Null or empty gives 0.0. Any other non-numeric text throws NumberFormatException from the
	 * Double constructor.
	 */
	private double infoString2Double(String info){
		String temp = "0.0";
		if (info != null && !info.equals("")){
			temp = info;
		}
		
		return new Double(temp);
	}
	
	/**
	 * Parses as a double and truncates, so "150.0" gives 150 and "2.9" gives 2; null or empty
	 * gives 0.
	 */
	private int infoString2Int(String info){
		String temp = "0";
		if (info != null && !info.equals("")){
			temp = info;
		}
		
		return Double.valueOf(temp).intValue();
	}
	
	/**
	 * Fills every view from ordedetail, which updateOrderDetail must have set first, and builds
	 * one table row per distinct execution price.
	 */
	private void viewOrderDetailinfo(){  
		
		
		tv_orderdetail_refno.setText(ordedetail.getRefNumber());

		final Resources res = getResources();
		
		String dateTime = ordedetail.getOrderDatetime();
		SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT_DATE);		
		
		// If the timestamp does not parse, the datetime view keeps whatever text it had before.
		try {
			Date date = dateformat.parse(dateTime);
			tv_orderdetail_datetime.setText(DateFormat.format(DATETIME_FORMAT_VIEW,date).toString());			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
				
		String ordertye = ordedetail.getOrderType();
		String ordertye1;
		
		// Any order type other than "B" is shown as a sell.
		if (ordertye.equals("B")){ //buy
			ordertye1 = (String)res.getText(R.string.buy);
			tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_buy_color));
		} else { //sell
			ordertye1 = (String) res.getText(R.string.sell);
			tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_sell_color));
		}
		
		tv_orderdetail_ordertype.setText(ordertye1);
		tv_orderdetail_stockcode.setText(ordedetail.getStockCode());
		
		/*
		 * Reset the stock name from the recent stock list, if found there
		 */
		
		RecentSearchStruct rss = ConnectionTool.getRecentStock(Util.trimStockCode(ordedetail.getStockCode()));
		if( rss != null ) {
			ordedetail.setStockName(rss.getName());
		}
		
		tv_orderdetail_stockname.setText(ordedetail.getStockName());
		tv_orderdetail_avgexeprice.setText(stockCcy+"  "+Util.getFormattedPrice(ordedetail.getAvgExePrice()));
		// Uses the queueType passed in the intent, not the one in the response. For "A" no price
		// is shown. Otherwise the price goes through Util.getFormattedPrice, is parsed back, and
		// is printed with three decimals; if parsing fails it shows 0.000.
		if (!queueType.equals("A")) {
			double orderPrice = 0;
			
			try {
				orderPrice = Double.valueOf(Util.getFormattedPrice(ordedetail.getOrderPrice()));
			} catch (Exception ex) { /*Do Nothing, orderPrice = 0*/ }
			
			tv_orderdetail_offerprice.setText(stockCcy + "  "
					+ priceFormatter.format(orderPrice));
		} else {
			tv_orderdetail_offerprice.setText(R.string.orderprice_notavailable);
		}
		tv_orderdetail_sharesunit.setText(Util.getFormattedQty(ordedetail.getExeQty())+"/"+Util.getFormattedQty(ordedetail.getOrderQty())+" "+unitString);
		// The translated status label is followed directly by the sub-status text.
		tv_orderdetail_status.setText(getOrderStatus(ordedetail.getStatus())+ordedetail.getOrderSubStatus());
		tv_orderdetail_class.setText(getQueueType(ordedetail.getQueueType()));
		String remark = ordedetail.getRemark();
		if(remark != null && ! "".equals(remark)){
			// A remark is translated when a "trade.error." message exists for it and shown raw
			// otherwise; an empty remark shows "---".
			tv_orderdetail_reasonrj.setText(MessageUtil.getMessage("trade.error."+remark)==null?remark:MessageUtil.getMessage("trade.error."+remark));
		} else {
			remark = "---";
			tv_orderdetail_reasonrj.setText(remark);
		}
		
		List<HashMap<String,String>> tradeList = ordedetail.getTradeList();
		tradeTotal = tradeList.size();
		
		//combined exPrice and qty
		HashMap<Double,String> priceMap = new HashMap<Double,String>();
		for (int i=0;i<tradeTotal;i++){
			double qty = Double.parseDouble(tradeList.get(i).get("tradeQty"));
			double price = Double.parseDouble(tradeList.get(i).get("exePrice"));
			// Keys are compared as doubles, so "10.0" and "10.00" merge but "10.001" does not.
			if( priceMap.containsKey(price) ) {
				//combine
				String index_qty = priceMap.get(price);
				int index = Integer.parseInt(index_qty.split("\\|")[0]);
				double qty0 = Double.parseDouble(index_qty.split("\\|")[1]) ;
				qty += qty0;
				priceMap.put(price, index+"|"+qty);
				tradeList.get(index).put("tradeQty", String.valueOf(qty));
				tradeList.remove(i);
				i--;
				tradeTotal--;
				
			} else {
				priceMap.put(price, i+"|"+qty);				
			}
		}
		
		// The order of the rows is decided by ComparatorOrderDetailList.
		Collections.sort(tradeList, new ComparatorOrderDetailList());
		
		// Recounted after merging, because refresh uses this value to remove exactly the rows
		// added below.
		tradeTotal = tradeList.size();
		
		
		exTotal = 0; 
		// Each row is inserted at index i in the price, quantity and broker tables, so all three
		// stay aligned and sit ahead of any rows defined in the layout.
		for (int i=0;i<tradeTotal;i++){	
			
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(new LayoutParams
					(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			tr2.setGravity(Gravity.CENTER);
			
			TableRow tr3 = new TableRow(this);
			tr3.setLayoutParams(new LayoutParams
					(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			tr3.setGravity(Gravity.CENTER);
			
			// The total shows the order's executed quantity, not the sum of the rows. It is set
			// only when at least one trade exists.
			if(i==0){
				totalQty.setText(qtyFormatter.format(ordedetail.getExeQty())+ " " + res.getString(R.string.stock_unit));
				totalQty.setTextColor(res.getColor(R.color.black));				
			}
			
			TextView tv2 = new TextView(this);
			tv2.setTextColor(res.getColor(R.color.black));
			tv2.setText(Util.getFormattedPrice(Double.parseDouble(tradeList.get(i).get("exePrice"))));			
			tr2.addView(tv2);
			tablelayout_price.addView(tr2, i);
			
			TextView tv3 = new TextView(this);
			tv3.setTextColor(res.getColor(R.color.black));
			// Merged quantities are stored as text like "300.0", so they are parsed as double and
			// cut to int before formatting.
			tv3.setText(Util.getFormattedQty((int)Double.parseDouble(tradeList.get(i).get("tradeQty"))));
			tr3.addView(tv3);
			tablelayout_Qty.addView(tr3, i);
			
			TableRow tr4 = new TableRow(this);
			tr4.setLayoutParams(new LayoutParams
					(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			tr4.setGravity(Gravity.CENTER);
				
			TextView tv4 = new TextView(this);
			tv4.setTextColor(res.getColor(R.color.black));
			String broker = tradeList.get(i).get("counterBroker");
			// An empty broker or "0" is shown as the not-available string.
			if(broker==null || "".equals(broker)){				
				broker = res.getString(R.string.orderprice_notavailable);
			}
			else{
				if(broker!=null && "0".equals(broker))
					broker = res.getString(R.string.orderprice_notavailable);
			}
			
			tv4.setText(broker);
			tr4.addView(tv4);
			tablelayout_broker.addView(tr4, i);
		}
		//set initQty/changeQty
		tv_orderdetail_initqty.setText(qtyFormatter.format(Double.valueOf(ordedetail.getInitQty())));
		tv_orderdetail_changeqty.setText(qtyFormatter.format(Double.valueOf(ordedetail.getChangedQty())));
	}
	
	/**
	 * Maps the codes L, E, S, A, I, O and P to the first seven entries of OrdTypeArray, in that
	 * order. Any other code gives an empty string; a null code throws.
	 */
	private String getQueueType(String type){
		String strItem = "";
		String[] strArray = getResources().getStringArray(R.array.OrdTypeArray);
		
		if (type.equals("L"))
			strItem = strArray[0];
		else if (type.equals("E"))
			strItem = strArray[1];
		else if (type.equals("S"))
			strItem = strArray[2];
		else if (type.equals("A"))
			strItem = strArray[3];
		else if (type.equals("I"))
			strItem = strArray[4];
		else if (type.equals("O"))
			strItem = strArray[5];
		else if (type.equals("P"))
			strItem = strArray[6];
		
		return strItem;
	}
	
	/**
	 * Null is treated as empty. Known statuses are replaced by their labels and any other value is
	 * returned unchanged. Matching is exact, including the space in "PARTIALLY FILLED".
	 */
	private String getOrderStatus(String status){
		final Resources res = getResources();		
		String orderstatus = status;
		
		if (orderstatus==null)
			orderstatus = "";
		
		if(orderstatus.equals("CANCELLED")){				
			orderstatus = (String) res.getText(R.string.orderstatus_cancelled);
		} else if(orderstatus.equals("COMPLETELY_FILLED")){
			orderstatus = (String) res.getText(R.string.orderstatus_completely_filled);
		} else if(orderstatus.equals("PARTIALLY FILLED")){
			orderstatus = (String) res.getText(R.string.orderstatus_partially_filled);
		} else if(orderstatus.equals("PARTIALLY_FILLED_COMPLETED")){
			orderstatus = (String) res.getText(R.string.orderstatus_partially_filled_completed);
		} else if(orderstatus.equals("QUEUING")){
			orderstatus = (String)res.getText(R.string.orderstatus_queuing);
		} else if(orderstatus.equals("RECEIVED")){
			orderstatus = (String) res.getText(R.string.orderstatus_received);
		} else if(orderstatus.equals("REJECTED")){
			orderstatus = (String) res.getText(R.string.orderstatus_rejected);
		}  else if(orderstatus.equals("TRANSMITTING")) {
			orderstatus = (String) res.getText(R.string.orderstatus_transmitting);
		}
		return  orderstatus;
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Copies only six known keys from each JSON object; a missing key is simply absent from that
	 * map. On a parse error the objects read so far are returned, and the error is logged only
	 * when ERROR logging is enabled for TAG.
	 */
	public List<HashMap<String,String>> getOrderDetailsTradeList(String jsonArray){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray array = new JSONArray(jsonArray);			
			for (int i=0;i < array.length(); i++){				
				JSONObject jo = array.getJSONObject(i);
				HashMap<String,String> map = new HashMap<String, String>();
				if (jo.has("exePrice"))
					map.put("exePrice", jo.getString("exePrice"));
				if (jo.has("exeTime"))
					map.put("exeTime", jo.getString("exeTime"));
				if (jo.has("recordIndex"))
					map.put("recordIndex", jo.getString("recordIndex"));
				if (jo.has("tradeQty"))
					map.put("tradeQty", jo.getString("tradeQty"));
				if (jo.has("tradeRef"))
					map.put("tradeRef", jo.getString("tradeRef"));
				if (jo.has("counterBroker"))
					map.put("counterBroker", jo.getString("counterBroker"));
				
				list.add(map);
			}
			return list;
		}catch (JSONException jsone){
			if (Log.isLoggable(TAG, Log.ERROR)) 
				Log.e(TAG,"JSONException:" + jsone.getMessage());
		}
		return list;
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info","landscape");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info","portrait");
		}	    
	}

}
