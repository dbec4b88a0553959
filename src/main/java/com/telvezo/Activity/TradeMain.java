/*
 * Hosts four trade screens (order ticket, status, portfolio, history) and an order-detail screen
 * as child activities inside one ViewFlipper, which starts with five placeholder views. Each child
 * is started on first use through the LocalActivityManager under a string id, and its decor view
 * replaces the placeholder at the matching index. Menu icons, horizontal flings and the back
 * button all go through changeFlipper, which updates the menu, stops loading in the outgoing
 * screen, saves order-ticket input, shows the target and asks it to refresh. currentAct tracks the
 * shown child and is what the refresh button, the landscape button and the fling check consult. A
 * static map turns server return codes into string resources for getRespString.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvezo.util.Util;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeMain extends ActivityGroup {

	private static final String TAG = "TradeMain";
	private ViewFlipper flipper;
	/**
	 * These indexes are flipper child positions and, for 0 to 3, positions in intentList as well;
	 * index 4 has no launch intent and is filled only by startOrderDetail.
	 */
	private static final int INDEX_REQUEST_TRADEORDER = 0;
	private static final int INDEX_REQUEST_TRADESTATUS = 1;
	private static final int INDEX_REQUEST_PORTFOLIO = 2;
	private static final int INDEX_REQUEST_TRADEHIST = 3;
	private static final int INDEX_REQUEST_ORDERDETAIL = 4;
	/**
	 * Request codes checked in onActivityResult; they are a separate numbering from the flipper
	 * indexes above.
	 */
	public static final int ACTIVITY_REQUEST_TRADESTATUS = 1;
	public static final int ACTIVITY_REQUEST_PORTFOLIO = 2;
	public static final int ACTIVITY_REQUEST_TRADEORDER = 3;

	private GestureDetector detector;
	private HorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;
	private ImageView scrollmenu_Trade_tradeorder;
	private ImageView scrollmenu_Trade_tradestatus;
	private ImageView scrollmenu_Trade_portfolio;
	private ImageView scrollmenu_Trade_tradehist;
	private LocalActivityManager activityManager;
	private Animation anim_leftIn;
	private Animation anim_leftOut;
	private Animation anim_rightIn;
	private Animation anim_rightOut;
	private Button back_order_status;
	private ImageView refresh;
	/**
	 * One-shot flag: when set, the next switch to the status screen skips its refresh, and
	 * changeFlipper clears it right after.
	 */
	private boolean backToStatus = false;
	/**
	 * Drops repeated refresh taps until refreshCurrentData clears it after dispatching the refresh
	 * message.
	 */
	private boolean isPressed = false;
	/**
	 * The child activity now shown, set by changeFlipper and startOrderDetail; refreshCurrentData
	 * casts it by the displayed index, so the two must stay in step.
	 */
	public Activity currentAct = null;
	/**
	 * Launch intents for the four menu screens, kept at the INDEX_REQUEST_* positions.
	 */
	private List<Intent> intentList;
	private RelativeLayout layout_order_items;
	private TextView tv_title;
	private ImageButton trade_landscape_btn;
	/**
	 * A fling counts as horizontal only when |dy| < tan(pi/6)·|dx|, about 0.577·|dx|: dx 100 with
	 * dy 50 passes (50 < 57.7), dy 60 does not.
	 */
	private double flipAngle = Math.PI / 6;
	//responsible message map
	public static HashMap<String, Integer> respCodeMap = null;
	
	static {

		// Filled once when the class loads, so getRespString can be called without an instance.
		if (respCodeMap == null) {

			respCodeMap = new HashMap<String, Integer>();

			respCodeMap.put("RTN00000", R.string.RTN00000);
			respCodeMap.put("RTN00001", R.string.RTN00001);
			respCodeMap.put("RTN00002", R.string.RTN00002);
			respCodeMap.put("RTN00003", R.string.RTN00003);
			respCodeMap.put("RTN00004", R.string.RTN00004);
			respCodeMap.put("RTN00005", R.string.RTN00005);
			respCodeMap.put("RTN00006", R.string.RTN00006);
			
			respCodeMap.put("RTN00100", R.string.RTN00100);
			respCodeMap.put("RTN00102", R.string.RTN00102);
			respCodeMap.put("RTN00103", R.string.RTN00103);
			
			respCodeMap.put("RTN00201", R.string.RTN00201);
			respCodeMap.put("RTN00202", R.string.RTN00202);
			respCodeMap.put("RTN00203", R.string.RTN00203);
			respCodeMap.put("RTN00204", R.string.RTN00204);
			respCodeMap.put("RTN00205", R.string.RTN00205);
			respCodeMap.put("RTN00206", R.string.RTN00206);
			respCodeMap.put("RTN00207", R.string.RTN00207);
			respCodeMap.put("RTN00208", R.string.RTN00208);
			respCodeMap.put("RTN00209", R.string.RTN00209);
			respCodeMap.put("RTN00210", R.string.RTN00210);
			respCodeMap.put("RTN00211", R.string.RTN00211);
			respCodeMap.put("RTN00212", R.string.RTN00212);
			respCodeMap.put("RTN00213", R.string.RTN00213);
			respCodeMap.put("RTN00214", R.string.RTN00214);
			respCodeMap.put("RTN00215", R.string.RTN00215);
			respCodeMap.put("RTN00216", R.string.RTN00216);
			respCodeMap.put("RTN00217", R.string.RTN00217);
			respCodeMap.put("RTN00218", R.string.RTN00218);
			respCodeMap.put("RTN00219", R.string.RTN00219);
			respCodeMap.put("RTN00220", R.string.RTN00220);
			
			// RTN00221 has no string of its own and shows the same message as RTN00209.
			respCodeMap.put("RTN00221", R.string.RTN00209);
			
			// Both the short and the RTN_ forms are accepted; "connection" also falls back to the
			// generic unknown message, while "timeout" has its own.
			respCodeMap.put("unknown", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
			
			respCodeMap.put("connection", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
			
			respCodeMap.put("timeout", R.string.RTN_TIMEOUT);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must provide every view looked up below, or the later setters fail on null.
		setContentView(R.layout.scrollmenu_trade);

		ScrollableTabActivity.changeOrientation(true);
		
		layout_order_items = (RelativeLayout) findViewById(R.id.layout_order_items);
		tv_title = (TextView) findViewById(R.id.TextView01);
		scrollmenu = (HorizontalScrollView) findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);
		scrollmenu_Trade_tradeorder = (ImageView) findViewById(R.id.scrollmenu_Trade_tradeorder);
		scrollmenu_Trade_tradestatus = (ImageView) findViewById(R.id.scrollmenu_Trade_tradestatus);
		scrollmenu_Trade_portfolio = (ImageView) findViewById(R.id.scrollmenu_Trade_portfolio);
		scrollmenu_Trade_tradehist = (ImageView) findViewById(R.id.scrollmenu_Trade_tradehist);
		back_order_status = (Button) findViewById(R.id.back_order_status);
		refresh = (ImageView) findViewById(R.id.iv_refresh);

		anim_leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		anim_leftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		anim_rightIn = AnimationUtils
				.loadAnimation(this, R.anim.push_right_in);
		anim_rightOut = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);

		activityManager = getLocalActivityManager();

		trade_landscape_btn = (ImageButton) findViewById(R.id.trade_landscape_btn);
		// The landscape button is shown only when chartMode is exactly "1".
		if ("1".equals(ConnectionTool.chartMode)) {
			trade_landscape_btn.setVisibility(View.VISIBLE);
		} else {
			trade_landscape_btn.setVisibility(View.GONE);
		}

		// add(index, element) is called with indexes 0 to 3 in order; inserting at an index larger
		// than the list size would throw, so this order must match the constants.
		intentList = new ArrayList<Intent>();
		// The order ticket is launched with fixed extras BID_ASK "B", RT_QUOTE true and
		// ORDER_ACTION "N".
		Intent in1 = new Intent(this, BidAskTicket.class);
		Bundle bundle = new Bundle();

		bundle.putString("BID_ASK", "B");
		bundle.putBoolean("RT_QUOTE", true);
		bundle.putString("ORDER_ACTION", "N");

		in1.putExtras(bundle);
		intentList.add(INDEX_REQUEST_TRADEORDER, in1);

		intentList.add(INDEX_REQUEST_TRADESTATUS, new Intent(this, TradeStatusActivity.class));
		intentList.add(INDEX_REQUEST_PORTFOLIO, new Intent(this, ClientPortfolioActivity.class));
		intentList.add(INDEX_REQUEST_TRADEHIST, new Intent(this, TradeHistActivity.class));

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Five empty placeholders make indexes 0 to 4 valid before any child starts, so
		// changeFlipper can removeViewAt and addView at the same index without shifting the other
		// screens.
		flipper.addView(new View(this), 0);
		flipper.addView(new View(this), 1);
		flipper.addView(new View(this), 2);
		flipper.addView(new View(this), 3);
		flipper.addView(new View(this), 4);

		// One detector serves both this group's own touch events and the touch listeners set on
		// the child lists.
		detector = new GestureDetector(this, new MyGestureListener());

		// Shows the order ticket first; the displayed child is still 0 here, so
		// stopLoadingCurrentActivity takes its default branch and touches no child that has not
		// been started.
		resetView();

		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});
		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		scrollmenu_Trade_tradeorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the icon of the screen already shown does nothing, so it is not
				// refreshed again.
				if (!isCurrentActivity(INDEX_REQUEST_TRADEORDER)) {
					changeFlipper(INDEX_REQUEST_TRADEORDER);
				}
			}
		});
		scrollmenu_Trade_tradestatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity(INDEX_REQUEST_TRADESTATUS)) {
					changeFlipper(INDEX_REQUEST_TRADESTATUS);
				}
			}
		});
		scrollmenu_Trade_portfolio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity(INDEX_REQUEST_PORTFOLIO)) {
					changeFlipper(INDEX_REQUEST_PORTFOLIO);
				}
			}
		});
		scrollmenu_Trade_tradehist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity(INDEX_REQUEST_TRADEHIST)) {
					changeFlipper(INDEX_REQUEST_TRADEHIST);
				}
			}
		});

		back_order_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the menu row and refresh button that startOrderDetail hid.
				layout_order_items.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				back_order_status.setVisibility(View.GONE);
				tv_title.setText(R.string.menu_trade);
				if (!isCurrentActivity(INDEX_REQUEST_TRADESTATUS)) {
					// Makes the next changeFlipper skip refreshTradeStatus once, so returning from
					// order detail keeps the status list as it was. changeFlipper clears the flag.
					backToStatus = true;
					changeFlipper(INDEX_REQUEST_TRADESTATUS);
				}
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap before refreshCurrentData finishes is ignored.
				if (!isPressed) {
					isPressed = true;
					refreshCurrentData();
				}
			}
		});

		trade_landscape_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// currentAct is used as the context, and the two static landscape flags are set
				// before the landscape screen starts.
				Intent i = new Intent(currentAct, TradeLandscapeActivity.class);
				ScrollableTabActivity.isTradeLand = true;
				ConnectionTool.isLandscape = true;
				startActivity(i);

			}
		});
	}

	/**
	 * Starts the detail child on the first call with the given intent; later calls reuse the
	 * existing activity and pass the new intent to its refresh. Because currentAct becomes the
	 * detail activity, onFling ignores swipes until another screen is shown.
	 */
	public void startOrderDetail(Intent intent) {

		if (activityManager.getActivity("orderdetail") == null) {
			// The placeholder at index 4 is swapped for the detail decor view so it takes that
			// same flipper position.
			flipper.removeViewAt(INDEX_REQUEST_ORDERDETAIL);
			Window w = activityManager.startActivity("orderdetail", intent);
			flipper.addView(w.getDecorView(), INDEX_REQUEST_ORDERDETAIL);
		}
		flipper.setDisplayedChild(INDEX_REQUEST_ORDERDETAIL);
		currentAct = activityManager.getActivity("orderdetail");
		((OrderDetailsActivity) currentAct).refresh(intent);

		// While the detail is shown, the menu row and refresh button are hidden and only the back
		// button leads out.
		layout_order_items.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		back_order_status.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.ordTicketDetail_title);

	}

	public void resetView() {
		changeFlipper(INDEX_REQUEST_TRADEORDER);
	}

	/**
	 * Resets all four icons to their normal image so that changeMenu can then mark exactly one as
	 * selected.
	 */
	private void initMenu() {
		scrollmenu_Trade_tradeorder
				.setImageResource(R.drawable.btn_order_normal);
		scrollmenu_Trade_tradestatus
				.setImageResource(R.drawable.btn_status_normal);
		scrollmenu_Trade_portfolio
				.setImageResource(R.drawable.btn_overview_normal);
		scrollmenu_Trade_tradehist
				.setImageResource(R.drawable.btn_record_normal);
	}

	/**
	 * Runs before the flipper moves, on each screen change: hides the keyboard, closes any open
	 * quote ticket and highlights the target icon.
	 */
	private void changeMenu(int index) {
		
		//hide soft key board
		Util.GLOBAL_ACTIVITY.hideKeyBoard();
		
		RTQuoteActivity.closeTicket();
		
		initMenu();
		ImageView iv = null;
		if (index == INDEX_REQUEST_TRADEORDER) {
			scrollmenu_Trade_tradeorder
					.setImageResource(R.drawable.btn_order_selected);
			iv = scrollmenu_Trade_tradeorder;

			// On the order ticket the refresh button appears only for product ids "1" or "3"; the
			// other three screens always show it.
			if (ConnectionTool.userProductId.equals("1")
					|| ConnectionTool.userProductId.equals("3")) {
				refresh.setVisibility(View.VISIBLE);
			} else {
				refresh.setVisibility(View.GONE);
			}

		} else if (index == INDEX_REQUEST_TRADESTATUS) {
			scrollmenu_Trade_tradestatus
					.setImageResource(R.drawable.btn_status_selected);
			iv = scrollmenu_Trade_tradestatus;
			refresh.setVisibility(View.VISIBLE);
		} else if (index == INDEX_REQUEST_PORTFOLIO) {
			scrollmenu_Trade_portfolio
					.setImageResource(R.drawable.btn_overview_selected);
			iv = scrollmenu_Trade_portfolio;
			refresh.setVisibility(View.VISIBLE);
		} else if (index == INDEX_REQUEST_TRADEHIST) {
			scrollmenu_Trade_tradehist
					.setImageResource(R.drawable.btn_record_selected);
			iv = scrollmenu_Trade_tradehist;
			refresh.setVisibility(View.VISIBLE);
		}
		// scroll the menu so that the selected item is fully visible
		if (iv != null && iv.getWidth() > 0) {
			int scrollBarRangeMin = (scrollmenu.getLeft() + scrollmenu
					.getScrollX()) - scrollmenu_left.getWidth();
			int scrollBarRangeMax = (scrollmenu.getRight() + scrollmenu
					.getScrollX()) - scrollmenu_left.getWidth();
			if ((scrollBarRangeMin > iv.getLeft())
					|| (iv.getRight() > scrollBarRangeMax)) {

				if (iv.getLeft() < scrollBarRangeMin) {
					scrollmenu.scrollTo((iv.getLeft() - scrollBarRangeMin) + scrollmenu.getScrollX(), 0);
				} else if (scrollBarRangeMax < iv.getRight()) {
					scrollmenu.scrollTo((iv.getRight() - scrollBarRangeMax) + scrollmenu.getScrollX(), 0);
				}
			}
		}
	}

	/**
	 * Compares against the flipper's displayed index, not against currentAct.
	 */
	private boolean isCurrentActivity(int index) {
		return index == flipper.getDisplayedChild();
	}

	/**
	 * Sends message 201 to the refHandler of the shown child, and what it does is up to that
	 * class. On the detail screen (index 4) nothing is sent, but isPressed is still cleared.
	 */
	public void refreshCurrentData() {
		if (currentAct != null) {
			switch (flipper.getDisplayedChild()) {
			case INDEX_REQUEST_TRADEORDER:
				((BidAskTicket) currentAct).refHandler
						.sendEmptyMessage(201);
				break;
			case INDEX_REQUEST_TRADESTATUS:
				((TradeStatusActivity) currentAct).refHandler
						.sendEmptyMessage(201);
				break;
			case INDEX_REQUEST_PORTFOLIO:
				((ClientPortfolioActivity) currentAct).refHandler
						.sendEmptyMessage(201);
				break;
			case INDEX_REQUEST_TRADEHIST:
				((TradeHistActivity) currentAct).refHandler
						.sendEmptyMessage(201);
				break;
			default:
				break;
			}

			isPressed = false;

		}
	}

	private void changeFlipperLeft(int index) {
		flipper.setInAnimation(anim_leftIn);
		flipper.setOutAnimation(anim_leftOut);

		// Moves to the next screen, wrapping after portfolio (2) back to 0, so 0→1→2→0; from
		// history (3) the result is 0, because the swipe cycle covers only indexes 0 to 2.
		int updateIdx = index + 1 > INDEX_REQUEST_PORTFOLIO ? 0 : index + 1;

		changeFlipper(updateIdx);
	}

	private void changeFlipperRight(int index) {
		flipper.setInAnimation(anim_rightIn);
		flipper.setOutAnimation(anim_rightOut);

		// Moves to the previous screen, wrapping 0→2, so 2→1→0→2; from history (3) it goes to 2.
		int updateIdx = index - 1 < 0 ? INDEX_REQUEST_PORTFOLIO : index - 1;

		changeFlipper(updateIdx);
	}

	/**
	 * changeMenu and stopLoadingCurrentActivity run before setDisplayedChild, so stopLoading still
	 * acts on the outgoing screen.
	 */
	private void changeFlipper(int index) {

		changeMenu(index);
		stopLoadingCurrentActivity();

		// Stays true unless the ticket is created in this call, so a newly launched ticket is not
		// refreshed right after starting; resetBidAskTicketInfo runs in both cases.
		boolean isRefresh = true;

		ScrollableTabActivity.changeOrientation(true);

		if (index == INDEX_REQUEST_TRADEORDER) {

			if (activityManager.getActivity("tradeorder") == null) {
				isRefresh = false;
				flipper.removeViewAt(index);
				Window w = activityManager.startActivity("tradeorder",
						intentList.get(index));
				flipper.addView(w.getDecorView(), index);
			}

			flipper.setDisplayedChild(index);
			currentAct = activityManager.getActivity("tradeorder");
			if (isRefresh)
				((BidAskTicket) activityManager.getActivity("tradeorder"))
						.refreshOrderTicket();

			((BidAskTicket) currentAct).resetBidAskTicketInfo();

		} else if (index == INDEX_REQUEST_TRADESTATUS) {

			// Leaving the order ticket saves its current input; the same save appears in the
			// portfolio and history branches.
			if ((currentAct != null)
					&& (currentAct instanceof BidAskTicket)) {
				// save the input data in trade order
				((BidAskTicket) currentAct).saveBidAskTicketInfo();
			}

			if (null == activityManager.getActivity("tradestatus")) {
				flipper.removeViewAt(index);
				Window w = activityManager.startActivity("tradestatus",
						intentList.get(index));
				
				View view = w.getDecorView();
				
				// Feeds the list's touches to the shared detector so a swipe over the list flips
				// screens; when a fling is recognized the listener returns true and consumes that
				// event, otherwise the list handles it.
				if(view.findViewById(R.id.lv_trade_sts) != null){
					((ListView) view.findViewById(R.id.lv_trade_sts))
						.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v,
									MotionEvent event) {
								return detector.onTouchEvent(event);
							}
					});
				}
				flipper.addView(view, index);
			}

			currentAct = activityManager.getActivity("tradestatus");
			flipper.setDisplayedChild(index);
			// The status list is refreshed on every visit except the one right after the back
			// button from order detail.
			if (!backToStatus) {
				((TradeStatusActivity) activityManager
						.getActivity("tradestatus")).refreshTradeStatus(true);
			}
			backToStatus = false;

		} else if (index == INDEX_REQUEST_PORTFOLIO) {

			if ((currentAct != null)
					&& (currentAct instanceof BidAskTicket)) {
				// save the input data in trade order
				((BidAskTicket) currentAct).saveBidAskTicketInfo();
			}

			if (null == activityManager.getActivity("portfolio")) {
				flipper.removeViewAt(index);
				Window w = activityManager.startActivity("portfolio",
						intentList.get(index));
				
				View view = w.getDecorView();
				
				if(view.findViewById(R.id.lv_client_portfolio) != null){
					((ListView) view
							.findViewById(R.id.lv_client_portfolio))
							.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v,
										MotionEvent event) {
									return detector.onTouchEvent(event);
								}
							});
				}
				flipper.addView(view, index);
			}

			currentAct = activityManager.getActivity("portfolio");
			// The portfolio is refreshed on every visit, including the first one right after it
			// starts.
			flipper.setDisplayedChild(index);
			((ClientPortfolioActivity) activityManager
					.getActivity("portfolio")).refreshClientPortfolio(true);

		} else if (index == INDEX_REQUEST_TRADEHIST) {

			if ((currentAct != null)
					&& (currentAct instanceof BidAskTicket)) {
				// save the input data in trade order
				((BidAskTicket) currentAct).saveBidAskTicketInfo();
			}

			if (null == activityManager.getActivity("tradehist")) {
				flipper.removeViewAt(index);
				Window w = activityManager.startActivity("tradehist",
						intentList.get(index));

				View view = w.getDecorView();
				if(view.findViewById(R.id.lv_trade_hist) != null){
					((ListView) view
							.findViewById(R.id.lv_trade_hist)).setOnTouchListener(new View.OnTouchListener() {
										public boolean onTouch(View v, MotionEvent event) {
											return detector.onTouchEvent(event);
										}
									});
				}
				flipper.addView(view, index);
			}

			currentAct = activityManager.getActivity("tradehist");
			// The history is refreshed on every visit, including the first one.
			flipper.setDisplayedChild(index);
			((TradeHistActivity) activityManager.getActivity("tradehist"))
					.refreshTradeHist(true);
		}
		// Hides the soft keyboard through the flipper's window token once the new child is in
		// place.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(flipper.getWindowToken(), 0);
	}

	/**
	 * Acts on whatever index is displayed and assumes that child has been started, which holds
	 * because a screen is started before it is first displayed. The order ticket and detail
	 * screens have nothing to stop.
	 */
	public void stopLoadingCurrentActivity() {
		switch (flipper.getDisplayedChild()) {
		case INDEX_REQUEST_TRADESTATUS: {
			TradeStatusActivity view = (TradeStatusActivity) activityManager
					.getActivity("tradestatus");
			view.stopLoading();
			break;
		}
		case INDEX_REQUEST_PORTFOLIO: {
			ClientPortfolioActivity view = (ClientPortfolioActivity) activityManager
					.getActivity("portfolio");
			view.stopLoading();
			break;
		}
		case INDEX_REQUEST_TRADEHIST: {
			TradeHistActivity view = (TradeHistActivity) activityManager
					.getActivity("tradehist");
			view.stopLoading();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles results only when resultCode is RESULT_OK; for the order ticket, an RT_PRICE
		// extra is passed to updatePrice.
		if (requestCode == ACTIVITY_REQUEST_TRADESTATUS
				&& resultCode == RESULT_OK) {
			refreshTradeStatus();
		} else if (requestCode == ACTIVITY_REQUEST_PORTFOLIO
				&& resultCode == RESULT_OK) {
			refreshClientPortfolio();
		} else if (requestCode == ACTIVITY_REQUEST_TRADEORDER
				&& resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			if (b != null && b.containsKey("RT_PRICE")) {
				((BidAskTicket) activityManager.getActivity("tradeorder"))
						.updatePrice(b.getDouble("RT_PRICE"));
			}
		}
	}

	/**
	 * Assumes the status screen has already been started, since getActivity returns that child
	 * directly.
	 */
	public void refreshTradeStatus() {
		
		((TradeStatusActivity) activityManager.getActivity("tradestatus"))
				.refreshTradeStatus(true);
	}

	/**
	 * Assumes the portfolio screen has already been started, like refreshTradeStatus.
	 */
	public void refreshClientPortfolio() {
		
		((ClientPortfolioActivity) activityManager.getActivity("portfolio"))
				.refreshClientPortfolio(true);
	}

	/**
	 * Touches that no child view consumed reach the same detector, so flings work outside the
	 * lists too.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Starting thresholds; the constructor replaces the distance with a sixth of the display
		 * width (720 px gives 120 px), while the velocity stays at 200 px per second.
		 */
		private int FLING_MIN_DISTANCE = 50;
		private int FLING_MIN_VELOCITY = 200;

		public MyGestureListener(){
			super();
			FLING_MIN_DISTANCE = TradeMain.this.getWindowManager().getDefaultDisplay().getWidth()/6;
		}
		/**
		 * Returning false leaves the down event to the view underneath.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false leaves the down event to the list below. The detector still tracks
			// the gesture, so onFling can fire.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean handled = false;

			// Either event may be null, and then no flip is possible.
			if (e1 == null || e2 == null) {
				return handled;
			}

			// The detail screen is outside the swipe cycle, so flings are ignored while it is
			// shown.
			if(currentAct instanceof OrderDetailsActivity){
				return handled;
			}
			
			float yOffSet = Math.abs(e1.getY() - e2.getY());
			float xOffset = Math.abs(e1.getX() - e2.getX());

			if (yOffSet < Math.tan(flipAngle) * xOffset) {
				// consider abs(Y) with respect to tangent of the given angle
				if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

					changeFlipperLeft(flipper.getDisplayedChild());

					handled = true;
				} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

					changeFlipperRight(flipper.getDisplayedChild());

					handled = true;
				}
			}
			return handled;
		}
	}
	
	/**
	 * Looks up the resource for the code; a code missing from the map, such as "XYZ", gets the
	 * RTN_UNKNOWN message, while "RTN00221" gets the RTN00209 text.
	 */
	public static String getRespString(String returnCode , Resources res) {

		Integer codeInteger = respCodeMap.get(returnCode);
		String str = null;
		
		if(codeInteger != null)
			str = res.getText(codeInteger).toString();
		
		if(str==null){
			str=res.getText(R.string.RTN_UNKNOWN).toString();
		}
		
		return str;
	}
}
