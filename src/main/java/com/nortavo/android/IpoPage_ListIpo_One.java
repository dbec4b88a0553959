/*
 * Shows upcoming IPO events one month at a time, as a list grouped by day. onCreate sets up the
 * views and arrow buttons, then sendRequest fetches and parses the data on a worker thread,
 * collects each event's year/month into listAll, and posts message 1. On the main thread the
 * handler builds the sorted distinct months into keyArray and titles the month at currentKey. It
 * then sorts that month's dates into keyForAll and has getTheDataForAllNeed rebuild
 * linearlayout_bottom with one header per day and one row per IPO with an event that day. The
 * arrows move currentKey and post message 1 again, and tapping the list switches the parent tab to
 * IpoPage_ListIpo_Two.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.ipo.IpoFormatter;
import com.talrotia.components.CustomTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IpoPage_ListIpo_One extends Activity{

	CustomTextView tv_inner3;
	TextView tv;
	TextView tv_out1,tv_out2,tv_inner1,tv_inner2,
			tv_inner4,tv_divider,tv_outer4,textview_middle;
	LinearLayout linearlayout_bottom,fullscreen_loading_style,relativelayout_iponewpage,
	linearlayout_add_one,linearlayout_add_two,linearlayout_all;
	ImageView ipo_calendar_left,ipo_calendar_right;
	/**
	 * code_state holds the joined event labels of the row built last; upcomingipo is the request
	 * address read from resources.
	 */
	String code_state,upcomingipo;
	/**
	 * listAll gets one "year/month" string per non-"--" date of every IPO, duplicates included.
	 * mapAll gathers distinct label strings and is never cleared here, so it keeps growing across
	 * redraws.
	 */
	List<String>mapAll,listAll,mapYearMonthDayAndOtherAllNeedData;
	Map<String,Object>mapYearMonthAndDay;
	ArrayList<HashMap<String, Object>> upcomingFirstPageListItem;
	IpoFormatter IpoF ;
	/**
	 * keyArray holds the distinct months in TreeMap key order, and keyForAll holds the distinct
	 * full dates of the month being shown.
	 */
	String[] keyArray,keyForAll;
	/**
	 * Index into keyArray; the arrow listeners keep it between 0 and keyArray.length-1.
	 */
	int currentKey;
	/**
	 * Static so the static getWeekdayOfDateTime can read them; they stay unset until onCreate
	 * fills them.
	 */
	static String weekday_monday,weekday_tuesday,weekday_wednesday,weekday_thurday,
					weekday_friday,weekday_saturday,weekday_sunday;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipopage_listipo_one);
		
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		// Loaded before sendRequest starts, because each redraw calls getWeekdayOfDateTime, which
		// reads these names.
		weekday_monday = getResources().getString(R.string.weekday_monday);
		weekday_tuesday = getResources().getString(R.string.weekday_tuesday);
		weekday_wednesday = getResources().getString(R.string.weekday_wednesday);
		weekday_thurday = getResources().getString(R.string.weekday_thurday);
		weekday_friday = getResources().getString(R.string.weekday_friday);
		weekday_saturday = getResources().getString(R.string.weekday_saturday);
		weekday_sunday = getResources().getString(R.string.weekday_sunday);
		
		linearlayout_all = (LinearLayout) findViewById(R.id.linearlayout_all);
		relativelayout_iponewpage = (LinearLayout) findViewById(R.id.relativelayout_iponewpage);
		relativelayout_iponewpage.setVisibility(View.GONE);

		textview_middle = (TextView) findViewById(R.id.textview_middle);
		textview_middle.getPaint().setFakeBoldText(true);
		ipo_calendar_left = (ImageView) findViewById(R.id.ipo_calendar_left);
		// The first month is shown first, so there is no earlier month and the left arrow starts
		// hidden.
		ipo_calendar_left.setVisibility(View.INVISIBLE);
		linearlayout_bottom = (LinearLayout) findViewById(R.id.linearlayout_bottom);
		// Kept hidden until the handler has data to put in it.
		linearlayout_bottom.setVisibility(View.GONE);
		currentKey=0;
		ipo_calendar_right = (ImageView) findViewById(R.id.ipo_calendar_right);
		ipo_calendar_right.setVisibility(View.VISIBLE);
		
		//変量の初期化
		mapAll = new ArrayList<String>();
		mapYearMonthAndDay = new HashMap<String,Object>();
		listAll = new ArrayList<String>();
		upcomingipo = getResources().getString(R.string.upcomingipo);
		IpoF = new IpoFormatter();
		
		ipo_calendar_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Moves back one month and clamps at 0, hiding the left arrow there. The right
				// arrow always comes back because a later month now exists. The old rows are
				// cleared before message 1 redraws them.
				currentKey=currentKey-1;
				if(currentKey<=0){
					currentKey=0;
					if(currentKey==0){
						ipo_calendar_left.setVisibility(View.INVISIBLE);
					}
				}
				ipo_calendar_right.setVisibility(View.VISIBLE);
				linearlayout_bottom.removeAllViews();
				handler.sendEmptyMessage(1);
			}	
		});
		
		ipo_calendar_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Moves forward and clamps at the last index of keyArray, which the handler fills.
				// For example, with three months and currentKey at 1, one click gives 2, which is
				// the last index, so the right arrow hides.
				currentKey=currentKey+1;
				if(currentKey>=keyArray.length-1){
					currentKey=keyArray.length-1;
					if(currentKey==keyArray.length-1){
						ipo_calendar_right.setVisibility(View.INVISIBLE);
					}
				}
				ipo_calendar_left.setVisibility(View.VISIBLE);
				linearlayout_bottom.removeAllViews();
				handler.sendEmptyMessage(1);
			}
		});
		
		
		relativelayout_iponewpage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}
		});
		
		linearlayout_all.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opens the second list only when parsed items exist. It goes through the parent
				// activity's changeTab, not startActivity, so the page stays inside the tab host.
				if(upcomingFirstPageListItem!=null && upcomingFirstPageListItem.size()>0){
					Intent localIntent = new Intent();
					localIntent.setClass(IpoPage_ListIpo_One.this.getBaseContext(), IpoPage_ListIpo_Two.class);
					localIntent.putExtra("name", "ipo");
					((Ipo)IpoPage_ListIpo_One.this.getParent()).changeTab("IpoPage_ListIpo_Two", localIntent);
				}
			}	
		});
		
		linearlayout_bottom.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Same navigation as linearlayout_all, but without the null check.
				if(upcomingFirstPageListItem.size()>0){
					Intent localIntent = new Intent();
					localIntent.setClass(IpoPage_ListIpo_One.this.getBaseContext(), IpoPage_ListIpo_Two.class);
					localIntent.putExtra("name", "ipo");
					((Ipo)IpoPage_ListIpo_One.this.getParent()).changeTab("IpoPage_ListIpo_Two", localIntent);
				}
			}
		});
		
		sendRequest();
	}
	
	//网络请求查询
	public void sendRequest(){
		// Shows the loading overlay; the handler hides it on message 1.
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				super.run();
				// Runs off the main thread because of the network call. Each parsed map has code,
				// name, listdate, appstart, append and resdate strings, and "--" marks a date that
				// is missing.
				upcomingFirstPageListItem = IpoF.formatUpcomingIpo(ConnectionTool.getFromHttpServer(upcomingipo));
				if (upcomingFirstPageListItem.size() > 0) {
					for (int i = 0; i < upcomingFirstPageListItem.size(); i++) {
						final Map<String, Object> map = upcomingFirstPageListItem.get(i);
						final String listdate = (String) map.get("listdate");
	    				final String appstart = (String) map.get("appstart");
	    				final String append = (String) map.get("append");
	    				final String resdate = (String) map.get("resdate");
						// Keeps only the year/month part, so "2014/05/12" becomes "2014/05".
						// Repeats are allowed here because SortTheListAll merges them.
						if(!listdate.equals("--"))
	    					listAll.add(listdate.substring(0, listdate.lastIndexOf("/")));
		    			if(!appstart.equals("--"))
		    				listAll.add(appstart.substring(0, appstart.lastIndexOf("/")));
		    			if(!append.equals("--"))
		    				listAll.add(append.substring(0, append.lastIndexOf("/")));
		    			if(!resdate.equals("--"))
		    				listAll.add(resdate.substring(0, resdate.lastIndexOf("/")));
					}
				}
				// Sent even when nothing was parsed, so the handler can show the no-data state.
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs there. The loader thread and
	 * the arrow buttons only send message 1, which redraws the month shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				fullscreen_loading_style.setVisibility(View.GONE);
				Log.e("listAll.size()", " = "+listAll.size());
				// No months at all: show the no_data text and remove both arrows from the layout.
				if(listAll.size() < 1){
					linearlayout_all.setVisibility(View.VISIBLE);
					textview_middle.setVisibility(View.VISIBLE);
					relativelayout_iponewpage.setVisibility(View.VISIBLE);
					textview_middle.setText(R.string.no_data);
					ipo_calendar_right.setVisibility(View.GONE);
					ipo_calendar_left.setVisibility(View.GONE);
				}else{
					linearlayout_all.setVisibility(View.VISIBLE);
					relativelayout_iponewpage.setVisibility(View.VISIBLE);
					linearlayout_bottom.setVisibility(View.VISIBLE);
					// Merges the duplicate months into sorted distinct keys.
					Map<String,Object> map_map = SortTheListAll(listAll);
					if(map_map.size()>0){
						Iterator<String> iterator = map_map.keySet().iterator();//取得key 的set集合得到迭代器对象
						// Copies the keys in iteration order, so keyArray[0] is the smallest key
						// and matches the hidden left arrow.
						keyArray = new String[map_map.size()];
						for(int i =0;i<map_map.size();i++){
							keyArray[i] = iterator.next();
						}
						// With a single month there is nowhere to move, so both arrows are hidden.
						if(keyArray.length==1){
							ipo_calendar_left.setVisibility(View.INVISIBLE);
							ipo_calendar_right.setVisibility(View.INVISIBLE);
						}
						if(!ConnectionTool.checkLan("en")){
							// Integer.valueOf drops leading zeros, so "2014/05" becomes 2014 plus
							// the ipo_year text, then 5 plus the ipo_month text. The English
							// branch turns it into "May, 2014".
							String date = Integer.valueOf(keyArray[currentKey].split("/")[0])
									+ getResources().getString(R.string.ipo_year)
									+ Integer.valueOf(keyArray[currentKey].split("/")[1])
									+ getResources().getString(R.string.ipo_month);
							textview_middle.setText(date);
							textview_middle.setTextColor(Color.BLACK);
						}else{
							String date = getEnglishYearMonthAndDay(keyArray[currentKey]);
							textview_middle.setText(date);
							textview_middle.setTextColor(Color.BLACK);
						}
						// Collects every full date whose text contains the month key. This is a
						// substring test, not a prefix check.
						mapYearMonthAndDay = getTheYearMonthAndDay(upcomingFirstPageListItem,keyArray[currentKey]);
						Iterator<String> iteratorall = mapYearMonthAndDay.keySet().iterator();//取得key 的set集合得到迭代器对象
						keyForAll = new String[mapYearMonthAndDay.size()];
						for(int i =0;i<mapYearMonthAndDay.size();i++){
							keyForAll[i] = iteratorall.next();
						}
						// Orders the dates by their numeric value with the slashes removed; for
						// example, "2014/05/12" sorts as 20140512.
						sortArray(keyForAll);
						// Rebuilds the visible rows; the list it returns is kept in a field.
						mapYearMonthDayAndOtherAllNeedData = getTheDataForAllNeed(upcomingFirstPageListItem,keyForAll);
					}
				}
			}
		};
	};
	
	//把所有的listdate、appstart、append、resdate去重归併到以日期为key的Map中
	public Map<String,Object> SortTheListAll(final List<String> listAll){
		// A TreeMap with null values serves as a sorted set, so duplicates collapse into one key.
		// An empty input gives an empty map.
		Map<String, Object>map = new TreeMap<String,Object>();
		for(int i = 0; i< listAll.size();i++){
			map.put(listAll.get(i), null);
		}
		return map;
	}
	
	//點哪天的字段 就篩選出來那個月的所有數據封閉到新的map中
	public Map<String,Object> getTheYearMonthAndDay(final ArrayList<HashMap<String, Object>> UpcomingListOne,final String YearMonth){
		// Gathers the dates of all four kinds that fall in YearMonth, then reuses SortTheListAll
		// to remove duplicates and sort them.
		final List<String>mapinner = new ArrayList<String>();
		for(int i =0; i< UpcomingListOne.size(); i++){
			Map<String, Object> map = UpcomingListOne.get(i);
			final String listdate = (String) map.get("listdate");
			final String appstart = (String) map.get("appstart");
			final String append = (String) map.get("append");
			final String resdate = (String) map.get("resdate");
			if(!listdate.equals("--")){
				if(listdate.contains(YearMonth)){
					mapinner.add(listdate);
				}
			}
			if(!appstart.equals("--")){
				if(appstart.contains(YearMonth)){
					mapinner.add(appstart);
				}
			}
			if(!append.equals("--")){
				if(append.contains(YearMonth)){
					mapinner.add(append);
				}
			}
			if(!resdate.equals("--")){
				if(resdate.contains(YearMonth)){
					mapinner.add(resdate);
				}
			}
		}
		return SortTheListAll(mapinner);
	}

	@SuppressWarnings("rawtypes")
	public List<String> getTheDataForAllNeed(final ArrayList<HashMap<String, Object>> UpcomingListOne,final String[]array){
		// Clears the list first so that repeated redraws do not stack rows.
		linearlayout_bottom.removeAllViews();
		for(int i= 0; i<array.length; i++){
			// Each date gets a header row of a spacer, the date and the weekday. The widths are
			// fractions of the screen width: on a 720px screen, 1.2/5 gives 172px and 1.15/20
			// gives 41px.
			tv_out1 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
			tv_out2 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
			tv_outer4 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
			linearlayout_add_one = new LinearLayout(this);
			linearlayout_add_one.setOrientation(LinearLayout.HORIZONTAL);
			tv_out1.setWidth((int)(ConnectionTool.ScreenWidth*1.2/5d));
			tv_outer4.setWidth((int)(ConnectionTool.ScreenWidth*1.15/20d));
			tv_out1.setSingleLine(true);
			tv_out2.setSingleLine(true);
			if(!ConnectionTool.checkLan("en")){
				// Drops the year and reads month and day: "2014/05/12" becomes "05/12", which is
				// shown as 5 plus ipo_month, then 12 plus ipo_day. In English,
				// getEnglishYearMonthAndDay("05/12") gives "12, May".
				String date =
						 Integer.valueOf(((String) array[i].subSequence(array[i].indexOf("/")+1, array[i].length())).split("/")[0]) 
						+getResources().getString(R.string.ipo_month)
						+Integer.valueOf(((String) array[i].subSequence(array[i].indexOf("/")+1, array[i].length())).split("/")[1]) 
						+getResources().getString(R.string.ipo_day);
				tv_out1.setText(date);
			}else{
				String date = getEnglishYearMonthAndDay(array[i].substring(array[i].indexOf("/")+1, array[i].length()));
				tv_out1.setText(date);
			}
			tv_out2.setText(getWeekdayOfDateTime(array[i]));
			tv_out2.setTextSize(18);
			tv_out1.setTextColor(Color.BLACK);
			tv_out1.setGravity(Gravity.LEFT);
			tv_out1.setTextSize(18);
			tv_out2.setGravity(Gravity.LEFT);
			tv_out2.setTextColor(Color.BLACK);
			linearlayout_add_one.addView(tv_outer4);
			linearlayout_add_one.addView(tv_out1);
			linearlayout_add_one.addView(tv_out2);
			linearlayout_add_one.setBackgroundColor(Color.rgb(255, 235, 222));
			linearlayout_bottom.addView(linearlayout_add_one);
			
			// Checks every IPO against this date. If one IPO has two events on the same day, it
			// gets a single row showing both labels.
			for(int j =0; j< UpcomingListOne.size(); j++){
				String listdate_inner = "";
				String appstart_inner = "";
				String append_inner = "";
				String resdate_inner ="";
				Map<String, Object> inner_map = UpcomingListOne.get(j);
				final String code = (String) inner_map.get("code");
				final String name = ((String) inner_map.get("name")).replaceAll("/", "");
				final String listdate = (String) inner_map.get("listdate");
				final String appstart = (String) inner_map.get("appstart");
				final String append = (String) inner_map.get("append");
				final String resdate = (String) inner_map.get("resdate");
				if(!listdate.equals("--")){
					if(listdate.equals(array[i])){
						listdate_inner=getResources().getString(R.string.ipo_listdate);
					}
				}
				if(!appstart.equals("--")){
					if(appstart.equals(array[i])){
						appstart_inner=getResources().getString(R.string.ipo_appstart);
					}
				}
				if(!append.equals("--")){
					if(append.equals(array[i])){
						append_inner=getResources().getString(R.string.ipo_append);
					}
				}
				if(!resdate.equals("--")){
					if(resdate.equals(array[i])){
						resdate_inner=getResources().getString(R.string.ipo_resdate);
					}
				}
				// Labels are always joined in the order listdate, appstart, append, resdate, and
				// an empty string means no event that day.
				code_state = listdate_inner+
						appstart_inner+
						append_inner+
						resdate_inner;
				
				if(!(listdate_inner.equals("")&&appstart_inner.equals("")
						&&append_inner.equals("")&&resdate_inner.equals(""))){
					tv_inner1 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
					tv_inner2 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
					tv_inner3 = new CustomTextView(IpoPage_ListIpo_One.this.getBaseContext());
					tv_inner4 = new TextView(IpoPage_ListIpo_One.this.getBaseContext());
					tv_divider=new TextView(IpoPage_ListIpo_One.this.getBaseContext());
					tv_divider.setWidth(ConnectionTool.ScreenWidth);
					tv_divider.setHeight(1);
					tv_divider.setBackgroundColor(Color.rgb(202, 202, 202));
					linearlayout_add_two = new LinearLayout(this);
					linearlayout_add_two.setOrientation(LinearLayout.VERTICAL);
		
					tv_inner1.setWidth((int)(ConnectionTool.ScreenWidth*1.2/5d));
					tv_inner2.setWidth((int)(ConnectionTool.ScreenWidth*1.2/6d));
					tv_inner4.setWidth((int)(ConnectionTool.ScreenWidth*1.15/20d));

					tv_inner1.setSingleLine(true);
					tv_inner2.setSingleLine(true);
					// The label color follows the first event found in that same order: black for
					// listdate, green for appstart, red for append and blue for resdate.
					if(!listdate_inner.equals("") && listdate_inner!=null){
						tv_inner1.setTextColor(Color.BLACK);
						tv_inner1.setTextSize(16);
						tv_inner1.getPaint().setFakeBoldText(true);
					}else if(!appstart_inner.equals("") && appstart_inner != null){
						tv_inner1.setTextColor(Color.GREEN);
						tv_inner1.setTextSize(16);
						tv_inner1.getPaint().setFakeBoldText(true);
					}else if(!append_inner.equals("") && append_inner != null){
						tv_inner1.setTextColor(Color.RED);
						tv_inner1.setTextSize(16);
						tv_inner1.getPaint().setFakeBoldText(true);
					}else if(!resdate_inner.equals("") && resdate_inner != null){
						tv_inner1.setTextColor(Color.rgb(48, 153, 243));
						tv_inner1.setTextSize(16);
						tv_inner1.getPaint().setFakeBoldText(true);
					}else{
						tv_inner1.setTextColor(Color.BLACK);
						tv_inner1.setTextSize(16);
						tv_inner1.getPaint().setFakeBoldText(true);
					}
					tv_inner1.setText(code_state);
					tv_inner2.setText(code);
					tv_inner2.setTextSize(17);
					tv_inner2.setTextColor(Color.BLACK);
					tv_inner2.getPaint().setFakeBoldText(true);

					tv_inner3.setText(name);
					tv_inner3.setTextSize(17);
					tv_inner3.setTextColor(Color.BLACK);

					tv_inner4.setText("");
					tv_inner4.setTextColor(Color.BLACK);
					tv_inner1.setSingleLine(true);
					tv_inner2.setSingleLine(true);
					tv_inner3.setSingleLine(true);
					tv_inner4.setSingleLine(true);
					
					LinearLayout linearlayout_two = new LinearLayout(this);
					linearlayout_two.setOrientation(LinearLayout.HORIZONTAL);
					linearlayout_two.addView(tv_inner4);
					linearlayout_two.addView(tv_inner1);
					linearlayout_two.addView(tv_inner2);
					linearlayout_two.addView(tv_inner3);
					tv_inner4.setGravity(Gravity.CENTER_VERTICAL);
					tv_inner1.setGravity(Gravity.CENTER_VERTICAL);
					tv_inner2.setGravity(Gravity.CENTER_VERTICAL);
					tv_inner3.setGravity(Gravity.CENTER_VERTICAL);
					
					// Wider screens, above 450px, get 60px rows; others get 40px rows.
					if(ConnectionTool.ScreenWidth>450){
						linearlayout_two.setMinimumHeight(60);
						tv_inner4.setHeight(60);
						tv_inner1.setHeight(60);
						tv_inner2.setHeight(60);
						tv_inner3.setHeight(60);
					}else{
						linearlayout_two.setMinimumHeight(40);
						tv_inner4.setHeight(40);
						tv_inner1.setHeight(40);
						tv_inner2.setHeight(40);
						tv_inner3.setHeight(40);
					}
					linearlayout_add_two.addView(linearlayout_two);
					linearlayout_bottom.addView(linearlayout_add_two);
					// Adds a 1px gray full-width divider after each IPO row.
					linearlayout_bottom.addView(tv_divider);
					// Adds each label combination only once.
					if(!mapAll.contains(code_state)){
						mapAll.add(code_state);
					}
				}
			}
		}
		return mapAll;
	}
	
	/**
	 * Returns a one-element list holding the no-data text.
	 */
	private List<String> getData_month() {
		List<String> data = new ArrayList<String>();
		data.add(getResources().getString(R.string.no_data));
		return data;
	}
	
	//起泡排序
	public void sortArray(String[]data){
		// Bubble sort on numeric keys that swaps the strings in step with them, so data is
		// reordered in place. Each entry must be all digits once its slashes are removed, or
		// Integer.valueOf throws. For example, "2014/05/20" and "2014/05/03" compare as 20140520 >
		// 20140503, so they swap.
		int[]array_inner = new int[data.length];
		for(int i = 0; i<data.length; i++){
			array_inner[i] = Integer.valueOf(data[i].replaceAll("/", ""));
		}
		for(int i = 1; i< data.length; i++){
			for(int j = 0; j<data.length-i; j++){
				if(array_inner[j]>array_inner[j+1]){
					int temp_int = array_inner[j+1];
					array_inner[j+1] = array_inner[j];
					array_inner[j] = temp_int;
					String temp = data[j+1];
					data[j+1] = data[j];
					data[j] = temp;
				}
			}
		}
	}
	
	public static String getWeekdayOfDateTime(String datetime){
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps
		// Sunday to 0 and Saturday to 6. If parsing fails, the stack trace is printed and the
		// input string is returned unchanged, slashes included.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(datetime.replaceAll("/", "-")));
			int weekday = c.get(Calendar.DAY_OF_WEEK)-1;
			switch (weekday) {
			case 1:
				datetime=weekday_monday;
				break;
			case 2:
				datetime=weekday_tuesday;
				break;
			case 3:
				datetime=weekday_wednesday;
				break;
			case 4:
				datetime=weekday_thurday;
				break;
			case 5:
				datetime=weekday_friday;
				break;
			case 6:
				datetime=weekday_saturday;
				break;
			case 0:
				datetime=weekday_sunday;
				break;
			default:
				datetime="";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datetime;
	}
	
	//英语时候日期内容的調整
	public static String getEnglishYearMonthAndDay(String date) {
		// A first part above 100 is taken as a year, so the input is year/month: "2014/05" gives
		// "May, 2014". Otherwise the input is month/day: "05/12" gives "12, May". Parse errors are
		// swallowed, and the return line then uses whatever was set.
		String month = null;
		int choosewhich;
		boolean isYearAndMonth = false;
		String[] array = null;
		try {
			array = date.split("/");
			if (Integer.valueOf(array[0]) > 100) {
				isYearAndMonth = true;
				choosewhich = Integer.valueOf(array[1]);
			} else {
				isYearAndMonth = false;
				choosewhich = Integer.valueOf(array[0]);
			}
			switch (choosewhich) {
			case 1:
				month = "Jan";
				break;
			case 2:
				month = "Feb";
				break;
			case 3:
				month = "Mar";
				break;
			case 4:
				month = "Apr";
				break;
			case 5:
				month = "May";
				break;
			case 6:
				month = "Jun";
				break;
			case 7:
				month = "Jul";
				break;
			case 8:
				month = "Aug";
				break;
			case 9:
				month = "Sep";
				break;
			case 10:
				month = "Oct";
				break;
			case 11:
				month = "Nov";
				break;
			case 12:
				month = "Dec";
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return isYearAndMonth ? month + "," + " " + array[0] : Integer.valueOf(array[1]) + ", " + month;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hands every key event to the grandparent activity, cast to ScrollableTabActivity, so key
		// handling such as back happens at the tab host level.
		return ((ScrollableTabActivity)getParent().getParent()).onKeyDown(keyCode, event);
	};
}
