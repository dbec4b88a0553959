/*
 * Hosts a bottom tab bar whose buttons each load a child activity, embedding that child's window
 * view in the content area through the group's LocalActivityManager. onCreate fills the parallel
 * tab lists (titles, class names, intents, icon states) from ConnectionTool.menuList, commit turns
 * them into buttons, and checking a button reaches onCheckedChanged, which starts the matching
 * child. The same class shows an order-ticket popup and a numeric keyboard popup above the tab
 * bar. A Handler turns connection messages into dialogs, reconnect or logout, and an orientation
 * listener opens the chart or landscape trading. Login and connection state lives in static
 * ConnectionTool fields that the lifecycle methods read and reset.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.Formatter;
import com.talrotia.utilities.MenuStruct;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.Activity.RTQuoteActivity;
import com.telvezo.Activity.TradeLandscapeActivity;
import com.telvezo.Activity.TradeMain;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab index is the key that ties everything together: it is the RadioGroup button id set in commit
 * and the position in intentList, titleList, states and clsNames, so all four lists must be filled
 * in the same order.
 */
public class ScrollableTabActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Chart latch for the orientation listener: 0 before any reading, 1 once the device has been
	 * upright, upside down or blocked from switching, 2 right after the chart was opened; the
	 * chart is launched only from state 1.
	 */
	private int isFirstForChart = 0;
	public PopupWindow popupWindow;
	public PopupWindow mKeyboard;
	/**
	 * Each keyboard window is inflated once and reused; mKeyboard is switched to whichever one the
	 * current ticket source needs.
	 */
	public PopupWindow mKeyboardPort ; //横竖屏 键盘
	public PopupWindow mKeyboard_land ;
	public View poputView;
	public BidAskTicket bat;
	public BidAskTicketForQuote ticket;
	/**
	 * Shared by all instances; when false, sideways readings never open the chart or landscape
	 * trading.
	 */
	private static boolean changeOrientation = true;
	/**
	 * Both start at -1 so the first checked tab always counts as a change in onCheckedChanged.
	 */
	private int previousId = -1;
	private int currentId = -1;
	private LinearLayout contentViewLayout;
	private RadioGroup bottomRadioGroup;
	private RadioGroup.LayoutParams buttonLayoutParams;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private Context context;
	private List<Intent> intentList;
	private List<String> titleList;

	/**
	 * One {icon, offShade, onShade} triple per tab, added by addTab alongside its intent.
	 */
	private List<int[]> states;
	private List<String> clsNames;
	private int defaultOffShade;

	private int defaultOnShade;
	/**
	 * Set when landscape trading is launched and cleared in onResume; while true, onStop keeps the
	 * connection and the message thread alive.
	 */
	public static boolean isTradeLand = false;
	/**
	 * Set by handler message 0 and cleared when that dialog is confirmed; while set, message 1
	 * does not open Reconnect.
	 */
	private boolean isDuplicated = false;
	/**
	 * True from onResume to onPause; dialogs and the Reconnect screen are shown only while it
	 * holds.
	 */
	private boolean isTop = true;
	public boolean isTop() {
		return isTop;
	}
	/**
	 * Set when Chart is started so onStop does not drop the connection while the chart covers this
	 * screen.
	 */
	boolean isChartView = false;
	/**
	 * True while the showing ticket was built from an intent carrying IS_QUOTE, which lets a
	 * further quote update it in place.
	 */
	public boolean preQuote = false;
	public void setBidAskTicket(BidAskTicket bat) {
		this.bat = bat;
	}
	/**
	 * Closes the order ticket when a different stock is searched; both codes go through
	 * Integer.parseInt, so both must be numeric text, and leading zeros do not matter (e.g.
	 * "00005" equals "5").
	 */
	public void hideByChgStock(String searchCode){
		if( popupWindow!=null ){
			View root = popupWindow.getContentView();
			TextView tvCode = (TextView) root.findViewById(R.id.StockCodeValue);
			if(tvCode==null){
				Log.e("ScrollableTabActivity err", "order ticket stock code is null");
			}else{
				int scode = Integer.parseInt(searchCode);
				int orderTicketCode = Integer.parseInt(tvCode.getText().toString());
				if( orderTicketCode != scode){
					dismissPopupWindow();
				}
			}
		}
	}
	/**
	 * Static switch read by the orientation listener through getChangeOrientation.
	 */
	public static void changeOrientation(boolean con) {
		Log.e("con --- ", con + " bool");
		changeOrientation = con;
	}

	public static boolean getChangeOrientation() {
		return changeOrientation;
	}

	// 强制隐藏报价界面
	public void dismissPopupWindow() {
		// Cleared first so the next showPopupWindow builds a new ticket rather than updating the
		// closed one; the keyboard is closed together with the ticket, and any exception is
		// printed and swallowed.
		preQuote = false;
		try {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					BidAskTicket.isPoputWindow = false;
					popupWindow.dismiss();
					mKeyboard.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the ticket only if it shows a different stock; the argument is trimmed and passed
	 * through format5DigitCode so it matches the text held by the ticket's StockCodeValue view. A
	 * null or empty code only clears preQuote.
	 */
	public void hidePopupWindow(String stockCode) {
		preQuote = false;
		if (stockCode == null || stockCode.length() <= 0) {
			return;
		}
		stockCode = Formatter.format5DigitCode(stockCode.trim());
		if (popupWindow != null && popupWindow.isShowing()) {
			View root = popupWindow.getContentView();
			TextView ex = (TextView) root
					.findViewById(R.id.StockCodeValue);
			String codeInView = ex.getText().toString().trim();
			if (!codeInView.equals(stockCode)) {
				popupWindow.dismiss();
				mKeyboard.dismiss();
			}
		}
	}

	public boolean isPopWinShowing() {
		return (popupWindow != null && popupWindow.isShowing());
	}

	public void setBidAskTicketPrice(double price) {
		// ticket is assigned only inside showPopupWindow after popupWindow exists, so a non-null
		// ticket implies a non-null window.
		if (ticket != null && popupWindow.isShowing()) {
			ticket.setPrice(price);
		}
	}

	/**
	 * Shows or refreshes the order ticket for the requesting activity, which may be this group or
	 * a separate activity; the intent's extras must be present since getExtras() is read without a
	 * null check.
	 */
	public void showPopupWindow(Intent intent, Activity activity) {
		Bundle intentExtras = intent.getExtras();
		// SRC picks the height and keyboard below; when absent the ticket is treated as coming
		// from the quote page.
		boolean isQuote = intentExtras.containsKey("IS_QUOTE");
		String fromSrc;
		if( intentExtras.containsKey("SRC"))
			fromSrc = intentExtras.getString("SRC");
		else
			fromSrc = BidAskTicketForQuote.FROM_QUOTE;
		
		Display d = activity.getWindowManager().getDefaultDisplay();
		
		boolean isnewpopwin = false;
		// A new window is needed when none is showing, or when the request comes from another
		// activity, since the old window is bound to this group's layout.
		if (popupWindow == null || !popupWindow.isShowing()
				|| activity != this) {
			isnewpopwin = true;
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			View orderTicketView = activity.getLayoutInflater().inflate(
					R.layout.order_ticket_quote, null);
			popupWindow = new PopupWindow(orderTicketView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Quote and trade-status tickets use wrap height on displays taller than 600 px, otherwise
		// half the display, e.g. 480 px high gives 240 px; landscape trade sources always get
		// half, and any other source wraps its content.
		if( fromSrc.equals(BidAskTicketForQuote.FROM_QUOTE) || fromSrc.equals(BidAskTicketForQuote.FROM_TRADE_STAUS) ){
			if( d.getHeight()>600){
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}else{
				popupWindow.setHeight(d.getHeight()/2);
			}
			
		}else if(fromSrc.equals(BidAskTicketForQuote.FROM_TRADE_LAND_PLF) || fromSrc.equals(BidAskTicketForQuote.FROM_TRADE_LAND_ORDER) ){
			popupWindow.setHeight((int) (0.5 * d.getHeight()));
			
		}else{
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		
		
		// Landscape trade sources get the landscape keyboard layout; every other source shares the
		// portrait one.
		if(fromSrc.equals(BidAskTicketForQuote.FROM_TRADE_LAND_PLF) || fromSrc.equals(BidAskTicketForQuote.FROM_TRADE_LAND_ORDER) ){
			if (mKeyboard_land == null) {
				View kboard = activity.getLayoutInflater().inflate(
						R.layout.keyboard2_land, null);
				mKeyboard_land = new PopupWindow(kboard, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			mKeyboard = mKeyboard_land;
		}else{
			if (mKeyboardPort == null) {
				View kboard = activity.getLayoutInflater().inflate(
						R.layout.keyboard2, null);
				mKeyboardPort = new PopupWindow(kboard, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			mKeyboard = mKeyboardPort;
		}

		// 已经发生报价行为后再次报价时，只更新买卖方向和价格
		if (preQuote && isQuote && ticket != null
				&& !isnewpopwin) {
			Bundle bundle = intent.getExtras();
			ticket.changeBidAsk(bundle.getString("BID_ASK"));
			ticket.setPrice(bundle.getDouble("PRICE"));
		} else {
			preQuote = isQuote;
			ticket = new BidAskTicketForQuote();
			ticket.setView(activity, popupWindow, mKeyboard);

			// Only when hosted by this group is the tab-bar offset passed on, as another activity
			// has no bottom bar below the ticket.
			if (activity == this) {
				ticket.setButtomHeight(getButtomHeight());
			}

			ticket.refreshOrderTicket(intent);
		}
		// Shown only once; later calls change content but not placement. ISFOCUS defaults to
		// false, and the y offset from getButtomHeight keeps the ticket just above the tab bar.
		if (!popupWindow.isShowing()) {
			boolean isFocus = false;
			Bundle bundle = intent.getExtras();

			if (bundle.containsKey("ISFOCUS"))
				isFocus = bundle.getBoolean("ISFOCUS");

			popupWindow.setFocusable(isFocus);

			popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
			popupWindow.showAtLocation((View) activity.findViewById(R.id.popupLayout),
					Gravity.BOTTOM, 0, getButtomHeight());
		}
	}

	public void showPopupWindow(Intent intent) {
		showPopupWindow(intent, this);
	}

	/**
	 * Shows the portrait keyboard above the tab bar for the current child and hides its title and
	 * order rows to make room. titleHeight is read first because getTitleHeight measures those
	 * same rows, which are then set to GONE.
	 */
	public PopupWindow showKeyBoard() {
		titleHeight = getTitleHeight();
		if (mKeyboardPort == null) {
			View kboard = this.getLayoutInflater().inflate(
					R.layout.keyboard2, null);
			mKeyboardPort = new PopupWindow(kboard, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mKeyboard = mKeyboardPort;
		if (!mKeyboard.isShowing()) {
			mKeyboard.setAnimationStyle(R.style.AnimationPopupWindow);
			mKeyboard.showAtLocation((View) findViewById(R.id.popupLayout),
					Gravity.BOTTOM, 0, getButtomHeight());
		}
		View lay1 = getCurrentActivity().findViewById(R.id.tradetitle);
		View lay2 = getCurrentActivity().findViewById(
				R.id.layout_order_items);
		if(lay1!=null)
			lay1.setVisibility(View.GONE);
		if(lay2!=null)
			lay2.setVisibility(View.GONE);
		
		TextView bt1 = (TextView) mKeyboard.getContentView().findViewById(
				R.id.keyreturn);
		// Resets the return key label, which other code may have changed while the keyboard was in
		// use.
		if(bt1!=null)
			bt1.setText(mKeyboard.getContentView()
					.getResources().getString(R.string.keyreturn));
		return mKeyboard;
	}

	/**
	 * Reverses showKeyBoard: the current child's rows become visible again, then the keyboard
	 * closes if it is showing.
	 */
	public void hideKeyBoard() {
		View lay1 = getCurrentActivity().findViewById(R.id.tradetitle);
		View lay2 = getCurrentActivity().findViewById(
				R.id.layout_order_items);
		if(lay1!=null)
			lay1.setVisibility(View.VISIBLE);
		if(lay2!=null)
			lay2.setVisibility(View.VISIBLE);
		if (mKeyboard != null && mKeyboard.isShowing())
			mKeyboard.dismiss();
	}

	/**
	 * Gap between the bottom edge of the tab bar and the bottom of the screen, worked out once and
	 * cached. With a 800 px screen, a bar top at 720 and a bar height of 80, the gap is 800 - 720
	 * - 80 = 0. The first call must come after the bar is laid out, as its location and height are
	 * read then.
	 */
	public int getButtomHeight() {
		if (buttomHeight == -1000) {
			View vbuttom = this.findViewById(R.id.bottomBar);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screen_height = dm.heightPixels;
			int[] location = new int[2];
			vbuttom.getLocationOnScreen(location);
			buttomHeight = screen_height - location[1] - vbuttom.getHeight();
		}
		return buttomHeight;
	}

	/**
	 * -1000 marks a height not yet measured; both are public and can be reset by other classes.
	 */
	public int titleHeight = -1000;
	public int buttomHeight = -1000;

	/**
	 * Sums the heights of the current child's title row and order-items row while the cached value
	 * is negative, e.g. 60 + 200 = 260, then returns it, reporting any negative result as 0.
	 */
	public int getTitleHeight() {
		if (titleHeight < 0) {
			View lay1 = getCurrentActivity().findViewById(R.id.tradetitle);
			View lay2 = getCurrentActivity().findViewById(
					R.id.layout_order_items);
			if ( lay1 !=null )
				titleHeight = lay1.getHeight();
			if ( lay2 !=null )
				titleHeight += lay2.getHeight();
		}
		return titleHeight < 0 ? 0 : titleHeight;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.e("error", "ScrollableTabActivity onCreate");

		context = this;

		// Settings load before super.onCreate so the menu list exists before the tab lists are
		// built.
		ConnectionTool.initSetting(this);
		super.onCreate(savedInstanceState);
		// Without menus there are no tabs to show, so the app goes straight to logout and skips
		// all setup below.
		if (ConnectionTool.menuList == null
				|| ConnectionTool.menuList.size() == 0) {
			goToLogout();
			return;
		}


		// Screen-off events let the receiver record a hand disconnect that onResume later checks
		// against the timeout.
		screen_off = new Screen_off_Receiver();
		IntentFilter filter_off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screen_off, filter_off);

		Util.GLOBAL_ACTIVITY = this;
		
		// The API message thread is static and started only when trading is among the menus;
		// onStart restarts it when it has stopped.
		if (ConnectionTool.isContainTrade) {
			msgThread = new APIMsgThread();
			msgThread.start();
		}
		
		activityManager = getLocalActivityManager();

		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomMenu);
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		defaultOffShade = 0;
		defaultOnShade = 3;
		bottomRadioGroup.setOnCheckedChangeListener(this);
		intentList = new ArrayList<Intent>();
		titleList = new ArrayList<String>();
		states = new ArrayList<int[]>();
		clsNames = new ArrayList<String>();

		ArrayList<MenuStruct> menuList = ConnectionTool.menuList;

		// Titles and class names are added here; the loop below adds intents and icon states in
		// the same order and under the same five-tab cap.
		initTitleList();

		// 向Activity中加入view
		if (ConnectionTool.menuList != null) {
			// 超过5个时，显示前4个和更多
			if (menuList.size() > 5) {
				// With seven menus, for example, entries 0 to 3 become tabs and a More tab takes
				// index 4; entries 4 to 6 are then reached from the More page.
				for (int i = 0; i < 4; i++) {
					MenuStruct ms = menuList.get(i);
					Intent intent = new Intent(this, ms.getCls());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					addTab(ms.getIconid(), 0, 4, intent);
				}
				Intent intent = new Intent(this, More.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addTab(R.drawable.icon_more_black, 0, 4, intent);
			} else {
				for (int i = 0; i < menuList.size(); i++) {
					MenuStruct ms = menuList.get(i);
					Intent intent = new Intent(this, ms.getCls());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					addTab(ms.getIconid(), 0, 4, intent);
				}
			}
		}

		// Buttons must exist before a tab can be checked; checking index 0 makes RadioGroup call
		// onCheckedChanged, which loads the first child.
		commit();
		// 显示起始页
		setCurrentTab(0);

		orientation = getResources().getConfiguration().orientation;
		fullscreenLoading = LayoutInflater.from(this).inflate(
				R.layout.fullscreen_loading, null);
		
		if(ConnectionTool.isSSMode){
			ConnectionTool.isSSModeCurrent = true;
		}
		
		//是否自动根据屏幕的横竖屏调整的初始化页面
		mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		// Only reports a missing sensor here; onResume decides whether the listener is enabled.
		if (mOrientationEventListener.canDetectOrientation()) {
		} else {
			Toast.makeText(this, "Can't Detect Orientation!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back never finishes the group directly; it always asks for confirmation first.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			openLogoutDialogForBack();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;

	}

	/**
	 * The message depends on whether a user is logged in; confirming logs out and sets isLogout so
	 * onDestroy clears the shared bid/ask data, while cancel does nothing.
	 */
	public void openLogoutDialogForBack() {
		String mes;
		if (ConnectionTool.isLoginOn)
			mes = getResources().getString(R.string.logout_logout_req);
		else
			mes = getResources().getString(R.string.logout_exit);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.message))
				.setMessage(mes)
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								goToLogout();
								isLogout = true;
							}
						})
				.setNegativeButton(getResources().getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Clears the titles and appends one title and one class name per tab, using the same
	 * first-four-plus-More rule as onCreate.
	 */
	protected void initTitleList() {
		titleList.clear();
		// 设置标题
		if (ConnectionTool.menuList != null) {
			// 超过5个时，显示前4个和更多
			if (ConnectionTool.menuList.size() > 5) {

				for (int i = 0; i < 4; i++) {
					MenuStruct ms = ConnectionTool.menuList.get(i);
					titleList.add(getResources().getString(ms.getNameid()));
					clsNames.add(ms.getCls().getName());
				}
				titleList.add(getResources().getString(R.string.menu_more));
				clsNames.add(More.class.getName());
			} else {
				for (int i = 0; i < ConnectionTool.menuList.size(); i++) {
					MenuStruct ms = ConnectionTool.menuList.get(i);
					titleList.add(getResources().getString(ms.getNameid()));
					clsNames.add(ms.getCls().getName());
				}
			}
		}
	}

	/**
	 * Rebuilds all tab buttons from the parallel lists; it can be called again, as forSettingOnly
	 * does.
	 */
	public void commit() {
		bottomRadioGroup.removeAllViews();
		int screen_width = getWindowManager().getDefaultDisplay().getWidth();
		int screen_height = getWindowManager().getDefaultDisplay().getHeight();
		int item_count = intentList.size();
		int width = 0;
		if(item_count != 0){
			// The smaller screen side is divided so tabs keep one width in either orientation,
			// e.g. 480 x 800 with five tabs gives 96 px; zero tabs leaves width 0 rather than
			// dividing by zero.
			width = Math.min(screen_width, screen_height) / item_count;
		}
		RadioStateDrawable.width = width;
		RadioStateDrawable.screen_width = screen_width;
		buttonLayoutParams = new RadioGroup.LayoutParams(width,
				LayoutParams.MATCH_PARENT);

		for (int i = 0; i < intentList.size(); i++) {
			com.talrotia.components.TabBarButton tabButton = new com.talrotia.components.TabBarButton(
					this);
			int[] iconStates = states.get(i);
			if (iconStates.length == 3) { // state consist of: icon,
											// offShade, onShade

				tabButton.setState(titleList.get(i).toString(), iconStates[0],
						iconStates[1], iconStates[2]);

			}
			// The id equals the index, so getCurrentTab returns a list index; the tag holds the
			// class name that doubles as the child id in the activity manager.
			tabButton.setId(i);
			tabButton.setGravity(Gravity.CENTER);
			Log.e("ScrollableTabActivity Click which Options", "="
					+ titleList.get(i).toString() + " , " + iconStates[0]
					+ " , " + iconStates[1] + " , " + iconStates[2]);

			tabButton.setTag(clsNames.get(i));
			Log.e("ScrollableTabActivity clsNames id", "="
					+ clsNames.get(i));

			// Tapping the tab that is already checked fires no checked-change event, so this
			// listener handles it. When the shown child is not that tab's own class, for instance
			// after opening a page from More, the tab's root page is loaded again. Returning false
			// lets the button still handle the touch normally.
			tabButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (getCurrentTab() == tabButton.getId()
								&& !((String) tabButton.getTag())
										.equals(activityManager
												.getCurrentId())) {
							// Index 4 is the More tab only when the menu had more than five
							// entries; it slides back to More instead of restarting.
							if (tabButton.getId() == 4
									&& ConnectionTool.menuList.size() > 5) {
								forMoreBackPage();
							} else {
								startGroupActivity(clsNames.get(tabButton
										.getId()), intentList.get(tabButton
										.getId()), tabButton.getId());
								Log.e("看看button clsNames",
										"为：" + clsNames.get(tabButton.getId()));
							}
						}
					}
					return false;
				}
			});

			bottomRadioGroup.addView(tabButton, i, buttonLayoutParams);

		}
	}

	/**
	 * Stores one tab's icon triple and intent; commit turns them into a button, so tabs added
	 * after commit do not appear until the next commit.
	 */
	protected void addTab(int iconStateId, int offShade, int onShade,
			Intent intent) {
		int[] iconStates = { iconStateId, offShade, onShade };
		states.add(iconStates);
		intentList.add(intent);
	}

	protected void setDefaultShade(int offShade, int onShade) {
		defaultOffShade = offShade;
		defaultOnShade = onShade;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId >= 0) {
			previousId = currentId;
			currentId = checkedId;
			if (previousId != currentId) {
				// For product "1", opening the quote tab without a pending jump falls back to code
				// "1" when no usable code is set, and marks the code as not yet validated.
				if (ConnectionTool.userProductId.equals("1")
						&& checkedId == ConnectionTool.QUOTE_INDEX
						&& !ConnectionTool.jumpForRTQuote) {
					
					Log.e("ScrollableTabActivity ", " 是否跑到这里了   值为："
							+ ConnectionTool.searching_code);
					// 没有查询代码时，默认使用代码1
					if (ConnectionTool.searching_code.equals(null)
							|| ConnectionTool.searching_code.equals("")
							|| "0".equals(ConnectionTool.searching_code)) {
						ConnectionTool.searching_code = "1";
						ConnectionTool.searching_name = "";
					}
					ConnectionTool.isValidCode = false;
				}
				// The jump flag holds for a single tab switch only.
				ConnectionTool.jumpForRTQuote = false;

				startGroupActivity(clsNames.get(currentId),
						intentList.get(currentId), currentId);
			}
		}
	}

	/**
	 * Stops loading in a trading child and closes any quote ticket, then removes every child
	 * activity so the chosen tab starts fresh before its window view is embedded.
	 */
	public void startGroupActivity(String id, Intent intent, int checkedId) {
		if(activityManager.getCurrentActivity() instanceof TradeMain){
			((TradeMain)activityManager.getCurrentActivity()).stopLoadingCurrentActivity();
		}

		RTQuoteActivity.closeTicket();

		contentViewLayout.removeAllViews();

		activityManager.removeAllActivities();
		View view = activityManager.startActivity(id, intent).getDecorView();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	public void setCurrentTab(int index) {
		bottomRadioGroup.check(index);
	}

	/**
	 * Returns the tab index because commit gives each button its index as id, or -1 when nothing
	 * is checked.
	 */
	public int getCurrentTab() {
		return bottomRadioGroup.getCheckedRadioButtonId();
	}

	public int bottomBar() {
		return -1;
	}

	public LocalActivityManager activityManager;

	View fullscreenLoading;

	public Window subWindow;

	/**
	 * Handles session timeout: tears down the connection, clears the processor's activity
	 * references, prepares a fresh login and restarts this activity. isLoginAgain makes the next
	 * forHomePageSelf skip its slide animation.
	 */
	public void goToLogout_toLogin() {
		Toast.makeText(getBaseContext(), R.string.timeout_exit,
				Toast.LENGTH_LONG).show();
		Log.e("ScrollableTabActivity", "重新登录 goToLogout_toLogin is run = "
				+ ConnectionTool.timeout);
		ConnectionTool.destory1();
		ProcessorController.activity = null;
		ProcessorController.parentActivity = null;

		Intent intent = new Intent();
		ConnectionTool.loginAgain(this);
		ConnectionTool.isLoginAgain = true;
		intent.setClass(this, ScrollableTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * When logged in, the connection is reinitialised, this activity is restarted and the old one
	 * finished before destory2 tears down. Otherwise everything is destroyed and the process is
	 * killed, so nothing runs after killProcess.
	 */
	public void goToLogout() {
		Intent intent = new Intent();

		if (ConnectionTool.isLoginOn == true) {
			ConnectionTool.initDL(this);
			intent.setClass(this, ScrollableTabActivity.class);
			startActivity(intent);
			finish();

			ConnectionTool.destory2();
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;
		} else {

			finish();
			ConnectionTool.destory();
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Same restart-to-login path as goToLogout_toLogin, without the timeout toast.
	 */
	public void Logout() {
		ConnectionTool.destory1();
		ProcessorController.activity = null;
		ProcessorController.parentActivity = null;

		Intent intent = new Intent();
		ConnectionTool.loginAgain(this);
		ConnectionTool.isLoginAgain = true;
		intent.setClass(this, ScrollableTabActivity.class);
		startActivity(intent);
		finish();
	}

	AlertDialog alert_neterror;

	/**
	 * In SS mode, when the screen turns off while this group or Chart is the top activity, it
	 * records a hand disconnect and its start time; onResume uses that time for the timeout check.
	 */
	class Screen_off_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(ConnectionTool.isSSModeCurrent){
				boolean isSelf = false;
				ActivityManager manager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
				if (cn.getClassName().equals(
						"com.nortavo.android.ScrollableTabActivity")
						|| cn.getClassName().equals(
								"com.nortavo.android.Chart")) {
					isSelf = true;
				}
				if (!ScrollableTabActivity.this.isFinishing() && isSelf) {
					ConnectionTool.isDisConnectByHand = true;
				ConnectionTool.disconnect_start = System.currentTimeMillis();
				}
			}
		}
	}

	public BroadcastReceiver screen_off;

	/**
	 * Connection events from other threads arrive here on the main thread: 0 duplicate login, 1
	 * lost connection, 2 network error, 3 system maintenance, going by the string each case shows.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isDuplicated = true;
				openLogoutDialogForDuplicate(R.string.duplicate_login);
				ConnectionTool.stopHeartbeatTimer();
				// Forces portrait while the duplicate-login dialog is up, so the orientation
				// listener's screens do not open over it.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 1:
				if (isDuplicated) {
					Log.e("ScrollableTabActivity isDuplicated",
							"isDuplicated true,no need reconnect!");
					break;
				}
				// isReconneting ensures only one Reconnect screen is opened. Reconnect clears it when the
				// connection is restored; onActivityResult clears it on RESULT_OK.
				if (!ConnectionTool.isReconneting && ConnectionTool.menuList.get(currentId).isSS() && isTop()) {
					ConnectionTool.isReconneting = true;
					startActivityForResult(new Intent(
							ScrollableTabActivity.this, Reconnect.class), 0);
				}
				break;
			case 2:
				if (isTop()) {
					openDialogForNetError();
				}
				// While a reconnect is in progress, the network error dialog is closed again so it
				// does not cover the Reconnect screen.
				if (ConnectionTool.isReconneting && alert_neterror != null
						&& alert_neterror.isShowing()) {
					alert_neterror.dismiss();
				}
				break;
			case 3:
				// Maintenance forces logout only for SS-type tabs; other tabs ignore message 3.
				if (ConnectionTool.menuList.get(currentId).isSS()) {
					openLogoutDialogForDuplicate(R.string.sys_maintenance);
					ConnectionTool.stopHeartbeatTimer();
				}
				break;
			}
		}
	};

	public static void notifyAPIMsgThread() {
		if (msgThread != null) {
			msgThread.notifyAPIMsgThread();
		}
	}
	
	/**
	 * Static so one thread serves every instance; onStop stops it and onStart replaces it once it
	 * is no longer running.
	 */
	private static APIMsgThread msgThread = null;

	/**
	 * Static flag set by the back-key logout, read once in onDestroy to clear the shared bid/ask
	 * data.
	 */
	private static boolean isLogout = false;

	/**
	 * Non-cancelable dialog shown only while this screen is in front; confirming clears
	 * isDuplicated and logs out.
	 */
	private void openLogoutDialogForDuplicate(int mesid) {
		if (isTop()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getResources().getText(R.string.message))
					.setMessage(getResources().getString(mesid))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									isDuplicated = false;
									goToLogout();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void openDialogForNetError() {
		// At most one network error dialog shows at a time; it is kept in alert_neterror so
		// handler message 2 can close it.
		if (alert_neterror == null || !alert_neterror.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
					.setMessage(getResources().getString(R.string.connect_error))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			alert_neterror = builder.create();
			alert_neterror.show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// RESULT_OK: the user gave up (back key in Reconnect), so the app logs out. RESULT_CANCELED:
		// the connection was restored, and Reconnect has already cleared isReconneting.
		switch (resultCode) {
		case RESULT_OK:
			ConnectionTool.isReconneting = false;
			goToLogout();
			break;
		case RESULT_CANCELED:

			break;
		}
	}

	/**
	 * Swaps the content for the search page under the fixed id "search" without changing the
	 * checked tab or removing other children.
	 */
	public void forQuoteSearchOnly() {

		Intent intent = new Intent(this, Quote_Search.class);

		contentViewLayout.removeAllViews();
		View view = activityManager.startActivity("search", intent)
				.getDecorView();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	/**
	 * Both branches pick Setting. After showing it, the tab bar is rebuilt and re-checked:
	 * clearCheck fires -1, which is ignored, and setCurrentTab(currentId) finds no change, so the
	 * settings page stays while its tab looks selected.
	 */
	public void forSettingOnly(boolean isSS) {
		Log.e("ScrollableTabActivity forSettingOnly", "forSettingOnly");

		Class cls;
		if (isSS) {
			cls = Setting.class;
		} else {
			cls = Setting.class;
		}
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		contentViewLayout.removeAllViews();
		View view = activityManager.startActivity(Setting.class.getName(),
				intent).getDecorView();
		contentViewLayout.addView(view, contentViewLayoutParams);

		initTitleList();
		commit();
		bottomRadioGroup.clearCheck();
		Log.e("ScrollableTabActivity getCurrentTab", getCurrentTab() + "");
		setCurrentTab(currentId);
	}

	/**
	 * Slides the current view out to the left and the new page in from the right; a view must
	 * already be in the content area since getChildAt(0) is animated.
	 */
	public void forMorePage(Class cls) {

		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityManager.startActivity(cls.getName(), intent)
				.getDecorView();
		View lastView = contentViewLayout.getChildAt(0);
		lastView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	/**
	 * Mirror of forMorePage: returns to More with the slide in the opposite direction.
	 */
	public void forMoreBackPage() {

		Intent intent = new Intent(this, More.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityManager.startActivity(More.class.getName(), intent)
				.getDecorView();
		View lastView = contentViewLayout.getChildAt(0);
		lastView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	/**
	 * Opens a page from the home flow with extra from=home; right after a re-login the animation
	 * is skipped once and the flag is cleared.
	 */
	public void forHomePageSelf(Class cls) {

		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", "home");

		View view = activityManager.startActivity(cls.getName(), intent)
				.getDecorView();

		View lastView = contentViewLayout.getChildAt(0);
		if (ConnectionTool.isLoginAgain) {
			ConnectionTool.isLoginAgain = false;
		} else {
			lastView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			view.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
		}

		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	/**
	 * Returns to Home with the same right-sliding animation as forMoreBackPage.
	 */
	public void forHomeBackPage() {

		Intent intent = new Intent(this, Home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityManager
				.startActivity(Home.class.getName(), intent).getDecorView();
		View lastView = contentViewLayout.getChildAt(0);
		lastView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("error", "ScrollableTabActivity onStart");
		// Restarts the message thread that onStop stopped, unless trading is off or the old thread
		// is still running.
		if (ConnectionTool.isContainTrade && (msgThread == null || !msgThread.isRunning)) {
			msgThread = new APIMsgThread();
			msgThread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Chart mode "1" turns off automatic chart opening from rotation.
		if("1".equals(ConnectionTool.chartMode)){
			mOrientationEventListener.disable();
		}else{
			mOrientationEventListener.enable();
		}
		
		// After a hand disconnect, re-login is forced once the pause outlasts the chosen limit in
		// minutes; an entry of 5 means more than 300000 ms. The flag is cleared first so the check
		// runs only once per disconnect.
		if (ConnectionTool.isLoginOn == true
				&& ConnectionTool.isDisConnectByHand == true) {
			ConnectionTool.isDisConnectByHand = false;
			if (ConnectionTool.disconnect_max != null
					&& System.currentTimeMillis()
							- ConnectionTool.disconnect_start > ConnectionTool.disconnect_max[ConnectionTool.timeout]
							* 60 * 1000) {
				goToLogout_toLogin();
				return;
			}
		}
		ProcessorController.parentActivity = this;
		ConnectionTool.changeLan(this, getBaseContext().getResources()
				.getConfiguration());
		// Returning here means Chart and landscape trading are closed, so both flags are reset for
		// the next onStop.
		isTop = true;
		isChartView = false;
		isTradeLand = false;
		// A cancelled password change brings the Login page back into the content area.
		if(ConnectionTool.isModifyPwdCancel){
			forHomePageSelf(Login.class);
			ConnectionTool.isModifyPwdCancel = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("error", "ScrollableTabActivity onPause");
		// From here until onResume, dialogs and Reconnect are held back.
		isTop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("error", "ScrollableTabActivity onStop");

		// 停止监听屏幕方向
		mOrientationEventListener.disable();
		
		// The connection is kept when the top task activity is still this group, Chart or
		// landscape trading.
		boolean isSelf = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName cn = runningTaskInfos.get(0).topActivity;
			Log.e("cn.getClassName()", cn.getClassName());

			if (cn.getClassName().equals(
					"com.nortavo.android.ScrollableTabActivity")
					|| cn.getClassName().equals("com.nortavo.android.Chart")
					|| cn.getClassName().equals(
							"com.telvezo.Activity.TradeLandscapeActivity")) {
				isSelf = true;
			}
		}

		// Disconnects only when logged in, not finishing, not covered by the chart or landscape
		// trading, and not in front.
		if (ConnectionTool.isLoginOn == true && isChartView == false
				&& isFinishing() == false && !isSelf && isTradeLand == false) {
			disconnect();
		}

		// The message thread keeps running only for landscape trading, and onStart reuses it.
		// notify wakes it so it can see isRunning is false, and onStart creates a new one.
		if( msgThread!=null && isTradeLand == false ){
			System.out.println("Stop  msgThread thread");
			msgThread.isRunning = false;
			notifyAPIMsgThread();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the screen-off receiver, and clears the shared bid/ask data only when the
		// back-key logout set isLogout.
		super.onDestroy();
		Log.e("error", "ScrollableTabActivity onDestroy");
		if (screen_off != null)
			unregisterReceiver(screen_off);
		if (isLogout == true) {
			BidAskTicket.bidAskInfo = null;
			isLogout = false;
		}
	}

	/**
	 * Drops the connection and records the time, so onResume can decide between resuming and
	 * forcing a new login.
	 */
	private void disconnect() {
		Log.e("ScrollableTabActivity",
				"ScrollableTabActivity disconnect Chart");
		ConnectionTool.destory1();
		ConnectionTool.isDisConnectByHand = true;
		ConnectionTool.disconnect_start = System.currentTimeMillis();
		ProcessorController.activity = null;
	}

	public void goToLogin() {
	}

	private int orientation;

	/**
	 * Lets other screens switch automatic chart and landscape opening on or off.
	 */
	public void setOrientation(boolean flag) {
		if (flag)
			mOrientationEventListener.enable();
		else
			mOrientationEventListener.disable();
	}

	MyOrientationEventListener mOrientationEventListener;
	
	/**
	 * Opens Chart only when the checked index is inside menuList and that entry is a quote page.
	 */
	public void showChart() {
		int checkedId = getCurrentTab();

		if (ConnectionTool.menuList.size() >= checkedId + 1
				&& ConnectionTool.menuList.get(checkedId).isQuote()) {
			startActivity(new Intent(this, Chart.class));
			isChartView = true;
			ConnectionTool.isLandscape = true;
		}

	}
	
	
	/**
	 * Turns sensor readings into screen launches; it is enabled in onResume and setOrientation,
	 * and disabled in onStop.
	 */
	public class MyOrientationEventListener extends	OrientationEventListener {

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation < 45 || orientation > 315) {
				isFirstForChart = 1;
			} else if ((orientation > 135 && orientation < 225)) {
				isFirstForChart = 1;
			} else {
					if(ConnectionTool.isLandscape ){
							isFirstForChart = 1;
					}else{
						if (ScrollableTabActivity.getChangeOrientation() == false){
							isFirstForChart = 1;
						}else{
							//横屏时：报价页面打开图表，交易页面打开横屏交易
							int checkedId = getCurrentTab();
							// A quote tab opens Chart only from latch state 1, then sets 2 so the
							// same sideways turn cannot open it twice.
							if (ConnectionTool.menuList.size() >= checkedId + 1 && ConnectionTool.menuList.get(checkedId).isQuote() 
										&& isFirstForChart !=2 && isFirstForChart!= 0) {
									startActivity(new Intent(ScrollableTabActivity.this, Chart.class));
									isFirstForChart = 2;
									isChartView = true;
									ConnectionTool.isLandscape = true;
							}
							// A trading tab opens landscape trading on every sideways reading that
							// reaches here, with no latch check.
							if(ConnectionTool.menuList.get(checkedId).getCls().equals(TradeMain.class) ){
									isFirstForChart = 1;
									Intent intent = new Intent(ScrollableTabActivity.this , TradeLandscapeActivity.class);
									// 45 to 135 gives true and 225 to 315 gives false, e.g. 90
									// gives true and 270 gives false.
									TradeLandscapeActivity.bReverse = (orientation > 135)? false:true;
									startActivity(intent);
									isTradeLand = true;
									ConnectionTool.isLandscape = true;
							}
						}
					}
				}
			}
		}

	}
