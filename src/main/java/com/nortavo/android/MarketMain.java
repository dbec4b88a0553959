/*
 * Hosts one embedded page at a time. Each menu icon's MenuListener, and onCreate for the first
 * page, go through changeContent, which first highlights the icon and scrolls it into view through
 * changeMenu. It then starts the page under its id in the LocalActivityManager and puts that
 * page's decor view into market_contentViewLayout. The manager's current activity is the state the
 * other methods share: isCurrentActivity stops a tap on the shown tab from restarting it, and
 * refresh_for uses it to pick which page's handler gets message 201. onResume starts a poll timer
 * that onPause cancels, so polling runs only while this tab is resumed.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.components.CustomHorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The streaming menu's Market tab: the twin of free.MarketMain on the same layout, hosting the
 * streaming pages Market_indexes_SS, Market_Top20Stk_SS, Market_HSICCI_SS and Market_AH_SS in
 * market_contentViewLayout. The pages subscribe themselves; the refresh button (updateType "0")
 * and the 3 s / 5 s poll (updateType "2" / "3") send what 201 to the page shown.
 */
public class MarketMain extends ActivityGroup {
	private CustomHorizontalScrollView scrollmenu;
	private ImageView refresh;
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;
	private ImageView scrollmenu_Market_indexes;
	private ImageView scrollmenu_Market_top20stock;
	private ImageView scrollmenu_Market_top20warrant;
	private ImageView scrollmenu_Market_top20cbbc;
	private ImageView scrollmenu_Market_hsi;
	private ImageView scrollmenu_Market_cei;
	private ImageView scrollmenu_Market_hshares;
	private ImageView scrollmenu_Market_ah;
	Button newsContent_returnbutton;
	private LocalActivityManager activityManager;
	private LinearLayout market_contentViewLayout;
	/**
	 * One FILL_PARENT parameter object, reused for every page view added to the content layout.
	 */
	private LinearLayout.LayoutParams contentViewLayoutParams;
	/**
	 * Set only while resumed with updateType "2" or "3"; onPause cancels it and sets it back to
	 * null, so each resume starts with no timer.
	 */
	Timer quoteTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollmenu_market);
		
		scrollmenu = (CustomHorizontalScrollView) findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);
		scrollmenu.setIv_left(scrollmenu_left);
		scrollmenu.setIv_right(scrollmenu_right);
		// INVISIBLE rather than GONE keeps the arrow's width in the layout, and changeMenu
		// subtracts that width when working out which icons are in view.
		scrollmenu_left.setVisibility(View.INVISIBLE);
		
		scrollmenu_Market_indexes = (ImageView) findViewById(R.id.scrollmenu_Market_indexes);
		scrollmenu_Market_top20stock = (ImageView) findViewById(R.id.scrollmenu_Market_top20stock);
		scrollmenu_Market_top20warrant = (ImageView) findViewById(R.id.scrollmenu_Market_top20warrant);
		scrollmenu_Market_top20cbbc = (ImageView) findViewById(R.id.scrollmenu_Market_top20cbbc);
		scrollmenu_Market_hsi = (ImageView) findViewById(R.id.scrollmenu_Market_hsi);
		scrollmenu_Market_cei = (ImageView) findViewById(R.id.scrollmenu_Market_cei);
		scrollmenu_Market_hshares = (ImageView) findViewById(R.id.scrollmenu_Market_hshares);
		scrollmenu_Market_ah = (ImageView) findViewById(R.id.scrollmenu_Market_ah);
		
		market_contentViewLayout = (LinearLayout) findViewById(R.id.market_contentViewLayout);
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		activityManager = getLocalActivityManager();
		
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				refresh_for();
			}
		});
		
		// The first page is shown while the icons have not been laid out yet, so changeMenu only
		// highlights the indexes icon here and skips the scroll.
		changeContent("indexes", new Intent(this, Market_indexes_SS.class));
		
		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		// The id string is both the LocalActivityManager id and the key changeMenu matches on. One
		// page class can therefore sit under several ids, each with its own "type" extra; for
		// example "top20warrant" starts Market_Top20Stk_SS with type "war".
		scrollmenu_Market_indexes.setOnClickListener(new MenuListener("indexes", Market_indexes_SS.class, null));
		scrollmenu_Market_top20stock.setOnClickListener(new MenuListener("top20stock", Market_Top20Stk_SS.class, "stk"));
		scrollmenu_Market_top20warrant.setOnClickListener(new MenuListener("top20warrant", Market_Top20Stk_SS.class, "war"));
		scrollmenu_Market_top20cbbc.setOnClickListener(new MenuListener("top20cbbc", Market_Top20Stk_SS.class, "cbbc"));
		// As on the free page, tab "cei" sends "cci" and tab "hshares" sends "hfi".
		scrollmenu_Market_hsi.setOnClickListener(new MenuListener("hsi", Market_HSICCI_SS.class, "hsi"));
		scrollmenu_Market_cei.setOnClickListener(new MenuListener("cei", Market_HSICCI_SS.class, "cci"));
		scrollmenu_Market_hshares.setOnClickListener(new MenuListener("hshares", Market_HSICCI_SS.class, "hfi"));
		scrollmenu_Market_ah.setOnClickListener(new MenuListener("ah", Market_AH_SS.class, null));
		
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		// When the button is GONE its listener below is still set, but the button cannot be
		// tapped.
		if (!ConnectionTool.isNeedReturn(getClass())) {
			newsContent_returnbutton.setVisibility(View.GONE);
		}
		newsContent_returnbutton.setOnClickListener(new Button.OnClickListener() {
			// Needs the parent activity to be a ScrollableTabActivity; any other parent makes the
			// cast throw ClassCastException.
			public void onClick(View v) {
				((ScrollableTabActivity) MarketMain.this.getParent()).forMoreBackPage();
			}
		});
	}
	
	/**
	 * One listener per menu icon. It carries the manager id, the page class and the optional
	 * "type" extra.
	 */
	class MenuListener implements View.OnClickListener {
		String id, type;
		Class<?> cls;
		
		MenuListener(String id, Class<?> cls, String type) {
			this.id = id;
			this.cls = cls;
			this.type = type;
		}
		
		public void onClick(View v) {
			// A tap on the tab already shown does nothing, so that page is not started again.
			if (isCurrentActivity(id))
				return;
			Intent intent = new Intent(MarketMain.this, cls);
			// A null type adds no extra; the indexes and A/H tabs pass null.
			if (type != null)
				intent.putExtra("type", type);
			changeContent(id, intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// updateType "0" shows the manual refresh button, "2" polls every 3000 ms and "3" every
		// 5000 ms. Any other value gets neither.
		refresh.setVisibility(ConnectionTool.updateType.equals("0") ? View.VISIBLE : View.GONE);
		if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3")) {
			long period = ConnectionTool.updateType.equals("2") ? 3000 : 5000;
			// Timer(true) runs on a daemon thread, so refresh_for runs off the UI thread here. It
			// reaches the page only through Handler.sendEmptyMessage, which has handleMessage run
			// on the handler's own looper thread. The first run comes after one full period, not
			// at once.
			quoteTimer = new Timer(true);
			quoteTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					refresh_for();
				}
			}, period, period);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}
	
	/**
	 * Asks the page shown to send its requests again (what 201).
	 */
	private void refresh_for() {
		// getCurrentActivity is the page last started by changeContent. Each page class declares
		// its own mHandler, hence the type tests; if no known page is current, nothing is sent.
		Activity cur = activityManager.getCurrentActivity();
		Handler handler = null;
		if (cur instanceof Market_indexes_SS) {
			handler = ((Market_indexes_SS) cur).mHandler;
		} else if (cur instanceof Market_Top20Stk_SS) {
			handler = ((Market_Top20Stk_SS) cur).mHandler;
		} else if (cur instanceof Market_HSICCI_SS) {
			handler = ((Market_HSICCI_SS) cur).mHandler;
		} else if (cur instanceof Market_AH_SS) {
			handler = ((Market_AH_SS) cur).mHandler;
		}
		if (handler != null)
			handler.sendEmptyMessage(201);
	}
	
	/**
	 * Resets all eight icons to their normal image, so that after changeMenu at most one shows its
	 * selected image.
	 */
	private void initMenu() {
		scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_normal);
		scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_normal);
		scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_normal);
		scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_normal);
		scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_normal);
		scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_normal);
		scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_normal);
		scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_normal);
	}
	
	/**
	 * Marks the icon of the id selected and scrolls the menu so that it is in view, as
	 * free.MarketMain does.
	 */
	private void changeMenu(String id) {
		initMenu();
		ImageView iv = null;
		if (id.equals("indexes")) {
			scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_selected);
			iv = scrollmenu_Market_indexes;
		} else if (id.equals("top20stock")) {
			scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_selected);
			iv = scrollmenu_Market_top20stock;
		} else if (id.equals("top20warrant")) {
			scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_selected);
			iv = scrollmenu_Market_top20warrant;
		} else if (id.equals("top20cbbc")) {
			scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_selected);
			iv = scrollmenu_Market_top20cbbc;
		} else if (id.equals("hsi")) {
			scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_selected);
			iv = scrollmenu_Market_hsi;
		} else if (id.equals("cei")) {
			scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_selected);
			iv = scrollmenu_Market_cei;
		} else if (id.equals("hshares")) {
			scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_selected);
			iv = scrollmenu_Market_hshares;
		} else if (id.equals("ah")) {
			scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_selected);
			iv = scrollmenu_Market_ah;
		}
		// Skipped while the icon has no width yet, that is before layout. Otherwise the visible
		// range is the menu's edges shifted by the scroll offset minus the left arrow's width, and
		// an icon past either end is scrolled just into view. Example: menu left 40, right 440,
		// scrollX 0 and arrow width 40 give the range 0..400; an icon spanning 420..480 ends past
		// 400, so scrollTo(480 - 400 + 0) = 80.
		if (iv != null && iv.getWidth() > 0) {
			int scrollBarRangeMin = scrollmenu.getLeft() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
			int scrollBarRangeMax = scrollmenu.getRight() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
			if (iv.getLeft() < scrollBarRangeMin) {
				scrollmenu.scrollTo(iv.getLeft() - scrollBarRangeMin + scrollmenu.getScrollX(), 0);
			} else if (scrollBarRangeMax < iv.getRight()) {
				scrollmenu.scrollTo(iv.getRight() - scrollBarRangeMax + scrollmenu.getScrollX(), 0);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity does none of Activity's default
		// key handling, such as Back finishing it, and reports every key as unhandled.
		return false;
	}
	
	private boolean isCurrentActivity(String id) {
		// getCurrentId is null before any page has been started, which counts as no match.
		String currentId = activityManager.getCurrentId();
		return (currentId != null && currentId.equals(id));
	}
	
	private void changeContent(String id, Intent intent) {
		// Highlights the menu first, then removes the old page's view so the layout holds only the
		// new one.
		changeMenu(id);
		market_contentViewLayout.removeAllViews();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The window that startActivity returns for this id supplies its decor view, the page's
		// whole UI, which is then embedded here as a child view.
		final View view = activityManager.startActivity(id, intent).getDecorView();
		market_contentViewLayout.addView(view, contentViewLayoutParams);
	}
}
