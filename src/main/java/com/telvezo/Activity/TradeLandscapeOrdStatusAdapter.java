/*
 * Binds a list of OrderStruct orders to rows of an order-book list, showing reference, side,
 * stock, price, status and executed over ordered quantity, with a detail row that is expanded for
 * at most one order at a time. getView fills each row and attaches its listeners. Tapping a row
 * calls clickItem, which collapses the other recorded holders, expands the tapped one and stores
 * its position in curExpandIndex, so later getView calls keep it expanded. Price requests go
 * through getStockPrice or refreshStockPrice. These set the static stockCode and
 * bPrice/nPrice/aPrice fields to the row's values and only then call the activity's getStockPrice.
 * Taps on price views either open the modify popup or pass a price to Util.GLOBAL_ACTIVITY,
 * depending on whether a popup is already showing.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvezo.struct.OrderStruct;
import com.telvezo.util.Util;
import com.nortavo.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Package-private adapter bound to a TradeLandscapeActivity; it calls the activity's
 * isPendingStatus, isSS, getStockPrice, cancelOrder, openModifyPopupWindow and findViewById.
 */
class TradeLandscapeOrdStatusAdapter extends BaseAdapter {

    private ArrayList<OrderStruct> listItem;
    private Context context;
    private LayoutInflater mInflater;
    private Resources res;
	/**
	 * Every inflated row's holder is added here. The list is static and is cleared when a new
	 * adapter is built, so clickItem reaches only the current adapter's holders.
	 */
	public static ArrayList<ViewHolder> vItemList = new ArrayList<ViewHolder>();
	private TradeLandscapeActivity activity;
	/**
	 * Position of the expanded row, or -1 when none is expanded; only clickItem changes it.
	 */
	int curExpandIndex = -1;
	/**
	 * Static targets for the row whose price was last requested: its bid, nominal and ask value
	 * views and its stock code, set together by getStockPrice and refreshStockPrice.
	 */
	public static TextView bPrice;
	public static TextView nPrice;
	public static TextView aPrice;
	public static String stockCode;
	/**
	 * Set to true when clickItem has just requested a price in SS mode; the next getView of that
	 * same row then skips its refresh once and resets the flag, so the request is not sent twice.
	 */
	boolean isClicked = false;
	/**
	 * Three fixed decimals with grouping, e.g. 1234.5 is shown as "1,234.500".
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
    /**
     * Nulls the static price targets and stock code left over from any earlier adapter before this
     * one is used.
     */
    public TradeLandscapeOrdStatusAdapter(TradeLandscapeActivity activity, ArrayList<OrderStruct> listItem) {
    	this.activity = activity;
        this.context = activity.getBaseContext();
        this.mInflater = LayoutInflater.from(this.context);
        this.res = this.context.getResources();
        this.listItem = listItem;
        stockCode = null;
        aPrice = null;
        nPrice = null;
        bPrice = null;
    }
    
    /**
     * No row is enabled, so the ListView's own item selection is bypassed and taps reach only the
     * click listener that getView puts on each row view.
     */
    public boolean isEnabled(int position) {
        return false;
    }
    
    public int getCount() {
        return this.listItem.size();
    }

    public Object getItem(int position) {
        return this.listItem.get(position);
    }

    /**
     * The position doubles as the id because the list has no stable key.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a row from the order at position. It inflates a row only when there is no recycled
     * view, and it reapplies every listener and visibility on each call because recycled rows
     * carry state from other positions.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder rowHolder; 
        OrderStruct order = this.listItem.get(position);
       
        // A holder is created and recorded in vItemList only on inflation; a recycled view gets
        // its holder back from the tag set below.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.trade_landscape_orderbook, null);
            rowHolder = new ViewHolder();
            vItemList.add(rowHolder);
            rowHolder.tv_ref_no = (TextView) convertView.findViewById(R.id.tv_ref_no);
            rowHolder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
            rowHolder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
            rowHolder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
            rowHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            rowHolder.tv_priceHide = (TextView) convertView.findViewById(R.id.tv_priceHide);
            
            rowHolder.tv_queueType = (TextView) convertView.findViewById(R.id.tv_queueType);
            rowHolder.tv_order_stockCcy = (TextView) convertView.findViewById(R.id.tv_order_stockCcy);
            rowHolder.tv_order_sts = (TextView) convertView.findViewById(R.id.tv_order_sts);
            rowHolder.tv_exe_qty = (TextView) convertView.findViewById(R.id.tv_exe_qty);
            
            rowHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            
            rowHolder.tv_bidprice = (TextView) convertView.findViewById(R.id.tv_bidprice);
            rowHolder.bidPrice = (TextView) convertView.findViewById(R.id.bidPrice);
            rowHolder.tv_nominal = (TextView) convertView.findViewById(R.id.tv_nominal);
            rowHolder.nominal = (TextView) convertView.findViewById(R.id.nominal);
            rowHolder.tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
            rowHolder.askPrice = (TextView) convertView.findViewById(R.id.askPrice);
            rowHolder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            rowHolder.iv_getprice = (ImageView) convertView.findViewById(R.id.iv_getprice);
            rowHolder.tr_addtionInfo = (TableRow) convertView.findViewById(R.id.tr_addtionInfo);
            
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }
        
        // data
        if (order.getStockCode() != null && order.getStockCode().equals("") == false) {
            convertView.setPadding(0, 0, 0, 0);
            convertView.setVisibility(View.VISIBLE);
            convertView.setClickable(true);
            // The listener is replaced on each bind so that it captures this call's position and
            // holder rather than those of the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {     
                   clickItem(rowHolder, position); 
                }
            });
            
            // The expand state must be set on every bind. Otherwise a recycled view that was
            // expanded for another position would stay open.
            if (curExpandIndex != position) {
            	rowHolder.tr_addtionInfo.setVisibility(View.GONE);
            	rowHolder.tv_price.setVisibility(View.GONE);
            	rowHolder.tv_priceHide.setVisibility(View.VISIBLE);
            } else {
            	rowHolder.tr_addtionInfo.setVisibility(View.VISIBLE);
            	rowHolder.tv_price.setVisibility(View.VISIBLE);
            	rowHolder.tv_priceHide.setVisibility(View.GONE);
            }
            
            // ref num
            rowHolder.tv_ref_no.setText(order.getRefNumber());
            rowHolder.tv_order_stockCcy.setText(order.getStockCcy());
            
            // order type
            if("B".equals(order.getOrderType())){
                rowHolder.tv_order_type.setText(this.res.getText(R.string.buy));
                rowHolder.tv_order_type.setTextColor((this.res.getColor(R.color.trdsts_buy_color)));

            } else {
                rowHolder.tv_order_type.setText(this.res.getText(R.string.sell));
                rowHolder.tv_order_type.setTextColor((this.res.getColor(R.color.trdsts_sell_color)));

            }
            
            // stock code / name:
            rowHolder.tv_stock_code.setText(order.getStockCode());
            rowHolder.tv_stock_name.setText(order.getStockName());
            
            
            // order price
            double price = 0;
            // If the formatted price does not parse, price stays 0 and the row shows "0.000".
            try {
            	price = Double.valueOf(Util.getFormattedPrice(order.getOrderPrice()));
            } catch (Exception e) {
        	}
            rowHolder.tv_queueType.setText(getOrderType(order.getQueueType()));
            
            // Queue type "A" shows the not-available text instead of a number. getOrderType maps
            // the same code to OrdTypeArray entry 3.
            if (order.getQueueType().equals("A")) {
            	rowHolder.tv_price.setText(R.string.orderprice_notavailable);
        		rowHolder.tv_priceHide.setText(R.string.orderprice_notavailable);
        	} else {
            	rowHolder.tv_price.setText(priceFormatter.format(price));
        		rowHolder.tv_priceHide.setText(priceFormatter.format(price));
        	}

            
            // order status
            String orderSubStatus = order.getOrderSubStatus();
            
            if (order.getStatus().equals("CANCELLED")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_cancelled) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.Red));
            } else if (order.getStatus().equals("COMPLETELY_FILLED")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_completely_filled) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.greenMid));
            } else if (order.getStatus().equals("PARTIALLY FILLED")){
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_partially_filled) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.greenMid));
            } else if (order.getStatus().equals("PARTIALLY_FILLED_COMPLETED")){
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_partially_filled_completed) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.greenMid));
            } else if (order.getStatus().equals("QUEUING")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_queuing) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.black));
            } else if (order.getStatus().equals("RECEIVED")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_received) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.black));
            } else if (order.getStatus().equals("REJECTED")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_rejected) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.Red));
            } else if (order.getStatus().equals("TRANSMITTING")) {
                rowHolder.tv_order_sts.setText(res.getString(R.string.orderstatus_transmitting) + orderSubStatus);
                rowHolder.tv_order_sts.setTextColor(this.res.getColor(R.color.black));
            } 
            
            // execute/order qty
            rowHolder.tv_exe_qty.setText(Util.getFormattedQty(order.getExeQty()) + "/" + Util.getFormattedQty(order.getOrderQty()));
            
            
            // modify/cancel button
            if (!activity.isPendingStatus(order)) {
            	rowHolder.btn_cancel.setVisibility(View.INVISIBLE);
            	rowHolder.iv_expand.setVisibility(View.INVISIBLE);
            } else {
            	rowHolder.btn_cancel.setVisibility(View.VISIBLE);
            	rowHolder.iv_expand.setVisibility(View.VISIBLE);
            }

            rowHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(position);
                }
            });

            rowHolder.iv_getprice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStockPrice(position, rowHolder);
                }
            });
            
            // A local class so each listener captures this bind's rowHolder and position;
            // priceType picks which view's text is used: 'B' bid, 'N' nominal, 'A' ask, 'O' order
            // price.
            class PriceOnClickListener implements android.view.View.OnClickListener {
            	char priceType = ' ';
            	
            	public PriceOnClickListener(char crice) {
            		priceType = crice;
            	}

            	public void onClick(View v) {
            		// With no popup showing, every price type opens the modify popup at the order
            		// price. Its commas are stripped first, so "1,234.500" becomes 1234.5;
            		// unparsable text becomes 0.0.
            		if (!Util.GLOBAL_ACTIVITY.isPopWinShowing()) {// check pop_win is exist
            			String price = rowHolder.tv_price.getText().toString();
            			price = price.replaceAll(",", "");
            			double dPrice = 0.0;
            			try {
            				dPrice = Double.parseDouble(price);
            			} catch (Exception e) {
            			}

            			modifyOrder(position, dPrice);
            		} else {	
            			// With a popup showing, the chosen field's value goes to the popup ticket.
            			// A "-" placeholder or an unmatched type does not yield a number and sends
            			// 0.0.
            			String strPrice = "0";
            			if (priceType == 'B') {
            				strPrice = rowHolder.bidPrice.getText().toString();
            			} else if (priceType == 'N') {
            				strPrice = rowHolder.nominal.getText().toString();
            			} else if (priceType == 'A') {
            				strPrice = rowHolder.askPrice.getText().toString();
            			} else if (priceType == 'O') {
            				strPrice = rowHolder.tv_price.getText().toString();
            			}
            			
            			double dPrice = 0.0;
            			try {
            				dPrice = Double.parseDouble(strPrice.replaceAll(",", ""));
            			} catch (Exception e) {
            			}
            			Util.GLOBAL_ACTIVITY.setBidAskTicketPrice(dPrice);
            		}
            	}			
            }
            
            // Each price is wired on both of its views with the same type, so tapping either one
            // acts the same.
            rowHolder.tv_price.setOnClickListener(new PriceOnClickListener('O'));
            rowHolder.tv_bidprice.setOnClickListener(new PriceOnClickListener('B'));
            rowHolder.bidPrice.setOnClickListener(new PriceOnClickListener('B'));
            rowHolder.tv_nominal.setOnClickListener(new PriceOnClickListener('N'));
            rowHolder.nominal.setOnClickListener(new PriceOnClickListener('N'));
            rowHolder.tv_askprice.setOnClickListener(new PriceOnClickListener('A'));
            rowHolder.askPrice.setOnClickListener(new PriceOnClickListener('A'));
            
            // An expanded row requests a fresh price each time it is bound. The exception is when
            // clickItem has just fetched for this same bid view, which is checked by reference
            // against bPrice.
            if(curExpandIndex == position) {	  
            if (!isClicked || bPrice != rowHolder.bidPrice) {
            	refreshStockPrice(position, rowHolder);
            }
            else {
            	isClicked = false;
            }
            }
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    /**
     * Acts only when the tapped row is not already expanded and its order is pending. Tapping the
     * expanded row again does nothing, and non-pending rows never expand. Any open popup is
     * dismissed before the row opens.
     */
    private void clickItem(ViewHolder holder, int position) {
    	if (curExpandIndex != position) {
    		OrderStruct order = this.listItem.get(position);
    		if (activity.isPendingStatus(order)) {
    			Util.GLOBAL_ACTIVITY.dismissPopupWindow();
        		int size = vItemList.size();
        		// Collapses every recorded holder except the tapped one. This includes holders of
        		// views that are scrolled off or recycled.
        		for (int i=0; i<size; i++) {
        			ViewHolder tmpHolder = vItemList.get(i);
        			if (tmpHolder != holder) {
        				tmpHolder.tr_addtionInfo.setVisibility(View.GONE);
        				tmpHolder.tv_price.setVisibility(View.GONE);
        				tmpHolder.tv_priceHide.setVisibility(View.VISIBLE);
        			}
        		}
	        	holder.tr_addtionInfo.setVisibility(View.VISIBLE);
	        	holder.tv_price.setVisibility(View.VISIBLE);
	        	holder.tv_priceHide.setVisibility(View.GONE);
	        	curExpandIndex = position;
	        	
	        	// In SS mode the price is fetched at once and the manual fetch icon is hidden.
	        	// Otherwise the values show "-" until iv_getprice is tapped.
	        	if (activity.isSS()) {
	            	holder.iv_getprice.setVisibility(View.GONE);
	            	isClicked = true;
	            	getStockPrice(position, holder);
	            } else {
	            	holder.bidPrice.setText("-");
	    			holder.nominal.setText("-");
	    			holder.askPrice.setText("-");
					holder.iv_getprice.setVisibility(View.VISIBLE);
	            }
	        }
    	}
    }
    
    /**
     * The static targets must be assigned before activity.getStockPrice() is called, and the three
     * values are reset to "-" so stale numbers from another row are not shown meanwhile.
     */
    private void getStockPrice(int position, ViewHolder holder) {
    	stockCode = this.listItem.get(position).getStockCode();
    	bPrice = holder.bidPrice;
        nPrice = holder.nominal;
        aPrice = holder.askPrice;
        bPrice.setText("-");
        nPrice.setText("-");
        aPrice.setText("-");
    	activity.getStockPrice();
    }
    
    /**
     * Does the same as getStockPrice, but first sets the fetch icon for the current mode. The
     * non-SS placeholders are written again below in either case.
     */
    public void refreshStockPrice(int position, ViewHolder holder) {
    	if (activity.isSS()) {
        	holder.iv_getprice.setVisibility(View.GONE);
        } else {
        	holder.bidPrice.setText("-");
			holder.nominal.setText("-");
			holder.askPrice.setText("-");
			holder.iv_getprice.setVisibility(View.VISIBLE);
        }
    	stockCode = this.listItem.get(position).getStockCode();
    	bPrice = holder.bidPrice;
        nPrice = holder.nominal;
        aPrice = holder.askPrice;
        bPrice.setText("-");
        nPrice.setText("-");
        aPrice.setText("-");
    	activity.getStockPrice();
    }
    
    /**
     * The size check drops taps whose captured position is no longer in the list. After the popup
     * opens, the order-book list is scrolled to that row.
     */
    private void modifyOrder(int position, double priceValue) {
        if(this.listItem.size() > position) {
            activity.openModifyPopupWindow(this.listItem.get(position),position,priceValue);
            ((ListView) activity.findViewById(R.id.lv_trade_landscape_orderbook)).setSelection(position);
        }
    }
    
    /**
     * Uses the same bounds check as modifyOrder, so a position captured before the list shrank
     * does nothing.
     */
    private void cancelOrder(int position) {
        if(this.listItem.size() > position) {
            activity.cancelOrder(this.listItem.get(position));
        }
    }
    
    /**
     * Maps queue codes L, E, S, A, I, O and P to entries 0 through 6 of OrdTypeArray, so the array
     * needs at least seven items. Any other code yields an empty string.
     */
    private String getOrderType(String type) {
        String itemArray[] = this.res.getStringArray(R.array.OrdTypeArray); 
        String strItem = "";
        if (type.equals("L")) {
            strItem = itemArray[0];
        } else if (type.equals("E")) {
            strItem = itemArray[1];
        } else if (type.equals("S")) {
            strItem = itemArray[2];
        } else if (type.equals("A")) {
            strItem = itemArray[3];
        } else if (type.equals("I")) {
            strItem = itemArray[4];
        } else if (type.equals("O")) {
            strItem = itemArray[5];
        } else if (type.equals("P")) {
            strItem = itemArray[6];
        }
        return strItem;
    }
    
    /**
     * Caches a row's views so recycled rows skip findViewById. tr_addtionInfo is the detail row
     * that is visible only while the row is expanded.
     */
    private class ViewHolder {
        TextView tv_ref_no;
        TextView tv_order_type;
        TextView tv_stock_code;
        TextView tv_stock_name;
        TextView tv_price;
        TextView tv_priceHide;
        TextView tv_queueType;
        TextView tv_order_stockCcy;
        TextView tv_order_sts;
        TextView tv_exe_qty;
        Button btn_cancel;
        TextView tv_bidprice;
        TextView bidPrice;
        TextView tv_nominal;
        TextView nominal;
        TextView tv_askprice;
        TextView askPrice;
        ImageView iv_expand;
        ImageView iv_getprice;
        TableRow tr_addtionInfo;
    }
}
