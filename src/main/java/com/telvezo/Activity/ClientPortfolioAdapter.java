/*
 * Binds each ClientPortfolioStruct holding to a list row showing code, name, quantity, currency,
 * closing price, nominal price and two market values, and wires a liquidate button per row. Row
 * views are recycled through a ViewHolder kept as the view tag, and every bound view is also
 * recorded in the owning ClientPortfolioActivity's mPos2View and mView2Pos maps. Pressing
 * liquidate fills a Bundle with the holding's order details, stores the row position on the
 * activity and passes the bundle to openNewOrderWindow.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ClientPortfolioAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ClientPortfolioStruct> itemList;
	private Context context;
	private ClientPortfolioActivity activity;

	public ClientPortfolioAdapter(ClientPortfolioActivity activity, ArrayList<ClientPortfolioStruct> itemList) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
	}

	/**
	 * Rows themselves are never selectable; the only interaction is the liquidate button inside
	 * each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.clientportfolio_list, null);
			holder = new ViewHolder();

			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_stock_on_hand = (TextView) convertView.findViewById(R.id.tv_stock_on_hand);
			holder.tv_stock_nominal = (TextView) convertView.findViewById(R.id.tv_stock_nominal);
			holder.tr_stock_nominal = (TableRow)convertView.findViewById(R.id.tr_nominal);
			holder.tv_mkt_value = (TextView) convertView.findViewById(R.id.tv_mkt_value);
			holder.btn_liquidate = (Button) convertView.findViewById(R.id.btn_liquidate);
			holder.tv_stock_ccy = (TextView) convertView.findViewById(R.id.tv_stock_ccy);
			holder.tv_stock_prev_close = (TextView) convertView.findViewById(R.id.tv_stock_prev_close);
			holder.tv_prev_mtk_val = (TextView) convertView.findViewById(R.id.tv_prev_mtk_val);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Registered on every bind, so a recycled view is mapped again under its new position each
		// time it is reused.
		activity.mPos2View.put(position, convertView);
		activity.mView2Pos.put(convertView, position);
		convertView.setVisibility(View.VISIBLE);
		final ClientPortfolioStruct clientPortfolio = itemList.get(position);

		// Rows without a stock code are hidden with INVISIBLE, which keeps their space in the
		// list; the VISIBLE calls are needed because a recycled view may have been hidden for an
		// earlier row.
		if ((clientPortfolio.getStockCode() != null) && (clientPortfolio.getStockCode().length() != 0)) {
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			holder.tv_stock_code.setText(clientPortfolio.getStockCode());
			// Strips full-width spaces from the displayed name.
			holder.tv_stock_name.setText(clientPortfolio.getStockName().replaceAll("　　　", "").replaceAll("　", ""));
			holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());

			holder.tv_stock_ccy.setText(clientPortfolio.getStockCurrency());

			DecimalFormat df = new DecimalFormat("#0.00");
			holder.tv_stock_prev_close.setText(Util.getFormattedPrice(Double.valueOf(clientPortfolio.getLastClosingPrice())));

			// This value is taken as given from the holding, while tv_mkt_value below is
			// recomputed from quantity and nominal price.
			holder.tv_prev_mtk_val.setText(df.format(Double.valueOf(clientPortfolio.getMarketValue())));
			holder.tv_stock_nominal.setText(clientPortfolio.getNominal());
			
			double qodChange =0;
			try{
				qodChange = Double.parseDouble(clientPortfolio.getQodChange());
			}catch(Exception e){
				
			}
			// Colours the nominal price by the sign of the change; an empty or unparseable change
			// leaves 0 and black. When arrowColor is "0" a rise uses the up colour and a fall the
			// down colour, otherwise they swap, so a change of -0.5 with arrowColor "1" shows the
			// up colour.
			if(qodChange == 0){
				 holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.black));
			}else if ((qodChange > 0 && ConnectionTool.arrowColor.equals("0"))
					|| (qodChange < 0 && !ConnectionTool.arrowColor.equals("0"))){
				holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.up));
			}else
				 holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.down));
			// Commas are removed before parsing; an on-hand of "1,000" and a nominal of "12.34"
			// give 12340.00 after the two-decimal format.
			double lastPrice = Double.valueOf(clientPortfolio.getStockOnHand().replace(",", "")) * Double.valueOf(clientPortfolio.getNominal().replace(",", ""));
			holder.tv_mkt_value.setText(df.format(lastPrice));	

			String stockCode = clientPortfolio.getStockCode();
			
			String stockOnHand1 =  Util.Str2Num(clientPortfolio.getStockOnHand());
			// The button is hidden for zero or negative holdings; if the quantity does not parse,
			// only a log entry is written and the visibility left from the view's last use stays.
			try{
			if(Integer.parseInt(stockOnHand1) <= 0){
				holder.btn_liquidate.setVisibility(View.INVISIBLE);
			}else{
				holder.btn_liquidate.setVisibility(View.VISIBLE);
			}}catch(Exception e){
				Log.e("error","Integer.parseInt(stockOnHand)");
			}

			holder.btn_liquidate.setText(R.string.portfolio_liquidate);

			// A parse failure falls back to 0, which disables the button below.
			String sqty = Util.Str2Num(clientPortfolio.getStockOnHand());
			int parsedQty = 0;
			try{
				parsedQty = Integer.parseInt(sqty);
			}catch(NumberFormatException e){
				Log.e("error","Integer.parseInt(sqty)");
			}
			final int qty = parsedQty;
			holder.btn_liquidate.setEnabled(qty != 0);

			// Final copies for the click listener: qty and the stock code are fixed at bind time,
			// while the struct is read again from itemList when the button is clicked.
			final ViewHolder holder1 = holder;

			final String stkCode = stockCode;
			
			holder.btn_liquidate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					ClientPortfolioStruct clientPortfolio = itemList.get(position);
					String name = clientPortfolio.getStockName();
					String ccy = clientPortfolio.getCurrency();
					String nominal;
					// The nominal price is only passed on while its view is shown; otherwise the
					// order price becomes 0.
					if (holder1.tv_stock_nominal.getVisibility() == View.VISIBLE)
						nominal = clientPortfolio.getNominal();
					else
						nominal = "0";

					Bundle b = new Bundle();

					// A positive holding sets BID_ASK to "A" with the full quantity; zero or
					// negative sets "B".
					if (qty > 0) {
						b.putString("BID_ASK", "A");
					} else {
						b.putString("BID_ASK", "B");
					}

					b.putString("STOCK_CODE", stkCode);
					b.putInt("QTY", qty);
					b.putBoolean("SET_NOMINAL_PRICE", false);
					b.putString("ALLOW_ACTION", "C");
					b.putBoolean("FLOAT_WIN", true);
					b.putBoolean("RT_QUOTE", true);
					b.putString("ORDER_ACTION", "N");
					b.putString("SRC", BidAskTicketForQuote.FROM_PORTFOLIO);
					b.putString("STOCK_NAME", name);
					b.putString("CURRENCY", ccy);
					b.putDouble("PRICE", Double.parseDouble(Util.Str2Num(nominal)));

					// Records the row on the activity and scrolls the list to it before the order
					// window opens.
					ListView lv = (ListView) activity.findViewById(R.id.lv_client_portfolio);
					activity.position = position;
					lv.setSelection(position);

					activity.openNewOrderWindow(v, b);
				}
			});

		}else{
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_stock_on_hand;
		TextView tv_stock_nominal;
		TableRow tr_stock_nominal;
		TextView tv_mkt_value;
		Button btn_liquidate;
		TextView tv_stock_ccy;
		TextView tv_stock_prev_close;
		TextView tv_prev_mtk_val;
	}

}
