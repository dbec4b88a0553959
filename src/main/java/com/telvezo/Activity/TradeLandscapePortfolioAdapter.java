/*
 * Binds portfolio holdings into rows of a landscape trade list, where tapping a row expands a
 * single price row showing bid, nominal and ask. Which row is expanded lives in curExpandIndex,
 * and the static vItemList lets a click collapse the price row of every other inflated holder.
 * Price requests go through static fields on TradeLandscapeOrdStatusAdapter, which are pointed at
 * the expanded row's stock code and price views before activity.getStockPrice() is called. Tapping
 * a price either fills the open ticket popup or opens a new one through sellAll.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.util.Util;
import com.nortavo.android.R;

import java.util.ArrayList;

class TradeLandscapePortfolioAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ClientPortfolioStruct> itemList;
	/**
	 * Static and cleared when a new adapter is built: every holder inflated since then stays here,
	 * so a click can collapse the price row of any other row. All instances of this adapter share it.
	 */
	public static ArrayList<ViewHolder> vItemList = new ArrayList<ViewHolder>();
	private TradeLandscapeActivity activity;

	public TradeLandscapePortfolioAdapter(TradeLandscapeActivity activity,
			ArrayList<ClientPortfolioStruct> itemList) {
		this.activity = activity;
		vItemList.clear();
		this.context = activity.getBaseContext();
		this.mInflater = LayoutInflater.from(this.context);
		this.itemList = itemList;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never enabled as ListView items, so the list's own item click does not fire;
		// all interaction comes from the listeners attached to each row view in getView.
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
	
	/**
	 * A value of -1 means no row is expanded. It is set only by a row click and never cleared
	 * here, so the expanded position survives rebinds and data refreshes.
	 */
	int curExpandIndex = -1;

	/**
	 * Set just before a click-driven price request so the next bind of the expanded position can
	 * skip a second, duplicate refresh; it is reset on each bind of that position.
	 */
	boolean isClicked = false;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_landscape_portfolio,
					null);
			holder = new ViewHolder();
			// A holder is added only when a view is inflated, not on reuse, so the list's length
			// counts inflated views rather than items.
			vItemList.add(holder);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_currency = (TextView) convertView.findViewById(R.id.tv_ccy);
			holder.tv_stock_on_hand = (TextView) convertView.findViewById(R.id.tv_qty);
			holder.tv_mkt_value = (TextView) convertView.findViewById(R.id.tv_mkv);
			 //other info
			holder.tv_bidprice = (TextView) convertView.findViewById(R.id.tv_bidprice);
			holder.bidPrice = (TextView) convertView.findViewById(R.id.bidPrice);
			holder.tv_nominal = (TextView) convertView.findViewById(R.id.tv_nominal);
			holder.nominal = (TextView) convertView.findViewById(R.id.nominal);
			holder.tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
			holder.askPrice = (TextView) convertView.findViewById(R.id.askPrice);
			holder.iv_getprice = (ImageView) convertView.findViewById(R.id.iv_getprice);
			
			holder.tr_addtionInfo = (TableRow) convertView.findViewById(R.id.tr_addtionInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClientPortfolioStruct clientPortfolio = itemList.get(position);
		// A row with a null or empty stock code is hidden rather than removed, so it still takes a
		// slot counted by getCount.
		if (clientPortfolio.getStockCode() != null && !clientPortfolio.getStockCode().equals("")) {
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			convertView.setClickable(true);
			final ViewHolder holderCopy = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// other row clicked
					if(curExpandIndex != position){
						Util.GLOBAL_ACTIVITY.dismissPopupWindow();
						//close the others first
						int size = vItemList.size();
						// Walks holders from every adapter built since the last clear, hiding any
						// expanded price row except this one.
						for(int i=0;i<size;i++){
							ViewHolder tmpHolder = vItemList.get(i);
							if(tmpHolder != holderCopy
									&& tmpHolder.tr_addtionInfo.getVisibility() == View.VISIBLE){
								tmpHolder.tr_addtionInfo.setVisibility(View.GONE);
							}
						}
						holderCopy.tr_addtionInfo.setVisibility(View.VISIBLE);
						curExpandIndex = position;
							//get the initial stock price
						if(activity.isSS()){
							holderCopy.iv_getprice.setVisibility(View.GONE);
							isClicked = true;//skip the next refresh in getView
							getStockPrice(position, holderCopy);
						}else{
							holderCopy.bidPrice.setText("-");
							holderCopy.nominal.setText("-");
							holderCopy.askPrice.setText("-");
							holderCopy.iv_getprice.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// Visibility must be set on every bind because views are recycled; without this, a
			// view reused from the expanded row would show its price row at another position.
			if(curExpandIndex != position){
				holder.tr_addtionInfo.setVisibility(View.GONE);
			}else{
				holder.tr_addtionInfo.setVisibility(View.VISIBLE);
			}
			holder.tv_stock_code.setText(clientPortfolio.getStockCode());
			holder.tv_stock_name.setText(clientPortfolio.getStockName());
			holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());
			String ccy = clientPortfolio.getCurrency();
			if(ccy==null||ccy.equals("")){
				ccy = "HKD";
			}
			// For example, a market value of 1000 with an empty currency shows as 1000(HKD).
			holder.tv_mkt_value.setText(clientPortfolio.getMktValue()+"("+ccy+")");
			holder.tv_currency.setText(clientPortfolio.getStockCurrency());
			
			holder.iv_getprice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getStockPrice(position, holderCopy);
				}
			});
			
			//set sellall when click bid price etc
			class PriceOnClickListener implements View.OnClickListener{
				/**
				 * The character 'B', 'N' or 'A' picks which price view to read; any other value
				 * leaves the price at "0".
				 */
				char priceType = ' ';
				public PriceOnClickListener(char c){
					this.priceType = c;
				}
				
				@Override
				public void onClick(View v) {
					String strPrice = "0";
					if(priceType == 'B')
						strPrice = holderCopy.bidPrice.getText().toString();
					else if(priceType == 'N')
						strPrice = holderCopy.nominal.getText().toString();
					else if(priceType == 'A')
						strPrice = holderCopy.askPrice.getText().toString();
					// Text that does not parse as a double, such as the "-" placeholder, leaves
					// dPrice at 0.
					double dPrice = 0;
					try {
						dPrice = Double.parseDouble(strPrice);
					} catch (Exception e) {
					}
					// While the popup is showing, the tapped price goes to its ticket; otherwise a
					// new popup is opened for this row.
					if(Util.GLOBAL_ACTIVITY.isPopWinShowing()){
						//set the price from clicked price
						Util.GLOBAL_ACTIVITY.setBidAskTicketPrice(dPrice);
					}
					else
						sellAll(position, dPrice);
				}
			}
			holder.tv_bidprice.setOnClickListener(new PriceOnClickListener('B'));
			holder.bidPrice.setOnClickListener(new PriceOnClickListener('B'));
			holder.tv_nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.tv_askprice.setOnClickListener(new PriceOnClickListener('A'));
			holder.askPrice.setOnClickListener(new PriceOnClickListener('A'));
			// refresh the stock
			if(curExpandIndex == position){
				//no refresh when the price was just requested by a click
				if(!isClicked || TradeLandscapeOrdStatusAdapter.bPrice != holder.bidPrice){
					refreshStockPrice(position, holder);
				}
				isClicked = false;
			}

			
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Points the shared static fields at this row's stock code and price views, shows dashes, and
	 * then asks the activity to fetch. The assignments come before activity.getStockPrice(), so
	 * the shared fields already name this row when the request is made.
	 */
	private void getStockPrice(final int position, final ViewHolder holder) {
		//notify the received stock code
		TradeLandscapeOrdStatusAdapter.stockCode = itemList.get(position).getStockCode();
		//notify the price info
		TradeLandscapeOrdStatusAdapter.bPrice = holder.bidPrice;
		TradeLandscapeOrdStatusAdapter.nPrice = holder.nominal;
		TradeLandscapeOrdStatusAdapter.aPrice = holder.askPrice;
		//set dash first
		TradeLandscapeOrdStatusAdapter.bPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.nPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.aPrice.setText("-");
		activity.getStockPrice();
	}
	
	/**
	 * Runs the same steps as getStockPrice, but first sets the fetch icon and placeholder dashes
	 * according to isSS(). It requests prices even when isSS() is false.
	 */
	public void refreshStockPrice(final int position, final ViewHolder holder) {
		if(activity.isSS()){
			holder.iv_getprice.setVisibility(View.GONE);
		}else{
			holder.bidPrice.setText("-");
			holder.nominal.setText("-");
			holder.askPrice.setText("-");
			holder.iv_getprice.setVisibility(View.VISIBLE);
		}
		
		//notify the received stock code
		TradeLandscapeOrdStatusAdapter.stockCode = itemList.get(position).getStockCode();
		//notify the price info
		TradeLandscapeOrdStatusAdapter.bPrice = holder.bidPrice;
		TradeLandscapeOrdStatusAdapter.nPrice = holder.nominal;
		TradeLandscapeOrdStatusAdapter.aPrice = holder.askPrice;
		//set dash first
		TradeLandscapeOrdStatusAdapter.bPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.nPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.aPrice.setText("-");
		activity.getStockPrice();
	}
	
	private void sellAll(int position, double dPrice) {
		// The position comes from a listener created at bind time, so the list may have shrunk
		// since then; an out-of-range position is ignored.
		if(itemList.size() > position){
			activity.openNewPopupWindow(itemList.get(position), position, dPrice);
			((ListView) activity.findViewById(R.id.lv_client_portfolio)).setSelection(position);
		}
	}

	/**
	 * Caches view lookups for one inflated row so that rebinding avoids findViewById. Each price
	 * has two clickable views, and both get a listener of the same price type.
	 */
	private class ViewHolder {
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_currency;
		TextView tv_stock_on_hand;
		TextView tv_mkt_value;
		TableRow tr_addtionInfo;
		
		TextView tv_bidprice;
		TextView bidPrice;
		TextView tv_nominal;
		TextView nominal;
		TextView tv_askprice;
		TextView askPrice;
		ImageView iv_getprice;
		
	}
}
