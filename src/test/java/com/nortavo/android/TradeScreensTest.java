package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.talrotia.integrate.QuoteIntegrate;
import com.telvezo.Activity.ClientPortfolioActivity;
import com.telvezo.Activity.OrderDetailsActivity;
import com.telvezo.Activity.TradeHistActivity;
import com.telvezo.Activity.TradeLandscapeActivity;
import com.telvezo.Activity.TradeStatusActivity;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.TradeHistStruct;
import com.telvezo.util.Util;

import java.util.function.Predicate;

/**
 * Order status, order details, client portfolio, trade history, the landscape board.
 * stubs/data/orders.csv gives the login account orders 1001 (buy 00700, queuing), 1002 (sell 00005, filled),
 * 1003 (cancelled) and 1005 (sell 00939 at 7.40, queuing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeScreensTest extends FeedTest {
	@Before
	public void begin() {
		// Quotes still queued from an earlier test would otherwise be taken by this test's first
		// pages.
		QuoteIntegrate.quoteQueueList.clear();
	}

	@After
	public void reset() {
		TradeTest.endProcess();
	}

	/** Logs in with the trading user and opens a page of the Trade tab by its menu button. */
	static <T extends Activity> T tradePage(AppHost host, int button, Class<T> page) {
		// getParent() is the ticket's parent activity, which holds the Trade tab's menu buttons,
		// so the button is looked up there.
		TradeTest.tradeTab(host).getParent().findViewById(button).performClick();
		// The click may switch pages asynchronously, so this polls until the requested page class
		// is on top before casting.
		host.until(() -> page.isInstance(host.page()));
		return page.cast(host.page());
	}

	/** Turns the device to landscape on the Trade tab. */
	static TradeLandscapeActivity landscape(AppHost host) {
		// Logs in and opens the Trade tab first, so the tab host's orientation listener, fed 270
		// degrees next, turns the Trade tab to landscape.
		TradeTest.tradeTab(host);
		((ScrollableTabActivity) host.current).mOrientationEventListener.onOrientationChanged(270);
		return host.waitFor(TradeLandscapeActivity.class);
	}

	/** The references of the orders listed, in order. */
	static String refs(ListView list) {
		// Gives "" when the list has no adapter yet; items with an empty stock code are skipped,
		// so with the orders of the class comment the full book reads "1005 1003 1002 1001".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			OrderStruct o = (OrderStruct) list.getAdapter().getItem(i);
			if (!o.getStockCode().equals("")) sb.append(o.getRefNumber()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * The feed has answered the page's lookup of every code listed: the page draws the whole book again
	 * on each answer, over a filter chosen meanwhile.
	 */
	static boolean lookedUp(ListView list) {
		// False while any listed code's recent stock still needs its data from the feed
		// (Util.needFromJson), so a filter chosen before this holds could be drawn over.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			String code = ((OrderStruct) list.getAdapter().getItem(i)).getStockCode();
			if (!code.equals("") && Util.needFromJson(ConnectionTool.getRecentStock(Util.trimStockCode(code)))) return false;
		}
		// A list without an adapter is never looked up; an adapter with no stock rows counts as
		// looked up.
		return list.getAdapter() != null;
	}

	/**
	 * Index of the first item the predicate accepts, or -1 when none matches or the adapter is not
	 * set yet.
	 */
	static int position(ListView list, Predicate<Object> item) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (item.test(list.getAdapter().getItem(i))) return i;
		return -1;
	}

	/**
	 * The cast means these order predicates only work on lists of OrderStruct; a list of another
	 * type throws ClassCastException.
	 */
	static Predicate<Object> order(String ref) {
		return o -> ((OrderStruct) o).getRefNumber().equals(ref);
	}

	/**
	 * Both the reference and the status must match, e.g. ("1001", "CANCELLED") finds 1001 only
	 * after the list is redrawn with its new status.
	 */
	static Predicate<Object> order(String ref, String status) {
		return o -> ((OrderStruct) o).getRefNumber().equals(ref) && ((OrderStruct) o).getStatus().equals(status);
	}

	/**
	 * Matches portfolio rows by exact stock code, so "00005" with its leading zeros.
	 */
	static Predicate<Object> holding(String code) {
		return o -> ((ClientPortfolioStruct) o).getStockCode().equals(code);
	}

	/** Scrolls the list to the first item that matches, once listed, as a user would, and returns its row. */
	static View row(AppHost host, ListView list, Predicate<Object> item) {
		// A ListView only has child views for rows on screen, so the row is found by its position
		// minus the first visible position.
		host.until(() -> {
			int position = position(list, item);
			if (position < 0) return false;
			boolean shown = list.getFirstVisiblePosition() <= position
					&& list.getChildAt(position - list.getFirstVisiblePosition()) != null;
			// setSelection scrolls the row into view; the next poll checks it again after layout
			// rather than trusting the scroll at once.
			if (!shown) list.setSelection(position);
			return shown;
		});
		// Looks the position up again, since the list may have been redrawn between the last poll
		// and this line.
		return list.getChildAt(position(list, item) - list.getFirstVisiblePosition());
	}

	/** Answers the alert on top with its positive button and returns the alert that follows. */
	static AlertDialog yes(AppHost host, AlertDialog alert) {
		// dialogAfter then waits for an alert newer than the one answered, which skips the alert
		// just dismissed.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return TradeTest.dialogAfter(host, alert);
	}

	static View popupTicket(AppHost host) {
		// Polls until the tab host's popup window is showing; the ticket is that window's content
		// view.
		host.until(() -> Util.GLOBAL_ACTIVITY.isPopWinShowing());
		return Util.GLOBAL_ACTIVITY.popupWindow.getContentView();
	}

	/** The order book and its filter; a queuing order cancelled, another one changed. */
	@Test
	public void orderStatusFiltersCancelsAndChanges() {
		AppHost host = AppHost.start();
		TradeStatusActivity status = tradePage(host, R.id.scrollmenu_Trade_tradestatus, TradeStatusActivity.class);
		ListView list = (ListView) status.findViewById(R.id.lv_trade_sts);
		// Waiting for every lookup keeps the page's redraw of the whole book from overwriting the
		// filters chosen below.
		host.until(() -> list.getVisibility() == View.VISIBLE && lookedUp(list));
		host.show("order-status");
		assertEquals("1005 1003 1002 1001", refs(list));
		Spinner filter = (Spinner) status.findViewById(R.id.status_spinner);
		// Index 1 keeps the filled order 1002, index 2 the queuing ones 1005 and 1001, and index 0
		// shows the whole book again.
		filter.setSelection(1);
		host.until(() -> refs(list).equals("1002"));
		filter.setSelection(2);
		host.until(() -> refs(list).equals("1005 1001"));
		filter.setSelection(0);
		host.until(() -> refs(list).equals("1005 1003 1002 1001"));
		// The filled order 1002 keeps its row layout, but its cancel button is invisible.
		assertEquals(View.INVISIBLE, row(host, list, order("1002")).findViewById(R.id.btn_cancel).getVisibility());

		row(host, list, order("1001")).findViewById(R.id.btn_cancel).performClick();
		// The first alert is the cancel confirmation; yes answers it and returns the result alert,
		// kept so later waits skip past it.
		AlertDialog cancelled = yes(host, TradeTest.dialogAfter(host, null));
		host.show("cancelled");
		assertTrue(host.texts().contains(status.getString(R.string.trdsts_cancel_success)));
		host.until(() -> position(list, order("1001", "CANCELLED")) >= 0);

		row(host, list, order("1005")).findViewById(R.id.btn_modify).performClick();
		View ticket = popupTicket(host);
		// 1005 is at 7.40; one step up shows 7.410, then deleting the last digit and typing 3
		// gives 7.413, which is off the spread table.
		ticket.findViewById(R.id.Btn_PricePlus).performClick();
		TradeTest.touch(ticket.findViewById(R.id.EditTextPrice));
		TradeTest.keys(R.id.bt_del, R.id.dig3);
		assertEquals("7.413", TradeTest.text(ticket, R.id.EditTextPrice));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		assertEquals(status.getString(R.string.OrdTicket_invalid_price), ShadowToast.getTextOfLatestToast());
		// Stepping down brings the price back to 7.410, a valid price, so the second submit goes
		// through.
		ticket.findViewById(R.id.Btn_PriceMinus).performClick();
		assertEquals("7.410", TradeTest.text(ticket, R.id.EditTextPrice));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		// The next alert newer than the cancel result is the change result.
		TradeTest.dialogAfter(host, cancelled);
		host.show("changed");
		assertTrue(host.texts().contains(status.getString(R.string.modOrd_change_success)));
		// The price is compared exactly as a double, 7.41, once the list is redrawn with the
		// change.
		host.until(() -> position(list, o -> order("1005").test(o) && ((OrderStruct) o).getOrderPrice() == 7.41) >= 0);
	}

	/** An order's details, from its row in the order book. */
	@Test
	public void orderDetailsShowTheOrderAndItsTrades() {
		AppHost host = AppHost.start();
		TradeStatusActivity status = tradePage(host, R.id.scrollmenu_Trade_tradestatus, TradeStatusActivity.class);
		ListView list = (ListView) status.findViewById(R.id.lv_trade_sts);
		// An adapter is enough here; the details page does not depend on the feed's lookups.
		host.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		row(host, list, order("1002")).performClick();
		// Waits for the reference as well as the page class, so the asserts read 1002's details
		// and not a page still loading.
		host.until(() -> host.page() instanceof OrderDetailsActivity
				&& TradeTest.text(host.page().getWindow().getDecorView(), R.id.tv_orderdetail_refno).equals("1002"));
		host.show("order-details");
		View details = host.page().getWindow().getDecorView();
		// 1002 sold 800 of 00005 at 99.10, filled in one trade
		assertEquals(status.getString(R.string.orderstatus_completely_filled),
				TradeTest.text(details, R.id.tv_orderdetail_status));
		assertEquals("800/800 " + status.getString(R.string.stock_unit),
				TradeTest.text(details, R.id.tv_orderdetail_sharesunit));
		assertEquals("800", TradeTest.text(details, R.id.tv_orderdetail_initqty));
		TableLayout prices = (TableLayout) details.findViewById(R.id.tablelayout_price);
		// One row in the price table for 1002's single trade, with the price shown to three
		// decimals.
		assertEquals(1, prices.getChildCount());
		assertEquals("99.100", ((TextView) ((TableRow) prices.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	/** Balances by account, holdings priced from the quote, and a holding liquidated. */
	@Test
	public void clientPortfolioShowsBalancesHoldingsAndLiquidates() {
		AppHost host = AppHost.start();
		ClientPortfolioActivity portfolio = tradePage(host, R.id.scrollmenu_Trade_portfolio,
				ClientPortfolioActivity.class);
		View page = portfolio.getWindow().getDecorView();
		ListView list = (ListView) portfolio.findViewById(R.id.lv_client_portfolio);
		host.until(() -> list.getVisibility() == View.VISIBLE && position(list, holding("00005")) >= 0);
		// Expands the account panel before the screenshot and the balance asserts.
		portfolio.findViewById(R.id.btn_portfolio_expand).performClick();
		host.show("portfolio");
		// accounts.csv: 500,000 cash, T+1 12,000, T+2 -3,500, credit 200,000; less 1001's 60,000 on hold,
		// plus 1002's proceeds today (79,280 less 286.82 charges)
		assertEquals("HKD 500,000.00", TradeTest.text(page, R.id.tv_accont_cash_balance));
		// 500,000 + 12,000 - 3,500 + 200,000 - 60,000 + (79,280 - 286.82) = 727,493.18.
		assertEquals("HKD 727,493.18", TradeTest.text(page, R.id.tv_accont_purchasing_power));
		// holdings.csv: 4,000 of 00005; stocks.csv: nominal 99.10
		View five = row(host, list, holding("00005"));
		assertEquals("4,000", TradeTest.text(five, R.id.tv_stock_on_hand));
		// 4,000 × 99.10 = 396,400.00; commas are removed so only the digits and decimals are
		// compared.
		assertEquals("396400.00", TradeTest.text(five, R.id.tv_mkt_value).replace(",", ""));

		five.findViewById(R.id.btn_liquidate).performClick();
		View ticket = popupTicket(host);
		// Liquidating fills the ticket with the whole holding at the nominal price.
		assertEquals("4,000", TradeTest.text(ticket, R.id.EditTextQty));
		assertEquals("99.100", TradeTest.text(ticket, R.id.EditTextPrice));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		// The first alert after none is the password confirmation; confirm enters the trading
		// password and submits it.
		TradeTest.confirm(host, TradeTest.dialogAfter(host, null), "abc123");
		host.show("liquidated");
		assertTrue(host.texts().contains(portfolio.getString(R.string.new_order_success)));

		((Spinner) portfolio.findViewById(R.id.tv_acctno_list)).setSelection(1);
		// The second account in the spinner must show its own cash and its holding of 00388
		// together before the test ends.
		host.until(() -> TradeTest.text(page, R.id.tv_accont_cash_balance).equals("HKD 80,000.00")
				&& position(list, holding("00388")) >= 0);
	}

	/** The order book and the client portfolio of a trading user with no orders and no holdings (5555555): each page says there is no data. */
	@Test
	public void anEmptyBookAndPortfolioSayThereIsNoData() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("5555555", "pass555");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(2);
		// Button 2 of the bottom menu is the Trade tab, as in TradeTest.tradeTab.
		host.until(() -> host.page() instanceof com.telvezo.Activity.BidAskTicket);
		int[] buttons = { R.id.scrollmenu_Trade_tradestatus, R.id.scrollmenu_Trade_portfolio };
		Class<?>[] pages = { TradeStatusActivity.class, ClientPortfolioActivity.class };
		for (int i = 0; i < 2; i++) {
			// The menu buttons sit on the current page's parent, as in tradePage.
			host.page().getParent().findViewById(buttons[i]).performClick();
			// Copied to a local variable so the lambda captures a fixed class per loop pass.
			Class<?> shown = pages[i];
			host.until(() -> shown.isInstance(host.page()));
			Activity page = host.page();
			// The message row shows once the empty answer arrives, and it must read the RTN00004
			// text on both pages.
			host.until(() -> page.findViewById(R.id.tl_msg).getVisibility() == View.VISIBLE);
			assertEquals(page.getString(R.string.RTN00004), TradeTest.text(page.getWindow().getDecorView(), R.id.tv_msg));
		}
	}

	/** The trades of the trade date chosen. */
	@Test
	public void tradeHistoryListsTheTradesOfTheDateChosen() {
		AppHost host = AppHost.start();
		TradeHistActivity hist = tradePage(host, R.id.scrollmenu_Trade_tradehist, TradeHistActivity.class);
		Spinner dates = (Spinner) hist.findViewById(R.id.sp_trade_date);
		ListView list = (ListView) hist.findViewById(R.id.lv_trade_hist);
		// Both the date spinner and the trade list must have adapters before the date count is
		// read.
		host.until(() -> dates.getAdapter() != null && list.getAdapter() != null);
		host.show("trade-history");
		// trade_history.csv within the 7 days of R.string.trdhist_period: days -1, -2 and -6; 1002's trade today
		assertEquals(4, dates.getAdapter().getCount());
		dates.setSelection(1);
		// Selecting index 1 reloads the list; the wait ends when its first trade is yesterday's
		// T0951-1.
		host.until(() -> ((TradeHistStruct) list.getAdapter().getItem(0)).getTradeRef().equals("T0951-1"));
		host.show("yesterday");
		assertEquals(1, list.getAdapter().getCount());
		// The predicate accepts any item, so this scrolls to and returns the first row.
		View trade = row(host, list, o -> true);
		assertEquals("00939", TradeTest.text(trade, R.id.tv_stock_code));
		assertEquals("7.180", TradeTest.text(trade, R.id.tv_exe_price));
	}

	/** Turning the device opens the landscape board: buying power, the order book tabs, the portfolio. */
	@Test
	public void landscapeBoardShowsBuyingPowerOrdersAndPortfolio() {
		AppHost host = AppHost.start();
		TradeLandscapeActivity board = landscape(host);
		ListView orders = (ListView) board.findViewById(R.id.lv_trade_landscape_orderbook);
		host.until(() -> orders.getVisibility() == View.VISIBLE);
		host.show("landscape");
		// Shows the same buying power as the portrait portfolio page.
		assertEquals("HKD 727,493.18", TradeTest.text(board.getWindow().getDecorView(), R.id.tv_pp_value));
		assertEquals("1005 1003 1002 1001", refs(orders));
		// Tabs 1 to 4 in turn show 1002 alone, the queuing 1005 and 1001, then 1001 alone and 1005
		// alone.
		String[] tabs = { "1002", "1005 1001", "1001", "1005" };
		for (int i = 0; i < tabs.length; i++) {
			board.findViewById(new int[] { R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4 }[i]).performClick();
			// Asserted right after the click with no wait, so each tab's filter applies at once.
			assertEquals(tabs[i], refs(orders));
		}
		board.findViewById(R.id.tv_tab_5).performClick();
		ListView holdings = (ListView) board.findViewById(R.id.lv_client_portfolio);
		// Waits for the 12345 row to be sure the holdings list has loaded before reading 00700's
		// row.
		host.until(() -> holdings.getVisibility() == View.VISIBLE && position(holdings, holding("12345")) >= 0);
		host.show("landscape-portfolio");
		assertEquals("185,550.000(HKD)", TradeTest.text(row(host, holdings, holding("00700")), R.id.tv_mkv));
	}

	/** Cancel, change and sell from the landscape board. */
	@Test
	public void landscapeBoardCancelsChangesAndSells() {
		AppHost host = AppHost.start();
		TradeLandscapeActivity board = landscape(host);
		ListView orders = (ListView) board.findViewById(R.id.lv_trade_landscape_orderbook);
		host.until(() -> orders.getVisibility() == View.VISIBLE);
		row(host, orders, order("1001")).findViewById(R.id.btn_cancel).performClick();
		AlertDialog cancelled = yes(host, TradeTest.dialogAfter(host, null));
		assertTrue(host.texts().contains(board.getString(R.string.trdsts_cancel_success)));
		// Dismissing the result alert here lets the board show the order list again, which the
		// wait below requires.
		cancelled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> orders.getVisibility() == View.VISIBLE && position(orders, order("1001", "CANCELLED")) >= 0);

		View queuing = row(host, orders, order("1005"));
		// The row is clicked first, then its price, which opens the popup ticket on that order.
		queuing.performClick();
		queuing.findViewById(R.id.tv_price).performClick();
		// One step up takes 1005 from 7.40 to 7.41, the price checked once the book is redrawn.
		popupTicket(host).findViewById(R.id.Btn_PricePlus).performClick();
		popupTicket(host).findViewById(R.id.Btn_BidAsk).performClick();
		// Only an alert newer than the cancel result counts as the change result.
		AlertDialog changed = TradeTest.dialogAfter(host, cancelled);
		host.show("landscape-changed");
		assertTrue(host.texts().contains(board.getString(R.string.modOrd_change_success)));
		changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> orders.getVisibility() == View.VISIBLE
				&& position(orders, o -> order("1005").test(o) && ((OrderStruct) o).getOrderPrice() == 7.41) >= 0);

		board.findViewById(R.id.tv_tab_5).performClick();
		ListView holdings = (ListView) board.findViewById(R.id.lv_client_portfolio);
		host.until(() -> holdings.getVisibility() == View.VISIBLE && position(holdings, holding("00005")) >= 0);
		View five = row(host, holdings, holding("00005"));
		five.performClick();
		// Waits for the holding row's nominal to load before tapping it, which opens a sell ticket
		// for the full 4,000.
		host.until(() -> TradeTest.text(five, R.id.nominal).equals("99.100"));
		five.findViewById(R.id.nominal).performClick();
		View ticket = popupTicket(host);
		assertEquals("4,000", TradeTest.text(ticket, R.id.EditTextQty));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		// The confirmation must be newer than the change result; confirm then submits the trading
		// password.
		TradeTest.confirm(host, TradeTest.dialogAfter(host, changed), "abc123");
		host.show("landscape-sold");
		assertTrue(host.texts().contains(board.getString(R.string.new_order_success)));
	}
}
