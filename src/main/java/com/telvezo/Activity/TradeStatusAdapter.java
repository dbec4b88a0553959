/*
 * Binds a list of OrderStruct orders to the rows of a trade status ListView owned by
 * TradeStatusActivity. getView recycles inflated rows through a ViewHolder. It then either fills a
 * row from its order, turning codes into localized text, status colors and action buttons, or,
 * when the order has no stock code, turns the row into an invisible spacer. The spacer's size
 * comes from heights shared in static fields of TradeStatusActivity and RecordTableLayout. Tapping
 * a filled row opens order details through the parent TradeMain, and the modify and cancel buttons
 * call back into the activity with the order looked up again by position.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvezo.struct.OrderStruct;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows are built only in getView; the activity supplies the list and receives the cancel, modify
 * and not-trade callbacks.
 */
public class TradeStatusAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getView read whatever the caller has since
	 * changed in this list.
	 */
	private ArrayList<OrderStruct> listItem;
	private LayoutInflater mInflater;
	private Resources res;
	private TradeStatusActivity activity;
	private Context context;
	/**
	 * Measured height of the status row minus 5, taken once from the first measured row and pushed
	 * into RecordTableLayout.bgHeight; 0 means not yet known.
	 */
	private int statusHeight = 0;

	/**
	 * Three decimals with thousands grouping: 12345.6 shows as "12,345.600" and 0 as "0.000".
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");

	/**
	 * Caches the child views of one inflated row; it is stored as the row's tag so a recycled row
	 * skips findViewById.
	 */
	private class ViewHolder {

		TextView tv_ref_no;
		TextView tv_order_datetime;
		TextView tv_order_type;
		TextView tv_order_qty;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_price;
		TextView tv_queueType;
		TextView tv_order_stockCcy;
		TextView tv_goodtilldate;
		TextView tv_order_sts;
		TextView tv_exe_qty;
		TextView tv_exe_price;
		Button btn_modify;
		Button btn_cancel;
		TextView tv_goodaon;
		TextView tv_good_order_channel;
	}

	public TradeStatusAdapter(TradeStatusActivity activity, ArrayList<OrderStruct> listItem) {
		this.activity = activity;
		// The inflater and resources both come from this base context, so layouts, strings and
		// colors follow its configuration.
		this.context = activity.getBaseContext();
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		this.listItem = listItem;
	}

	/**
	 * Returning false for every position keeps ListView from treating rows as selectable or firing
	 * item clicks, so taps reach only the listener set on each filled row.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	/**
	 * Ids are plain positions, so they do not stay with an order when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final OrderStruct order = listItem.get(position);

		// Only a new row is inflated and looked up; a recycled row reuses its holder, so every
		// field below must be set on each call or it keeps the previous order's value.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_status_list, null);
			holder = new ViewHolder();

			holder.tv_ref_no = (TextView) convertView.findViewById(R.id.tv_ref_no);
			holder.tv_order_datetime = (TextView) convertView.findViewById(R.id.tv_order_datetime);
			holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.tv_order_qty = (TextView) convertView.findViewById(R.id.tv_order_qty);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_queueType = (TextView) convertView.findViewById(R.id.tv_queueType);
			holder.tv_order_stockCcy = (TextView) convertView.findViewById(R.id.tv_order_stockCcy);
			holder.tv_goodtilldate = (TextView) convertView.findViewById(R.id.tv_goodtilldate);
			holder.tv_order_sts = (TextView) convertView.findViewById(R.id.tv_order_sts);
			holder.tv_exe_qty = (TextView) convertView.findViewById(R.id.tv_exe_qty);
			holder.tv_exe_price = (TextView) convertView.findViewById(R.id.tv_exe_price);
			holder.btn_modify = (Button) convertView.findViewById(R.id.btn_modify);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.tv_goodaon = (TextView) convertView.findViewById(R.id.tv_goodaon);
			holder.tv_good_order_channel = (TextView) convertView.findViewById(R.id.tv_good_order_channel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Records the height of the latest filled row for the spacer math below; a freshly
		// inflated view that has not been laid out yet reports 0 here.
		if (order.getStockCode() != null && !order.getStockCode().equals("")) {
			TradeStatusActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
		}

		if (order.getStockCode() != null && !order.getStockCode().equals("")) {
			convertView.setPadding(0, 0, 0, 0);
			convertView.setClickable(true);
			// The listener is replaced on each bind so that it captures the order now shown, not
			// the one a recycled row held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent in = new Intent();
					Bundle budle = new Bundle();
					budle.putString("orderRef", order.getRefNumber());
					budle.putString("StockName", order.getStockName());
					budle.putString("orderRefId", order.getOrderRefId());
					budle.putString("stockCcy", order.getStockCcy());
					budle.putString("queueType", order.getQueueType());
					in.putExtras(budle);
					// Opening goes through the activity's parent, which must be a TradeMain or the
					// cast throws.
					in.setClass(activity, OrderDetailsActivity.class);
					((TradeMain) activity.getParent()).startOrderDetail(in);
				}
			});
			convertView.setVisibility(View.VISIBLE);

			convertView.setBackgroundResource(R.drawable.background_trade_cell);

			holder.tv_order_stockCcy.setText(order.getStockCcy());

			// The raw good-till date stays unless the validity type is GFD or GTN, whose localized
			// labels replace it.
			holder.tv_goodtilldate.setText(order.getGoodTillDate());
			String validityType = order.getValidityType();
			if (validityType != null){
				if (!validityType.equals("")) {
					if (validityType.equals("GFD")) {
						holder.tv_goodtilldate.setText(R.string.validity_GFD);
					} else if (validityType.equals("GTN")) {
						holder.tv_goodtilldate.setText(R.string.validity_GTN);
					}
				}
			}
			
			// set AON COL
			String aon = order.getAllOrNothing();
			// Cleared first because recycled rows keep old text; null, empty or any value other
			// than Y and N leaves the field blank.
			holder.tv_goodaon.setText("");
			if(aon != null){
				if (!aon.equals("")) {
					if (aon.equals("Y")) {
						holder.tv_goodaon.setText(R.string.aon_y);
					} else if (aon.equals("N")) {
						holder.tv_goodaon.setText(R.string.aon_n);
					}
				}
			}

			String channel = order.getOrderChannel();
			// Eleven known channel codes get a localized label, any other non-empty code is shown
			// as it is, and null or empty leaves the field blank.
			holder.tv_good_order_channel.setText("");
			if(channel != null){
				if (!channel.equals("")) {
					if (channel.equals("ETM")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_etm);
					} else if (channel.equals("IVRS")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_ivrs);
					} else if (channel.equals("SMT")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_smt);
					} else if (channel.equals("STT")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_stt);
					} else if (channel.equals("TDX")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_tdx);
					} else if (channel.equals("WEB")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_web);
					} else if (channel.equals("WMT")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_wmt);
					} else if (channel.equals("QQM")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_qqm);
					} else if (channel.equals("MPT")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_mpt);
					} else if (channel.equals("MMT")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_mmt);
					} else if (channel.equals("ALI")) {
						holder.tv_good_order_channel.setText(R.string.order_channel_ali);
					} else {
						holder.tv_good_order_channel.setText(channel);
					}
				}
			}

			holder.tv_ref_no.setText(order.getRefNumber());
			String dateTime = order.getOrderDatetime();
			// Parsed and shown with 0-23 hours: android.text.format.DateFormat reads kk as HH, so a
			// midnight time "00:15" stays "00:15".
			SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			// If the string is null or does not match the pattern, date stays null and the raw
			// string is shown unchanged.
			Date date = null;
			try {
				if (dateTime != null) {
					date = dateformat.parse(dateTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			holder.tv_order_datetime.setText(date != null ? DateFormat.format("dd-MM-yyyy kk:mm", date).toString() : dateTime);

			// Only "B" counts as a buy; any other value, null included, is shown as a sell.
			if ("B".equals(order.getOrderType())) {
				holder.tv_order_type.setText(res.getText(R.string.buy));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_buy_color));
			} else {
				holder.tv_order_type.setText(res.getText(R.string.sell));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_sell_color));
			}

			holder.tv_stock_code.setText(order.getStockCode());
			holder.tv_stock_name.setText(order.getStockName());
			// The queue type is shown through getOrderType, then decides below whether a price is
			// shown at all.
			holder.tv_queueType.setText(getOrderType(order.getQueueType()));

			// Queue type A shows a not-available text instead of a price; every other type shows
			// the order price.
			if (order.getQueueType().equals("A")) {
				holder.tv_price.setText(R.string.orderprice_notavailable);
			} else {
				double price = 0;
				try {
					// Any failure while formatting or parsing leaves price at 0, so the field
					// shows "0.000".
					price = Double.valueOf(Util.getFormattedPrice(order.getOrderPrice()));
				} catch (Exception e) {

				}
				holder.tv_price.setText(priceFormatter.format(price));
			}

			// A zero or negative average execution price blanks the field, so a recycled row does
			// not keep an old value.
			if (order.getAvgExePrice() > 0) {
				holder.tv_exe_price.setText(new StringBuilder(res.getString(R.string.trdsts_exec_price)).append(":").append(Util.getFormattedPrice(order.getAvgExePrice()))
						.toString());
			} else {
				holder.tv_exe_price.setText("");
			}

			// Stays 0 when the status matches none of the branches below, and that 0 is what
			// RecordTableLayout then receives.
			int backgroundColor = 0;
			String orderSubStatus = order.getOrderSubStatus();
			if (order.getStatus().equals("CANCELLED")) {
				// Each branch joins a localized status label directly to the sub-status, with no
				// separator, and picks a text color and a background color.
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_cancelled)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.Red));
				backgroundColor = res.getColor(R.color.trdsts_bg_pending_color);
			} else if (order.getStatus().equals("COMPLETELY_FILLED")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_completely_filled)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.greenMid));
				backgroundColor = res.getColor(R.color.trdsts_bg_queued_color);
			} else if (order.getStatus().equals("PARTIALLY FILLED")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_partially_filled)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.greenMid));
				backgroundColor = res.getColor(R.color.trdsts_bg_executed_color);
			} else if (order.getStatus().equals("PARTIALLY_FILLED_COMPLETED")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_partially_filled_completed)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.greenMid));
				backgroundColor = res.getColor(R.color.trdsts_bg_cancelled_color);
			} else if (order.getStatus().equals("QUEUING")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_queuing)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.black));
				backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
			} else if (order.getStatus().equals("RECEIVED")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_received)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.black));
				backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
			} else if (order.getStatus().equals("REJECTED")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_rejected)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.Red));
				backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
			} else if (order.getStatus().equals("TRANSMITTING")) {
				holder.tv_order_sts.setText(new StringBuilder(res.getString(R.string.orderstatus_transmitting)).append(orderSubStatus ).toString());
				holder.tv_order_sts.setTextColor(res.getColor(R.color.black));
				backgroundColor = res.getColor(R.color.trdsts_bg_inactive_color);
			}

			holder.tv_order_qty.setText(new StringBuilder(Util.getFormattedQty(order.getOrderQty())).append(" ").append(res.getText(R.string.stock_unit)).toString());

			// Reads executed quantity, a slash, ordered quantity, a space and the unit, so 500
			// executed of 1000 reads as 500/1000 plus the unit, each number as formatted by Util.
			holder.tv_exe_qty.setText(new StringBuilder(Util.getFormattedQty(order.getExeQty())).append("/").append(Util.getFormattedQty(order.getOrderQty())).append(" ")
					.append(res.getText(R.string.stock_unit)).toString());

			// Finished states hide both buttons; INVISIBLE, unlike GONE, keeps their space so the
			// row height stays the same.
			if (order.getStatus().equals("COMPLETELY_FILLED") || order.getStatus().equals("CANCELLED") || order.getStatus().equals("REJECTED")) {
				holder.btn_modify.setVisibility(View.INVISIBLE);
				holder.btn_cancel.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_modify.setVisibility(View.VISIBLE);
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}


			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Only an allowTrade value of "Y" cancels; any other non-empty value calls
					// notTrade, and null or empty does nothing.
					String isTrade = ConnectionTool.loginDataMap.get("allowTrade");
					if(isTrade != null){
						if (!isTrade.equals("")) {
							if (isTrade.equals("Y")) {
								cancelOrder(position);
							} else{
								activity.notTrade();
							}
						}
					}

				}
			});

			holder.btn_modify.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The modify popup opens first, then the list selection is moved to this row's
					// position.
					ListView lv = (ListView) activity.findViewById(R.id.lv_trade_sts);
					modifyOrder(v, position);
					lv.setSelection(position);
				}
			});

			// The status background is only applied when the inflated layout has this table.
			RecordTableLayout part2 = (RecordTableLayout) convertView.findViewById(R.id.tl_record_part2);

			if (part2 != null) {
				part2.setStatusBgColor(backgroundColor);

				View tr_order_status = (View) convertView.findViewById(R.id.tr_order_sts);
				// Taken only while statusHeight is still unset and the row has been measured; a
				// measured height of 40 gives 35, which every RecordTableLayout then shares
				// through its static field.
				if (statusHeight <= 0 && tr_order_status.getMeasuredHeight() > 0) {

					statusHeight = tr_order_status.getMeasuredHeight() - 5;
					RecordTableLayout.bgHeight = statusHeight;
				}
			}

		} else {
			// Row without a stock code is an invisible filler, padded to take up the remaining list height

			if (TradeStatusActivity.LAST_ITEM_HEIGHT < convertView.getHeight() * 0.8 || TradeStatusActivity.LAST_ITEM_HEIGHT > convertView.getHeight() * 1.2) {
				// A stored height outside 80 to 120 percent of this row's own height is replaced
				// by it: with a 100-pixel row, 150 is replaced by 100 while 110 is kept.
				TradeStatusActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
			}

			// The bottom padding takes up what is left of the list height: LIST_HEIGHT 800, last
			// item 120 and this row 100 give 800 - 120 - 100 - 5 = 575.
			int padding_height = TradeStatusActivity.LIST_HEIGHT - TradeStatusActivity.LAST_ITEM_HEIGHT - convertView.getHeight() - 5;

			convertView.setPadding(0, 0, 0, padding_height);
			// INVISIBLE keeps the padded space in the layout while drawing nothing.
			convertView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private void cancelOrder(int position) {

		// The position was captured when the row was bound; the size check skips the call if the
		// list has since shrunk below it.
		if(listItem.size() > position){
			activity.cancelOrder(listItem.get(position));
		}

	}

	private void modifyOrder(View v, int position) {

		// Uses the same size guard as cancelOrder; v is the modify button, handed on for the
		// popup.
		if(listItem.size() > position){
			activity.openModifyPopupWindow(v, listItem.get(position));
		}
	}

	/**
	 * Maps a one-letter queue type to an entry of OrdTypeArray in the order L, E, S, A, I, O, P,
	 * so that array needs at least seven entries; an unknown code gives an empty string.
	 */
	private String getOrderType(String type) {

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
}
