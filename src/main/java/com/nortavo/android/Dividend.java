/*
 * Two-tab dividend screen. Tab 0 pages through the newest announcements, using a "more" footer to
 * load the next page. Tab 1 shows records for a single stock code, picked through
 * Keyboard_Activity. Worker threads build a URL from a resource string plus a page number or code,
 * fetch it through ConnectionTool.getFromHttpServer, and parse it with DividendFormatter into a
 * list of the form [page or code, total pages or name, rows]. They then message handler, which
 * updates visibility and adapter counts on the main thread. listItem is shared by the threads and
 * both adapters and is guarded by synchronized on the activity; pageIndex decides which keys each
 * row displays.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrotia.android.dividend.DividendFormatter;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Dividend extends Activity {
	Button newsContent_returnbutton;
	ImageView dividend_newstest_btn;
	ImageView dividend_personal_btn; 
	ImageView dividend_search;
	ListView dividend_listview1;
	ListView dividend_listview2;
	TableLayout myTable;
	ArrayList<HashMap<String, Object>> listItem;
	MyAdapter myAdapter1;
	MyAdapter myAdapter2;
	LinearLayout fullscreen_loading_style;
	/**
	 * Written by worker threads and read by handler on the main thread, hence volatile.
	 */
	volatile int adapterCount;
	
	DividendFormatter df ;
	String newsest;
	String personal;
	
	/**
	 * pageIndex 0 is the newest tab and 1 the personal tab. newestpageIndex is the last page
	 * loaded, and totalIndex is the page count reported by the server.
	 */
	int pageIndex;
	int newestpageIndex;
	int totalIndex;
	
	String searchingCode;
	String searchingName;
	LinearLayout footerLayout;
	
	TextView code;
	
	boolean isFinished;//防止完成之前就去取完之后的数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dividend);
		pageIndex = 0;
		newestpageIndex = 1;
		totalIndex = 1;
		// Starting with "1" means the first switch to tab 1 requests code "1" instead of waiting
		// for a search.
		searchingCode = "1";
		searchingName = "";
		isFinished = true;
		
		code = (TextView)findViewById(R.id.code);
		
		dividend_newstest_btn= (ImageView) findViewById(R.id.dividend_newstest_btn);
		dividend_personal_btn= (ImageView) findViewById(R.id.dividend_personal_btn);
		dividend_search = (ImageView) findViewById(R.id.dividend_search);
		dividend_listview1 = (ListView) findViewById(R.id.dividend_listview1);
		dividend_listview2 = (ListView) findViewById(R.id.dividend_listview2);
		myTable = (TableLayout) findViewById(R.id.myTable);
		
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		newsest = getResources().getString(R.string.dividend_newest);
		personal = getResources().getString(R.string.dividend_personal);
		myAdapter1 = new MyAdapter();
		myAdapter2 = new MyAdapter();
		
		// The footer is attached before setAdapter, which ListView on older Android releases
		// requires.
		footerLayout = footer();
		dividend_listview1.addFooterView(footerLayout);
		dividend_listview1.setAdapter(myAdapter1);
		dividend_listview2.setAdapter(myAdapter2);
		
		df = new DividendFormatter();
		
		dividend_newstest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A tap on the tab that is already selected is ignored, so it causes no reload.
            	if(pageIndex != 0){
            		dividend_newstest_btn.setImageResource(R.drawable.tabs_dividend_selected);
    				dividend_personal_btn.setImageResource(R.drawable.tabs_dividend2_normal);
    				changePageIndex(0, true);
            	}
            }
		});
		dividend_personal_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(pageIndex != 1){
					dividend_personal_btn.setImageResource(R.drawable.tabs_dividend2_selected);
					dividend_newstest_btn.setImageResource(R.drawable.tabs_dividend_normal);
					changePageIndex(1, true);
				}
			}
		});
		dividend_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Dividend.this, Keyboard_Activity.class);
				intent.putExtra("fromClass", "Dividend");
				startActivityForResult(intent, 0);
			}
		});
		
		// b is false here because the footer was already added above, so it must not be added
		// twice.
		changePageIndex(pageIndex, false);
       
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).forMoreBackPage();
			}
		});
       
		ConnectionTool.changeImageViewMatrix(this,R.drawable.tabs_dividend_selected,0,0,dividend_newstest_btn,dividend_personal_btn);
	}
	

	private void changePageIndex(int index, boolean b){
		// pageIndex changes before the request starts, so a late reply meant for the other tab
		// fails its pageIndex check in the worker and is not applied.
		pageIndex = index;
		synchronized(this){
			if(listItem != null){
				listItem.clear();
			}
		}
		if(totalList != null){
			totalList.clear();
		}
		if(index == 0){
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			dividend_listview2.setVisibility(View.GONE);
			myTable.setVisibility(View.GONE);
			// The footer is re-added only when the last page had removed it.
			if(dividend_listview1.getFooterViewsCount() == 0 && b){
				dividend_listview1.addFooterView(footerLayout);
			}
			// Switching back to tab 0 always restarts at page 1, which makes handler invalidate
			// the list instead of appending.
			newestpageIndex = 1;
			sendRequestNewest(newestpageIndex);
		}else{
			dividend_listview1.setVisibility(View.GONE);
			myTable.setVisibility(View.VISIBLE);
			// When searchingCode is empty, the table is shown but no request is made.
			if(!searchingCode.equals("")){
				sendRequestPersonal(searchingCode);
				dividend_listview2.setVisibility(View.GONE);
				fullscreen_loading_style.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Created on the main thread, so handleMessage runs there. It ignores msg.what (0, 1 or the
	 * failure code 2) and branches only on pageIndex, so a failed fetch still redraws using
	 * whatever listItem holds.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			if(pageIndex == 0){
				dividend_listview1.setVisibility(View.VISIBLE);
				myAdapter1.count = adapterCount;
				// Page 1 is a fresh list, so the adapter is invalidated. Later pages were
				// appended, so notifyDataSetChanged keeps the scroll position.
				if(newestpageIndex == 1){
					myAdapter1.notifyDataSetInvalidated();
				}else{
					myAdapter1.notifyDataSetChanged();
				}
				
				textView.setText(getResources().getString(R.string.more));
				dividend_listview1.setEnabled(true);
				// For example, after page 3 of 3 the footer is removed. changePageIndex adds it
				// back when tab 0 is reselected.
				if(newestpageIndex >= totalIndex){
					dividend_listview1.removeFooterView(footerLayout); 
				}
				isFinished = true;
				
			}else if(pageIndex == 1){
				// On tab 1 the count comes straight from listItem, which the worker either
				// replaced or cleared.
				myAdapter2.count = listItem.size();
				dividend_listview2.setVisibility(View.VISIBLE);
				myAdapter2.notifyDataSetInvalidated();
				code.setText(StockFormatter.formatCode(searchingCode) + " " + searchingName);
				
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A canceled search leaves the screen as it was.
		switch(resultCode){
			case RESULT_OK:
				String code = data.getStringExtra("returnCode");
				sendRequestPersonal(code);
				dividend_listview2.setVisibility(View.GONE);
				fullscreen_loading_style.setVisibility(View.VISIBLE);
			    break;
		}
	}
	
	ArrayList<Object> totalList;
	private void sendRequestNewest(int pageno){
		// isFinished drops calls made while a fetch is in flight, for example repeated taps on
		// "more".
		if(isFinished){
			isFinished = false;
			final int pn = pageno;
			new Thread(){
				public void run() {
					super.run();
					// The count is reset before the fetch, and each branch below sets it again.
					adapterCount = 0;
					synchronized(Dividend.this){
						// listItem is created only once. Later pages append to it, and
						// changePageIndex clears it.
						if(listItem == null){
							listItem = new ArrayList<HashMap<String, Object>>();
						}
					}
					// The page number is appended to the base string; page 2 appends "2".
					totalList = df.formatDividendNewsest(ConnectionTool.getFromHttpServer(newsest+pn));
					// This is reset before the result is checked, so a failed page can be retried
					// right away.
					isFinished = true;
					// A reply is applied only if it has all three parts and tab 0 is still
					// showing. Otherwise the existing rows are kept and the failure message is
					// sent.
					if(totalList.size() >= 3 && pageIndex == 0){
						newestpageIndex = Integer.parseInt((String) totalList.get(0));
						totalIndex = Integer.parseInt((String) totalList.get(1));
						synchronized(Dividend.this){
							listItem.addAll((ArrayList<HashMap<String, Object>>)totalList.get(2));
							adapterCount = listItem.size();
						}
						Message m = new Message();
		        		m.what = 0;
		        		handler.sendMessage(m);
					}else{
						adapterCount = listItem.size();
						handler.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Unlike the newest request, this has no in-flight guard, and it replaces listItem instead of
	 * appending to it.
	 */
	private void sendRequestPersonal(final String code){
		new Thread(){
			@Override
			public void run() {
				super.run();
				adapterCount = 0;
				totalList = df.formatDividendPersonal(ConnectionTool.getFromHttpServer(personal+code));
				if(totalList.size() >=3 && pageIndex == 1){
					// An empty code from the server falls back to the code that was requested, so
					// the header still has a code to show.
					if(totalList.get(0)==null || totalList.get(0).equals("")){
						searchingCode = code;
					}else{
						searchingCode = (String) totalList.get(0);
					}
					searchingName = (String) totalList.get(1);
					synchronized(Dividend.this){
						listItem = (ArrayList<HashMap<String, Object>>) totalList.get(2);
					}
					adapterCount = listItem.size();
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
				}else{
					// On failure the rows are cleared and searchingName is emptied, so the header
					// shows the requested code with no name.
					synchronized(Dividend.this){
						listItem.clear();
					}
					searchingName = "";
					searchingCode = code;
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}


	/**
	 * The footer's TextView is kept in the textView field because handler resets it to "more"
	 * after each load. A tap sets the loading text, disables the list, and asks for the next page.
	 */
	private LinearLayout footer(){
		LinearLayout searchLayout =new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getResources().getString(R.string.more));
        textView.setHeight(60);
        textView.setTextColor(getResources().getColor(R.color.Dividend_Other_Text));
        textView.setTextSize(15);
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(getResources().getString(R.string.dividend_loading));
				dividend_listview1.setEnabled(false);
				sendRequestNewest(newestpageIndex + 1);
			}
		});
        searchLayout.addView(textView , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        searchLayout.setGravity(Gravity.CENTER);
        return searchLayout;
	}
	
	
	TextView textView;
	/**
	 * count is set by handler and not read from listItem, so the list only grows once the main
	 * thread has applied a reply. getItem returns null; getView reads listItem directly.
	 */
	class MyAdapter extends BaseAdapter{

		public int count = 0;
		private LayoutInflater  mInflater;

		public MyAdapter() {
			mInflater = getLayoutInflater();
		}
        @Override
        public int getCount() {
            return count;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * These title views are overwritten on each inflation and are used only to size the
         * columns of the row just built.
         */
        TextView anndateTitle;
        TextView exdateTitle;
        TextView bclsdateTitle;
        TextView toTitle;
        TextView paydateTitle;
        TextView finyearTitle;
        TextView finyear_forgone;
        @Override
        public View getView( int position,  View convertView,  ViewGroup parent) {
        	MyHolder holder;
        	if (convertView == null) {
        		// Widths are fractions of ConnectionTool.ScreenWidth. For example, 480 gives
        		// titles of 96 (480*0.8/4), dates of 120, range dates of 144, and range titles of
        		// 108.
        		int width = ConnectionTool.ScreenWidth;
        		convertView = mInflater.inflate(R.layout.dividend_list, null);
        		holder = new MyHolder();
        		holder.code = (TextView)convertView.findViewById(R.id.code);
        		holder.name = (TextView)convertView.findViewById(R.id.name);
        		holder.particulars = (TextView)convertView.findViewById(R.id.particulars);
        		holder.anndate = (TextView)convertView.findViewById(R.id.anndate);
        		anndateTitle = (TextView)convertView.findViewById(R.id.anndateTitle);
        		anndateTitle.setWidth((int)(width * 0.8/4));
        		holder.anndate.setWidth(width/4);
        		
        		holder.exdate = (TextView)convertView.findViewById(R.id.exdate);
        		exdateTitle = (TextView)convertView.findViewById(R.id.exdateTitle);
        		exdateTitle.setWidth((int)(width * 0.8/4));
        		holder.exdate.setWidth(width/4);
        		
        		holder.bclsdatefrom = (TextView)convertView.findViewById(R.id.bclsdatefrom);
        		holder.bclsdatefrom.setWidth((int)(width * 1.2/4));
        		bclsdateTitle = (TextView)convertView.findViewById(R.id.bclsdateTitle);
        		bclsdateTitle.setWidth((int)(width * 0.9/4));
        		bclsdateTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        		holder.bclsdatelo = (TextView)convertView.findViewById(R.id.bclsdatelo);
        		holder.bclsdatelo.setWidth((int)(width * 1.2/4));
        		toTitle = (TextView)convertView.findViewById(R.id.toTitle);
        		toTitle.setWidth((int)(width * 0.9/4));
        		toTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        		
        		holder.paydate = (TextView)convertView.findViewById(R.id.paydate);
        		paydateTitle = (TextView)convertView.findViewById(R.id.paydateTitle);
        		paydateTitle.setWidth((int)(width * 0.8/4));
        		holder.paydate.setWidth(width/4);
        		
        		holder.finyear = (TextView)convertView.findViewById(R.id.finyear);
        		holder.finyearTitle = (TextView)convertView.findViewById(R.id.finyearTitle);
        		finyearTitle = (TextView)convertView.findViewById(R.id.finyearTitle);
        		finyear_forgone = (TextView)convertView.findViewById(R.id.finyear_forgone);
        		finyearTitle.setWidth((int)(width * 0.9/4));
        		finyearTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        		holder.finyear.setWidth((int)(width * 1.2/4));
        		convertView.setTag(holder);
        	}else {
        		// Get the ViewHolder back to get fast access to the TextViews.
        		holder = (MyHolder) convertView.getTag();
        	}
        	// Any exception during binding, such as position being past listItem after a clear, is
        	// logged, and the row keeps its previous text.
        	try{
        		HashMap<String, Object> map;
        		synchronized(Dividend.this){
        			map = listItem.get(position);
        		}
            	if(pageIndex == 0){
            		holder.code.setVisibility(View.VISIBLE);
                	holder.name.setVisibility(View.VISIBLE);
            		holder.finyear.setVisibility(View.GONE);
            		holder.finyearTitle.setVisibility(View.GONE);
                	holder.code.setText((String) map.get("code"));
                	// The name key follows ConnectionTool.checkLan: "sc" gives namesc, "en" gives
                	// nameeng, and anything else gives nametc.
                	if(ConnectionTool.checkLan("sc")){
                		holder.name.setText((String) map.get("namesc"));
                	}else if(ConnectionTool.checkLan("en")){
                		holder.name.setText((String) map.get("nameeng"));
                	}else{
                		holder.name.setText((String) map.get("nametc"));
                	}
                	holder.particulars.setText((String) map.get("particulars"));
                	holder.anndate.setText((String) map.get("anndate"));
                	holder.exdate.setText((String) map.get("exdate"));
                	holder.bclsdatefrom.setText((String) map.get("bclsdatefrom"));
                	holder.bclsdatelo.setText((String) map.get("bclsdatelo"));
                	holder.paydate.setText((String) map.get("paydate"));
            	}else{
            		holder.code.setVisibility(View.GONE);
                	holder.name.setVisibility(View.GONE);
            		holder.finyear.setVisibility(View.VISIBLE);
            		holder.finyearTitle.setVisibility(View.VISIBLE);
                	holder.particulars.setText((String) map.get("particulars"));
                	holder.anndate.setText((String) map.get("releasedate"));
                	holder.exdate.setText((String) map.get("exdate"));
                	holder.bclsdatefrom.setText((String) map.get("bkclsfrm"));
                	holder.bclsdatelo.setText((String) map.get("bkclsto"));
                	holder.paydate.setText((String) map.get("payabledate"));
                	holder.finyear.setText((String) map.get("finyear"));
            	}
        	}catch(Exception e){
        		Log.e("Dividend Exception", "Exception:" + e);
        	}
        	return convertView;
        }
    }
	class MyHolder{
		TextView code;
    	TextView name;
    	TextView finyear;
    	TextView finyearTitle;
    	TextView particulars;
    	TextView anndate;
    	TextView exdate;
    	TextView bclsdatefrom;
    	TextView bclsdatelo;
    	TextView paydate;
	}
	/**
	 * Returning false for every key, without calling super, leaves key handling to whatever else
	 * receives the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
