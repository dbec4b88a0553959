/*
 * Shows two industry lists side by side in the page flow, each row giving an industry's name and
 * average change plus its leading stock and that stock's percent change. getData fetches both
 * lists from URLs held in string resources on a background thread, and IndustryFormatter parses
 * them. A Handler message then returns control to the UI thread, where makeupTextView builds one
 * row per entry. Screen width is kept in the static ConnectionTool.ScreenWidth, and every column
 * width is derived from it, so onCreate must store it before any row is built. Row clicks drive
 * the enclosing Industry and ScrollableTabActivity parents through casts on getParent().
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrotia.android.formatter.IndustryFormatter;
import com.talrotia.components.CustomTextView;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted as a child of an Industry activity that is itself inside a ScrollableTabActivity;
 * the casts in the click handlers and onKeyDown throw ClassCastException otherwise.
 */
public class Industryupanddown extends Activity {
	ScrollView industry_scrollview;
	LinearLayout industryupanddown_linearlayout_all;
	LinearLayout linearlayout_listview_up;
	LinearLayout linearlayout_listview_down;
	String url_up, url_down;
	/**
	 * These six up lists and the six down lists below are parallel: index i in each list describes
	 * the same row, since all six are appended together in the handler loop.
	 */
	List<String> industry_name_up;
	List<String> industry_average_up;
	List<String> industry_leadname_up;
	List<String> industry_leadname_percent_up;
	List<String> industrycode_up;
	List<String> code_up;
	List<String> industry_name_down;
	List<String> industry_average_down;
	List<String> industry_leadname_down;
	List<String> industry_leadname_percent_down;
	List<String> industrycode_down;
	List<String> code_down;
	LinearLayout linearlayout_title_up;
	LinearLayout linearlayout_average_up;
	LinearLayout linearlayout_title_down;
	LinearLayout linearlayout_average_down;
	TextView text_up_avg;
	TextView text_up_stock;
	TextView text_down_avg;
	TextView text_down_stock;
	TextView text_industry_title_up;
	TextView text_industry_title_down;
    LinearLayout.LayoutParams params_tv;
    /**
     * Raw formatter results, replaced on the worker thread; getData reads the element at index 1
     * as the list of row maps.
     */
    ArrayList<Object> listItem_up;
    ArrayList<Object> listItem_down;
    /**
     * Row maps filled on the worker thread before message 1 is sent and read on the UI thread
     * after it arrives; getData appends with addAll and never clears them.
     */
    ArrayList<HashMap<String, String>> listItem_forup;
    ArrayList<HashMap<String, String>> listItem_fordown;
    LinearLayout fullscreen_loading_style;
	// Builds both lists on the UI thread once the data has been loaded
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1 is handled; getData's thread sends it once both downloads have been
			// parsed.
			if (msg.what == 1) {
				fullscreen_loading_style.setVisibility(View.GONE);
				if (msg.what == 1) {
					// Each map yields six values under fixed keys; a missing key gives null, which
					// is stored and passed on to makeupTextView as is.
					if (listItem_forup.size() > 0) {
					for (HashMap<String,String> hs : listItem_forup) {
						industry_name_up.add(hs.get("IndustryName"));
						industry_average_up.add(hs.get("Average"));
						industry_leadname_up.add(hs.get("LeadName"));
						industry_leadname_percent_up.add(hs
								.get("PercentChange"));
						industrycode_up.add(hs.get("IndustryCode"));
						code_up.add(hs.get("Code"));
						makeupTextView(linearlayout_listview_up,
								hs.get("IndustryName"), hs.get("Average"),
								hs.get("LeadName"), hs.get("PercentChange"),
								hs.get("IndustryCode"),hs.get("Code"));
					}} else {
						// With no rows, the list shows the industry_tips string centred instead,
						// so the section is never blank.
						TextView tv = new TextView(Industryupanddown.this);
						tv.setText(R.string.industry_tips);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setTextSize(23);
						linearlayout_listview_up.addView(tv,params_tv);
						linearlayout_listview_up.setGravity(Gravity.CENTER);
					}
					if (listItem_fordown.size() > 0) {
					for (HashMap<String,String> hs  : listItem_fordown) {
						
						industry_name_down.add(hs.get("IndustryName"));
						industry_average_down.add(hs.get("Average"));
						industry_leadname_down.add(hs.get("LeadName"));
						industry_leadname_percent_down.add(hs
								.get("PercentChange"));
						industrycode_down.add(hs.get("IndustryCode"));
						code_down.add(hs.get("Code"));
						makeupTextView(linearlayout_listview_down,
								hs.get("IndustryName"), hs.get("Average"),
								hs.get("LeadName"), hs.get("PercentChange"),
								hs.get("IndustryCode"),hs.get("Code"));
					}} else {
						TextView tv = new TextView(Industryupanddown.this);
						tv.setText(R.string.industry_tips);
						tv.setTextSize(23);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						linearlayout_listview_down.addView(tv,params_tv);
						linearlayout_listview_down.setGravity(Gravity.CENTER);

					}
					// The content is revealed only after both lists are built, which matches
					// getData hiding it before the fetch.
					industryupanddown_linearlayout_all.setVisibility(View.VISIBLE);
				}
			}

		};
	};
	IndustryFormatter industryformatter;
	/**
	 * Order matters here: the views, the lists and ScreenWidth must all exist before getData,
	 * because the handler and makeupTextView use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industryupanddown);
		text_industry_title_up = (TextView)findViewById(R.id.text_industry_title_up);
		text_industry_title_down = (TextView)findViewById(R.id.text_industry_title_down);
		text_industry_title_up.getPaint().setFakeBoldText(true);
		text_industry_title_down.getPaint().setFakeBoldText(true);
		params_tv = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Reset on every creation; the left-half row click sets it to true just before opening
		// Industrytop20.
		ConnectionTool.isFromClickListView = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Global pixel width that every cell width is derived from; for example a 1080 px screen
		// gives 540 px header cells.
		ConnectionTool.ScreenWidth = dm.widthPixels;
		industry_scrollview = (ScrollView) findViewById(R.id.industry_scrollview);
		industryupanddown_linearlayout_all = (LinearLayout) findViewById(R.id.industryupanddown_linearlayout_all);
		listItem_up = new ArrayList<Object>();
		listItem_down = new ArrayList<Object>();
		listItem_forup = new ArrayList<HashMap<String, String>>();
		listItem_fordown = new ArrayList<HashMap<String, String>>();
		text_up_avg = ((CustomTextView) findViewById(R.id.text_up_avg));
		text_up_stock= ((CustomTextView) findViewById(R.id.text_up_stock));
		text_down_avg= ((CustomTextView) findViewById(R.id.text_down_avg));
		text_down_stock = ((CustomTextView) findViewById(R.id.text_down_stock));
		
		// Multiplication runs before integer division, so an odd width such as 1081 gives 1081*1/2
		// = 540.
		text_up_avg.setWidth(ConnectionTool.ScreenWidth*1/2);
		text_up_stock.setWidth(ConnectionTool.ScreenWidth*1/2);
		text_down_avg.setWidth(ConnectionTool.ScreenWidth*1/2);
		text_down_stock.setWidth(ConnectionTool.ScreenWidth*1/2);
		
		
		industry_name_up = new ArrayList<String>();
		industry_average_up = new ArrayList<String>();
		industry_leadname_up = new ArrayList<String>();
		industry_leadname_percent_up = new ArrayList<String>();
		industrycode_up = new ArrayList<String>();
		code_up = new ArrayList<String>();

		industry_name_down = new ArrayList<String>();
		industry_average_down = new ArrayList<String>();
		industry_leadname_down = new ArrayList<String>();
		industry_leadname_percent_down = new ArrayList<String>();
		industrycode_down = new ArrayList<String>();
		code_down = new ArrayList<String>();

		linearlayout_title_up = (LinearLayout) findViewById(R.id.linearlayout_title_up);
		linearlayout_average_up = (LinearLayout) findViewById(R.id.linearlayout_average_up);
		linearlayout_listview_up = (LinearLayout) findViewById(R.id.linearlayout_listview_up);



		linearlayout_title_down = (LinearLayout) findViewById(R.id.linearlayout_title_down);
		linearlayout_average_down = (LinearLayout) findViewById(R.id.linearlayout_average_down);
		linearlayout_listview_down = (LinearLayout) findViewById(R.id.linearlayout_listview_down);

		url_up = getResources().getString(R.string.industry_rt_up);
		url_down = getResources().getString(R.string.industry_rt_down);
		

		fullscreen_loading_style  = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		industryformatter = new IndustryFormatter();
		getData();

	}

	/**
	 * Shows the loading overlay and hides the content, then performs the two HTTP fetches one
	 * after the other on a new thread; the thread touches no views and hands off to mHandler.
	 */
	public void getData() {
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		industryupanddown_linearlayout_all.setVisibility(View.GONE);
		
		new Thread() {
			public void run() {
				listItem_up = industryformatter.formatForIndustryUpAndDown(ConnectionTool.getFromHttpServer(url_up));
				listItem_down = industryformatter.formatForIndustryUpAndDown(ConnectionTool.getFromHttpServer(url_down));
				// Only a non-empty result is unpacked; its element at index 1 is cast to the
				// row-map list and appended.
				if (listItem_up.size() > 0) {listItem_forup.addAll((ArrayList<HashMap<String, String>>) listItem_up.get(1));}
				if (listItem_down.size() > 0) {listItem_fordown.addAll((ArrayList<HashMap<String, String>>) listItem_down.get(1));}
				// Sent whether or not rows were found, so the overlay is always dismissed and an
				// empty list shows the tips text.
				mHandler.sendEmptyMessage(1);
			}
		}.start();

	}
	/***
	 * 
	 * @param linearlayout
	 *            parent layout
	 * @param industryname
	 * @param average
	 * @param leadname
	 * @param leadpercent
	 */
    public void makeupTextView(LinearLayout linearlayout, String industryname,
			String average, String leadname, String leadpercent,
			final String industrycode,final String Code) {
		// Each row is a vertical container holding a horizontal pair of columns and then a 1 px
		// black divider spanning the screen.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout linearlayout_addall = new LinearLayout(this);
		LinearLayout linearlayout_addtwo = new LinearLayout(this);
		LinearLayout linearlayout_left = new LinearLayout(this);
		LinearLayout linearlayout_right = new LinearLayout(this);
		LinearLayout linearlayout_divider = new LinearLayout(this);
		linearlayout_addall.setOrientation(linearlayout_addall.VERTICAL);
		linearlayout_addtwo.setOrientation(linearlayout_addtwo.HORIZONTAL);
		linearlayout_left.setOrientation(linearlayout_left.VERTICAL);
		linearlayout_right.setOrientation(linearlayout_right.VERTICAL);
		linearlayout_divider.setOrientation(linearlayout_divider.HORIZONTAL);
		final CustomTextView textview_stockname = new CustomTextView(this);
		
		final CustomTextView textview_leadname = new CustomTextView(this);
		
		TextView textview_stockpercent = new TextView(this);
		TextView textview_leadpercent = new TextView(this);
		TextView textview_divider = new TextView(this);
		textview_divider.setGravity(Gravity.CENTER_HORIZONTAL);
		// The left column is 46% of the screen and the right column 50%; on a 1000 px screen that
		// is 460 and 500 px, with 10 px left padding on each column.
		textview_stockname.setWidth(ConnectionTool.ScreenWidth*46/100);
		textview_leadname.setWidth(ConnectionTool.ScreenWidth*1/2);
		textview_stockpercent.setWidth(ConnectionTool.ScreenWidth*46/100);
		textview_leadpercent.setWidth(ConnectionTool.ScreenWidth*1/2);
		textview_divider.setWidth(ConnectionTool.ScreenWidth);
		textview_divider.setHeight(1);
		textview_divider.setBackgroundColor(Color.BLACK);

		textview_stockname.setText(industryname);
		textview_stockname.setTextColor(Color.BLACK);
		textview_stockname.setTextSize(17);
		textview_leadname.setText(leadname);
		textview_leadname.setTextSize(17);
		textview_leadname.setTextColor(Color.BLACK);
		textview_stockname.setSingleLine(true);
		textview_leadname.setSingleLine(true);
		textview_stockpercent.setSingleLine(true);
		textview_leadpercent.setSingleLine(true);
		textview_stockpercent.setText(average);
		// A null or empty average is drawn black; otherwise ColorArrowUtil picks the colour from
		// the value with "%" stripped, for example "+1.25%" becomes "+1.25", with black as the
		// fallback colour id.
		if (average == null || average.equals("")) {
			textview_stockpercent.setTextColor(getResources().getColor(
					R.color.black));
		} else {
			textview_stockpercent.setTextColor(ColorArrowUtil.getCurrentColorInt(Industryupanddown.this, average.replace("%", ""), R.color.black));
		}
		textview_stockpercent.getPaint().setFakeBoldText(true);
		textview_stockpercent.setTextSize(17);
		// String concatenation turns a null leadpercent into "(null)".
		textview_leadpercent.setText("(" + leadpercent + ")");
		textview_leadpercent.setTextColor(Color.BLACK);
		textview_leadpercent.setTextSize(17);
		linearlayout_left.addView(textview_stockname);
		linearlayout_left.addView(textview_stockpercent);
		linearlayout_right.addView(textview_leadname);
		linearlayout_right.addView(textview_leadpercent);
		linearlayout_divider.addView(textview_divider);
		linearlayout_left.setPadding(10, 4, 0, 4);
		linearlayout_right.setPadding(10, 4, 0, 4);
		linearlayout_addtwo.addView(linearlayout_left);
		linearlayout_addtwo.addView(linearlayout_right);
		linearlayout_addall.addView(linearlayout_addtwo,params);
		linearlayout_addall.addView(linearlayout_divider,params);
		// The finished row is appended, so rows appear in the order the handler loops over the
		// maps.
		linearlayout.addView(linearlayout_addall, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The left half switches the parent Industry page to the top-20 view: it sets pageIndex 1,
		// swaps the two tab images, clears the container and the activity manager, then starts
		// Industrytop20 with this row's name, code, average and lead percent and embeds its decor
		// view.
		linearlayout_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((Industry)getParent()).pageIndex=1;
				((Industry) getParent()).industry_upanddown.setImageResource(R.drawable.tab_leading_normal);
				((Industry) getParent()).industry_top20
						.setImageResource(R.drawable.tab_top20cons_selected);
				Intent intent = new Intent(Industryupanddown.this,
						Industrytop20.class);
				intent.putExtra("industry_name", industryname);
				intent.putExtra("industry_code", industrycode);
				intent.putExtra("industry_average", average);
				intent.putExtra("industry_leadpercent", leadpercent);
				// Set before the new activity is started, so it already holds while that activity
				// is created.
				ConnectionTool.isFromClickListView = true;
				((Industry) getParent()).industry_forall.removeAllViews();
				((Industry) getParent()).activitymanager.removeAllActivities();
				View viewtop20 = ((Industry) getParent()).activitymanager
						.startActivity("industrytop20", intent).getDecorView();
				((Industry) getParent()).industry_forall.addView(viewtop20,
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));

			}
		});
		// The right half opens a real-time quote for the leading stock by setting shared static
		// flags and then switching the grandparent's tab: tab 1 when logged in, otherwise tab 2.
		linearlayout_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Industrytop20.is_showTrading = true;
				ConnectionTool.jumpForRTQuote = true;
				// The Integer round trip strips leading zeros, for example "000123" becomes "123";
				// non-numeric or null input throws NumberFormatException.
				ConnectionTool.searching_code = String.valueOf(Integer.valueOf(Code));
				if (ConnectionTool.isLoginOn) {
					((ScrollableTabActivity) getParent().getParent())
							.setCurrentTab(1);
				} else {
					((ScrollableTabActivity) getParent().getParent())
							.setCurrentTab(2);

				}

			}
		});
	}
	/**
	 * Draws a 1 px black line from the top-left corner to (ScreenWidth, ScreenWidth) before the
	 * normal text drawing, so the text is painted over the line.
	 */
	public class MyTextView extends TextView {
		public MyTextView(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(Color.BLACK);
			canvas.drawLine(0,0,ConnectionTool.ScreenWidth, ConnectionTool.ScreenWidth, paint);
			super.onDraw(canvas);
		}


	}

	/**
	 * Rounds by adding 0.5 before truncating, for example 10 dp at density 1.5 gives 15.5, which
	 * becomes 15 px; this rounding holds only for non-negative values.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px with the same rounding, for example 15 px at density 1.5 gives 10.5,
	 * which becomes 10 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * All key events are delegated to the grandparent tab activity, and its result decides whether
	 * the key counts as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return ((ScrollableTabActivity) getParent().getParent())
				.onKeyDown(keyCode, msg);
	}

}
