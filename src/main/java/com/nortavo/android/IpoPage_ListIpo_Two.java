/*
 * Shows a list of upcoming IPOs that is downloaded once when the activity is created. sendRequest
 * shows a loading overlay and fetches and parses the upcoming-IPO URL on a worker thread. It then
 * messages the handler, which either swaps in the new rows and refreshes the adapter or clears the
 * rows and hides the list. The adapter reads rows from listItem by position and sizes its columns
 * from the screen width. Tapping a row, or the outer layout once rows exist, asks the Ipo parent
 * to switch to the IpoPage_ListIpo_One tab.
 */
package com.nortavo.android;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.talrotia.android.ipo.IpoFormatter;
import com.talrotia.components.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * upcoming page
 */
public class IpoPage_ListIpo_Two extends Activity {

	LinearLayout ipopagetwo_linearlayout_all;
	ListView ipopagetwo_listview;
	IpoPage_ListIpo_Two_Adapter adapter;
	/**
	 * One map per IPO, read by getView under the keys code, name, industry, appperiod, listdate,
	 * boardlot, offerp and admissionfee.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	String ipopage_listipo_two_url;
	IpoFormatter IpoF;
	LinearLayout fullscreen_loading_style;
	/**
	 * Reassigned to the cells of whichever row view was inflated last; they are only used while
	 * sizing that new row.
	 */
	TableRow ipo_row1, ipo_row2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipopage_listipo_two);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		listItem = new ArrayList<HashMap<String, Object>>();
		ipopage_listipo_two_url = getResources().getString(R.string.upcomingipo);
		IpoF = new IpoFormatter();
		ipopagetwo_linearlayout_all = (LinearLayout) findViewById(R.id.ipopagetwo_linearlayout_all);
		ipopagetwo_listview = (ListView) findViewById(R.id.ipopagetwo_listview);
		adapter = new IpoPage_ListIpo_Two_Adapter();
		ipopagetwo_listview.setAdapter(adapter);
		// Every row opens the same tab whatever its position. The cast assumes this activity runs
		// inside an Ipo parent.
		ipopagetwo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getBaseContext(), IpoPage_ListIpo_One.class);
				intent.putExtra("name", "ipo");
				((Ipo) getParent()).changeTab("IpoPage_ListIpo_One", intent);
			}
		});
		ipopagetwo_linearlayout_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the rows arrive, or after an empty result cleared them, do nothing.
				if (listItem.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), IpoPage_ListIpo_One.class);
					intent.putExtra("name", "ipo");
					((Ipo) getParent()).changeTab("IpoPage_ListIpo_One", intent);
				}
			}
		});
		// Called only from onCreate, so resuming the activity does not reload the list.
		sendRequest();
	}

	public void sendRequest() {
		// The overlay stays visible until the handler runs, which it does for both outcomes.
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				// The parsed result is handed to the handler, which replaces the list object on the
				// UI thread, so listItem must be read again after that, not kept from before.
				ArrayList<HashMap<String, Object>> result = IpoF.formatUpcomingIpo(ConnectionTool.getFromHttpServer(ipopage_listipo_two_url));
				Log.e("listItem:", result.toString());
				// A parse result with 0 rows sends code 3 instead of an empty list.
				if (result.size() > 0) {
					Message m = new Message();
					m.what = 0;
					m.obj = result;
					handler.sendMessage(m);
				}else{
					handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}

	/**
	 * It is built as a field, so it binds to the thread that creates the activity. Every message
	 * first hides the overlay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fullscreen_loading_style.setVisibility(View.GONE);
			// Code 0 carries the row list in obj. Any other code clears the rows and hides the
			// ListView, and this class never makes the ListView visible again.
			if(msg.what==0){
				listItem = (ArrayList<HashMap<String, Object>>) msg.obj;
				// getCount returns this field, so it is set before notifyDataSetChanged; with no
				// rows it keeps its previous value.
				adapter.count = listItem.size();
				adapter.notifyDataSetChanged();
			}else{
				listItem.clear();
				ipopagetwo_listview.setVisibility(View.GONE);
			}
			
		}
	};

	/**
	 * The row count comes from the public count field, not from listItem. Because getItem returns
	 * null, rows are fetched from listItem by position inside getView.
	 */
	class IpoPage_ListIpo_Two_Adapter extends BaseAdapter {

		public int count = 0;
		LinearLayout codeandname_linearlayout, codeandname_linearlayout2, industry_linearlayout2;
		private LayoutInflater mInflater;

		public IpoPage_ListIpo_Two_Adapter() {

			mInflater = getLayoutInflater();
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated and sized only when no recycled view is offered. A recycled view
		 * reuses the UpcomingHolder stored in its tag and keeps its earlier widths.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			UpcomingHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ipopage_listipo_two_adapter, null);

				holder = new UpcomingHolder();
				// Each of the two table rows has five cells. Cells 0, 1, 3 and 4 get 1.2/5 of
				// ConnectionTool.ScreenWidth and cell 2 gets 0.01/5, so a width of 1000 gives 240,
				// 240, 2, 240 and 240 after int truncation.
				ipo_row1 = (TableRow) convertView.findViewById(R.id.ipo_row1);
				ipo_row2 = (TableRow) convertView.findViewById(R.id.ipo_row2);
				((CustomTextView) ipo_row1.getChildAt(0)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row1.getChildAt(1)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row1.getChildAt(2)).setWidth((int) (ConnectionTool.ScreenWidth * 0.01 / 5.0));
				((CustomTextView) ipo_row1.getChildAt(3)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row1.getChildAt(4)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row2.getChildAt(0)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row2.getChildAt(1)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row2.getChildAt(2)).setWidth((int) (ConnectionTool.ScreenWidth * 0.01 / 5.0));
				((CustomTextView) ipo_row2.getChildAt(3)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				((CustomTextView) ipo_row2.getChildAt(4)).setWidth((int) (ConnectionTool.ScreenWidth * 1.2 / 5.0));
				// ipo_code is set to 0.5/5 of the screen width, which is 100 at a width of 1000.
				holder.code = (CustomTextView) convertView.findViewById(R.id.ipo_code);
				((CustomTextView) convertView.findViewById(R.id.ipo_code)).setWidth((int) (ConnectionTool.ScreenWidth * 0.5 / 5.0));
				holder.appperiod = (CustomTextView) convertView.findViewById(R.id.appperiod);
				holder.listdate = (CustomTextView) convertView.findViewById(R.id.listdate);
				holder.ipo_boardlot = (CustomTextView) convertView.findViewById(R.id.ipo_boardlot);
				holder.offerp = (CustomTextView) convertView.findViewById(R.id.offerp);
				// The holder's ipo_currency field points at the admission-fee view and receives
				// the admissionfee value below.
				holder.ipo_currency = (CustomTextView) convertView.findViewById(R.id.ipo_admissionfee);
				convertView.setTag(holder);
			} else {
				holder = (UpcomingHolder) convertView.getTag();
			}
			// All binding sits in one try. Any exception, such as a position outside listItem,
			// leaves the row showing whatever text it last had.
			try {
				HashMap<String, Object> map = listItem.get(position);
				// This builds code, a space, name, then the industry label and value in brackets.
				// A missing key prints as null through string concatenation.
				String s = map.get("code")+" "+ map.get("name") + " (" + getResources().getString(R.string.industry) + ":" + map.get("industry") + ")";
				holder.code.setText(s);
				String apperio = (String) map.get("appperiod");
				// When the language is not English, every space is removed from the application
				// period, so "10 - 15" becomes "10-15". English text is shown as received.
				if(!ConnectionTool.checkLan("en")){
					holder.appperiod.setText(getResources().getString(R.string.appperiod) +" "+ apperio.replaceAll(" ","").trim() );
				}else{
					holder.appperiod.setText(getResources().getString(R.string.appperiod) +" "+ apperio);
				}
				holder.listdate.setText((String) map.get("listdate"));
				holder.ipo_currency.setText((String) map.get("admissionfee"));
				holder.ipo_boardlot.setText((String) map.get("boardlot"));
				holder.offerp.setText((String) map.get("offerp"));
				// Colours are applied on every bind, so recycled rows get them as well as new
				// ones.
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

		CustomTextView name, industry, code, appperiod, listdate, ipo_boardlot, offerp, ipo_currency;
	}

	/**
	 * Key events go to the grandparent, which must be a ScrollableTabActivity, and its return
	 * value reports whether the key was handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ((ScrollableTabActivity) getParent().getParent()).onKeyDown(keyCode, event);
	}

}
