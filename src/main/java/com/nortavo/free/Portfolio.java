/*
 * Shows live quotes for either the recently searched codes or the watch-list codes in a draggable
 * list, with an index bar above for HSI, CEI and AOI. Each load rebuilds portfolioCodes, the query
 * string and a blank DataStruct per code. getData then starts one background thread for the index
 * bar and, when codes exist, another for the quote rows, and both report back through mHandler on
 * the main thread. Rows with no name, English name or nominal go into specialCodes, and the rest
 * fill the DataStruct entries that MyAdapter draws. A Timer posts messages 1 and 2 in turn to swap
 * the AOI and CEI panels. In watch-list edit mode rows can be dragged or deleted, and the new
 * order is sent through ConnectionTool when editing ends.
 */
package com.nortavo.free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.nortavo.android.ScrollableTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The list view must be a TouchInterceptor, because onCreate casts getListView() to one to get
 * drag-and-drop reordering.
 */
public class Portfolio extends ListActivity {

	ImageView search_recent_btn, mywatchlist_btn, mywatch_searchImage,
			edit_mywatch, refresh,index_imageview;
	Button edit_finish;
	Button microphone ;
	MyAdapter adapter;
	LinearLayout fullscreen_loading_style;

	TextView   change, turnover, timestamp_textview,index_cei_change;
	private boolean isRecoding = false;
	/**
	 * timestamp holds the first element of the last quote response and is written to the footer on
	 * message 10000; "--" is shown when there is no data.
	 */
	String timestamp = "--", _code = "1",code_hsi_aoi_cei;
	FreePortfolioFormatter dlpf;
	/**
	 * portfolioCodes is the ordered list of codes on screen, and MyAdapter's row count is its
	 * size. Drag, delete and initResultMap all change it in place.
	 */
	List<String> portfolioCodes = new ArrayList<String>(),  arrayText ;
	/**
	 * Codes whose rows came back with no name, English name or nominal. They are removed from the
	 * visible list and passed along with the watch list when an edit is saved.
	 */
	List<String> specialCodes = new ArrayList<String>();
	Boolean isShow = false;
	/**
	 * listItem holds only the usable quote rows and doubles as the lock between the fetch thread
	 * and initResultMap. listItem_first holds every row of the response before filtering.
	 */
	ArrayList<HashMap<String, String>> listItem, listItem_first ;
	ArrayList<HashMap<String, String>> listItemIndexbar;
	ArrayList<Object> totalList;
	/**
	 * Holds one DataStruct per code in portfolioCodes, created blank by initPortfolioCodes.
	 * getView looks a row up here by its code, so each code shown needs an entry.
	 */
	Map<String, DataStruct> resultMap = new HashMap<String, DataStruct>();
	LinearLayout qizhi_linearlayout, hqi_linearlayout, cei_linearlayout,
			hsi_linearlayout, aoi_linearlayout;
	
	TextView index_cei_title, index_cei_nominal, index_hqi_title,
			index_hqi_change, index_qizhi_nominal, index_hqi_nominal,
			index_qizhi_title, index_qizhi_change,
			index_aoi_title, index_hsi_title,nominal;
	
	RelativeLayout  index_relativelayout1, index_relativelayout2, index_relativelayout3;
	LinearLayout  ad_Layout;
	// FOOTER
	View footer;
	/**
	 * True only for a manual refresh; getData then blanks the index bar and footer first so stale
	 * values are not left showing during the reload.
	 */
	boolean judgeWhetherNeedRefresh = false; 
	/**
	 * Query string of the form "?code=A,B,C" built by initPortfolioCodes and appended to the
	 * portfolio URL.
	 */
	String param="";
	int pageIndex;// 0: recent searches, 1: watch list
	/**
	 * Set by a drag or delete so that tapping the finish button sends the watch list only when it
	 * actually changed.
	 */
	boolean hasEdit;

	/**
	 * Mirrors the play/pause button; state 2 means the AOI/CEI rotation timer is stopped.
	 */
	private int indexBarState = 1; // 1: running, 2: paused

	public static  ArrayList<QuoteQueue> quoteQueueList;
	TouchInterceptor list;
	
	/**
	 * Reorders by value: the item at from is removed and reinserted at to. For example [A,B,C]
	 * with from 0 and to 2 gives [B,C] and then [B,C,A]. Equal positions are ignored so a tap
	 * without movement does not mark the list edited.
	 */
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
			if (from != to) {
				String item = portfolioCodes.get(from);
				portfolioCodes.remove(item);
				portfolioCodes.add(to, item);
				hasEdit = true;
				adapter.notifyDataSetChanged();
			}
		}
	};
	Timer timer;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode; the keyboard screen started from mywatch_searchImage is the only
		// activity launched for a result.
		switch (resultCode) {
		// Any result code other than RESULT_OK is ignored. When logged in, the quote screen is
		// opened through the parent; otherwise the parent tab host switches to tab 2.
		case RESULT_OK:
			if (ConnectionTool.isLoginOn) {
				ConnectionTool.jumpToQuote(getParent());
			} else {
				((ScrollableTabActivity) getParent()).setCurrentTab(2);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protfolio_main);
		// Starts on the watch list page (1), not recent searches (0).
		pageIndex = 1;
		hasEdit = false;
		list = (TouchInterceptor)getListView();
		addFooter();
		// addFooter must run before this line, because it is what assigns timestamp_textview from
		// the inflated footer.
		timestamp_textview.setEnabled(false);
		
		// header
		search_recent_btn = (ImageView) findViewById(R.id.search_recent_btn);
		mywatchlist_btn = (ImageView) findViewById(R.id.mywatchlist_btn);
		mywatch_searchImage=(ImageView)findViewById(R.id.mywatch_searchImage);
		edit_mywatch = (ImageView) findViewById(R.id.edit_mywatch);
		edit_finish = (Button) findViewById(R.id.edit_finish);
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
		nominal = (TextView) findViewById(R.id.nominal);
		change = (TextView) findViewById(R.id.change);
		
		index_aoi_title= (TextView) findViewById(R.id.index_aoi_title);
		turnover = (TextView) findViewById(R.id.turnover);
		
		index_cei_title = (TextView) findViewById(R.id.index_cei_title);
		index_cei_nominal = (TextView) findViewById(R.id.index_cei_nominal);
		index_cei_change = (TextView) findViewById(R.id.index_cei_change);
		index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
		index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
		index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);
		index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
		index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
		index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
		index_imageview = (ImageView) findViewById(R.id.index_imageview);

		hsi_linearlayout = (LinearLayout) findViewById(R.id.hsi_linearlayout);
		aoi_linearlayout = (LinearLayout) findViewById(R.id.aoi_linearlayout);
		cei_linearlayout = (LinearLayout) findViewById(R.id.cei_linearlayout);
		qizhi_linearlayout = (LinearLayout) findViewById(R.id.qizhi_linearlayout);
		hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);
		// Only the HSI panel starts visible; the timer's messages 1 and 2 then alternate between
		// the AOI and CEI panels.
		aoi_linearlayout.setVisibility(View.GONE);
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		index_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The paused flag is stored in ConnectionTool so onResume can restore the play
				// icon and skip restarting the timer.
				if (indexBarState == 1) {
					ConnectionTool.isPaused_logout = true;
					indexBarState = 2;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				} else {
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
				// Entering edit mode clears hasEdit so only changes made in this session count.
				// The footer is removed while rows can be dragged.
				changeEditState(true);
				hasEdit = false;
				list.removeFooterView(footer);
			}
		});

		edit_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer is re-added as a non-selectable row before leaving edit mode.
				list.addFooterView(footer, null, false);
				changeEditState(false);
				// Saving is skipped when nothing was moved or deleted. If every code was deleted,
				// message 10003 shows the empty state.
				if (hasEdit) {
					ConnectionTool
							.editWatchList(specialCodes, portfolioCodes);
					hasEdit = false;
					if (portfolioCodes.size() <= 0) {
						mHandler.sendEmptyMessage(10003);
					}
				}
			}
		});
		list.setDropListener(mDropListener);
		// Each of the three index panels gets 2.4/5 of the screen width, i.e. 48%. For example, a
		// 480-pixel screen gives 230.4, cast down to 230. The same params object is shared by all
		// three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (ConnectionTool.ScreenWidth * 2.4 / 5), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		hsi_linearlayout.setLayoutParams(params);
		aoi_linearlayout.setLayoutParams(params);
		cei_linearlayout.setLayoutParams(params);
		
		dlpf = new FreePortfolioFormatter();
		listItem = new ArrayList<HashMap<String, String>>();
		listItem_first = new ArrayList<HashMap<String, String>>();
		totalList = new ArrayList<Object>();
		listItemIndexbar = new ArrayList<HashMap<String, String>>();
		// Comma-joined index codes sent as the "code" parameter of the index bar request.
		code_hsi_aoi_cei="HSI"+","+"AOI"+","+"CEI";
		
		
		search_recent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so no reload happens.
				if (pageIndex == 0)
					return;
				// The footer may have been removed by entering edit mode on the watch list, so it
				// is put back only when absent.
				if(list.getFooterViewsCount() <= 0)
					list.addFooterView(footer, null, false);
				judgeWhetherNeedRefresh = false;
				search_recent_btn.setImageResource(R.drawable.tab_recent_selected);
				mywatchlist_btn.setImageResource(R.drawable.tab_watch_normal);
				// Recent searches cannot be edited, so both edit buttons are hidden on that page.
				edit_mywatch.setVisibility(View.GONE);
				edit_finish.setVisibility(View.GONE);
				changePageIndex(0);
			}
		});
		mywatchlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex == 1)
					return;
				search_recent_btn.setImageResource(R.drawable.tab_recent_normal);
				mywatchlist_btn.setImageResource(R.drawable.tab_watch_selected);
				changeEditState(false);
				changePageIndex(1);
				judgeWhetherNeedRefresh = false;
				// changePageIndex already sends 10003 through getData when there are no codes.
				// This resets the footer again after judgeWhetherNeedRefresh is cleared.
				if (portfolioCodes.size() <= 0) {
					mHandler.sendEmptyMessage(10003);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// items are not opened while the list is in drag/edit mode
					if (arg0.getChildAt(0)==null||!(arg0.getChildAt(0).findViewById(
							R.id.drag_icon).getVisibility() == View.VISIBLE)) {
					// The footer row has position equal to portfolioCodes.size(), so this check
					// keeps a footer tap from indexing past the list.
					if  (position < portfolioCodes.size()) {
						ConnectionTool.searching_code = portfolioCodes.get(position);
                        ConnectionTool.jumpForFreeToQuote(getParent());
					}
					}
			}
		});
		mywatch_searchImage.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Log.e("aaaaaaaaaaaaaaaaaaa","dddddddddddddddddddddd");
				Intent intent=new Intent(Portfolio.this,Keyboard_Activity.class);
				startActivityForResult(intent, 0);
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeWhetherNeedRefresh = true;
				getData();
			}
		});
		ConnectionTool.changeImageViewMatrix(this, R.drawable.tab_recent_normal,0, 0,
				search_recent_btn, mywatchlist_btn);
		list.invalidate();
	}
	
	
	private void startTimer() {
		// start indexbar thread
		timer = new Timer();
		// The first tick comes after 1 s and then every 2 s on the Timer's own thread. The UI
		// change is done by mHandler, not here.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// The counter cycles 1, 2, 1, 2: for example 2 becomes 3, which wraps back to 1.
				// Its value is used as the message code.
				ConnectionTool.i_logout++;
				if (ConnectionTool.i_logout > 2)
					ConnectionTool.i_logout = 1;
				Message message = new Message();
				message.what = ConnectionTool.i_logout;
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}

	/**
	 * Cancelling and nulling the timer makes repeated calls harmless, as from onPause followed by
	 * onStop.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Switching pages rebuilds the codes, query and blank entries before fetching, so getData
	 * always uses the new page's codes.
	 */
	private void changePageIndex(int index) {
		pageIndex = index;
		initPortfolioCodes();
		getData();
	}

	/**
	 * isShow is read by getView to show the delete and drag icons, so the adapter is refreshed to
	 * redraw every row.
	 */
	private void changeEditState(boolean isShow) {
		this.isShow = isShow;
		if (this.isShow) {
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
		} else {
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void _refreshIndexBar() {

		// Matches each formatted index row by its "Code" value. AOI sets the turnover text, and
		// HSI and CEI set their last value and change.
		if (listItemIndexbar.size() > 0) {
			for (HashMap<String, String> hs : listItemIndexbar) {
				if (hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("AOI")) {
				    
					// In English the turnover goes through formatLogoutIndexOfAOI with "10" and 3,
					// followed by a "B" suffix. Other languages show the raw value and the billion
					// string from resources.
					if (ConnectionTool.checkLan("en")) {
						turnover
						.setText(hs == null || hs.get("Turnover") == null ? ""
								: StockFormatter
								.formatLogoutIndexOfAOI(hs.get("Turnover"),"10",3)
								+ "B");
					}
					else 
					   turnover
						.setText(hs == null || hs.get("Turnover") == null ? ""
								: hs.get("Turnover")
										+ getResources().getString(
												R.string.measurement_billion));
					
				}
				
				if (hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("HSI")) {
					
				    nominal.setText(hs == null || hs.get("Last") == null ? ""
									: hs.get("Last"));
			        change.setText(hs == null || hs.get("Change") == null ? ""
									: hs.get("Change"));
			        // When there is no change value, the nominal keeps its current color;
			        // otherwise ColorArrowUtil picks a color from the change, with black as the
			        // fallback.
			        if(hs == null || hs.get("Change") == null||hs.get("Change").equals(""))
			        	;
			        else
			        nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.black));
		        
		        }
				if (hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("CEI")) {
				    index_cei_nominal.setText(hs == null || hs.get("Last") == null ? ""
							: hs.get("Last"));
		            index_cei_change.setText(hs == null || hs.get("Change") == null ? ""
							: hs.get("Change"));
		            if(hs == null || hs.get("Change") == null||hs.get("Change").equals(""))
			        	;
			        else
		            index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.black));
	        
	        }
			}
				
		}
	}
	
	/**
	 * The footer is not selectable. It carries the timestamp text shown under the quote rows.
	 */
	private void addFooter() {
		footer = this.getLayoutInflater().inflate(R.layout.portfolio_list_footer,null);
		timestamp_textview = (TextView) footer.findViewById(R.id.timestamp_textview);
		list.addFooterView(footer, null, false);
	}

	/**
	 * The index bar is fetched on every call. The quote rows are fetched only when there are
	 * codes, and an empty list goes straight to message 10003.
	 */
	private void getData() {
		if(judgeWhetherNeedRefresh)
		clearIndexBar();
		
		new Thread() {
			public void run() {
				// Runs off the main thread and replaces listItemIndexbar with a new list. Message
				// 10001 then has the main thread draw it.
				listItemIndexbar=dlpf.formatIndexBarContent(ConnectionTool.getFromHttpServer(getResources().getString(R.string.indexurl_rt_isnotSS) + "?code="
								+ code_hsi_aoi_cei));
				mHandler.sendEmptyMessage(10001);
				}}.start();
		if (portfolioCodes.size() > 0) {
			// The list is hidden behind the full-screen loading view until message 10000 reaches
			// initResultMap, which shows it again.
			showListView(false);			
			new Thread() {
				public void run() {
					ArrayList<Object> fetched = dlpf.formatForFreePortfolioContent(ConnectionTool
							.getFromHttpServer(getResources().getString(R.string.portfolio_rt_for_free)+param));
					// This is the same lock initResultMap() holds, so the row list is not read
					// while this thread is appending to it. The fetch above stays outside it, so
					// the main thread never waits for the network.
					synchronized (listItem) {
						listItem.clear();
						listItem_first.clear();
						specialCodes.clear();
						totalList = fetched;
						// Element 0 of the formatted response is taken as the timestamp and
						// element 1 as the list of row maps. A shorter result is treated as a
						// failure (10002).
						if (totalList.size() >= 2) {
							timestamp = totalList.get(0)
									.toString();
							listItem_first.addAll((ArrayList<HashMap<String, String>>) totalList
									.get(1));
							for (HashMap<String, String> hs : listItem_first) {
								// A row counts as empty when Name, NameEng and Nominal are each
								// null, "", "-" or "--". Its code goes to specialCodes, and every
								// other row is kept for display.
								if ((hs.get("Name")==null||hs.get("Name")
										.equals("")||hs.get("Name")
										.equals("-")||hs.get("Name")
										.equals("--"))&&
									(hs.get("NameEng")==null||hs.get("NameEng")
									.equals("")||hs.get("NameEng")
									.equals("-")||hs.get("NameEng")
									.equals("--"))&&
									(hs.get("Nominal")==null||hs.get("Nominal")
											.equals("")||hs.get("Nominal")
											.equals("-")||hs.get("Nominal")
											.equals("--")))
								{
									specialCodes.add(hs.get("Code"));
								} else{
									listItem.add(hs);
								}								
							}
							mHandler.sendEmptyMessage(10000);
						} else {
							
							mHandler.sendEmptyMessage(10002);
						}
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(10003);
		}
	}
	
	/**
	 * Blanks the HSI, CEI, turnover and footer timestamp texts. The AOI/CEI panel visibility is
	 * left as it is.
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
	 * true shows the list and hides the loading view; false does the reverse.
	 */
	private void showListView(boolean b) {
		if (b) {
			fullscreen_loading_style.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the main thread after message 10000. It holds the same lock as the fetch thread
	 * while it copies row values into the matching DataStruct entries.
	 */
	private void initResultMap() {
		synchronized (listItem) {
			// Empty-data codes are dropped from the visible list; their resultMap entries stay.
			portfolioCodes.removeAll(specialCodes);
			for (HashMap<String, String> hs : listItem) {
				// The code is normalised through Integer.parseInt, so "0700" becomes "700". A
				// non-numeric Code throws NumberFormatException, and only a row whose normalised
				// code is a key in resultMap updates anything.
				String code = hs.get("Code") == null ? "" : String
						.valueOf(Integer.parseInt(hs.get("Code")));
				if (resultMap.containsKey(code)) {					
					if (!((hs.get("Name")==null||hs.get("Name")
							.equals("-")||hs.get("Name")
							.equals("--"))&&
						(hs.get("Nominal")==null||hs.get("Nominal")
						.equals("-")||hs.get("Nominal")
						.equals("--"))&&
						(hs.get("NameEng")==null||hs.get("NameEng")
								.equals("-")||hs.get("NameEng")
								.equals("--")))) {
						DataStruct ds =resultMap.get(code);
						ds.setCode(code);
						if (ConnectionTool.checkLan("sc")) {
							// The local name is used first. When it is null or empty, NameEng is
							// used, or "" when the row has no "NameEng" key.
							ds.setName((hs.get("Name")!=null && !hs.get("Name").equals("")) ? hs.get("Name")
									: (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}
						else if(ConnectionTool.checkLan("en")){
							// In English, NameEng is taken in both branches. The "" fallback
							// applies only when Name is null or empty and NameEng is absent.
							ds.setName((hs.get("Name")!=null && !hs.get("Name").equals("")) ? hs.get("NameEng")
									: (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}
						else {
							ds.setName((hs.get("Name")!=null && !hs.get("Name").equals("")) ? hs.get("Name")
									: (hs.get("NameEng") == null ? "" : hs.get("NameEng")));
						}
						// Absent values become "" rather than null. Both change and percent change
						// pass through formatPercentChange.
						ds.setNominal((hs.get("Nominal") == null ? "" : StockFormatter.formatnormal(hs
								.get("Nominal"))));
						ds.setChange((hs.get("Change") == null ? "" : StockFormatter
								.formatPercentChange(hs.get("Change"))));
						ds.setChange_per((hs.get("PercentChange") == null ? ""
								: StockFormatter.formatPercentChange(hs
										.get("PercentChange"))));
					}
				}

			}
		}
		adapter.notifyDataSetChanged();
		// Undoes the hide from getData once the rows are filled.
		if (list.getVisibility() == View.GONE)
			showListView(true);
	}

	/**
	 * Copies the page's codes from ConnectionTool and gives each one a blank DataStruct. Any
	 * exception is swallowed, which leaves whatever was built so far.
	 */
	private void initPortfolioCodes() {
		try {
			portfolioCodes.clear();
			resultMap.clear();
			// For codes [5, 700] the loop builds "?code=5,700," and the substring cuts the
			// trailing comma to give "?code=5,700". With no codes the string stays "?code=" and is
			// not used.
			param="?code=";
			if (pageIndex == 0) {
				portfolioCodes.addAll(ConnectionTool.searchCodeHistory);
			} else {
				portfolioCodes.addAll(ConnectionTool.watchListCode);
			}
			if (portfolioCodes.size() > 0){
			for (String code : portfolioCodes){
				param=param.concat(code+",");
				resultMap.put(code, new DataStruct());
			}
			param=param.substring(0,param.length()-1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper. Every background result
	 * reaches the views through it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Timer ticks: 1 shows AOI and 2 shows CEI. The choice is stored so onResume can
			// restore it while paused.
			case 1:
			case 2:
				ConnectionTool.showWhich_logout = msg.what;
				if (msg.what == 1) {
					cei_linearlayout.setVisibility(View.GONE);
					aoi_linearlayout.setVisibility(View.VISIBLE);
				} else {
					cei_linearlayout.setVisibility(View.VISIBLE);
					aoi_linearlayout.setVisibility(View.GONE);
				}
				break;
			// Shows the response timestamp and footer, then fills the rows.
			case 10000:// normal
				timestamp_textview.setText(timestamp);
				footer.setVisibility(View.VISIBLE);
				initResultMap();
				break;
			case 10001:// update indexbar
				_refreshIndexBar();
				break;
			// Hides both the loading view and the list, then falls through to the empty-state
			// footer handling.
			case 10002:// fail
				fullscreen_loading_style.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
				// falls through
			case 10003:// no data, don't update indexbar
				timestamp_textview.setText("--");
				footer.setVisibility(View.INVISIBLE);
				break;
			}
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// While paused, only the last shown panel and the play icon are restored, and the timer
		// stays off. Otherwise the rotation restarts.
		if (ConnectionTool.isPaused_logout) {
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if (ConnectionTool.showWhich_logout == 1)
				mHandler.sendEmptyMessage(1);
			else
				mHandler.sendEmptyMessage(2);
			indexBarState = 2;
		} else {
			startTimer();
		}
		// Codes are reloaded on every resume, so changes made on other screens appear here.
		initPortfolioCodes();
		getData();
		
	}

	/**
	 * The timer is stopped whenever the screen leaves the foreground; onResume starts it again
	 * unless it was paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		fullscreen_loading_style.setVisibility(View.GONE);
		stopTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
		isRecoding = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Draws one row per entry of portfolioCodes from its resultMap entry. It reuses row views
	 * through ViewHolder tags.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater mInflater = getLayoutInflater();
		ArrayList<ViewHolder> mConverViews;
		
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return portfolioCodes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are resolved through portfolioCodes, not through
			// this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;			
			final DataStruct ds;
			final String code;
			if (convertView == null) {
					convertView = mInflater.inflate(R.layout.portfolio_iqlist_item_relative, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout) convertView.findViewById(R.id.stock);
				holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.nominal = (TextView) convertView.findViewById(R.id.nominal);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.change = (TextView) convertView.findViewById(R.id.change);
				holder.change_per = (TextView) convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
				
				convertView.setTag(holder);
				if (mConverViews == null)
					mConverViews = new ArrayList<ViewHolder>();
				// Keeps at most getCount() holders, adding only when a new row view is inflated.
				if (mConverViews.size() < getCount())
				mConverViews.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The code is read from portfolioCodes at bind time, so after a drag or delete the row
			// shows the code now at that position.
			code =  portfolioCodes.get(position);
			holder.stock.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ConnectionTool.searching_code = code;
					ConnectionTool.jumpForFreeToQuote(getParent());
					
				}
				
			});
			// Assumes every code in portfolioCodes has an entry. initPortfolioCodes creates one
			// for each, and reordering or deleting never adds new codes.
			ds = resultMap.get(code);
			
			holder.code.setText(StockFormatter.formatCode(ds.getCode()));
			holder.name.setText(ds.getName());
			holder.nominal.setText(ds.getNominal());
			holder.change.setText(ds.getChange());
			holder.change_per.setText("("+ ds.getChange_per()+")");
			// The "+" is stripped before ColorArrowUtil is called. The returned array gives the
			// text color, the arrow drawable and the arrow visibility, in that order.
			if (ds.getChange() != null&&!ds.getChange().equals("")) {
				int[] array=ColorArrowUtil.getCurrentColorArrowInt(Portfolio.this, ds.getChange().replace("+", ""), R.color.black);
				holder.nominal.setTextColor(array[0]);
				holder.change.setTextColor(array[0]);
				holder.change_per.setTextColor(array[0]);
				holder.arrow.setBackgroundResource(array[1]);
				holder.arrow.setVisibility(array[2]);

			} else
				holder.nominal.setTextColor(Color.BLACK);
			// Delete and drag controls appear only in edit mode on the watch list page.
			if (isShow && pageIndex == 1) {
				holder.delete_icon.setVisibility(View.VISIBLE);
				holder.drag_icon.setVisibility(View.VISIBLE);
				holder.delete_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes by the position captured when this row was bound, then redraws
						// and marks the list edited for saving.
						portfolioCodes.remove(position);
						adapter.notifyDataSetChanged();
						hasEdit = true;
					}
				});

			}
					else {
				holder.delete_icon.setVisibility(View.GONE);
				holder.drag_icon.setVisibility(View.GONE); 
			}
			
			return convertView;
		}
	}

	/**
	 * Display strings for one code. Every field starts as "" so a row drawn before data arrives
	 * shows blanks.
	 */
	class DataStruct {
		
		String code = "";
		String name = "";
		String nominal = "";
		String change = "";
		String change_per = "";
		public DataStruct() {
			
		}

		public DataStruct(String code, String name, String nominal,
						  String change, String change_per) {
			this.code = code;
			this.name = name;
			this.nominal = nominal;
			this.change = change;
			this.change_per = change_per;

		}

		/**
		 * The accessors are private but still reachable from Portfolio and MyAdapter, since this
		 * is a nested class.
		 */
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
	 * Caches a row's child views so a recycled view is not searched again with findViewById.
	 */
	private class ViewHolder {
		LinearLayout stock;
		ImageView drag_icon;
		ImageView delete_icon;
		TextView code;
		ImageView arrow;
		TextView nominal;
		TextView name;
		TextView change;
		TextView change_per;
	}

	

	/**
	 * Returns false without calling super, so this screen does no default key handling, such as
	 * finishing on back, and reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
