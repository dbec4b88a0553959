/*
 * Robolectric tests of the logged-out delayed data screens: the watch list, quotes from the code
 * pad, related news, market indexes, top 20 lists, index constituents, AH premium and forex. Each
 * test writes a saved watch list to the "PrefAll" preferences, starts the app through AppHost,
 * then moves by bottom tab, More entry or code pad. Checks wait until all expected texts appear on
 * screen, and edits are verified through the "|"-separated code string saved back to the
 * preferences.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.nortavo.free.NewsContent;
import com.nortavo.free.Portfolio4IQ;
import com.nortavo.free.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The delayed watch list, quote, market and forex, logged out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DelayedQuotesTest {
	/**
	 * The preferences file the tests seed and read back for the saved watch list and search
	 * history.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0);
	private AppHost host;
	private ScrollableTabActivity tabs;

	/** Starts the app with a watch list kept from an earlier run. */
	private void start(String watchList) {
		// commit writes synchronously, so the value is stored before AppHost.start launches the
		// app.
		prefs.edit().putString("watchListHistory", watchList).commit();
		host = AppHost.start();
		tabs = host.waitFor(ScrollableTabActivity.class);
	}

	/**
	 * As with RadioGroup.check elsewhere, i is the id of the menu button to select.
	 */
	private void tab(int i) {
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(i);
	}

	private void waitForText(String... texts) {
		// Passes only when every text is in the same snapshot of the screen, in any order. AppHost
		// fails the test after 30 seconds.
		host.until(() -> {
			String shown = host.texts();
			for (String t : texts) if (!shown.contains(t)) return false;
			return true;
		});
	}

	/** The quote of a code typed on the quote tab's code pad. */
	private Quote quote(String code) {
		// The search button belongs to the quote tab's container, the page's parent, not to the
		// quote page itself.
		host.page().getParent().findViewById(R.id.scrollmenu_Quote_searchImage).performClick();
		Keyboard_Activity pad = host.waitFor(Keyboard_Activity.class);
		// Each character picks the button id "keyboard_btn" plus that character, so "700" clicks
		// keyboard_btn7, keyboard_btn0, keyboard_btn0. Codes may contain only characters that have
		// such a button.
		for (char c : code.toCharArray())
			pad.findViewById(pad.getResources().getIdentifier("keyboard_btn" + c, "id", pad.getPackageName())).performClick();
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		// Waits for the pad to close and the tab host to show a Quote page again.
		host.until(() -> host.current == tabs && host.page() instanceof Quote);
		return (Quote) host.page();
	}

	/** An entry of the More tab (4: Market, 8: Forex). */
	private Activity more(int entry) {
		tab(4);
		ListView list = (ListView) host.page().findViewById(R.id.list);
		// The More list's rows are numbered from entry 4, so entry 4 is position 0 and entry 8 is
		// position 4. getChildAt needs the row laid out on screen.
		list.performItemClick(list.getChildAt(entry - 4), entry - 4, entry - 4);
		return host.page();
	}

	private static void swipe(View v, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down event, three moves at a third of the way each and an up event 40 ms later. For
		// example, x 300 to 50 passes 216.7, 133.3 and 50.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 3, fromY + (toY - fromY) * i / 3, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void watchListShowsDelayedPricesAndKeepsItsEdits() {
		start("5|700|1");
		tab(1);
		waitForText("19851.37", "恒海銀行", "99.100", "騰雲科技", "618.500", "長河控股", "38.550", "+0.92%");
		host.show("watch-list");
		Activity page = host.page();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		page.findViewById(R.id.edit_mywatch).performClick();
		host.until(() -> list.getChildAt(1).findViewById(R.id.delete_icon).isShown());
		// Deleting row 1 takes 700 from "5|700|1", leaving "5|1". Dragging the new row 1 above row
		// 0 then gives the "1|5" awaited below.
		list.getChildAt(1).findViewById(R.id.delete_icon).performClick();
		host.until(() -> list.getChildAt(1).findViewById(R.id.drag_icon).isShown());
		View handle = list.getChildAt(1).findViewById(R.id.drag_icon);
		// The touch starts just inside the drag handle's left edge and 5 px below the row's top,
		// so the drag begins on the handle.
		float x = handle.getLeft() + 1, y = list.getChildAt(1).getTop() + 5;
		swipe(list, x, y, x, list.getChildAt(0).getTop() + 5);
		host.show("watch-list-edited");
		page.findViewById(R.id.edit_finish).performClick();
		host.until(() -> "1|5".equals(prefs.getString("watchListHistory", "")));

		// After the reorder, row 1 holds code 5, so its quote shows 00005.
		list.getChildAt(1).findViewById(R.id.stock).performClick();
		host.until(() -> host.page() instanceof Quote);
		waitForText("00005 恒海銀行", "99.100");
	}

	@Test
	public void theIqCopyOfTheWatchListRunsFromItsManifestEntry() {
		start("939|2318");
		tabs.forMorePage(Portfolio4IQ.class);
		waitForText("19851.37", "建業銀行", "7.250", "平泰保險", "52.850");
		ListView list = (ListView) host.page().findViewById(android.R.id.list);
		// Row 1 is the second seeded code, 2318, whose quote is then awaited.
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.until(() -> host.page() instanceof Quote);
		waitForText("02318 平泰保險", "52.850");
	}

	/** A code the server does not know is left off the list but kept, once, in the saved list. */
	@Test
	public void unknownCodesStayOffTheListAndRecentCodesHaveTheirTab() {
		// The recent-codes list is seeded separately from the watch list.
		prefs.edit().putString("searchHistory", "16|388").commit();
		start("5|99999|700");
		tab(1);
		waitForText("恒海銀行", "騰雲科技");
		Activity page = host.page();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The count includes a footer, so only codes 5 and 700 are rows and 99999 is left out.
		assertEquals(2 + 1, list.getCount()); // two rows and the footer
		page.findViewById(R.id.refresh).performClick();
		waitForText("恒海銀行", "騰雲科技");
		page.findViewById(R.id.edit_mywatch).performClick();
		host.until(() -> list.getChildAt(0).findViewById(R.id.delete_icon).isShown());
		// Deleting row 0 removes 5, yet the saved list becomes "99999|700": the unshown code keeps
		// its place.
		list.getChildAt(0).findViewById(R.id.delete_icon).performClick();
		page.findViewById(R.id.edit_finish).performClick();
		host.until(() -> "99999|700".equals(prefs.getString("watchListHistory", "")));

		page.findViewById(R.id.search_recent_btn).performClick();
		waitForText("新鴻地產", "87.950", "香江交易所", "387.600");
		// The recent tab lists the searchHistory codes and hides the watch list's edit button.
		assertFalse(page.findViewById(R.id.edit_mywatch).isShown());
	}

	@Test
	public void quoteFromTheCodePadAddsToTheWatchListAndShowsItsNews() {
		start("");
		tab(2);
		waitForText("長河控股");
		quote("700");
		waitForText("00700 騰雲科技", "618.500", "(1.06%)", "618.000", "621.500", "608.500", "612.000", "14.230M", "8.79B",
				"45210", "24.300", "0.620%", "640.000", "402.400");
		host.show("quote");
		Activity flip = host.page().getParent();
		flip.findViewById(R.id.add_protfolio).performClick();
		// Confirming the add dialog saves the code; from an empty list the saved string becomes
		// "700".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> "700".equals(prefs.getString("watchListHistory", "")));

		View pages = flip.findViewById(R.id.ViewFlipper01);
		// A right-to-left swipe across the flipper moves from the quote to the related news page.
		swipe(pages, 300, 100, 50, 100);
		host.until(() -> host.page() instanceof RelatedNews);
		waitForText("港股收市升二百點", "騰雲科技季績勝預期 股價高開");
		host.show("related-news");
		ListView news = (ListView) host.page().findViewById(R.id.news_listview);
		news.performItemClick(news.getChildAt(1), 1, 1);
		host.until(() -> host.page() instanceof NewsContent);
		waitForText("騰雲科技季績勝預期 股價高開", "收入按年增長百分之十二");
		host.show("article");
	}

	@Test
	public void quoteFieldsFollowTheTypeOfTheCode() {
		start("");
		tab(2);
		waitForText("長河控股");
		// The warrant and the CBBC show different labels. The warrant shows trading days and
		// exercise price, the CBBC shows call price, and the CBBC page has no P/E ratio label.
		Quote warrant = quote("12345");
		waitForText("騰雲恒信六七購A", "0.225", warrant.getString(R.string.availabletradingday), "188",
				warrant.getString(R.string.exercseprice), "650.000");
		Quote cbbc = quote("65432");
		waitForText("恒指恒信七一牛R", "0.068", cbbc.getString(R.string.callprice), "19300.000",
				cbbc.getString(R.string.exercseprice), "19200.000");
		assertFalse(host.texts().contains(cbbc.getString(R.string.peratio)));
	}

	@Test
	public void addingIsRefusedForAnUnknownCodeAKeptCodeOrAFullList() {
		// Twenty codes, so the watch list is already full when the third add is tried.
		start("1|5|11|16|388|700|939|1398|2318|2800|3988|82800|12345|13579|65432|67890|2|3|4|6");
		tab(2);
		Activity flip = host.page().getParent();
		waitForText("長河控股");
		quote("99999");
		// Waits for the app's flag to mark 99999 as invalid, so the refusal below is for the
		// unknown code.
		host.until(() -> !ConnectionTool.isValidCode);
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.invalid_cannot_add)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		quote("5");
		waitForText("恒海銀行");
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.code_exist)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		quote("941");
		waitForText("中華移動");
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.max_code_reach)));
		// The refused add leaves the list at its 20 codes.
		assertEquals(20, ConnectionTool.watchListCode.size());
	}

	@Test
	public void marketIndexesAndTop20ByTurnoverGainersAndLosers() {
		start("");
		more(4);
		waitForText("大市成交", "986.50億", "恒生指數", "19851.37", "+138.92", "+0.70%", "恒生中國企業指數");
		host.show("market-indexes");
		Activity market = host.page().getParent();
		// These buttons switch the index groups shown on the same page.
		host.page().findViewById(R.id.market_indexes_iv2).performClick();
		waitForText("滬深300", "3927.35", "上證綜合指數");
		host.page().findViewById(R.id.market_indexes_iv3).performClick();
		waitForText("紐約道瓊斯指數", "44302.18", "富時100指數", "-0.18%");

		market.findViewById(R.id.scrollmenu_Market_top20stock).performClick();
		waitForText("騰雲科技", "8.79B", "香江交易所", "2.37B");
		market.findViewById(R.id.scrollmenu_Market_top20warrant).performClick();
		waitForText("騰雲恒信六七購A", "18.95M");
		host.page().findViewById(R.id.market_top_gainers).performClick();
		waitForText("騰雲恒信六七購A", "+7.14%");
		// The gainers view drops a warrant from the rows shown.
		assertFalse(host.texts().contains("恒海恒信六七沽A"));
		market.findViewById(R.id.scrollmenu_Market_top20cbbc).performClick();
		waitForText("騰雲恒信六九熊A", "6.27M");
		host.page().findViewById(R.id.market_top_losers).performClick();
		waitForText("騰雲恒信六九熊A", "-8.82%");
		// After a refresh the losers view still shows the same row and change.
		market.findViewById(R.id.refresh).performClick();
		waitForText("騰雲恒信六九熊A", "-8.82%");
		host.show("market-cbbc-losers");
	}

	@Test
	public void marketIndexConstituentsAndAhPremiumOpenTheQuote() {
		start("");
		more(4);
		Activity market = host.page().getParent();
		market.findViewById(R.id.scrollmenu_Market_hsi).performClick();
		waitForText("長河控股", "38.550", "+0.92%", "恒海銀行");
		// Ten constituent rows plus the list's footer.
		assertEquals(10 + 1, ((ListView) host.page().findViewById(R.id.market_hsicci_listview)).getCount());
		market.findViewById(R.id.scrollmenu_Market_cei).performClick();
		waitForText("中華移動", "72.600");
		// Choosing another index replaces the earlier index's rows.
		assertFalse(host.texts().contains("長河控股"));
		market.findViewById(R.id.scrollmenu_Market_hshares).performClick();
		waitForText("建業銀行", "工商聯合銀行", "平泰保險", "中原銀行");
		market.findViewById(R.id.scrollmenu_Market_ah).performClick();
		waitForText("建業銀行", "7.250", "8.92", "+34.35%");
		host.show("market-ah");
		ListView rows = (ListView) host.page().findViewById(R.id.market_ah_listview);
		// Row 2 of the AH list opens the quote for 02318.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		host.until(() -> host.page() instanceof Quote);
		waitForText("02318 平泰保險", "52.850");
	}

	@Test
	public void forexPairsWithRefreshAndTheFreeCopyFromItsManifestEntry() {
		start("");
		Activity forex = more(8);
		waitForText("美元/港元", "7.7785", "7.7795", "-0.0012", "-0.02%", "歐元/美元", "1.0835");
		host.show("forex");
		forex.findViewById(R.id.refresh).performClick();
		waitForText("美元/港元", "7.7785");
		// The forex list has nine rows after the refresh.
		assertEquals(9, ((ListView) forex.findViewById(R.id.forex_listview)).getCount());
		// Opens the forex page of the free package through the tab host's More area and checks a
		// pair that is not in the first list's awaited texts.
		tabs.forMorePage(com.nortavo.free.Forex.class);
		host.until(() -> host.page() instanceof com.nortavo.free.Forex);
		waitForText("美元/日圓", "151.4200", "+0.37%");
	}
}
