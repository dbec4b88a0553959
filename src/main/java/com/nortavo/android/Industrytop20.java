/*
 * Lists the top stocks of an industry. A background thread fetches the industry list and fills the
 * spinner, and each spinner choice or column-header tap starts another thread that fetches sorted
 * rows. Results come back to the main thread through mHandler, which accepts only the reply tagged
 * with the latest request_seq value, so slower, older replies are dropped. MyAdapter copies the
 * reply into parallel lists that the row views and the row-click handler index by position. A row
 * tap sets ConnectionTool flags and switches the grandparent ScrollableTabActivity to another tab.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.CustomTextView;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The instance of Industrytop20 UI class
 * 
 */
public class Industrytop20 extends Activity {

	LinearLayout industrytop20_linearlayout_all;
	LinearLayout fullscreen_loading_style;
	ListView industrytop20_listview;
	MyAdapter listview_data_adapter;
	Spinner industrytop20_spinner;
	TableRow tablerow_industry;
	ImageView imageview_code;
	ImageView imageview_nominal;
	ImageView imageview_percent;
	ImageView imageview_turnover;
	TextView textview_code;
	TextView textview_nominal;
	TextView textview_percent;
	TextView textview_turnover;
	String column;
	String url_getallname;
	String industry_name;
	String industry_code;
	String industry_average;
	String industry_leadpercent;
	int up_or_down;
	/**
	 * Holds "A" or "D". The code header sets "A", and the three other headers set "D".
	 */
	String sort_code = "A";
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, Object>> listItem_data;
	FreePortfolioFormatter dlpf;
	ArrayAdapter<String> spinner_adapter;
	List<String> list_code;
	List<String> list_name;
	MarketFormatter mf;
	/**
	 * Set to true when a row is tapped and never reset in this class.
	 */
	public static boolean is_showTrading = false;
	/**
	 * Filled together by the MyAdapter constructor, so the same index in each list is the same
	 * row.
	 */
	List<String> listview_code;
	/**
	 * Holds the same codes as listview_code. The row-click handler reads a stock code from here by
	 * list position.
	 */
	List<String> code_store;
	List<String> listview_name;
	List<String> listview_nominal;
	List<String> listview_turnover;
	List<String> listview_percentchange;

	/**
	 * Industry code currently on display; the header clicks re-query it with a new column and
	 * order.
	 */
	String current_show_stock_code;
	/**
	 * Incremented for every data request. Each reply carries its value in arg1, and mHandler
	 * ignores any reply that is not the latest.
	 */
	final AtomicInteger request_seq = new AtomicInteger(0);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with the grandparent's context, so this activity must sit two levels deep,
		// inside Industry inside a ScrollableTabActivity.
		View viewToLoad = LayoutInflater.from(this.getParent().getParent())
				.inflate(R.layout.industrytop20, null);
		setContentView(viewToLoad);

		industrytop20_linearlayout_all = (LinearLayout) findViewById(R.id.industrytop20_linearlayout_all);

		code_store = new ArrayList<String>();
		// Together with sort_code "A", this makes the first request sort by code ascending.
		column = "Code";
		dlpf = new FreePortfolioFormatter();
		mf = new MarketFormatter();
		listItem = new ArrayList<HashMap<String, String>>();
		listItem_data = new ArrayList<HashMap<String, Object>>();
		list_code = new ArrayList<String>();
		list_name = new ArrayList<String>();

		imageview_code = (ImageView) findViewById(R.id.imageview_code);
		imageview_nominal = (ImageView) findViewById(R.id.imageview_nominal);
		// Only the code arrow stays visible at first, matching the default code sort.
		imageview_nominal.setVisibility(View.INVISIBLE);
		imageview_percent = (ImageView) findViewById(R.id.imageview_percent);
		imageview_percent.setVisibility(View.INVISIBLE);
		imageview_turnover = (ImageView) findViewById(R.id.imageview_turnover);
		imageview_turnover.setVisibility(View.INVISIBLE);

		textview_code = (TextView) findViewById(R.id.textview_code);
		textview_nominal = (TextView) findViewById(R.id.textview_nominal);
		textview_percent = (TextView) findViewById(R.id.textview_percent);
		textview_turnover = (TextView) findViewById(R.id.textview_turnover);

		listview_code = new ArrayList<String>();
		listview_name = new ArrayList<String>();
		listview_nominal = new ArrayList<String>();
		listview_turnover = new ArrayList<String>();
		listview_percentchange = new ArrayList<String>();

		// Each header sets its order and arrow, requests data for the current industry, and shows
		// only its own arrow. A repeated tap re-sends the same order rather than toggling it.
		textview_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sort_code = "A";
				imageview_code.setImageResource(R.drawable.sort_arrow_ascend);
				getSpecificedData(current_show_stock_code, "Code", sort_code);
				imageview_code.setVisibility(View.VISIBLE);
				imageview_nominal.setVisibility(View.INVISIBLE);
				imageview_percent.setVisibility(View.INVISIBLE);
				imageview_turnover.setVisibility(View.INVISIBLE);
			}
		});

		textview_nominal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sort_code = "D";
				imageview_nominal.setImageResource(R.drawable.sort_arrow_descend);
				getSpecificedData(current_show_stock_code, "Nominal", sort_code);
				imageview_code.setVisibility(View.INVISIBLE);
				imageview_nominal.setVisibility(View.VISIBLE);
				imageview_percent.setVisibility(View.INVISIBLE);
				imageview_turnover.setVisibility(View.INVISIBLE);
			}
		});

		textview_percent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sort_code = "D";
				imageview_percent.setImageResource(R.drawable.sort_arrow_descend);
				getSpecificedData(current_show_stock_code, "PercentChange", sort_code);
				imageview_code.setVisibility(View.INVISIBLE);
				imageview_nominal.setVisibility(View.INVISIBLE);
				imageview_percent.setVisibility(View.VISIBLE);
				imageview_turnover.setVisibility(View.INVISIBLE);
			}
		});

		textview_turnover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sort_code = "D";
				imageview_turnover.setImageResource(R.drawable.sort_arrow_descend);
				getSpecificedData(current_show_stock_code, "Turnover", sort_code);
				imageview_code.setVisibility(View.INVISIBLE);
				imageview_nominal.setVisibility(View.INVISIBLE);
				imageview_percent.setVisibility(View.INVISIBLE);
				imageview_turnover.setVisibility(View.VISIBLE);
			}
		});

		industrytop20_spinner = (Spinner) findViewById(R.id.industrytop20_spinner);
		// The adapter is bound to list_name, which getAllName fills on a worker thread. The
		// spinner is refreshed only when the handler gets 10001. The cast requires the parent to
		// be Industry.
		spinner_adapter = new ArrayAdapter<String>((Industry) (this.getParent()),
				R.layout.futures_spinner, list_name);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		industrytop20_spinner.setAdapter(spinner_adapter);
		industrytop20_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new industry always loads sorted by code ascending. The setSelection call in
				// the handler can land here after getAllName has already sent a request, and
				// request_seq makes only the newer reply count.
				getSpecificedData(list_code.get(position), "Code", "A");
				current_show_stock_code = list_code.get(position);
				imageview_code.setVisibility(View.VISIBLE);
				imageview_nominal.setVisibility(View.INVISIBLE);
				imageview_percent.setVisibility(View.INVISIBLE);
				imageview_turnover.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		industrytop20_listview = (ListView) findViewById(R.id.industrytop20_listview);
		industrytop20_listview.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position_itemclicked, long id) {
				// code_store is built from the same reply as the visible rows, so the position
				// maps to the tapped stock. The Integer round trip strips leading zeros, so
				// "00700" becomes "700". Tab 1 is chosen when logged in and tab 2 otherwise.
				String code_for_showing=code_store.get(position_itemclicked);
				is_showTrading=true;
				ConnectionTool.jumpForRTQuote=true;
				ConnectionTool.searching_code=String.valueOf(Integer.valueOf(code_for_showing));
				if(ConnectionTool.isLoginOn){
					((ScrollableTabActivity)Industrytop20.this.getParent().getParent()).setCurrentTab(1);
				}else{
				((ScrollableTabActivity) Industrytop20.this.getParent().getParent())
						.setCurrentTab(2);
				}
			}
		});

		// The content stays hidden behind the loading view until the handler receives 10002, or
		// 10003 hides both.
		industrytop20_linearlayout_all.setVisibility(View.GONE);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		fullscreen_loading_style.setVisibility(View.VISIBLE);

		// The extras are read only when the flag is set; otherwise industry_name and industry_code
		// stay null.
		if (ConnectionTool.isFromClickListView) {
			Intent intent = getIntent();
			industry_name = intent.getStringExtra("industry_name");
			industry_code = intent.getStringExtra("industry_code");
			industry_average = intent.getStringExtra("industry_average");
			industry_leadpercent = intent.getStringExtra("industry_leadpercent");
		}
		url_getallname = getResources().getString(R.string.industry_rt_name);
		
		// Widths are fractions of the screen width, so a 1080-pixel screen gives 1080*1.2/6 = 216
		// px here and 1080*1.15/6 = 207 px for the percent header.
		textview_nominal.setWidth((int)(ConnectionTool.ScreenWidth*1.2/6));
		textview_percent.setWidth((int)(ConnectionTool.ScreenWidth*1.15/6));
		textview_turnover.setWidth((int)(ConnectionTool.ScreenWidth*1.2/6));
		
		getAllName(url_getallname);
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main thread
	 * and may touch views.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// 10001 means the industry list is ready. It selects the industry passed in the intent
			// when the flag is set, and otherwise the first entry.
			if (msg.what == 10001) {
				spinner_adapter.notifyDataSetChanged();
				if (ConnectionTool.isFromClickListView) {
					int position_name = list_name.indexOf(industry_name);
					industrytop20_spinner.setSelection(position_name);
				} else {
					industrytop20_spinner.setSelection(0);
				}
			}
			if (msg.what == 10002) {
				// A stale reply is dropped. For example, a reply tagged 3 that arrives after
				// request 4 was sent is ignored.
				if (msg.arg1 != request_seq.get()) {
					return;
				}
				// listItem_data must be replaced before the new MyAdapter is built, because its
				// constructor rebuilds the row lists from it.
				listItem_data = (ArrayList<HashMap<String, Object>>) msg.obj;
				listview_data_adapter = new MyAdapter();
				industrytop20_listview.setAdapter(listview_data_adapter);
				listview_data_adapter.notifyDataSetChanged();
				fullscreen_loading_style.setVisibility(View.GONE);
				industrytop20_linearlayout_all.setVisibility(View.VISIBLE);
			}
			if (msg.what == 10003) {
				if (msg.arg1 != request_seq.get()) {
					return;
				}
				// On an empty reply, both the loading view and the content are hidden.
				fullscreen_loading_style.setVisibility(View.GONE);
				industrytop20_linearlayout_all.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Appends each parsed entry's IndustryCode and IndustryName at the same index, so a spinner
	 * position also indexes list_code. The first data request is sent before 10001 is posted.
	 */
	public void getAllName(final String url) {
		new Thread() {
			public void run() {
				listItem = dlpf.formatIndexBarContent(ConnectionTool.getFromHttpServer(url));
				if (listItem.size() > 0) {
					for (HashMap<String, String> hs : listItem) {
						list_code.add(hs.get("IndustryCode"));
						list_name.add(hs.get("IndustryName"));
					}
					if (ConnectionTool.isFromClickListView) {
						getSpecificedData(industry_code, column, sort_code);
						current_show_stock_code = industry_code;
					} else {
						getSpecificedData(list_code.get(0), column, sort_code);
						current_show_stock_code = list_code.get(0);
					}
					mHandler.sendEmptyMessage(10001);
				} else {
					// sendEmptyMessage leaves arg1 at 0. If no data request was made, request_seq
					// is still 0, so the handler's stale check passes and the loading view is
					// hidden.
					mHandler.sendEmptyMessage(10003);
				}
			}
		}.start();
	}

	public void getSpecificedData(final String industrycode,
			final String column, final String order) {
		// Each call starts its own thread. Only the reply to the latest request is shown.
		final int seq = request_seq.incrementAndGet();
		new Thread() {
			public void run() {
				// The URL is the resource prefix followed by a query such as
				// industrycode=X&column=Code&order=A.
				String url_going_to_get = getResources()
						.getString(R.string.industry_rt_clicklistview)
						+ "industrycode="
						+ industrycode
						+ "&column="
						+ column
						+ "&order=" + order;
				ArrayList<HashMap<String, Object>> data = mf.formatTop20(ConnectionTool
						.getFromHttpServer(url_going_to_get));
				// An empty parse result is reported as 10003, so the screen is not filled with an
				// empty list.
				if (data.size() > 0) {
					mHandler.obtainMessage(10002, seq, 0, data).sendToTarget();
				} else {
					mHandler.obtainMessage(10003, seq, 0).sendToTarget();
				}
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event goes to the outer ScrollableTabActivity.
		return ((ScrollableTabActivity) this.getParent().getParent()).onKeyDown(keyCode, event);
	}

	// 用于定义listview
	class MyAdapter extends BaseAdapter {
		/**
		 * The constructor takes a snapshot of listItem_data into the parallel lists, so a new
		 * adapter is needed for each reply.
		 */
		LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(Industrytop20.this);
			listview_code.clear();
			code_store.clear();
			listview_name.clear();
			listview_nominal.clear();
			listview_turnover.clear();
			listview_percentchange.clear();
			for (HashMap<String, Object> hs : listItem_data) {
				listview_code.add((String) hs.get("Code"));
				code_store.add((String) hs.get("Code"));
				listview_name.add((String) hs.get("Name"));
				listview_nominal.add((String) hs.get("Nominal"));
				listview_turnover.add((String) hs.get("Turnover"));
				listview_percentchange.add((String) hs.get("PercentChange"));
			}
		}

		public int getCount() {
			return listview_code.size();
		}

		/**
		 * Returns the position itself, and getItemId always returns 0; the row-click handler
		 * relies on position and code_store instead.
		 */
		public Object getItem(int position_itemclicked) {
			return position_itemclicked;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position_itemclicked, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, which avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.industrylistviewadapter, null);
				holder = new ViewHolder();

				holder.code = (CustomTextView) convertView
						.findViewById(R.id.industry_listview_code);
				holder.name = (CustomTextView) convertView
						.findViewById(R.id.industry_listview_name);
				holder.nominal = (CustomTextView) convertView
						.findViewById(R.id.industry_listview_nominal);
				holder.percentchange = (CustomTextView) convertView
						.findViewById(R.id.industry_listview_percentchange);
				holder.turnover = (CustomTextView) convertView
						.findViewById(R.id.industry_listview_turnover);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set listview width
			holder.code.setText(listview_code.get(position_itemclicked));
			// Row widths, as sixths of the screen: name 1.8, nominal and percent 1.2, and turnover
			// 1.25.
			holder.name.setWidth((int)(ConnectionTool.ScreenWidth*1.8/6));
			holder.name.setText(listview_name.get(position_itemclicked));
			holder.nominal.setWidth((int)(ConnectionTool.ScreenWidth*1.2/6));
			holder.nominal.setText(listview_nominal.get(position_itemclicked));
			// The nominal color comes from the percent change with "%" stripped, so "+1.25%" is
			// passed as "+1.25" with black as the fallback resource. A null or empty value gives
			// plain black.
			if(listview_percentchange.get(position_itemclicked)!=null&&!listview_percentchange.get(position_itemclicked).equals("")){
				holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(Industrytop20.this, listview_percentchange.get(position_itemclicked).replace("%",""),R.color.black));
			}else{
				holder.nominal.setTextColor(Industrytop20.this.getResources().getColor(R.color.black));
			}
			holder.percentchange.setWidth((int)(ConnectionTool.ScreenWidth*1.2/6));
			holder.percentchange.setText(listview_percentchange.get(position_itemclicked));
			holder.turnover.setWidth((int)(ConnectionTool.ScreenWidth*1.25/6));
			holder.turnover.setText(listview_turnover.get(position_itemclicked));
			
			// These colors are set on every bind because a recycled row may carry settings from an
			// earlier position.
			holder.code.setTextColor(Color.BLACK);
			holder.name.setTextColor(Color.BLACK);
			holder.percentchange.setTextColor(Color.BLACK);
			holder.turnover.setTextColor(Color.BLACK);

			return convertView;
		}

		private class ViewHolder {
			CustomTextView code;
			CustomTextView name;
			CustomTextView nominal;
			CustomTextView percentchange;
			CustomTextView turnover;
		}
	}
}
