/*
 * Binds a list of trade records to rows inflated from trade_hist_list. Each inflated row keeps its
 * eight text views in a holder set as its tag, so a recycled row skips the view lookups. Each call
 * to getView rewrites every field from the record at its position. Order type "B" gets the buy
 * text and colour and any other value gets sell. Quantity and price are formatted through Util
 * when they parse as numbers and are otherwise shown as received.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvezo.struct.TradeHistStruct;
import com.telvezo.util.Util;
import com.nortavo.android.R;

import java.util.ArrayList;

/**
 * Rows of the trade history list (trade_hist_list), one per trade.
 */
public class TradeHistAdapter extends BaseAdapter {

	/**
	 * Held by reference as given, not copied; getCount, getItem and getView all read it directly.
	 */
	private ArrayList<TradeHistStruct> listItem;
	private LayoutInflater mInflater;
	/**
	 * Taken from the constructor's context and used for the buy and sell texts, their colours and
	 * the stock unit label.
	 */
	private Resources res;

	/**
	 * Created once per inflated row and stored as the row's tag, so rebinding a recycled row costs
	 * no findViewById calls.
	 */
	private class ViewHolder {
		TextView tv_trade_ref;
		TextView tv_order_datetime;
		TextView tv_exe_time;
		TextView tv_order_type;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_trade_qty;
		TextView tv_exe_price;
	}

	public TradeHistAdapter(Context context, ArrayList<TradeHistStruct> listItem) {
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		this.listItem = listItem;
	}

	/**
	 * Returning false for every position makes no row selectable or clickable.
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

	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place, not the trade, when the
		// list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TradeHistStruct trade = listItem.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_hist_list, null);
			holder = new ViewHolder();
			holder.tv_trade_ref = (TextView) convertView.findViewById(R.id.tv_trade_ref);
			holder.tv_order_datetime = (TextView) convertView.findViewById(R.id.tv_order_datetime);
			holder.tv_exe_time = (TextView) convertView.findViewById(R.id.tv_exe_time);
			holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_trade_qty = (TextView) convertView.findViewById(R.id.tv_trade_qty);
			holder.tv_exe_price = (TextView) convertView.findViewById(R.id.tv_exe_price);
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous trade, but every field is set again below,
			// so nothing from it remains.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_trade_ref.setText(trade.getTradeRef());
		holder.tv_order_datetime.setText(trade.getOrderDatetime());
		holder.tv_exe_time.setText(trade.getExeTime());

		// Only an exact "B" counts as buy; null, "b" or any other code shows as sell.
		if ("B".equals(trade.getOrderType())) {
			holder.tv_order_type.setText(res.getText(R.string.buy));
			holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_buy_color));
		} else {
			holder.tv_order_type.setText(res.getText(R.string.sell));
			holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_sell_color));
		}

		holder.tv_stock_code.setText(trade.getStockCode());
		holder.tv_stock_name.setText(trade.getStockName());

		// Numbers that do not parse are shown as received.
		try {
			// The quantity is parsed as a double and truncated to int, so "1500.0" and "1500.9"
			// both give 1500. The stock unit follows after a space.
			holder.tv_trade_qty.setText(new StringBuilder(Util.getFormattedQty((int) Double.parseDouble(trade.getTradeQty())))
					.append(" ").append(res.getText(R.string.stock_unit)).toString());
		} catch (NumberFormatException e) {
			holder.tv_trade_qty.setText(trade.getTradeQty());
		}
		try {
			// A price that does not parse as a number skips Util formatting and is shown as the
			// raw string.
			holder.tv_exe_price.setText(Util.getFormattedPrice(Double.parseDouble(trade.getExePrice())));
		} catch (NumberFormatException e) {
			holder.tv_exe_price.setText(trade.getExePrice());
		}

		return convertView;
	}
}
