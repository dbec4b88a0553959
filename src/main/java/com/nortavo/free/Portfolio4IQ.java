/*
 * Shows live stock quotes for either the recently searched codes or the watch list, under an index
 * bar where an HSI panel sits beside a turnover panel and a CEI panel that take turns. onResume
 * and the tab buttons call initPortfolioCodes, which fills portfolioCodes, gives resultMap an
 * empty DataStruct per code and builds the query string param. getData then reads param, so it
 * must come after it. getData loads the index bar and the quote list on two worker threads, which
 * report back to mHandler with message codes; the handler fills the index views or resultMap and
 * refreshes MyAdapter. A Timer posts messages 1 and 2 to swap the panels, and edit mode lets the
 * watch list be reordered or trimmed and then sent through ConnectionTool.editWatchList.
 */
package com.nortavo.free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.Keyboard_Activity;
import com.nortavo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Portfolio4IQ extends ListActivity {
	
	LinearLayout ad_Layout;
	ImageView index_imageview;		//指数栏  开始 ||   暂停

	LinearLayout hsi_linearlayout;		//恒生指数_______LinearLayout
	LinearLayout aoi_linearlayout;		//大市成交_ __LinearLayout
	LinearLayout cei_linearlayout;		//国指_ __LinearLayout
	LinearLayout qizhi_linearlayout; 	//期指
	LinearLayout hqi_linearlayout; 		//国指期货
	LinearLayout fullscreen_loading_style; 	//页面加载中进度条
	RelativeLayout index_relativelayout1;
	RelativeLayout index_relativelayout2;
	RelativeLayout index_relativelayout3;
	/**
	 * Timestamp taken from the first part of the quote response; it is copied to the footer when
	 * message 10000 arrives.
	 */
	String timestamp = "--";
	private int indexBarState = 1;	
	ImageView mywatch_searchImage; 	//向右的小图标
	ImageView edit_mywatch;
	Button edit_finish;
	ImageView refresh;	//刷新
	FreePortfolioFormatter dlpf=null;
	Timer timer;
	
	TextView index_hsi_title,nominal,change,index_aoi_title,turnover,index_cei_title,index_cei_nominal,index_cei_change,timestamp_textview;
	TextView index_qizhi_title,index_qizhi_nominal,index_qizhi_change,index_hqi_title,index_hqi_nominal,index_hqi_change;
	
	public static ArrayList<QuoteQueue> quoteQueueList;					//实时报价数据
	String	code_hsi_aoi_cei;																		//指数栏的code
	/**
	 * 0 shows the recent-search list and 1 the watch list; it picks the code source in
	 * initPortfolioCodes, and the adapter shows edit icons only on 1.
	 */
	int pageIndex;
	List<String> arrayText;
	MyAdapter adapter;
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, String>> listItem_first;
	ArrayList<HashMap<String, String>> listItemIndexbar;
	/**
	 * Parsed quote response: item 0 is the timestamp and item 1 is the list of row maps, used only
	 * when both are present.
	 */
	ArrayList<Object> totalList;														
	ImageView search_recent_btn,mywatchlist_btn;//最近浏览 自选 的btn 	
	
	TouchInterceptor list;
	String _code = "1";
	View footer;
	/**
	 * Codes in display order; adapter positions index straight into this list, and drag and delete
	 * edit it in place.
	 */
	List<String> portfolioCodes = new ArrayList<String>();
	/**
	 * Codes whose response rows had no usable name or nominal; initResultMap drops them from
	 * portfolioCodes, and they are sent to editWatchList.
	 */
	List<String> specialCodes = new ArrayList<String>();
	/**
	 * Set by a drop or a delete, so edit_finish sends the list only when something changed.
	 */
	boolean hasEdit;
	
	/**
	 * Edit-mode flag read by the adapter to show the delete and drag icons.
	 */
	Boolean isShow = false;
	/**
	 * Row data keyed by code; every code in portfolioCodes gets an entry in initPortfolioCodes, so
	 * the adapter's lookup finds one before any data arrives.
	 */
	Map<String,DataStruct> resultMap = new HashMap<String,DataStruct>();
	/**
	 * When true, getData blanks the index bar and footer before reloading.
	 */
	boolean judgeWhetherNeedRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protfolio_main4iq);
		
		pageIndex = 1;
		hasEdit = false;
		
		// The layout's list must be a TouchInterceptor, which supplies drag-and-drop through
		// setDropListener.
		list = (TouchInterceptor) getListView();
		// addFooter assigns timestamp_textview, so it must run before the next line uses that
		// view.
		addFooter();
		
		timestamp_textview.setEnabled(false);
		
		search_recent_btn = (ImageView)findViewById(R.id.search_recent_btn);
		mywatchlist_btn = (ImageView)findViewById(R.id.mywatchlist_btn);
		mywatch_searchImage = (ImageView)findViewById(R.id.mywatch_searchImage);
		edit_mywatch = (ImageView)findViewById(R.id.edit_mywatch);
		edit_finish = (Button)findViewById(R.id.edit_finish);
		refresh = (ImageView)findViewById(R.id.refresh);	
		refresh.setVisibility(View.VISIBLE);
		
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		index_hsi_title	= (TextView) findViewById(R.id.index_hsi_title);						//恒生指数
		nominal	= (TextView) findViewById(R.id.nominal);			
		change	= (TextView) findViewById(R.id.change);
		index_aoi_title	= (TextView) findViewById(R.id.index_aoi_title);						//大市成交
		turnover = (TextView) findViewById(R.id.turnover);	
		index_cei_title		= (TextView) findViewById(R.id.index_cei_title);					//国指
		index_cei_nominal	= (TextView) findViewById(R.id.index_cei_nominal);			
		index_cei_change	= (TextView) findViewById(R.id.index_cei_change);			
		index_qizhi_title	= (TextView) findViewById(R.id.index_qizhi_title);					//期指
		index_qizhi_nominal	= (TextView) findViewById(R.id.index_qizhi_nominal);			
		index_qizhi_change	= (TextView) findViewById(R.id.index_qizhi_change);	

		index_hqi_title		= (TextView) findViewById(R.id.index_hqi_title);					//国指期货
		index_hqi_nominal	= (TextView) findViewById(R.id.index_hqi_nominal);			
		index_hqi_change	= (TextView) findViewById(R.id.index_hqi_change);			

		index_imageview		= (ImageView)findViewById(R.id.index_imageview);
		hsi_linearlayout	= (LinearLayout) findViewById(R.id.hsi_linearlayout);				//恒生指数
		aoi_linearlayout	= (LinearLayout) findViewById(R.id.aoi_linearlayout);				//大市成交
		cei_linearlayout	= (LinearLayout) findViewById(R.id.cei_linearlayout);				//国指
		
		qizhi_linearlayout	= (LinearLayout) findViewById(R.id.qizhi_linearlayout);				//期指
		hqi_linearlayout	= (LinearLayout) findViewById(R.id.hqi_linearlayout);				//国指期货
		aoi_linearlayout.setVisibility(View.GONE);													//刚开始是恒生指数显示 其他隐藏
		cei_linearlayout.setVisibility(View.GONE);													//刚开始是恒生指数显示 其他隐藏

		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		
		index_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {											//点击启动定时器
				// indexBarState is 1 while the index bar rotates and 2 while it is paused.
				// ConnectionTool.isPaused_logout holds the same state so onResume can restore it.
				if(indexBarState ==1){									//第奇数次点击暂停 
					ConnectionTool.isPaused_logout = true;
					indexBarState = 2;
					index_imageview.setImageResource(R.drawable.indexbar_play);	
					stopTimer();
				}else{					//第偶数次点击启动
					ConnectionTool.isPaused_logout = false;
					indexBarState = 1;
					index_imageview.setImageResource(R.drawable.indexbar_pause);	
					startTimer();
				}
			}
		});
		
		quoteQueueList = new ArrayList<QuoteQueue>();
		adapter = new MyAdapter();
		setListAdapter(adapter);
		
		edit_mywatch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode hides the footer and resets hasEdit, so only changes made during this
				// edit session are sent on finish.
				changeEditState(true);
				hasEdit = false;
				list.removeFooterView(footer);
			}
		});
		
		edit_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footer goes back as a non-selectable row, so the timestamp line cannot be
				// clicked.
				list.addFooterView(footer, null, false);
				changeEditState(false);
				if(hasEdit){
					ConnectionTool.editWatchList(specialCodes, portfolioCodes);
					hasEdit = false;
					
					if(portfolioCodes.size()<= 0){
						timestamp_textview.setText("--");
					} 
				}
			}
		});
		
		list.setDropListener(mDropListener); // 拖放监听
		
		// Each index panel gets 2.4/5 of the screen width; on a 720 px screen that is 345.6,
		// truncated to 345 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((double)ConnectionTool.ScreenWidth * 2.4 / 5), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		hsi_linearlayout.setLayoutParams(params);
		aoi_linearlayout.setLayoutParams(params);
		cei_linearlayout.setLayoutParams(params);
		
		
		search_recent_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footer is added again if edit mode removed it, and the edit buttons are
				// hidden because editing is offered only on the watch list.
				if (pageIndex != 0) {
					if(list.getFooterViewsCount() <= 0){
						list.addFooterView(footer, null, false);
					}
					judgeWhetherNeedRefresh = false;
					search_recent_btn.setImageResource(R.drawable.tab_recent_selected);
					mywatchlist_btn.setImageResource(R.drawable.tab_watch_normal);
					edit_mywatch.setVisibility(View.GONE);
					edit_finish.setVisibility(View.GONE);
					changePageIndex(0);
				}
			}
		});
		
		mywatchlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 1) {
					search_recent_btn.setImageResource(R.drawable.tab_recent_normal);
					mywatchlist_btn.setImageResource(R.drawable.tab_watch_selected);
					// Leaving for the watch list always starts outside edit mode, with the edit
					// icon shown.
					changeEditState(false);
					changePageIndex(1);
					judgeWhetherNeedRefresh = false;
					if(portfolioCodes.size()<= 0){
						timestamp_textview.setText("--");
					} 
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps are ignored while the first visible row shows its drag icon, which means
				// edit mode; the size check skips the footer row, whose position is past the last
				// code.
				if(!(((arg0.getChildAt(0)!=null)&&(arg0.getChildAt(0).findViewById(R.id.drag_icon).getVisibility()==View.VISIBLE)))){
					if( arg2 < portfolioCodes.size( ) ) {
						ConnectionTool.searching_code = portfolioCodes.get(arg2);
						ConnectionTool.jumpForFreeToQuote(getParent());
					} 
				}
			}
		});
		
		mywatch_searchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Portfolio4IQ.this,Keyboard_Activity.class);
				// Request code 0; only the result code is checked in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				judgeWhetherNeedRefresh = true;
				getData();
			}
		});
		
		dlpf = new FreePortfolioFormatter();
		listItem = new ArrayList<HashMap<String, String>>();
		listItem_first = new ArrayList<HashMap<String, String>>();
		totalList = new ArrayList<Object>();
		listItemIndexbar = new ArrayList<HashMap<String, String>>();
		// Codes asked for by the index-bar request in getData.
		code_hsi_aoi_cei = "HSI,AOI,CEI";
		ConnectionTool.changeImageViewMatrix(this, R.drawable.tab_recent_normal, 0f, 0f, search_recent_btn,mywatchlist_btn);
		list.invalidate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the keyboard screen opens the quote screen through the parent activity.
		switch (resultCode) {
			case RESULT_OK:
				ConnectionTool.jumpToQuote(getParent());
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Starts a Timer whose thread cycles ConnectionTool.i_logout 1, 2, 1, 2 and so on, first after
	 * 1 s and then every 2 s. If it holds 2, the next tick sets 3, which wraps to 1.
	 */
	private void startTimer(){
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				ConnectionTool.i_logout++;
				if (ConnectionTool.i_logout > 2) {
					ConnectionTool.i_logout = 1;
				}
				
				final Message message = new Message();
		        message.what = ConnectionTool.i_logout;
		        // The message goes to mHandler, which was created on the UI thread, so the panel
		        // swap runs there and not on the Timer thread.
		        mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}
	
	/**
	 * Nulling the timer after cancel makes repeated calls from onPause and onStop do nothing.
	 */
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Rebuilds the code list for the new tab before reloading, since getData reads param and
	 * portfolioCodes.
	 */
	private void changePageIndex(int index){
		pageIndex = index;
		initPortfolioCodes();
		getData();
	}
	
	/**
	 * Swaps the edit and done buttons and redraws rows, so the adapter shows or hides the per-row
	 * icons.
	 */
	private void changeEditState(boolean isShow){
		this.isShow = isShow;
		if(this.isShow){
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
		}else{
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Messages from the Timer and the worker threads all land here on the UI thread. Codes 1 and 2
	 * swap panels; 10000 to 10003 report results from getData.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
				case 2:
					// Stored so onResume can show the same panel again while paused.
					ConnectionTool.showWhich_logout = msg.what;
					if (msg.what == 1){					//显示大市成交
						cei_linearlayout.setVisibility(View.GONE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
					}else{								//显示国指
						cei_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
					}
					break;
				// Quote list parsed: show the timestamp and copy the rows into resultMap.
				case 10000:
					//取List的第一项的Date和Time
					timestamp_textview.setText(timestamp);
					initResultMap();
					break;
				// The response had fewer than two parts, so the loader and list are hidden;
				// initResultMap shows the list again on the next success.
				case 10002:
					fullscreen_loading_style.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					timestamp_textview.setText("--");
					break;
				// Index-bar data is ready in listItemIndexbar.
				case 10001:
					_refreshIndexBar();
					break;
				// No codes to load, so no quote request was made.
				case 10003:
					timestamp_textview.setText("--");
					break;
				default:
			}
		}
	};
	
	/**
	 * Fills the HSI, turnover and CEI views from the maps whose Code is HSI, AOI or CEI; maps with
	 * other codes or a null Code are skipped.
	 */
	private void _refreshIndexBar(){
		if(listItemIndexbar.size()>0){
			for(HashMap<String, String> hs:listItemIndexbar){
				if(hs.containsKey("Code")){
					if(hs.get("Code")!= null && hs.get("Code").equals("AOI")){
						if (ConnectionTool.checkLan("en")) {					//英文
							// English shows the turnover formatted through StockFormatter with a B
							// suffix; other languages show the raw value plus the localized
							// billion string.
							turnover.setText((hs.get("Turnover") == null ? "" :StockFormatter.formatLogoutIndexOfAOI(hs.get("Turnover"),"10",3) + "B"));
						}else{
							turnover.setText((hs.get("Turnover") == null ? "" :hs.get("Turnover")+ getResources().getString(R.string.measurement_billion)));
						}
					}
				}
				if(hs.containsKey("Code")){
					if(hs.get("Code")!= null && hs.get("Code").equals("HSI")){
						nominal.setText((hs.get("Last") == null ? ""  :hs.get("Last")));
						change.setText((hs.get("Change") == null ? ""  :hs.get("Change")));
						if((hs.get("Change") != null) && !hs.get("Change").equals("")){
							// The sign of Change picks the colour through ColorArrowUtil, with
							// white as the fallback; an empty Change leaves the colour as it was.
							nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.white));
						}
					}
				}
				if(hs.containsKey("Code")){
					if(hs.get("Code")!= null && hs.get("Code").equals("CEI")){
						index_cei_nominal.setText((hs.get("Last") == null ? ""  :hs.get("Last")));
						index_cei_change.setText((hs.get("Change") == null ? ""  :hs.get("Change")));
						if((hs.get("Change") != null) && !hs.get("Change").equals("")){
							index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.white));
						}
					}
				}
			}
		}
	}
	
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener(){

        @Override
        public void drop(int from, int to) {
        	
        	if(from != to){
        		String item = portfolioCodes.get(from);
        		portfolioCodes.remove(item);
        		portfolioCodes.add(to,item);
        		hasEdit = true;
        		adapter.notifyDataSetChanged();
        	}
        	
        }
    };
	
    private void addFooter(){
		
		// The footer holds the timestamp line and is added as a non-selectable row.
		footer = getLayoutInflater().inflate(R.layout.portfolio_list_footer,null);
		timestamp_textview = (TextView)footer.findViewById(R.id.timestamp_textview);
		list.addFooterView(footer, null, false);
	}

	private void getData(){
		// Refresh sets this flag and only the tab buttons clear it, so after a refresh every later
		// reload also blanks the bar first.
		if(judgeWhetherNeedRefresh){
			clearIndexBar();
		}
		
		new Thread(){
			
			@Override
			public void run() {
				
				//指数栏
				listItemIndexbar = dlpf.formatIndexBarContent(ConnectionTool.getFromHttpServer(getResources().getString(R.string.indexurl_rt_isnotSS)+"?code="+code_hsi_aoi_cei));
				mHandler.sendEmptyMessage(10001);
			}
		}.start();
		
		//自选股列表
		if(portfolioCodes.size() > 0){
			// The loader covers the list until initResultMap shows it again.
			showListView(false);
			new Thread(){
				public void run() {
					// initResultMap locks the same object, so it does not read the lists while
					// this thread is rebuilding them.
					synchronized (listItem) {
						listItem.clear();
						listItem_first.clear();
						specialCodes.clear();
						// param comes from initPortfolioCodes, e.g. "?code=1,700".
						totalList = dlpf.formatForFreePortfolioContent(ConnectionTool.getFromHttpServer(getResources().getString(R.string.portfolio_rt_for_free)+param));
						
						if(totalList.size()>=2){		//第一个取最近更新的  时间戳   第二个返回的是要显示的自选股
							timestamp = (totalList.get(0)).toString();
							listItem_first.addAll((ArrayList<HashMap<String, String>>)totalList.get(1));
							for (HashMap<String, String> hs:listItem_first) {
								// A row is kept if any of Name, NameEng or Nominal is non-empty
								// and not "-" or "--". For example, Name "--", NameEng null and
								// Nominal "-" sends the code to specialCodes.
								if(((hs.get("Name") != null && !hs.get("Name").equals("")) && !(hs.get("Name").equals("-") || hs.get("Name").equals("--")))|| 
										((hs.get("NameEng")) != null && !hs.get("NameEng").equals("") && !(hs.get("NameEng").equals("-") || hs.get("NameEng").equals("--")))||
										((hs.get("Nominal") != null && !hs.get("Nominal").equals("")) && !(hs.get("Nominal").equals("-") || hs.get("Nominal").equals("--")))){
									listItem.add(hs);
								}else{
									specialCodes.add(hs.get("Code"));
								}
							}
							mHandler.sendEmptyMessage(10000);
						}else{
							mHandler.sendEmptyMessage(10002);
						}
					}
				}
			}.start();
		}else{
			mHandler.sendEmptyMessage(10003);
		}
	}
	
	/**
	 * Blanks the HSI, turnover and CEI values and the footer timestamp while a refresh is loading.
	 */
	private void clearIndexBar(){
		nominal.setText("");
		change.setText("");
		turnover.setText("");
		index_cei_nominal.setText("");
		index_cei_change.setText("");
		timestamp_textview.setText("");
	}
	
	/**
	 * true shows the list and hides the loader; false does the reverse.
	 */
	private void showListView(boolean b){
		if(b){
			fullscreen_loading_style.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}else{
			list.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Formatted strings for one row; every field starts as "" so a row draws blank before its data
	 * arrives.
	 */
	class DataStruct{
		
		String code = "";   
	    String name = "";    
	    String nominal = "";   
	    String change = ""; 
	    String change_per = ""; 
	    
		public DataStruct(){};
		
		public DataStruct(String code,String name,String nominal,String change,String change_per){
			this.code =  code;
			this.name = name;
			this.nominal = nominal;
			this.change = change;
			this.change_per = change_per;
		}

		private String getCode() {
			return code;
		}

		private void setCode(String code) {
			this.code = code;
		}

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		private String getNominal() {
			return nominal;
		}

		private void setNominal(String nominal) {
			this.nominal = nominal;
		}

		private String getChange() {
			return change;
		}

		private void setChange(String change) {
			this.change = change;
		}

		private String getChange_per() {
			return change_per;
		}

		private void setChange_per(String change_per) {
			this.change_per = change_per;
		}
		
	}
	
	/**
	 * Runs on the UI thread after message 10000. It drops the codes that had no data, then fills
	 * the resultMap entry for each kept row and shows the list.
	 */
	private void initResultMap(){
		String tempCode;
		synchronized (listItem) {
			portfolioCodes.removeAll(specialCodes);
			for(HashMap<String, String> hs:listItem){
				// Code must be a decimal integer string; parsing strips leading zeros, e.g.
				// "00005" becomes "5", so a row is matched only when the stored code is written
				// that way.
				tempCode = hs.get("Code") == null?"":String.valueOf(Integer.parseInt(hs.get("Code")));
				if(resultMap.containsKey(tempCode)){
					if(((hs.get("Name") != null && !hs.get("Name").equals("-")) && !hs.get("Name").equals("--")) || 
						(hs.get("Nominal") != null && !hs.get("Nominal").equals("-") && !hs.get("Nominal").equals("--"))
						|| (hs.get("NameEng") != null && !hs.get("NameEng").equals("-") && !hs.get("NameEng").equals("--"))){
						DataStruct ds = resultMap.get(tempCode);
						ds.setCode(tempCode);
						
						// Simplified and traditional use Name, falling back to NameEng when Name
						// is null or empty; English takes NameEng in both branches.
						if(ConnectionTool.checkLan("sc")){ //简体
							ds.setName((hs.get("Name") != null && !hs.get("Name").equals("")) ? hs.get("Name") : (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}else if(ConnectionTool.checkLan("en")){//英文
							ds.setName((hs.get("Name") != null && !hs.get("Name").equals("")) ? hs.get("NameEng") : (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}else{//繁体
							ds.setName((hs.get("Name") != null && !hs.get("Name").equals("")) ? hs.get("Name") : (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}
						
						ds.setNominal(hs.get("Nominal") == null ? "" : StockFormatter.formatnormal(hs.get("Nominal")));
						// Change and PercentChange both go through formatPercentChange.
						ds.setChange(hs.get("Change") == null ? "" : StockFormatter.formatPercentChange(hs.get("Change")));
						ds.setChange_per(hs.get("PercentChange") == null ? "" : StockFormatter.formatPercentChange(hs.get("PercentChange")));
					}
				}
			}
		}
		
		// This redraws rows even when no entry matched, and it shows the list if message 10002 or
		// the loader hid it.
		adapter.notifyDataSetChanged();
		if(list.getVisibility() == View.GONE){
			showListView(true);
		}
	}
	
	/**
	 * Resets portfolioCodes, resultMap and param from the current tab's source list.
	 */
	private void initPortfolioCodes(){
		try{
			portfolioCodes.clear();
			resultMap.clear();
			param = "?code=";
			if(pageIndex == 0){
				portfolioCodes.addAll(ConnectionTool.searchCodeHistory);
			}else{
				portfolioCodes.addAll(ConnectionTool.watchListCode);
			}
			if(portfolioCodes.size() > 0){
				for(String code:portfolioCodes){
					param += code+",";
					resultMap.put(code, new DataStruct());
				}
				// 去掉末尾的逗号
				param = param.substring(0,param.length()-1);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Query string for the quote request, built in initPortfolioCodes.
	 */
	String param = "";
	
	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		LinearLayout stock;
		ImageView delete_icon;
		TextView code;
		ImageView arrow;
		TextView nominal;
		TextView name;
		TextView change;
		TextView change_per;
		ImageView drag_icon;
	}
	
	/**
	 * Rows mirror portfolioCodes by position, and their text comes from resultMap.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater = Portfolio4IQ.this.getLayoutInflater();
		ArrayList<ViewHolder> mConverViews;
		Context mContext;
		@Override
		public int getCount() {
			return portfolioCodes.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Callers get the position back as the item, not a code or a map.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate( R.layout.portfolio_iqlist_item_relative, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout) convertView.findViewById(R.id.stock);
				holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
				holder.code 		= (TextView) convertView.findViewById(R.id.code);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.nominal 		= (TextView)convertView.findViewById(R.id.nominal);
				holder.name 		= (TextView) convertView.findViewById(R.id.name);
				holder.change 		= (TextView)convertView.findViewById(R.id.change);
				holder.change_per 	= (TextView)convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
				convertView.setTag(holder);
				if(mConverViews == null){
					mConverViews = new ArrayList<ViewHolder>();
				}
				if(mConverViews.size()<getCount()){
					mConverViews.add(holder);
				}
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// code and position.
			final String code = portfolioCodes.get(position);
			holder.stock.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					ConnectionTool.searching_code = code;
					ConnectionTool.jumpForFreeToQuote(getParent());
				}
			 });
			 DataStruct ds = resultMap.get(code);
			 holder.code.setText(StockFormatter.formatCode(ds.getCode()));
			 holder.name.setText(ds.getName());
			 holder.nominal.setText(ds.getNominal());
			 holder.change.setText(ds.getChange());
			 // Before data arrives this shows "()", since change_per starts empty.
			 holder.change_per.setText("("+ds.getChange_per()+")");
			if((ds.getChange() != null) && !ds.getChange().equals("")){
				// The '+' is stripped before the colour lookup; the result holds the text colour,
				// the arrow drawable and the arrow's visibility.
				int[] array = ColorArrowUtil.getCurrentColorArrowInt(Portfolio4IQ.this,ds.getChange().replace("+", ""), R.color.white);
				holder.nominal.setTextColor(array[0]);
				 holder.change.setTextColor(array[0]);
				 holder.change_per.setTextColor(array[0]);
				holder.arrow.setBackgroundResource(array[1]);
				holder.arrow.setVisibility(array[2]);
			}else{
				holder.nominal.setTextColor(Color.WHITE);
			}
			// Edit icons appear only in edit mode on the watch list, so the recent list never
			// shows them.
			if(isShow && pageIndex == 1){
				holder.delete_icon.setVisibility(View.VISIBLE);
				holder.drag_icon.setVisibility(View.VISIBLE);
				holder.delete_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes by the position captured when the row was bound; hasEdit makes
						// edit_finish send the shorter list.
						portfolioCodes.remove(position);
						adapter.notifyDataSetChanged();
						hasEdit = true;
					}
				});
			}else{
				holder.delete_icon.setVisibility(View.GONE);
				holder.drag_icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// When paused, the play icon and the last shown panel are restored without starting the
		// timer. Setting indexBarState to 2 makes the next tap resume.
		if(ConnectionTool.isPaused_logout){
    		index_imageview.setImageResource(R.drawable.indexbar_play);	
			if (ConnectionTool.showWhich_logout == 1) {
				mHandler.sendEmptyMessage(1);	
			} else {
				mHandler.sendEmptyMessage(2);
			}
			indexBarState = 2;
    	}else{
    		startTimer();
    	}
    	// Each resume rebuilds the code list and reloads, so changes made in other screens show
    	// up.
    	initPortfolioCodes();
		getData();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The loader is hidden and the timer stopped while the screen is off.
    	fullscreen_loading_style.setVisibility(View.GONE);
    	stopTimer();
    }
        
    @Override
    protected void onStop() {
    	super.onStop();
    	// Stops the timer again; it is a no-op if onPause already did.
    	stopTimer();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
