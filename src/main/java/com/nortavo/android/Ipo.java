/*
 * Hosts a three-tab IPO screen inside a parent tab activity, with tabs for upcoming IPOs, listed
 * IPOs and IPO news. Each tab button calls changePageIndex, which shows a full-screen loading
 * overlay, clears the content area, and then either embeds a child activity through the
 * LocalActivityManager or starts a background thread that fetches and parses server data. Worker
 * threads report back through the handler with a message code. The handler applies a result only
 * when that code matches the current pageIndex, then refreshes an adapter's count or swaps in the
 * news view. The two BaseAdapters read the shared item lists directly and size their columns as
 * fractions of the screen width captured in onCreate.
 */
package com.nortavo.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.ipo.IpoFormatter;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Ipo extends ActivityGroup {
	/**
	 * Owns the embedded child activities whose decor views are placed inside ipo_Layout.
	 */
	private LocalActivityManager activityManager;
	private LinearLayout ipo_Layout;
	View contentview;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	int screenWidth;
	/**
	 * The selected tab, 0 to 2. The handler compares it with msg.what so that a reply arriving
	 * after the user has switched tabs is not applied to the wrong list.
	 */
	int pageIndex;
	String searchingName;
	TextView textView;
	TableRow listipo_tabheader, ipo_row1, ipo_row2;
	ArrayList<HashMap<String, Object>> upcominglistItem, listipoItem;
	UpcomingAdapter upcomingAdapter;
	ListIpoAdapter listIpoAdapter;
	ImageView upcomingipo_btn, listipo_btn, iponews_btn;
	String upcomingipo, listipo;
	IpoFormatter IpoF;
	Button iponews_returnbutton;
	View newsview;
	ListView ipo_listview1, ipo_listview3, ipo_list_listview;
	View ipo_listview2;
	LinearLayout fullscreen_loading_style;
	/**
	 * Written by the news worker thread before it sends message 2, and read by the handler when
	 * that message arrives.
	 */
	Intent intent;
	// msg.what: 0 = upcoming list loaded, 1 = listed IPOs loaded, 2 = show news, 3 = no data
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// The overlay is hidden for every message, including the empty-result message 3 sent
			// from tabs 0 and 1. On those tabs the list view stays hidden.
			fullscreen_loading_style.setVisibility(View.GONE);

			// When a reply's code does not match the current tab, the content is left untouched
			// and only the overlay is hidden.
			if ((pageIndex == 0) && (msg.what == 0)) {
				ipo_listview1.setVisibility(View.VISIBLE);
				upcomingAdapter.count = upcominglistItem.size();
				upcomingAdapter.notifyDataSetInvalidated();

			} else if ((pageIndex == 1) && (msg.what == 1)) {
				ipo_listview2.setVisibility(View.VISIBLE);
				// The list object travels in msg.obj, so the worker thread never writes this field
				// itself.
				listipoItem = (ArrayList<HashMap<String, Object>>) msg.obj;
				listIpoAdapter.count = listipoItem.size();
				listIpoAdapter.notifyDataSetInvalidated();

			} else if ((pageIndex == 2) && (msg.what == 2)) {
				// The activity is started under the fixed id "news". The resulting view is kept in
				// newsview so that backToLastParentView can restore it later.
				newsview = activityManager.startActivity("news", intent).getDecorView();
				ipo_Layout.removeAllViews();
				ipo_Layout.addView(newsview, contentViewLayoutParams);
			}

		}
	};

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipo);

		pageIndex = 0;
		searchingName = "";
		upcominglistItem = new ArrayList<HashMap<String, Object>>();
		listipoItem = new ArrayList<HashMap<String, Object>>();
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		activityManager = getLocalActivityManager();
		ipo_Layout = (LinearLayout) findViewById(R.id.ipo_Layout);
		// Embedded activity views use these params and fill the whole content area.
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The header columns take 1, 2.3, 1 and 1.2 sixths of the screen. ListIpoAdapter uses the
		// same fractions, so the rows line up with the header. On a 480-pixel screen the widths
		// are 80, 184, 80 and 96, which total 440.
		listipo_tabheader = (TableRow) findViewById(R.id.listipo_tabheader);
		((TextView) listipo_tabheader.getChildAt(0)).setWidth(screenWidth * 1 / 6);
		((TextView) listipo_tabheader.getChildAt(1)).setWidth((int) (screenWidth * 2.3 / 6));
		((TextView) listipo_tabheader.getChildAt(2)).setWidth(screenWidth * 1 / 6);
		((TextView) listipo_tabheader.getChildAt(3)).setWidth((int) (screenWidth * 1.2 / 6));

		upcomingipo_btn = (ImageView) findViewById(R.id.upcomingipo_btn);
		listipo_btn = (ImageView) findViewById(R.id.listipo_btn);
		iponews_btn = (ImageView) findViewById(R.id.iponews_btn);

		ipo_listview1 = (ListView) findViewById(R.id.ipo_listview1);
		ipo_listview2 = findViewById(R.id.ipo_listview2);
		ipo_listview3 = (ListView) findViewById(R.id.ipo_listview3);
		ipo_list_listview = (ListView) findViewById(R.id.ipo_list_listview);

		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		upcomingipo = getResources().getString(R.string.upcomingipo);
		// A product id of "1", "3" or empty selects the listipo_dl request string. Any other id
		// selects listipo_rt.
		if (ConnectionTool.userProductId.equals("1") || ConnectionTool.userProductId.equals("3") || ConnectionTool.userProductId.equals("")) {
			listipo = getResources().getString(R.string.listipo_dl);
		} else {
			listipo = getResources().getString(R.string.listipo_rt);
		}

		upcomingAdapter = new UpcomingAdapter();
		listIpoAdapter = new ListIpoAdapter();
		IpoF = new IpoFormatter();
		ipo_listview1.setAdapter(upcomingAdapter);
		ipo_list_listview.setAdapter(listIpoAdapter);

		ipo_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Parsing through Integer drops leading zeros, so "00700" is stored as "700". A
				// code that is not a number throws NumberFormatException here.
				ConnectionTool.searching_code = Integer.valueOf(listipoItem.get(arg2).get("code").toString()).toString();
				// The quote screen is opened through the parent activity, not through this group.
				ConnectionTool.jumpToQuote(Ipo.this.getParent());

			}
		});

		upcomingipo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping the tab that is already selected does nothing, so no second request is
				// sent.
				if (pageIndex != 0) {
					upcomingipo_btn.setImageResource(R.drawable.tab_ipolisting_selected);
					listipo_btn.setImageResource(R.drawable.tab_ipolisted_normal);
					iponews_btn.setImageResource(R.drawable.tab_iponews_normal);

					changePageIndex(0);
				}
			}
		});
		listipo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (pageIndex != 1) {
					// Clears the news screen's back-to-list flag before leaving for the listed
					// tab.
					Ipo_news.isBackToNewsList = false;
					listipo_btn.setImageResource(R.drawable.tab_ipolisted_selected);
					upcomingipo_btn.setImageResource(R.drawable.tab_ipolisting_normal);
					iponews_btn.setImageResource(R.drawable.tab_iponews_normal);

					changePageIndex(1);
				}
			}
		});
		iponews_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (pageIndex != 2) {
					iponews_btn.setImageResource(R.drawable.tab_iponews_selected);
					listipo_btn.setImageResource(R.drawable.tab_ipolisted_normal);
					upcomingipo_btn.setImageResource(R.drawable.tab_ipolisting_normal);
					changePageIndex(2);
				}
			}
		});

		// Loads tab 0 as soon as the activity is created.
		changePageIndex(pageIndex);

		iponews_returnbutton = (Button) findViewById(R.id.iponews_returnbutton);
		iponews_returnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("qwqwqwqwqwqwqwqwqw", "ttttttttttttttttttttttttttttttttttttt");
				((ScrollableTabActivity) (Ipo.this.getParent())).forMoreBackPage();

			}
		});

		ConnectionTool.changeImageViewMatrix(this, R.drawable.tab_ipolisting_selected, 0, 0, upcomingipo_btn, listipo_btn, iponews_btn);
	}

	/**
	 * Every branch shows the overlay, empties ipo_Layout and hides the other tabs' views before it
	 * starts loading. The overlay stays up until the handler receives a message.
	 */
	private void changePageIndex(final int index) {
		pageIndex = index;
		if (index == 0) {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			ipo_Layout.removeAllViews();
			ipo_Layout.setVisibility(View.VISIBLE);
			ipo_listview2.setVisibility(View.GONE);
			ipo_listview3.setVisibility(View.GONE);
			// This local intent shadows the field that the news tab uses.
			Intent intent = new Intent(this, IpoPage_ListIpo_One.class);
			changeTab(IpoPage_ListIpo_One.class.getName(), intent);
		} else if (index == 1) {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			ipo_Layout.removeAllViews();
			ipo_Layout.setVisibility(View.GONE);
			ipo_listview1.setVisibility(View.GONE);
			ipo_listview3.setVisibility(View.GONE);
			sendRequestListIpo();
		} else {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			ipo_Layout.removeAllViews();
			ipo_Layout.setVisibility(View.VISIBLE);
			ipo_listview1.setVisibility(View.GONE);
			ipo_listview2.setVisibility(View.GONE);
			sendRequestIpoNews();
		}

	}

	/**
	 * Clears every embedded activity before starting the new one, so the group hosts only one
	 * child at a time. FLAG_ACTIVITY_CLEAR_TOP asks for an existing instance to be brought back
	 * rather than a new one stacked on top.
	 */
	public void changeTab(final String id, final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ipo_Layout.removeAllViews();
		activityManager.removeAllActivities();
		contentview = activityManager.startActivity(id, intent).getDecorView();
		ipo_Layout.addView(contentview, contentViewLayoutParams);
	}

	private void sendRequestUpcoming() {

		new Thread() {
			public void run() {
				super.run();
				upcominglistItem.clear();
				// The field is replaced with the formatter's result. The handler then sizes the
				// adapter from it.
				upcominglistItem = IpoF.formatUpcomingIpo(ConnectionTool.getFromHttpServer(upcomingipo));

				// One or more parsed rows count as success. An empty result sends message 3, which
				// only hides the overlay.
				if (upcominglistItem.size() >= 1) {
					Message m = new Message();
					m.what = 0;
					handler.sendMessage(m);
				} else {
					handler.sendEmptyMessage(3);
				}
			};
		}.start();

	}

	private void sendRequestListIpo() {

		new Thread() {
			public void run() {
				super.run();
				// The new list is handed to the main thread, which replaces the list reference
				// rather than filling it. getView reads the field on each call, so it sees the new list.
				ArrayList<HashMap<String, Object>> result = IpoF.formatListIpo(ConnectionTool.getFromHttpServer(listipo));

				if (result.size() >= 1) {
					Message m = new Message();
					m.what = 1;
					m.obj = result;
					handler.sendMessage(m);
				} else {
					handler.sendEmptyMessage(3);
				}
			};
		}.start();

	}

	/**
	 * No network call is made here. The worker builds the intent and posts message 2, and the
	 * handler then starts Ipo_news on the main thread.
	 */
	private void sendRequestIpoNews() {
		new Thread() {
			public void run() {
				super.run();
				intent = new Intent(Ipo.this, Ipo_news.class);
				// The "news_type" extra is set to "ipo" for the news screen.
				intent.putExtra("news_type", "ipo");
				Message m = new Message();
				m.what = 2;
				handler.sendMessage(m);
			};
		}.start();
	}

	/**
	 * Any id starts or reuses its activity. Only "newsContent" replaces the visible content,
	 * sliding the current child out to the left and the new view in. The method needs ipo_Layout
	 * to hold at least one child.
	 */
	public void changeContent(final String id, final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentview = activityManager.startActivity(id, intent).getDecorView();
		if (id.equals("newsContent")) {
			ipo_Layout.getChildAt(0).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			contentview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			ipo_Layout.removeAllViews();
			ipo_Layout.addView(contentview, contentViewLayoutParams);
		}
	}

	/**
	 * Shows the upcoming list from upcominglistItem. The handler sets count only after data
	 * arrives, so the list stays empty until the first successful load.
	 */
	class UpcomingAdapter extends BaseAdapter {
		public int count;

		private LayoutInflater mInflater;

		public UpcomingAdapter() {
			count = 0;
			mInflater = getLayoutInflater();
		}

		public int getCount() {

			return count;
		}

		public Object getItem(final int position) {
			return null;
		}

		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Column widths are set only when a row is first inflated. Recycled rows keep the widths
		 * they already have.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			UpcomingHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ipo_upcoming, null);
				holder = new UpcomingHolder();

				// These shared fields are overwritten for each newly inflated row, and they are
				// used only to set that row's widths.
				ipo_row1 = (TableRow) convertView.findViewById(R.id.ipo_row1);
				ipo_row2 = (TableRow) convertView.findViewById(R.id.ipo_row2);
				((TextView) ipo_row1.getChildAt(0)).setWidth((int) (screenWidth * 1.2 / 5));
				((TextView) ipo_row1.getChildAt(1)).setWidth((int) (screenWidth * 1.3 / 5));
				((TextView) ipo_row1.getChildAt(2)).setWidth((int) (screenWidth * 0.3 / 5));
				((TextView) ipo_row1.getChildAt(3)).setWidth((int) (screenWidth * 1.1 / 5));
				((TextView) ipo_row1.getChildAt(4)).setWidth((int) (screenWidth * 1.1 / 5));

				((TextView) ipo_row2.getChildAt(0)).setWidth((int) (screenWidth * 1.2 / 5));
				((TextView) ipo_row2.getChildAt(1)).setWidth((int) (screenWidth * 1.3 / 5));
				((TextView) ipo_row2.getChildAt(2)).setWidth((int) (screenWidth * 0.3 / 5));
				((TextView) ipo_row2.getChildAt(3)).setWidth((int) (screenWidth * 1.1 / 5));
				((TextView) ipo_row2.getChildAt(4)).setWidth((int) (screenWidth * 1.1 / 5));

				// The row's TextViews are stored in a holder tag, so recycled rows skip the
				// findViewById lookups.
				holder.code = (TextView) (convertView.findViewById(R.id.ipo_code));
				holder.appperiod = (TextView) (convertView.findViewById(R.id.appperiod));
				holder.listdate = (TextView) (convertView.findViewById(R.id.listdate));
				holder.ipo_boardlot = (TextView) (convertView.findViewById(R.id.ipo_boardlot));
				holder.offerp = (TextView) (convertView.findViewById(R.id.offerp));
				holder.ipo_currency = (TextView) (convertView.findViewById(R.id.ipo_currency));

				convertView.setTag(holder);
			} else {
				holder = (UpcomingHolder) convertView.getTag();
			}

			// Each row's widths are 1.2, 1.3, 0.3, 1.1 and 1.1 fifths of the screen, which adds up
			// to the full width. On a 480-pixel screen they come to 115, 124, 28, 105 and 105
			// pixels.
			try {
				// A missing key or a bad index throws and is caught below. A recycled row then
				// keeps whatever text it showed before.
				HashMap<String, Object> map = upcominglistItem.get(position);
				String tempStr = ((String) map.get("code")) + " " + ((String) map.get("name")) + " " + "(" + getResources().getString(R.string.industry) + ":"
						+ (String) map.get("industry") + ")";
				holder.code.setText(tempStr);
				String tempStr1 = (String) map.get("appperiod");
				// Every language except "en" has all spaces removed from the application period,
				// so "A - B" becomes "A-B". English keeps the text as it is.
				if (ConnectionTool.checkLan("sc")) {
					holder.appperiod.setText(getResources().getString(R.string.appperiod) + " " + tempStr1.replaceAll(" ", "").trim());
				} else if (ConnectionTool.checkLan("en")) {
					holder.appperiod.setText(getResources().getString(R.string.appperiod) + " " + tempStr1);
				} else {
					holder.appperiod.setText(getResources().getString(R.string.appperiod) + " " + tempStr1.replaceAll(" ", "").trim());
				}
				holder.listdate.setText((String) map.get("listdate"));
				holder.ipo_currency.setText((String) map.get("currency"));
				holder.ipo_boardlot.setText((String) map.get("boardlot"));
				holder.offerp.setText((String) map.get("offerp"));
				holder.code.setTextColor(Color.BLACK);
				holder.appperiod.setTextColor(Color.BLACK);
				holder.listdate.setTextColor(Color.BLACK);
				holder.ipo_currency.setTextColor(Color.BLACK);
				holder.ipo_boardlot.setTextColor(Color.BLACK);
				holder.offerp.setTextColor(Color.BLACK);
			} catch (Exception e) {
			}
			return convertView;

		}
	}

	class UpcomingHolder {
		TextView code, appperiod, listdate, ipo_boardlot, offerp, ipo_currency;
	}

	/**
	 * Shows the listed IPOs. It reads listipoItem on each getView call, so it picks up the list
	 * the handler swapped in.
	 */
	class ListIpoAdapter extends BaseAdapter {
		public int count;

		private LayoutInflater mInflater;

		public ListIpoAdapter() {
			count = 0;
			mInflater = LayoutInflater.from(Ipo.this);
		}

		public int getCount() {

			return count;
		}

		/**
		 * Returns the position itself, and getItemId always returns 0. Neither one is used by the
		 * click listener, which indexes listipoItem directly.
		 */
		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return 0;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ListIpoHolder holder;
			if (convertView == null) {
				holder = new ListIpoHolder();
				convertView = mInflater.inflate(R.layout.ipo_listipo_item, null);
				holder.code = (TextView) convertView.findViewById(R.id.ipo_item_code);
				holder.code.setWidth(screenWidth * 1 / 6);
				holder.name = (TextView) convertView.findViewById(R.id.ipo_item_name);
				holder.name.setWidth((int) (screenWidth * 2.3 / 6));
				holder.nominal = (TextView) convertView.findViewById(R.id.ipo_item_nominal);
				holder.nominal.setWidth(screenWidth * 1 / 6);
				holder.changeper = (TextView) convertView.findViewById(R.id.ipo_item_changeper);
				holder.changeper.setWidth((int) (screenWidth * 1.2 / 6));
				convertView.setTag(holder);
			} else {
				holder = (ListIpoHolder) convertView.getTag();
			}
			try {
				HashMap<String, Object> map = listipoItem.get(position);
				holder.code.setText((String) map.get("code"));
				holder.name.setText((String) map.get("name"));
				holder.nominal.setText((String) map.get("nominal"));
				holder.changeper.setText((String) map.get("percenchange"));

				holder.code.setTextColor(Color.BLACK);
				holder.name.setTextColor(Color.BLACK);
				holder.nominal.setTextColor(Color.BLACK);
				holder.changeper.setTextColor(Color.BLACK);

				// A value such as "+1.25%" loses its percent sign and parses to 1.25. The first
				// element of the array returned by ColorArrowUtil becomes the nominal price
				// colour. An empty value leaves the price black. A missing key throws and is
				// caught.
				if ((map.get("percenchange").toString() != null) && !map.get("percenchange").toString().equals("")) {
					int[] iarray = ColorArrowUtil
							.getCurrentColorArrowInt(Ipo.this, Double.valueOf(Double.parseDouble(map.get("percenchange").toString().replace("%", ""))),
									R.color.black);
					holder.nominal.setTextColor(iarray[0]);

				} else {
					holder.nominal.setTextColor(getResources().getColor(R.color.black));
				}
			} catch (Exception e) {
			}
			return convertView;
		}

	}

	/**
	 * Always returns false without calling super, so this activity skips the default key handling
	 * and reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Resets the return button so that it pages back in the parent again. It then slides the
	 * current child out to the right and puts the saved news view back in. The method needs
	 * newsview to be set, which happens only after the news tab has loaded.
	 */
	public void backToLastParentView() {
		iponews_returnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ScrollableTabActivity) (Ipo.this.getParent())).forMoreBackPage();

			}
		});
		ipo_Layout.getChildAt(0).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		ipo_Layout.removeAllViews();
		newsview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		ipo_Layout.addView(newsview);
	}
	
	/**
	 * Only code, name, nominal and changeper are assigned by ListIpoAdapter.
	 */
	private class ListIpoHolder {
		TextView code, name, nominal, changeper, listdate, offerprice, currency,openonlistdate, accchg;
	}
}
