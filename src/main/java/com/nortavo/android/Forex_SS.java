/*
 * Shows live quotes for nine currency pairs and keeps them updated over the shared TCP connection.
 * onCreate builds the code and field lists and one DataStruct per code, and the inner adapter
 * draws one row per code from that map. onResume picks the update mode from
 * ConnectionTool.updateType: a single request, a manual refresh button, or polling every 3 or 5
 * seconds. In polling mode a Timer posts message 201 to mHandler, which sends the request on the
 * main thread. Incoming quotes wait in the static quoteQueueList, and each other message to
 * mHandler applies one queued batch through _refresh. onPause stops the timer, drops pending ticks
 * and removes the subscription.
 */
package com.nortavo.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Forex_SS extends Activity
{

    Button				returnbutton;
    TimerTask			quoteTask;
    Timer				quoteTimer;
    ImageView			refresh;
    ListView			forex_listview;
    LinearLayout		fullscreen_loading_style;
    ForexAdapter		mAdapter;
    ArrayList<Object>	allData;
    TableRow			tablerow;
    /**
     * Built from forexCode and forexField in onCreate, then sent unchanged with every add and
     * remove command.
     */
    ArrayList<String>	forexCodes;																							// 请求代码代码
    ArrayList<String>	forexFields;																						// 请求字段代码
    /**
     * This order also fixes the row order, because the adapter maps position i to
     * forexCodes.get(i).
     */
    String[]			forexCode	= { "FOREX.USD/HKD", "FOREX.USD/CNY", "FOREX.USD/JPY", "FOREX.EUR/USD", "FOREX.GBP/USD", "FOREX.USD/CHF", "FOREX.AUD/USD", "FOREX.NZD/USD", "FOREX.USD/CAD" };
    String[]			forexField	= { "52", "53", "40", "36", "41", "42", "131" };
    /**
     * Each requested code gets its own DataStruct here, and _refresh updates these entries in
     * place.
     */
    Map<String, DataStruct>		resultMap;		//请求数据赋值后表
    /**
     * Static, so all instances share it; mHandler removes and applies only the head entry per
     * non-201 message.
     */
    public static ArrayList<QuoteQueue> quoteQueueList= new ArrayList<QuoteQueue>();	//请求到的数据放队列中
    String forex_url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forex);
        returnbutton = (Button) findViewById(R.id.returnbutton);
        refresh = (ImageView) findViewById(R.id.refresh);
        forex_listview = (ListView) findViewById(R.id.forex_listview);
        tablerow = (TableRow) findViewById(R.id.tablerow);
        fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        resultMap= new HashMap<String, DataStruct>();
    	forex_url=getResources().getString(R.string.forex_url); 
        
        returnbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((ScrollableTabActivity) getParent()).forMoreBackPage();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // A manual refresh always asks with request type "1".
                sendRequest("1");
            }
        });

        forexCodes = new ArrayList<String>();
        forexCodes.addAll(Arrays.asList(forexCode));
        forexFields = new ArrayList<String>();
        forexFields.addAll(Arrays.asList(forexField));
        // Pre-filling gives getView a non-null DataStruct for every position before any quote
        // arrives; _refresh ignores codes that are not in this map.
        for(String code:forexCodes)
        	resultMap.put(code, new DataStruct());
        allData=new ArrayList<Object>();
        mAdapter = new ForexAdapter();
        forex_listview.setAdapter(mAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers this screen with ProcessorController each time it comes to the front.
        ProcessorController.activity = this;
        // The refresh button stays hidden unless the mode is "0", which requests once and leaves
        // later updates to the user.
        refresh.setVisibility(View.GONE);

        // Mode "1" sends one request of type "2", "0" sends type "1" once, and "2" and "3" poll;
        // any other value sends nothing.
        if (ConnectionTool.updateType.equals("1"))
        {
            sendRequest("2");
        }
        else if (ConnectionTool.updateType.equals("0"))
        {
            refresh.setVisibility(View.VISIBLE);
            sendRequest("1");
        }
        else if (ConnectionTool.updateType.equals("2")) // 3 secs
        {
            initTimer();
            // The first tick fires at once (delay 0), then every 3000 ms; each tick posts message
            // 201 instead of touching views from the timer thread.
            quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
        }
        else if (ConnectionTool.updateType.equals("3")) // 5 secs
        {
            initTimer();
            quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
        }
    }// end onResume

    /**
     * Reports every key as not handled and does not call the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops polling, drops any 201 messages already queued, then cancels the subscription so
        // no new requests go out while the screen is paused.
        destoryTimer();
        mHandler.removeMessages(201);
        removeRequest();
    }

    void initTimer()
    {
        // Cancels any previous timer first so only one poll loop runs; the new Timer runs on a
        // daemon thread.
        destoryTimer();
        quoteTimer = new Timer(true);
        quoteTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mHandler.sendEmptyMessage(201);
            }
        };
    }

    void destoryTimer()
    {
        // Both fields are nulled after cancel so this method can run repeatedly; a cancelled Timer
        // cannot take new tasks, so initTimer always builds a fresh one.
        if (quoteTask != null)
        {
            quoteTask.cancel();
            quoteTask = null;
        }

        if (quoteTimer != null)
        {
            quoteTimer.cancel();
            quoteTimer = null;
        }
    }

    public void sendRequest(String requestType)
    {
        // The loading view stays up until _refresh shows the list again, or until the no-network
        // branch clears it.
        showListView(false);
        if (!ConnectionTool.checkNetwork())
        {
            showListView(true);
            ProcessorController.processorNetError(1);
        }
        else
        {
            // Drops the current subscription for the same codes and fields before adding it again
            // with the new request type.
            removeRequest();
            ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
                    "1", forexCodes, forexFields, requestType);
        }
    }

    public void removeRequest()
    {
        try
        {

            // Does nothing if the TCP controller or its sender is not set up yet; any exception
            // from sending shows the list again and is printed.
            if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null)
            {
                ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(forexCodes, forexFields);
            }
        }
        catch (Exception e)
        {
        	showListView(true);
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread along with the Activity, so handleMessage runs there and may
     * update views.
     */
    public Handler	mHandler	= new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								switch (msg.what)
								{
								// Posted by the poll timer; every tick requests again with type
								// "1".
								case 201:
									sendRequest("1");
									break;
								// Any other message code applies one queued QuoteQueue, and
								// entries left behind wait for later messages.
								default:
									if(quoteQueueList.size()>0){
										_refresh(quoteQueueList.get(0));
										quoteQueueList.remove(0);
									}
									break;
								}
							}
						};

	/**
	 * Passing true shows the list and hides the loading view; false does the reverse.
	 */
	void showListView(boolean flag){
		if(flag){
			fullscreen_loading_style.setVisibility(View.GONE);
			forex_listview.setVisibility(View.VISIBLE);
		}else{
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			forex_listview.setVisibility(View.GONE);
		}
	}

	void _refresh(QuoteQueue quoteQueue){
			List<QuoteStruct> list=quoteQueue.getQueue();
			for(QuoteStruct qs:list){
				String code= qs.getCode();
				Map<String, Object> fieldValueMap= qs.getFieldValueMap();
				if(resultMap.containsKey(code)){
					DataStruct ds=resultMap.get(code);
					// Example: "FOREX.USD/JPY" gives currCode "JPY" (after the slash) and
					// againCurrCode "USD" (between the dot and the slash), so the name keeps
					// request order, USD/JPY, after localizing.
					String currCode = code.substring(code.indexOf("/") + 1);
		            String againCurrCode = code.substring(code.indexOf(".") + 1, code.indexOf("/"));
		            // Localized name arrays are indexed 1 for "sc", 2 for "en" and 0 for anything
		            // else.
		            if (ConnectionTool.checkLan("sc")){
		                currCode = ConnectionTool.indexNameMap.get(currCode)[1];
		                againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[1];
		            }else if(ConnectionTool.checkLan("en")){
		                currCode = ConnectionTool.indexNameMap.get(currCode)[2];
		                againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[2];
		            }else{
		                currCode = ConnectionTool.indexNameMap.get(currCode)[0];
		                againCurrCode = ConnectionTool.indexNameMap.get(againCurrCode)[0];
		            }
					ds.setName(againCurrCode + "/" + currCode);
					// A field is overwritten only when it is present in this update, so values
					// from earlier updates survive; a value that is present but null becomes an
					// empty string.
					if(fieldValueMap.containsKey("53"))//Bid
						ds.setBid(fieldValueMap.get("53")==null?"":StockFormatter.format3decimals(4, (Double)fieldValueMap.get("53")));
					if(fieldValueMap.containsKey("52"))//Ask
						ds.setAsk(fieldValueMap.get("52")==null?"":StockFormatter.format3decimals(4, (Double)fieldValueMap.get("52")));					
					if(fieldValueMap.containsKey("40"))//DailyNetChange 
						ds.setChange(fieldValueMap.get("40")==null?"":StockFormatter.formatChg(StockFormatter.format3decimals(4, (Double)fieldValueMap.get("40"))));
					if(fieldValueMap.containsKey("36"))//PercentChange				
						ds.setChangeper(fieldValueMap.get("36")==null?"":StockFormatter.formatChg(StockFormatter.format3decimals(4, (Double)fieldValueMap.get("36")))+"%");					
					if(fieldValueMap.containsKey("41"))//HighestBid						
						ds.setHighestbid(fieldValueMap.get("41")==null?"":StockFormatter.format3decimals(4, (Double)fieldValueMap.get("41")));					
					if(fieldValueMap.containsKey("42"))//LowestAsk						
						ds.setLowestask(fieldValueMap.get("42")==null?"":StockFormatter.format3decimals(4, (Double)fieldValueMap.get("42")));					
					if(fieldValueMap.containsKey("131"))//JavaTime						
						ds.setTime(String.valueOf(fieldValueMap.get("131")));
				}
			}
			// The first update after a request reveals the list, and later updates only redraw it.
			if(forex_listview.getVisibility()==View.GONE){
		        mAdapter.notifyDataSetChanged();
				showListView(true);
			}
			else
				mAdapter.notifyDataSetChanged();
	}
	/**
	 * Mutable holder for one pair's display strings; every field starts empty, so a row renders
	 * blank until a quote fills it.
	 */
	class DataStruct{
    	String name="";
    	String bid="";
    	String ask="";
    	String change="";
    	String changeper="";
    	String highestbid="";
    	String lowestask="";
    	String time="";
    	
    	public DataStruct(){    		
    	}

    	public DataStruct(String name, String bid, String ask, String change,
				String changeper, String highestbid, String lowestask, String time) {
			super();
			this.name = name;
			this.bid = bid;
			this.ask = ask;
			this.change = change;
			this.changeper = changeper;
			this.highestbid = highestbid;
			this.lowestask = lowestask;
			this.time = time;
		}
    	
		/**
		 * This shorter form leaves highest bid, lowest ask and time empty.
		 */
		public DataStruct(String name, String bid, String ask, String change,
				String changeper) {
			this(name,bid,ask,change,changeper,"","","");
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getAsk() {
			return ask;
		}

		public void setAsk(String ask) {
			this.ask = ask;
		}

		public String getChange() {
			return change;
		}

		public void setChange(String change) {
			this.change = change;
		}

		public String getChangeper() {
			return changeper;
		}

		public void setChangeper(String changeper) {
			this.changeper = changeper;
		}

		public String getHighestbid() {
			return highestbid;
		}

		public void setHighestbid(String highestbid) {
			this.highestbid = highestbid;
		}

		public String getLowestask() {
			return lowestask;
		}

		public void setLowestask(String lowestask) {
			this.lowestask = lowestask;
		}
		
		
    	
    }
    /**
     * Rows are read from resultMap by the code at each position rather than from a copied list, so
     * notifyDataSetChanged shows in-place updates.
     */
    class ForexAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public ForexAdapter() {
			mInflater = LayoutInflater.from(Forex_SS.this);
		}

		public int getCount() {
			// There is always one row per requested code, whether or not data has arrived.
			return forexCodes.size();//9
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.forex_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.forex_list_name);
				holder.bid = (TextView) convertView.findViewById(R.id.forex_list_bid);
				holder.ask = (TextView) convertView.findViewById(R.id.forex_list_ask);
				holder.chg = (TextView) convertView.findViewById(R.id.forex_list_change);
				holder.chgper = (TextView) convertView.findViewById(R.id.forex_list_changeper);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String key= forexCodes.get(position);
			DataStruct ds= resultMap.get(key);
			
			// The color comes from the stored change text, falling back to the black color
			// resource, and is applied to both change columns.
			int color= ColorArrowUtil.getCurrentColorInt(getBaseContext(), ds.getChange(), R.color.black);
			
			holder.name.setText(ds.getName());
			holder.bid.setText(ds.getBid() );
			holder.ask.setText(ds.getAsk());
			holder.chg.setText(ds.getChange());
			holder.chgper.setText(ds.getChangeper());
			holder.chg.setTextColor(color);
			holder.chgper.setTextColor(color);
			// Colors are set on every bind because recycled rows keep their earlier colors.
			holder.name.setTextColor(Color.BLACK);
			holder.bid.setTextColor(Color.BLACK);
			holder.ask.setTextColor(Color.BLACK);
			return convertView;
		}// end getView

		private class ViewHolder {
			TextView name;
			TextView bid;
			TextView ask;
			TextView chg;
			TextView chgper;
		}
	}
}
