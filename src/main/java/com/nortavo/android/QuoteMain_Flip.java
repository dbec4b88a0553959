/*
 * Shows four swipeable pages (quote, queue, broker, related news) as embedded child activities
 * inside a ViewFlipper, with a rotating index bar above them and a bottom bar for refreshing and
 * adding the searched code to a portfolio or watch list. Flings go to MyGestureDetector, which
 * starts the target activity, puts its window in the matching flipper slot and redraws the page
 * dots. sendRequest subscribes index codes over the shared TCP sender and removeRequest drops
 * them. mHandler drains quoteQueueList one entry per message into _refresh, which fills the index
 * bar or forwards the update to the showing page. Lifecycle callbacks start and stop the rotation
 * timer and pick the update mode from ConnectionTool.updateType.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talrotia.components.MyRelativeLayout;
import com.talrotia.components.MyScrollView;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As an ActivityGroup it owns a LocalActivityManager that runs the pages as embedded activities.
 * Several listeners cast getParent() to ScrollableTabActivity, so the host must be of that type.
 */
public class QuoteMain_Flip extends ActivityGroup {
	/**
	 * After onCreate the flipper holds four children. Slot 0 is quote, 1 is queue, 2 is broker and
	 * 3 is related news or news content. Each page change in branches 0 to 3 removes the target
	 * slot's child and inserts the new window at that same index, so the slot numbers stay fixed.
	 */
	private ViewFlipper flipper;
	/**
	 * One detector is shared by the flipper and by the scroll and list views inside the pages, so
	 * a fling over page content still turns the page.
	 */
	private GestureDetector detector;
	private LocalActivityManager activityManager;
	LinearLayout pageControl;
	/**
	 * Every message handled by mHandler sets this to true. The next sendRequest clears it and, in
	 * update type "0", first blanks the index bar.
	 */
	private boolean fromHandler = false;
	/**
	 * Number of flipper slots and of page dots drawn by generatePageControl.
	 */
	private final int FLIPPER_SIZE = 4;
	/**
	 * Static, so it is shared by every instance of this class and reset to 0 in onCreate. The
	 * flipper methods write the target page here before generatePageControl reads it to highlight
	 * a dot.
	 */
	private static int currentIndex;
	// bottombar
	ImageView add_protfolio, refresh;
	/**
	 * Gets a positioning rule in onCreate that depends on whether the refresh button is in use.
	 */
	RelativeLayout.LayoutParams add_protfolio_Layout;

	TextView tvquote_ti;
	
	// Handler
	final int ISSAVING = 1001;
	/**
	 * These codes stay clear of 1 to 3 (index rotation) and 101/102 (clear bar), so each reaches
	 * its own branch in mHandler. ISSAVING closes the popup; the other three show a toast.
	 */
	final int SUCCESS_ADD = 1002;
	final int FAIL_ADD = 1005;
	final int BAD_CODE = 1007;

	/**
	 * Built once together with the popup and reused every time the popup is shown.
	 */
	AddViewHolder avh;
	/**
	 * Stays null until the first showAddWindow call; after that the same popup is shown and
	 * hidden.
	 */
	public PopupWindow mAddWindow;
	/**
	 * Created on the first showDatePicker call and reused afterwards.
	 */
	DatePickerDialog mDatePicker;

	/**
	 * Remembers the type passed to the last sendRequest. The reply to the "13" subscription
	 * arrives later in _refresh, and the derived codes are subscribed with this same type.
	 */
	private String requestTypefor;
	// imagebutton
	Button newsContent_returnbutton;
	TextView codename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("error", "QuoteMain_Flip onCreate");
		super.onCreate(savedInstanceState);
		// A new list is made in every onCreate, so any entries still queued from an earlier
		// instance are dropped.
		quoteQueueList = new ArrayList<QuoteQueue>();
		setContentView(R.layout.flip_quote);
		detector = new GestureDetector(this, new MyGestureDetector());
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		activityManager = getLocalActivityManager();
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		pageControl = (LinearLayout) findViewById(R.id.pageControl);
		codename = (TextView) findViewById(R.id.codename);
		tvquote_ti = (TextView) findViewById(R.id.quotetibao);
		tvquote_ti.setVisibility(View.GONE);

		// Resets the shared page index so dot 0 is highlighted, matching the quote page put in
		// slot 0 below.
		currentIndex = 0;
		flipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Because onDown in MyGestureDetector returns true, the down event is reported as
				// consumed, so the flipper keeps receiving the move and up events a fling needs.
				return detector.onTouchEvent(event);
			}
		});

		initParams();

		contentViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		scrollmenu_Quote_searchImage = (ImageView) findViewById(R.id.scrollmenu_Quote_searchImage);

		index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
		nominal = (TextView) findViewById(R.id.nominal);
		change = (TextView) findViewById(R.id.change);
		index_aoi_title = (TextView) findViewById(R.id.index_aoi_title);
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
		// Only the hsi and aoi panels start visible, which matches rotation state 1 in mHandler.
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		// Each panel is 2.4/5 of the screen width, truncated to int; for example, 480 pixels gives
		// 1152 / 5 = 230.4, so 230. A single params object is shared by all five panels, so
		// changing it would change all five.
		LinearLayout.LayoutParams laparams = new LinearLayout.LayoutParams(
				(int) (ConnectionTool.ScreenWidth * 2.4 / 5.0),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hsi_linearlayout.setLayoutParams(laparams);
		aoi_linearlayout.setLayoutParams(laparams);
		cei_linearlayout.setLayoutParams(laparams);
		qizhi_linearlayout.setLayoutParams(laparams);
		hqi_linearlayout.setLayoutParams(laparams);
		index_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// indexBarState is 1 while the index bar rotates and 2 while it is paused. The icon shows the
				// action the next tap will take.
				if (indexBarState == 1) {
					// isPaused_login lives in ConnectionTool, so the pause outlives this activity;
					// onResume reads it to keep the bar paused and to show the last panel set.
					ConnectionTool.isPaused_login = true;
					indexBarState = 2;
					index_imageview
							.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				} else {
					ConnectionTool.isPaused_login = false;
					indexBarState = 1;
					index_imageview
							.setImageResource(R.drawable.indexbar_pause);
					startTimer();
				}
			}
		});

		// Hides the dl tip and shows the streaming tip.
		tip_submenu_dl = (LinearLayout) findViewById(R.id.tip_submenu_dl);
		tip_submenu_streaming = (TextView) findViewById(R.id.tip_submenu_streaming);
		tip_submenu_dl.setVisibility(View.GONE);
		tip_submenu_streaming.setVisibility(View.VISIBLE);

		// scrollmenu
		scrollmenu_Quote_searchImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the parent's open ticket popup before another screen is opened on top of
				// it.
				if (BidAskTicket.isPoputWindow) {
					((ScrollableTabActivity) getParent())
							.dismissPopupWindow();
				}
				Intent intent = new Intent(QuoteMain_Flip.this,
						Keyboard_Activity.class);
				startActivity(intent);
			}
		});

		btn_chart = (ImageView) findViewById(R.id.btn_chart);
		btn_chart.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				((ScrollableTabActivity) getParent()).showChart();
			}
		});

		// The chart button shows only in chart mode "1"; backToLastParentView applies the same
		// rule when it restores the bottom bar.
		if ("1".equals(ConnectionTool.chartMode)) {
			btn_chart.setVisibility(View.VISIBLE);
		} else {
			btn_chart.setVisibility(View.GONE);
		}

		add_protfolio = (ImageView) findViewById(R.id.add_protfolio);
		// In portfolio type "1" the button toggles the add popup; in any other type it opens the
		// watch-list dialogs. portfolioType and updateType must be non-null here, because equals
		// is called on them.
		if (ConnectionTool.portfolioType.equals("1")) {
			add_protfolio.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// When the searched code is not valid, a tap does nothing.
					if (ConnectionTool.isValidCode) {
						if (mAddWindow != null) {
							if (mAddWindow.isShowing()) {
								closeAddWindow();
							} else {
								showAddWindow(ConnectionTool.searching_code,
										ConnectionTool.searching_name);
							}
						} else {
							showAddWindow(ConnectionTool.searching_code,
									ConnectionTool.searching_name);
						}
					}
				}
			});
		} else {
			add_protfolio.setOnClickListener(new addPortfolioListener());
		}

		refresh = (ImageView) findViewById(R.id.refresh);
		add_protfolio_Layout = (RelativeLayout.LayoutParams) add_protfolio
				.getLayoutParams();
		// In manual mode "0" the refresh button is visible, so the add button sits to its left. In
		// the other modes onResume hides refresh, so the add button aligns to the right of
		// TextView01.
		if (ConnectionTool.updateType.equals("0")) {
			add_protfolio_Layout.addRule(RelativeLayout.LEFT_OF, R.id.refresh);
		} else {
			add_protfolio_Layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.TextView01);
		}

		refresh.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (BidAskTicket.isPoputWindow) {
					((ScrollableTabActivity) getParent())
							.dismissPopupWindow();
				}
				// A tap calls updateCurrentData only while isPressed is false, and the tap then
				// sets the flag.
				if (!isPressed) {
					isPressed = true;
					updateCurrentData();
				}
			}
		});

		newsContent_returnbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Leaves the news content page and restores the related news list in slot 3.
				backToLastParentView();
			}
		});

		// first load quote
		Intent intent = new Intent(this, Quote.class);
		// The id "quote" is the same one that later flings use and that _refresh and
		// updateCurrentData compare with getCurrentId to find the showing page.
		View view = activityManager.startActivity("quote", intent)
				.getDecorView();
		// Hands the detector to the page's scroll view so horizontal flings inside scrolling
		// content still turn the page.
		if (view.findViewById(R.id.scrollView1) != null) {
		((MyScrollView) view.findViewById(R.id.scrollView1))
				.setGestureDetector(detector);
		}
		flipper.addView(view, 0);
		// Blank placeholders make slots 1 to 3 exist, so the first fling's removeViewAt and
		// addView at those indices are valid.
		flipper.addView(new View(this), 1);
		flipper.addView(new View(this), 2);
		flipper.addView(new View(this), 3);
		generatePageControl();
	}

	/**
	 * 1 means rotating, 2 means paused; the index button and onResume switch between them.
	 */
	private int indexBarState = 1;
	/**
	 * Each call makes a new Timer whose first tick comes after 1 s and then every 2 s. A tick runs
	 * on the timer thread, so it only advances the shared counter and posts it to mHandler, which
	 * changes the views on the main thread. With contain502 the counter cycles 1, 2, 3, 1; without
	 * it, 1, 2, 1. For example, 3 with contain502 false becomes 4, which is above 2, so it resets
	 * to 1.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				   ConnectionTool.i_login++;
			        if	(ConnectionTool.contain502 && ConnectionTool.i_login > 3) {
				        ConnectionTool.i_login = 1;
			        }
			        if	(!ConnectionTool.contain502 && ConnectionTool.i_login > 2) {
				        ConnectionTool.i_login = 1;
			        }
				   Message msg = new Message();
			       msg.what = ConnectionTool.i_login;
			       mHandler.sendMessage(msg);
			}
		}, 1000, 2000);
	}

	/**
	 * Cancels and nulls the timer, so a second call finds null and does nothing; onPause and
	 * onStop both call it.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sets the index codes and the field-ID lists that sendRequest and removeRequest pass to the
	 * TCP sender. Code "13" asks only for field "108", and its reply carries the text from which
	 * the HSI and HHI follow-up codes are derived. code_qizhi and code_hqi start empty until that
	 * happens.
	 */
	private void initParams() {
		code_hsi = "HSIS.HSI";
		code_aoi = "HSIS.AOI";
		code_cei = "HSIS.CEI";
		code_qizhi_hqi_first = "13";
		code_hsis = new ArrayList<String>();
		code_aois = new ArrayList<String>();
		code_qizhi = new ArrayList<String>();
		code_hqi = new ArrayList<String>();
		code_ceis = new ArrayList<String>();
		code_qizhi_hqi_firsts = new ArrayList<String>();
		fieldIDs_hsi = new ArrayList<String>();
		fieldIDs_aoi = new ArrayList<String>();
		fieldIDs_cei = new ArrayList<String>();
		fieldIDs_qizhi = new ArrayList<String>();
		fieldIDs_hqi = new ArrayList<String>();
		fieldIDs_code_qizhi_hqi_first = new ArrayList<String>();
		fieldIDs_hsi.add("34");
		fieldIDs_hsi.add("40");
		fieldIDs_aoi.add("37");
		fieldIDs_cei.add("34");
		fieldIDs_cei.add("40");
		fieldIDs_code_qizhi_hqi_first.add("108");
		code_hsis.add(code_hsi);
		code_aois.add(code_aoi);
		code_ceis.add(code_cei);
		code_qizhi_hqi_firsts.add(code_qizhi_hqi_first);
	}
	
	/**
	 * Runs on the main thread and chooses a branch from msg.what. It receives rotation ticks,
	 * clear-bar requests, save results and update notices.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			fromHandler = true;
			
			// Values 1 to 3 pick which index panels show and record the choice in showWhich_login.
			// With contain502: 1 shows hsi and aoi, 2 shows hsi and qizhi, 3 shows cei and hqi.
			// Without it: 1 shows hsi and aoi, 2 shows hsi and cei, and 3 only records the choice.
			if(msg.what==1||msg.what==2||msg.what==3){
				ConnectionTool.showWhich_login = msg.what;
				if (ConnectionTool.contain502) {
					if (msg.what == 1) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 2) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.VISIBLE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 3) {
						hsi_linearlayout.setVisibility(View.GONE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.VISIBLE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.VISIBLE);
					} 
				} else if (!ConnectionTool.contain502){
					if (msg.what == 1) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 2) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.VISIBLE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					} 
				}

			}else if (msg.what == 101) {
				// 101 is sent by onResume in manual mode and 102 by each polling tick; both blank
				// the bar before new values arrive.
				clearIndexBar();
			}else if (msg.what == 102) {
				clearIndexBar();
			}else if (msg.what == ISSAVING) {
				closeAddWindow();
			}else if (msg.what == SUCCESS_ADD || msg.what == FAIL_ADD || msg.what == BAD_CODE) {
				Toast.makeText(getBaseContext(), getResources().getString(msg.what == SUCCESS_ADD ? R.string.save_success
						: msg.what == FAIL_ADD ? R.string.save_failed : R.string.code_bad), Toast.LENGTH_SHORT).show();
			}else{
				// Any other what value, including 0 from an empty message, takes at most one
				// queued update.
				if (quoteQueueList.size() > 0){
					// Posted instead of run inline. remove(0) takes the oldest entry. If the list
					// has been emptied in the meantime, or _refresh throws (for example on a
					// failed map cast), the error is logged and that entry is lost.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try{
								_refresh(quoteQueueList.remove(0));
							}catch(Exception e){
								Log.e("QuoteMain_Flig_error", "no data");								
							}
						}
					};
					mHandler.post(runnable);
				}
			}
		};
	};
	
	protected void onStart() {
		super.onStart();
		Log.e("error", "QuoteMain_Flip onStart");
		// Registers this activity as the current one in ProcessorController; onResume does the
		// same.
		ProcessorController.activity = this;
	}
	
	protected void onResume() {
		super.onResume();
		
		ProcessorController.activity = this;
		// Closes popups still open from before the pause.
		if (mAddWindow != null && mAddWindow.isShowing()) {
			mAddWindow.dismiss();
		}
		if (mDatePicker != null && mDatePicker.isShowing()) {
			mDatePicker.dismiss();
		}
		// get index data Again
		if(ConnectionTool.isPaused_login){
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if(ConnectionTool.showWhich_login == 1){
				mHandler.sendEmptyMessage(1);
			}else if(ConnectionTool.showWhich_login == 2){
				mHandler.sendEmptyMessage(2);
			}else{
				mHandler.sendEmptyMessage(3);
			}
			indexBarState = 2;
		}else{
			startTimer();
		}
		
		// Refresh is hidden by default and shown again only in manual mode "0", unless the news
		// content page is current.
		refresh.setVisibility(View.GONE);
		// Mode "1" subscribes once with type "2" and unsubscribes in onPause. Mode "0" subscribes
		// with type "1" and queues message 101 to clear the bar. Modes "2" and "3" poll through
		// initTimer every 3000 or 5000 ms, with the first run immediate.
		if (ConnectionTool.updateType.equals("1")) {
			sendRequest("2");
		} else if (ConnectionTool.updateType.equals("0")) {
			
			if(!activityManager.getCurrentId().equals("newsContent"))
			refresh.setVisibility(View.VISIBLE);
			sendRequest("1");
			mHandler.sendEmptyMessage(101);
		} else if (ConnectionTool.updateType.equals("2")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0,
					3000);
		} else if (ConnectionTool.updateType.equals("3")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0,
					5000);
		}

		// When the globally searched code has changed since the last resume, the header falls back
		// to its placeholder until _refresh fills in the name through CodeNameProcess.
		if (!searchcode.equals(ConnectionTool.searching_code)) {
			codename.setText(getResources().getString(R.string.quote_codename));
			searchcode = ConnectionTool.searching_code;
		}

	}
	/**
	 * Rebuilds all four dots on each call and marks the one at currentIndex as focused. For
	 * example, after a left fling from slot 0, currentIndex is 1, so the second dot is focused.
	 */
	private void generatePageControl() {
		pageControl.removeAllViews();

		for (int i = 0; i < FLIPPER_SIZE; i++) {
			ImageView im = new ImageView(this);
			if (currentIndex == i) {
				im.setImageResource(R.drawable.page_indicator_focused);
			} else {
				im.setImageResource(R.drawable.page_indicator);
			}
			pageControl.addView(im);
		}
	}

	protected void onPause() {
		super.onPause();
		// Stops the rotation but leaves isPaused_login as it is, so onResume restarts the timer
		// only if the user had not paused it.
		stopTimer();
		Log.e("error", "QuoteMain_Flip onPause");
		// Mode "1" drops the subscriptions and modes "2"/"3" cancel polling; mode "0" has nothing
		// running between manual refreshes.
		if (ConnectionTool.updateType.equals("1")) {
			removeRequest();
		} else if (ConnectionTool.updateType.equals("2")
				|| ConnectionTool.updateType.equals("3")) {
			destoryTimer();
		}
	}

	protected void onStop() {
		super.onStop();
		// Repeats the stop from onPause; a second call finds no timer.
		stopTimer();
		Log.e("error", "QuoteMain_Flip onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "QuoteMain_Flip onDestroy");
	}

	TextView index_hsi_title, index_cei_title, index_qizhi_title,
			index_hqi_title, nominal, change, turnover, index_cei_nominal,
			index_cei_change, index_qizhi_nominal, index_qizhi_change,
			index_hqi_nominal, index_hqi_change, index_aoi_title;
	ImageView index_imageview;
	LinearLayout hsi_linearlayout, aoi_linearlayout, cei_linearlayout,
			qizhi_linearlayout, hqi_linearlayout;
	
	private Timer timer;
	/**
	 * Derived from the field-108 text by format_HHI_SSI. They stay null until the first
	 * derivation, so the "HSI." and "HHI." branches in _refresh cannot match before then.
	 */
	String hsi, hhi;
	String code_hsi;
	String code_aoi;
	String code_cei;
	String code_qizhi_hqi_first;
	/**
	 * Paired code and field-ID lists in the form sent to the TCP sender; each code list goes out
	 * with the field list of the same group.
	 */
	List<String> code_hsis, code_aois, code_ceis, code_qizhi_hqi_firsts,
			fieldIDs_hsi, fieldIDs_aoi, fieldIDs_cei,
			fieldIDs_code_qizhi_hqi_first, fieldIDs_qizhi, code_qizhi, fieldIDs_hqi, code_hqi;

	/**
	 * Turns horizontal flings into page changes that wrap around: a left fling on page 3 goes to
	 * 0, and a right fling on page 0 goes to 3.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		/**
		 * The fling must cover more than 100 pixels horizontally, at more than 200 pixels per
		 * second.
		 */
		private int FLING_MIN_DISTANCE = 100;
		private int FLING_MIN_VELOCITY = 200;

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			System.out.println("MyGestureDetector === ");
			boolean result = false;
			// A fling that moves more vertically than horizontally is ignored, which leaves
			// vertical scrolling to the page content.
			if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
				return result;
			}
			// A finger moving left advances the page. For example, down at x=300 and up at x=150
			// gives 150 > 100, so with enough speed the next page shows. The mirror case goes
			// back.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						QuoteMain_Flip.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						QuoteMain_Flip.this, R.anim.push_left_out));
				// The page change runs before generatePageControl because it sets the static index
				// that the dots read.
				changeFlipperLeft(flipper.getDisplayedChild());
				generatePageControl();
				Log.e("flipper.getDisplayedChild()", "=="
						+ flipper.getDisplayedChild());
				result = true;
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						QuoteMain_Flip.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						QuoteMain_Flip.this, R.anim.push_right_out));
				changeFlipperRight(flipper.getDisplayedChild());
				generatePageControl();
				Log.e("flipper.getDisplayedChild()", "=="
						+ flipper.getDisplayedChild());
				result = true;
			}
			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true makes the detector report the down event as consumed, so the rest of
			// the gesture keeps coming.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.e("Item Click", "Item Click");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * The parameter shadows the static field. The parameter is the child on display;
		 * QuoteMain_Flip.currentIndex receives the target. Each branch removes the child at the
		 * target slot, starts that page's activity under its fixed id and inserts its window at
		 * the same slot.
		 */
		public void changeFlipperLeft(int currentIndex) {
			View view;
			if (currentIndex == 0) {
				QuoteMain_Flip.currentIndex = 1;
				// Removing the target slot first keeps four children once addView puts the new
				// window back at that index.
				flipper.removeViewAt(currentIndex + 1);
				Intent intent = new Intent(QuoteMain_Flip.this, Queue.class);
				// The queue and related news intents carry FLAG_ACTIVITY_CLEAR_TOP; the quote and
				// broker intents do not.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("queue", intent)
						.getDecorView();
				// Queue has two gesture-aware containers, and each gets the shared detector when
				// it is present in the window.
				if (view.findViewById(R.id.TempScorll) != null) {
					((MyScrollView) view.findViewById(R.id.TempScorll))
							.setGestureDetector(detector);
				}
				if (view.findViewById(R.id.below5lines) != null) {
					((MyRelativeLayout) view.findViewById(R.id.below5lines))
							.setGestureDetector(detector);
				}
			} else if (currentIndex == 1) {
				QuoteMain_Flip.currentIndex = 2;
				flipper.removeViewAt(currentIndex + 1);
				Intent intent = new Intent(QuoteMain_Flip.this,
						Quote_Broker1.class);
				view = activityManager.startActivity("broker", intent)
						.getDecorView();
				// The broker lists have no detector setter, so each gets a touch listener that
				// feeds its events to the detector.
				if (view.findViewById(R.id.quote_broker_queuebid) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queuebid))
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				if (view.findViewById(R.id.quote_broker_queueask) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queueask))
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
			} else if (currentIndex == 2) {
				QuoteMain_Flip.currentIndex = 3;
				flipper.removeViewAt(currentIndex + 1);
				Intent intent = new Intent(QuoteMain_Flip.this,
						RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("relatednews", intent)
						.getDecorView();
				if (view.findViewById(R.id.news_listview) != null) {
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView) view.findViewById(R.id.news_listview))
							.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				// Kept so backToLastParentView can put this list back after a news item has
				// replaced it.
				view_news = view;
			} else if (currentIndex == 3) {
				QuoteMain_Flip.currentIndex = 0;
				flipper.removeViewAt(QuoteMain_Flip.currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
				view = activityManager.startActivity("quote", intent)
						.getDecorView();
				if (view.findViewById(R.id.scrollView1) != null) {
					((MyScrollView) view.findViewById(R.id.scrollView1))
							.setGestureDetector(detector);
				}
			} else {
				// Reached only if the displayed child is outside 0 to 3. It inserts a blank layout
				// at the unchanged static index and removes nothing.
				view = new LinearLayout(QuoteMain_Flip.this);
			}
			// The new child must be inserted before setDisplayedChild can show that index.
			flipper.addView(view, QuoteMain_Flip.currentIndex);
			flipper.setDisplayedChild(QuoteMain_Flip.currentIndex);

		}

		/**
		 * Mirror of changeFlipperLeft. The removed slot is the target: 0 removes 3, 1 removes 0, 2
		 * removes 1 and 3 removes 2. This method has no fallback branch, so a displayed child
		 * outside 0 to 3 leaves the flipper unchanged.
		 */
		public void changeFlipperRight(int currentIndex) {
			View view;
			if (currentIndex == 0) {
				QuoteMain_Flip.currentIndex = 3;
				flipper.removeViewAt(currentIndex + 3);
				Intent intent = new Intent(QuoteMain_Flip.this,
						RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("relatednews", intent)
						.getDecorView();
				if (view.findViewById(R.id.news_listview) != null) {
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView) view.findViewById(R.id.news_listview))
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				flipper.addView(view, QuoteMain_Flip.currentIndex);
				flipper.setDisplayedChild(QuoteMain_Flip.currentIndex);
				view_news = view;
			} else if (currentIndex == 1) {
				QuoteMain_Flip.currentIndex = 0;
				flipper.removeViewAt(currentIndex - 1);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
				view = activityManager.startActivity("quote", intent)
						.getDecorView();
				if (view.findViewById(R.id.scrollView1) != null) {
					((MyScrollView) view.findViewById(R.id.scrollView1))
							.setGestureDetector(detector);
				}
				flipper.addView(view, QuoteMain_Flip.currentIndex);
				flipper.setDisplayedChild(QuoteMain_Flip.currentIndex);
			} else if (currentIndex == 2) {
				QuoteMain_Flip.currentIndex = 1;
				flipper.removeViewAt(currentIndex - 1);
				Intent intent = new Intent(QuoteMain_Flip.this, Queue.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("queue", intent)
						.getDecorView();
				if (view.findViewById(R.id.TempScorll) != null) {
					((MyScrollView) view.findViewById(R.id.TempScorll))
							.setGestureDetector(detector);
				}
				if (view.findViewById(R.id.below5lines) != null) {
					((MyRelativeLayout) view.findViewById(R.id.below5lines))
							.setGestureDetector(detector);
				}
				flipper.addView(view, QuoteMain_Flip.currentIndex);
				flipper.setDisplayedChild(QuoteMain_Flip.currentIndex);
			} else if (currentIndex == 3) {
				QuoteMain_Flip.currentIndex = 2;
				flipper.removeViewAt(currentIndex - 1);
				Intent intent = new Intent(QuoteMain_Flip.this,
						Quote_Broker1.class);
				view = activityManager.startActivity("broker", intent)
						.getDecorView();
				if (view.findViewById(R.id.quote_broker_queuebid) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queuebid))
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				if (view.findViewById(R.id.quote_broker_queueask) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queueask))
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				flipper.addView(view, QuoteMain_Flip.currentIndex);
				flipper.setDisplayedChild(QuoteMain_Flip.currentIndex);
			}

		}
	}

	/**
	 * Pending updates. The default branch of mHandler removes them one at a time, oldest first,
	 * and hands each to _refresh.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	/**
	 * Searched code seen at the last onResume; it starts empty, so the first resume compares
	 * against "".
	 */
	String searchcode = "";

	/**
	 * When the network is up, ConnectionTool.tcpConnectController must be non-null, because it is
	 * dereferenced without a check.
	 */
	private void sendRequest(String type) {
		if (fromHandler) {
			if (ConnectionTool.updateType.equals("0")) {
				clearIndexBar();
			}
			fromHandler = false;
		}
		requestTypefor = type;
		
		// With no network, only the net-error handler runs and nothing is subscribed.
		if (ConnectionTool.checkNetwork() == false) {
			ProcessorController.processorNetError(1);
		} else {
			// The hsi, aoi and cei subscriptions are sent on every call that has a network.
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
					"1", code_hsis, fieldIDs_hsi, type);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
					"1", code_aois, fieldIDs_aoi, type);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
					"1", code_ceis, fieldIDs_cei, type);
			// needRequest lets the "13"/"108" subscription go out once and then clears it. Its
			// reply is handled in _refresh, which derives and subscribes the two follow-up codes.
			if (ConnectionTool.needRequest) {
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
						"1", code_qizhi_hqi_firsts,
						fieldIDs_code_qizhi_hqi_first, type);
				ConnectionTool.needRequest = false;
			}else{
				// Later calls derive the codes again from the cached ConnectionTool.fi, using its
				// first entry. In this class fi is set together with those codes in _refresh. The
				// lists are cleared first, so after each call each holds one code and two field
				// IDs.
				if(ConnectionTool.code_hqi_two != null||ConnectionTool.code_qizhi_two != null){
					String code_qizhi_two_aa =  ConnectionTool.fi.getList().get(0).getValue();
					Log.e("YYYYYYYYYYY", code_qizhi_two_aa);
					code_qizhi.clear();
					code_hqi.clear();
					fieldIDs_qizhi.clear();
					fieldIDs_hqi.clear();
					hhi = format_HHI_SSI(code_qizhi_two_aa, "HHI");
					hsi = format_HHI_SSI(code_qizhi_two_aa, "HSI");
					Log.e("bbbbbbbbb", hhi+"|"+hsi);
					
					// If format_HHI_SSI returns "", the codes become "HSI." and "HHI.".
					ConnectionTool.code_qizhi_two = "HSI."+hsi;
					ConnectionTool.code_hqi_two = "HHI."+hhi;
				
					code_qizhi.add(ConnectionTool.code_qizhi_two);
					code_hqi.add(ConnectionTool.code_hqi_two);
					fieldIDs_qizhi.add("34");
					fieldIDs_qizhi.add("40");
					fieldIDs_hqi.add("34");
					fieldIDs_hqi.add("40");
					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
							"1", code_qizhi, fieldIDs_qizhi, requestTypefor);
					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
							"1", code_hqi, fieldIDs_hqi, requestTypefor);
				}
			}
		}
	}

	/**
	 * Blanks only the value texts; titles and text colours stay as they were.
	 */
	private void clearIndexBar() {
		nominal.setText("");
		change.setText("");
		turnover.setText("");
		index_cei_nominal.setText("");
		index_cei_change.setText("");
		index_qizhi_change.setText("");
		index_qizhi_nominal.setText("");
		index_hqi_nominal.setText("");
		index_hqi_change.setText("");
	}

	/**
	 * Unsubscribes all six groups, including the derived ones. It does nothing if the controller
	 * or sender is missing. Any exception is only printed, so onPause carries on.
	 */
	private void removeRequest() {
		try {
			if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_hsis, fieldIDs_hsi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_aois, fieldIDs_aoi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_ceis, fieldIDs_cei);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_qizhi, fieldIDs_qizhi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(
						code_hqi, fieldIDs_hqi);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Widgets of the add-to-portfolio popup, looked up once when the popup is built.
	 */
	class AddViewHolder {
		// For Add Portfolio
		EditText code, hld_shr, avg_price, fee;
		TextView name, date;
		Button save, close;
	}
	
	/**
	 * Runs the add request off the main thread and reports the result back through mHandler.
	 */
	class Thread4Add2Porfolio extends Thread{
		Context ctx;
		String url_AddPorfolio;
		String url_userInfo;
		String code, hld, avg, fee, date;
		
		public Thread4Add2Porfolio(Context ctx,
										String url_AddPorfolio,
										String url_userInfo,
										String code, String hld, String avg, String fee, String date){
			this.ctx = ctx;
			this.url_AddPorfolio = url_AddPorfolio;
			this.url_userInfo = url_userInfo;
			
			this.code = code;
			this.hld = hld;
			this.avg = avg;
			this.fee = fee;
			this.date = date;
		};
		
		public void run(){
			if(Portfolio.add2Porfolio(QuoteMain_Flip.this, url_AddPorfolio, url_userInfo, code, hld, avg, fee, date)){
				Portfolio.PorfolioStatus ps = new Portfolio.PorfolioStatus();
				ps.code = code;
				ps.isExpanded = false;
    			// The order equals the map size before the put; for example, with three entries
    			// the new code gets "3".
    			ps.order = String.valueOf(Portfolio.mPorfolioStatus.size());
    			
    			Portfolio.mPorfolioStatus.put(code, ps);
    			// Toast messages must go through mHandler because this runs on a worker thread.
    			mHandler.sendEmptyMessage(SUCCESS_ADD);
			}
			else
			{
				mHandler.sendEmptyMessage(FAIL_ADD);
			}
		}
		
	}

	/**
	 * The popup view and its listeners are built only on the first call. Later calls only reset
	 * the field contents and show the popup again.
	 */
	public void showAddWindow(String code, String name) {
		if (mAddWindow == null) {
			View addView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.portfolio_iqlist_addview, null);

			avh = new AddViewHolder();
			avh.code = (EditText) addView.findViewById(R.id.code);
			avh.name = (TextView) addView.findViewById(R.id.name);
			avh.hld_shr = (EditText) addView.findViewById(R.id.holdingshares);
			avh.avg_price = (EditText) addView.findViewById(R.id.avgprice);
			avh.fee = (EditText) addView.findViewById(R.id.fee);
			avh.date = (TextView) addView.findViewById(R.id.date);

			avh.save = (Button) addView.findViewById(R.id.save);
			avh.close = (Button) addView.findViewById(R.id.close);

			// Re-requests focus on a touched field. Returning false lets the EditText still handle
			// the touch itself, for example placing the cursor.
			View.OnTouchListener ontouch = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.clearFocus();
					v.requestFocus();
					return false;
				}
			};
			avh.code.setOnTouchListener(ontouch);
			avh.hld_shr.setOnTouchListener(ontouch);
			avh.avg_price.setOnTouchListener(ontouch);
			avh.fee.setOnTouchListener(ontouch);

			// Moves the caret to the end when a numeric field gains focus.
			View.OnFocusChangeListener onfocus = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						EditText et = (EditText) v;
						et.setSelection(et.getText().length());
					}
				}
			};
			avh.hld_shr.setOnFocusChangeListener(onfocus);
			avh.avg_price.setOnFocusChangeListener(onfocus);
			avh.fee.setOnFocusChangeListener(onfocus);

			avh.hld_shr.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Caps holdings at 10 characters. setText fires this watcher again with 10
					// characters, which passes unchanged; for example, "12345678901" becomes
					// "1234567890".
					if (s.length() > 10) {
						avh.hld_shr.setText(s.subSequence(0, 10));
						avh.hld_shr.setSelection(10);
					}
				}

			});

			avh.avg_price.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Rules are checked in order, and each rewrite fires the watcher again. The
					// rewritten text matches none of the rules, so the recursion stops. Examples:
					// "007" becomes "0", "." becomes "0.", and "05" becomes "5".
					String strs = s.toString();

					if (strs.startsWith("00")) {
						strs = "0";
						avh.avg_price.setText(strs);
						avh.avg_price.setSelection(strs.length());
					} else if (strs.startsWith(".")) {
						strs = "0.";
						avh.avg_price.setText(strs);
						avh.avg_price.setSelection(strs.length());
					} else if (strs.startsWith("0") && strs.length() >= 2
							&& !strs.startsWith("0.")) {
						strs = strs.substring(1, strs.length());
						avh.avg_price.setText(strs);
						avh.avg_price.setSelection(strs.length());
					}else if(strs.indexOf(".") != -1 && strs.substring(strs.indexOf("."), strs.length()).length()>4){
						strs = strs.substring(0, strs.indexOf(".")+4);
						avh.avg_price.setText(strs);
						avh.avg_price.setSelection(strs.length());
					}else {

						// Length caps: "123456789." (10) becomes "123456789", "12345678901" (11,
						// no dot) becomes "1234567890", and "12345678.123" (12) becomes
						// "12345678.12".
						switch (strs.length()) {
						case 10:
							if (strs.endsWith(".")) {
								strs = s.subSequence(0, 9).toString();
								avh.avg_price.setText(strs);
								avh.avg_price.setSelection(strs.length());
							}
							break;
						case 11:
							if (strs.endsWith(".") || strs.indexOf(".") == -1) {
								strs = s.subSequence(0, 10).toString();
								avh.avg_price.setText(strs);
								avh.avg_price.setSelection(strs.length());
							}
							break;
						case 12:
							if (strs.indexOf(".") != -1) {
								strs = s.subSequence(0, 11).toString();
								avh.avg_price.setText(strs);
								avh.avg_price.setSelection(strs.length());
							}
							break;
						}
					}

				}

			});

			avh.fee.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same leading-zero and leading-dot rules as the average price, but fees keep
					// two decimals.
					String strs = s.toString();

					if (strs.startsWith("00")) {
						strs = "0";
						avh.fee.setText(strs);
						avh.fee.setSelection(strs.length());
					} else if (strs.startsWith(".")) {
						strs = "0.";
						avh.fee.setText(strs);
						avh.fee.setSelection(strs.length());
					} else if (strs.startsWith("0") && strs.length() >= 2
							&& !strs.startsWith("0.")) {
						strs = strs.substring(1, strs.length());
						avh.fee.setText(strs);
						avh.fee.setSelection(strs.length());
					}else if(strs.indexOf(".") != -1 && strs.substring(strs.indexOf("."), strs.length()).length()>3){
						// A third decimal after ".00" turns into ".01", while other cases are cut
						// to two decimals. For example, "5.001" becomes "5.0" + "1" = "5.01", and
						// "5.129" becomes "5.12".
						if (strs.substring(strs.indexOf("."), strs.indexOf(".")+3).equals(".00")){
							strs = strs.substring(0, strs.indexOf(".")+2)+"1";
						}else{
							strs = strs.substring(0, strs.indexOf(".")+3);
						}
						avh.fee.setText(strs);
						avh.fee.setSelection(strs.length());
					} else {

						// Same 10- and 11-character caps as the average price; there is no
						// 12-character case.
						switch (strs.length()) {
						case 10:
							if (strs.endsWith(".")) {
								strs = s.subSequence(0, 9).toString();
								avh.fee.setText(strs);
								avh.fee.setSelection(strs.length());
							}
							break;
						case 11:
							if (strs.endsWith(".") || strs.indexOf(".") == -1) {
								strs = s.subSequence(0, 10).toString();
								avh.fee.setText(strs);
								avh.fee.setSelection(strs.length());
							}
							break;
						}
					}

				}

			});

			avh.save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String code = avh.code.getText().toString();
					String name = avh.name.getText().toString();
					String hld = avh.hld_shr.getText().toString();
					String avg = avh.avg_price.getText().toString();
					String fee = avh.fee.getText().toString();
					String date = avh.date.getText().toString();
					if (code == null)
						code = "";

					if (code != null && !code.equals("")) {
						try {
							// Puts the code in plain integer form, so "00700" becomes "700". Text
							// that does not parse as an int returns silently and leaves the popup
							// open.
							code = Integer.valueOf(code).toString();
						} catch (NumberFormatException e) {
							return;
						}
						
						// An empty status map is loaded first so the duplicate check below can see
						// holdings that already exist.
						if(Portfolio.mPorfolioStatus.size()==0){
							String url_SyncPorfolio = getResources().getString(R.string.sync_porfolio);
							String url_userInfo = "&uid=" + ConnectionTool.uid + "&token=" + ConnectionTool.login_token;
							Portfolio.initPorfolioStatus(url_SyncPorfolio, url_userInfo);
						}
						
						if(Portfolio.mPorfolioStatus.containsKey(code)){
							
							Toast.makeText(getBaseContext(), getResources().getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
							mAddWindow.dismiss();
						}else{
							
							// If any of the three amounts is given, holdings and average price are
							// both required; a missing fee alone is allowed. For example, hld
							// "100" with avg and fee empty reports avg_empty, while hld "100", avg
							// "2.5" and fee "" goes on.
							if ((!hld.equals("")||!avg.equals("")||!fee.equals("")) && (hld.equals("")||avg.equals("")||fee.equals(""))){
								String msg = "";
								if (hld.equals("")&&(!avg.equals("")||!fee.equals(""))){
									avh.hld_shr.requestFocus();
									msg = getResources().getString(R.string.hld_empty);
								}else if (avg.equals("")&&(!hld.equals("")||!fee.equals(""))){
									avh.avg_price.requestFocus();
									msg = getResources().getString(R.string.avg_empty);
								}else if (fee.equals("")&&(!hld.equals("")||!avg.equals(""))){
									msg = "";
								}
								if(!msg.equals("")){                   		
									Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// Range checks apply only when both holdings and average are given.
							// Neither may be zero, the average may be at most 9,999,999.999 and
							// the fee at most 99,999,999.99.
							if (!hld.equals("")&&!avg.equals("")){
								String msg = "";
								if (Double.valueOf(hld) == 0||Double.valueOf(avg) == 0){
									if (Double.valueOf(hld) == 0){
										avh.hld_shr.requestFocus();
										msg = getResources().getString(R.string.hld_0);
									}else if(Double.valueOf(avg) == 0){
										avh.avg_price.requestFocus();
										msg = getResources().getString(R.string.avg_0);
									}
								}else {
									if (Double.valueOf(avg) > 9.999999999E06){
										avh.avg_price.requestFocus();
										msg = getResources().getString(R.string.avg_big);
									}else if(!fee.equals("")&&Double.valueOf(fee) > 9.999999999E07){
										avh.fee.requestFocus();
										msg = getResources().getString(R.string.fee_big);
									}
								}
								if(!msg.equals("")){                   		
									Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// Queued before the name lookup, so the popup closes even when
							// BAD_CODE follows.
							mHandler.sendEmptyMessage(ISSAVING);
							
							if(name.equals("")){
	    	            		// With no name shown, the code is looked up; a result with fewer
	    	            		// than two entries marks it as bad and nothing is saved.
	    	            		ArrayList<String> names = Portfolio.getStocksNames(QuoteMain_Flip.this, code);
		    					if(names == null || names.size() < 2){
		    						mHandler.sendEmptyMessage(BAD_CODE);
		    						return;
		    					}
	    	            	}
							
							String url_AddPorfolio = getResources().getString(R.string.add_porfolio);
							String url_userInfo = "&uid=" + ConnectionTool.uid + "&token=" + ConnectionTool.login_token;
							if (!hld.equals("")){
								// Normalises the text before sending: "0012" becomes "12", "5"
								// becomes "5.0" and "2.50" becomes "2.5".
								hld = Long.valueOf(hld).toString();
							}
							if (!avg.equals("")){
								avg  = Double.valueOf(avg).toString();
							}
							if (!fee.equals("")){
								fee  = Double.valueOf(fee).toString();
							}
							new Thread4Add2Porfolio(getBaseContext(), url_AddPorfolio, url_userInfo, code, hld, avg, fee, date).start();
						}
					} else {
						Toast.makeText(getBaseContext(), getResources().getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
						mAddWindow.dismiss();
					}

				}
			});

			avh.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAddWindow.dismiss();
				}
			});
			
			avh.date.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showDatePicker();
				}
			});

			// The last argument makes the popup focusable, so its EditTexts can take keyboard
			// input.
			mAddWindow = new PopupWindow(addView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}

		// initAddViewHolder writes the date from the old cal. cal is then reset to now and the
		// label is rewritten, so the popup always opens with today's date.
		initAddViewHolder(avh);
		avh.code.setText(StockFormatter.formatCode(code));
		// Disabled so the entry always uses the code passed in.
		avh.code.setEnabled(false);
		avh.name.setText(name);

		cal = Calendar.getInstance();
		Date nowTime = cal.getTime();
		SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(datef.format(nowTime));
		
		// A background drawable lets a PopupWindow react to touches outside it and to the back
		// key.
		mAddWindow.setBackgroundDrawable(new BitmapDrawable());
		mAddWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mAddWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		// Anchored to the parent's bottomBar view, so the parent layout must contain that id.
		mAddWindow.showAtLocation((View) getParent().findViewById(R.id.bottomBar),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shared by the popup's date label and the date picker.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * DatePicker and Calendar both count months from zero, so the month passes straight through.
	 */
	private OnDateSetListener listener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker startDatePicker, int startYear,
				int startMonthOfYear, int startDayOfMonth) {
			cal.set(Calendar.YEAR, startYear);
			cal.set(Calendar.MONTH, startMonthOfYear);
			cal.set(Calendar.DATE, startDayOfMonth);
			updateDate();
		}
	};

	void showDatePicker() {
		// The dialog takes cal's date only when it is first built; later shows reuse the same
		// dialog and its last selection.
		if (mDatePicker == null) {
			mDatePicker = new DatePickerDialog(QuoteMain_Flip.this, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		mDatePicker.show();
	}

	/**
	 * Clears the four inputs and writes cal's current date into the label.
	 */
	void initAddViewHolder(final AddViewHolder avh) {
		avh.code.setText("");
		avh.hld_shr.setText("");
		avh.avg_price.setText("");
		avh.fee.setText("");
		Date nowTime = cal.getTime();
		SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(datef.format(nowTime));
	}

	void closeAddWindow() {
		// Does nothing if the popup was never built or is already hidden.
		if (mAddWindow != null && mAddWindow.isShowing()) {
			mAddWindow.dismiss();
		}
	}

	/**
	 * Watch-list path used when portfolioType is not "1". Checks run in order: invalid code, code
	 * already listed, list holding 20 or more, then the confirmation. A listed code is reported as
	 * existing even when the list is full. Only the confirm button of the last dialog calls
	 * addWatchList.
	 */
	private class addPortfolioListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (BidAskTicket.isPoputWindow) {
				((ScrollableTabActivity) getParent())
						.dismissPopupWindow();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					QuoteMain_Flip.this);
			if (!ConnectionTool.isValidCode) {
				builder.setTitle(null)
						.setMessage(
								getResources().getString(
										R.string.invalid_cannot_add))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				
			}else if (ConnectionTool.watchListCode
					.contains(ConnectionTool.searching_code)) {
				builder.setTitle(null)
						.setMessage(
								getResources()
										.getString(R.string.code_exist))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (ConnectionTool.watchListCode.size() >= 20
					) {
				builder.setTitle(null)
						.setMessage(
								getResources().getString(
										R.string.max_code_reach))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				builder.setTitle(getResources().getString(R.string.add))
						.setMessage(
								getResources().getString(R.string.add_confirm))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										ConnectionTool
												.addWatchList(ConnectionTool.searching_code);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	private void updateDate() {
		// Needs avh, which exists once the popup has been built; showDatePicker is called only
		// from the popup's date label.
		Date nowTime = cal.getTime();
		SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(datef.format(nowTime));
	}

	/**
	 * Replaces slot 3 with the activity started under the given id and shows it. The bottom-bar
	 * buttons are hidden and the return button is shown. onResume keeps refresh hidden while the
	 * current id is "newsContent".
	 */
	public void changeToNewsContent(String id, Intent intent) {
		View old = flipper.getChildAt(3);
		old.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		flipper.removeViewAt(3);
		View view = activityManager.startActivity(id, intent).getDecorView();
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		newsContent_returnbutton.setVisibility(View.VISIBLE);
		scrollmenu_Quote_searchImage.setVisibility(View.GONE);
		add_protfolio.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		btn_chart.setVisibility(View.GONE);

		flipper.addView(view, 3);
	
		flipper.setDisplayedChild(3);
	}

	public void backToLastParentView() {
		Intent intent = new Intent(this, RelatedNews.class);
		// Starts related news again under "relatednews" so it becomes the current activity for
		// getCurrentId; its returned window is not used. view_news must already have been set by a
		// fling onto the news page.
		activityManager.startActivity("relatednews", intent);
		View old = flipper.getChildAt(3);
		old.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		flipper.removeViewAt(3);
		View view = view_news;
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		flipper.addView(view, 3);
		flipper.setDisplayedChild(3);
		newsContent_returnbutton.setVisibility(View.GONE);
		scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
		add_protfolio.setVisibility(View.VISIBLE);
		if ("1".equals(ConnectionTool.chartMode)) {
			btn_chart.setVisibility(View.VISIBLE);
		} else {
			btn_chart.setVisibility(View.GONE);
		}

		// Refresh comes back only in manual mode, as in onResume.
		if (ConnectionTool.updateType.equals("0")) {
			refresh.setVisibility(View.VISIBLE);
		}
	}

	LinearLayout tip_submenu_dl;
	TextView tip_submenu_streaming;
	View view0, view1, view2, view3, view_news;
	ImageView btn_chart;
	ImageView scrollmenu_Quote_searchImage, scrollmenu_Quote_chart,
			scrollmenu_Quote_queue, scrollmenu_Quote_quote,
			scrollmenu_Quote_relatenews;
	boolean isPressed = false;
	/**
	 * Polling timer and task for update modes "2" and "3", built by initTimer and cancelled by
	 * destoryTimer.
	 */
	Timer quoteTimer;
	TimerTask quoteTask;

	/**
	 * Dispatches each struct by its code. The index codes fill the bar; the "13" reply sets up the
	 * derived codes; any other code updates the header and is forwarded to the showing page.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		List<QuoteStruct> quoteStructList = quoteQueue.getQueue();
		for (QuoteStruct quoteStruct : quoteStructList) {
			String code = quoteStruct.getCode();
			System.out.println(code + " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Map<String, Object> map = quoteStruct.getFieldValueMap();
			// Map values are cast directly: "34" and "40" must hold Double and "37" must hold
			// Long. Otherwise the cast throws and the handler drops this entry.
			if (code.equals(code_hsi)) {

				// The value under "34" goes into nominal with two decimals and takes its colour
				// from the value under "40".
				if (map.containsKey("34")) {
					nominal.setText(map.get("34") == null ? "" : StockFormatter
							.format3decimals(2, (Double) map.get("34")));
					int color = ColorArrowUtil.getCurrentColorInt(this,
							String.valueOf((Double) map.get("40")),
							R.color.black);
					nominal.setTextColor(color);
				} else {
				}
				if (map.containsKey("40")) {
					// A positive value under "40" gets a leading plus sign. For example, 12.5
					// shows as "+" followed by the formatted 12.5, while -3.1 keeps its own minus.
					change.setText(map.get("40") == null ? "" : ((Double) map
							.get("40")) > 0 ? "+"
							+ StockFormatter.format3decimals(2,
									(Double) map.get("40")) : StockFormatter
							.format3decimals(2, (Double) map.get("40")));
				} else {
				}

			} else if (code.equals(code_aoi)) {
				if (map.containsKey("37")) {
					// English uses the Ex1 volume format; other languages use the format that
					// takes a context.
					if (ConnectionTool.checkLan("en"))
						turnover.setText(
								map.get("37") == null ? "" : StringUtil
										.bigNumVolumeFormatEx1(((Long) map
												.get("37")))
								);
					else
						turnover.setText(
								map.get("37") == null ? "" : StringUtil
										.bigNumVolumeFormatEx(((Long) map
												.get("37")),getBaseContext())
								);
				} else {
				}

			} else if (code.equals(code_cei)) {
				if (map.containsKey("34")) {
					index_cei_nominal.setText(map.get("34") == null ? ""
							: StockFormatter.format3decimals(2,
									(Double) map.get("34")));
					// Unlike the hsi branch, the colour falls back to white when "40" is missing
					// or null.
					int color = Color.WHITE;
					if (null != map.get("40")) {
						color = ColorArrowUtil.getCurrentColorInt(this,
								String.valueOf(map.get("40")), R.color.black);
					}
					index_cei_nominal.setTextColor(color);
				} else {
				}
				if (map.containsKey("40")) {
					index_cei_change.setText(map.get("40") == null ? ""
							: ((Double) map.get("40")) > 0 ? "+"
									+ StockFormatter.format3decimals(2,
											(Double) map.get("40"))
									: StockFormatter.format3decimals(2,
											(Double) map.get("40")));
				} else {
				}

			} else if (code.equals("13") && map.containsKey("108")) {
				
				if(map.containsKey("108")){
					// Caches the list in ConnectionTool.fi so later sendRequest calls can derive
					// the codes again. Then hsi and hhi are derived from its first entry and both
					// codes are subscribed with requestTypefor.
					ConnectionTool.fi = (FieldInfoList)map.get("108");
					String code_qizhi_two_aa =  ConnectionTool.fi.getList().get(0).getValue();
					hhi = format_HHI_SSI(code_qizhi_two_aa, "HHI");
					hsi = format_HHI_SSI(code_qizhi_two_aa, "HSI");
					
					ConnectionTool.code_qizhi_two = "HSI."+hsi;
					ConnectionTool.code_hqi_two = "HHI."+hhi;
					code_qizhi.add(ConnectionTool.code_qizhi_two);
					code_hqi.add(ConnectionTool.code_hqi_two);
					fieldIDs_qizhi.add("34");
					fieldIDs_qizhi.add("40");
					fieldIDs_hqi.add("34");
					fieldIDs_hqi.add("40");
					
					if(hhi!=null)ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
							"1", code_qizhi, fieldIDs_qizhi, requestTypefor);
					if(hhi!=null)ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
							"1", code_hqi, fieldIDs_hqi, requestTypefor);
				}
				
			} else if (hsi != null && code.equals("HSI." + hsi)) {

				// The qizhi panel shows the derived "HSI." code.
				if (map.containsKey("34")) {
					index_qizhi_nominal.setText(map.get("34") == null ? ""
							: StockFormatter.format3decimals(2,
									(Double) map.get("34")));
					int color = Color.WHITE;
					if (null != map.get("40")) {
						color = ColorArrowUtil.getCurrentColorInt(this,
								String.valueOf(map.get("40")), R.color.black);
					}
					index_qizhi_nominal.setTextColor(color);
				} else {
				}
				if (map.containsKey("40")) {
					index_qizhi_change.setText(map.get("40") == null ? ""
							: ((Double) map.get("40")) > 0 ? "+"
									+ StockFormatter.format3decimals(2,
											(Double) map.get("40"))
									: StockFormatter.format3decimals(2,
											(Double) map.get("40")));
				} else {
				}

			} else if (hhi != null && code.equals("HHI." + hhi)) {
				if (hhi != null && code.equals("HHI." + hhi)) {

					// The hqi panel shows the derived "HHI." code, with the same format and colour
					// rules.
					if (map.containsKey("34")) {
						index_hqi_nominal.setText(map.get("34") == null ? ""
								: StockFormatter.format3decimals(2,
										(Double) map.get("34")));
						int color = Color.WHITE;
						if (null != map.get("40")) {
							color = ColorArrowUtil.getCurrentColorInt(this,
									String.valueOf(map.get("40")),
									R.color.black);
						}
						index_hqi_nominal.setTextColor(color);
					} else {
					}
					if (map.containsKey("40")) {
						index_hqi_change.setText(map.get("40") == null ? ""
								: ((Double) map.get("40")) > 0 ? "+"
										+ StockFormatter.format3decimals(2,
												(Double) map.get("40"))
										: StockFormatter.format3decimals(2,
												(Double) map.get("40")));
					} else {
					}
				}
			} else {
				// The header name is updated only when keys "2", "3" and "4" are all present; "1"
				// is passed as a String.
				if (map.containsKey("2") && map.containsKey("3")
						&& map.containsKey("4")) {
					CodeNameProcess.processCodeName(codename,map.get("2"),map.get("3"), map.get("4"),(String)map.get("1"));
				}
				// The whole queue goes to the showing page's static list and that page's handler
				// is woken. Related news gets what 1, the others an empty message. With no current
				// activity, or another id such as "newsContent", nothing is forwarded.
				Activity ac = activityManager.getCurrentActivity();
				if (ac != null) {
					Log.e("getCurrentId()", activityManager.getCurrentId());
					if (activityManager.getCurrentId().equals("quote")) {
						Handler quoteHandler = ((Quote) ac).mHandler;
						Quote.quoteQueueList.add(quoteQueue);
						Log.e("Quote.quoteQueueList", Quote.quoteQueueList
								.size()
								+ " Quote");
						quoteHandler.sendMessage(quoteHandler.obtainMessage());
					} else if (activityManager.getCurrentId().equals("queue")) {
						Handler quoteHandler = ((Queue) ac).mHandler;
						Queue.quoteQueueList.add(quoteQueue);
						quoteHandler.sendMessage(quoteHandler.obtainMessage());
					} else if (activityManager.getCurrentId().equals(
							"relatednews")) {
						Handler quoteHandler = ((RelatedNews) ac).mHandler;
						RelatedNews.quoteQueueList.add(quoteQueue);
						Message m=new Message();
						m.what=1;
						quoteHandler.sendMessage(m);
					} else if (activityManager.getCurrentId().equals("broker")) {
						Handler quoteHandler = ((Quote_Broker1) ac).mHandler;
						Quote_Broker1.quoteQueueList.add(quoteQueue);
						Log.e("Quote_Broker1.quoteQueueList",
								Quote_Broker1.quoteQueueList.size() + " #");
						quoteHandler.sendMessage(quoteHandler.obtainMessage());
					}
				}
			}
		}
	}

	private LinearLayout.LayoutParams contentViewLayoutParams;

	/**
	 * Subscribes again with type "1" and asks the current page to handle message 201. Called from
	 * the refresh button and, through the handler, from the polling timer.
	 */
	private void updateCurrentData() {
		sendRequest("1");
		Activity ac = activityManager.getCurrentActivity();
		if (ac != null) {
			// Only these four page ids receive 201; any other current id, such as "newsContent",
			// gets the new subscription but no message.
			if (activityManager.getCurrentId().equals("quote")) {
				((Quote) ac).mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("queue")) {
				((Queue) ac).mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("relatednews")) {
				((RelatedNews) ac).mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("broker")) {
				((Quote_Broker1) ac).mHandler.sendEmptyMessage(201);
			}
		}
	}

	// Returns the smallest number listed for the given type, or "" if parsing fails
	private String format_HHI_SSI(String s, String type) {
		// The slice starts six characters past the match, which is just after the marker for a
		// three-letter type such as HSI or HHI. It ends ten characters after the last occurrence
		// of the type. After "type." is removed and the text is split on ",0|", each piece must
		// parse as an int; otherwise the catch returns "".
		String strI = "";
		try{
			String[] string;
			string = s.substring(
					s.indexOf("2$" + type + ":")+6,
					s.lastIndexOf(type) + 10)
					.replace(type+".", "")
					.split(",0\\|");
			for (int i = 0; i < string.length; i++) {
				// string[0] keeps the running minimum; for example, pieces "21000" and "20800"
				// return "20800". It is rewritten only when a smaller value is found.
				int j = Integer.parseInt(string[0]);
				if (j > Integer.parseInt(string[i])) {
					string[0] = String.valueOf(Integer.parseInt(string[i]));
				}
			}
			return string[0];
		}catch(Exception e){
			
		}
		
		return strI;
	}
	
	private void initTimer() {
		// Any earlier task and timer are cancelled first, so at most one polling timer runs.
		// Timer(true) uses a daemon thread.
		destoryTimer();
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {

			@Override
			public void run() {
				// Both are passed to the main thread. 102 blanks the bar through the handler
				// before fresh data is requested.
				mHandler.sendEmptyMessage(102);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateCurrentData();
					}
				});
			}
		};
	}

	private void destoryTimer() {
		// Cancels and nulls both, so repeated calls do nothing and a later initTimer starts fresh.
		if (quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}
}
