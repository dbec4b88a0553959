/*
 * Robolectric tests of the watch list and the IQ portfolio, run on a fixed 360x800dp screen so
 * that list rows are laid out and can be read with getChildAt. Each test sets watch-list and
 * update-mode preferences before AppHost.start, logs in, waits on visible row text, and for
 * streamed prices changes a StandInData copy of the data through fiveRises. Holding edits go to
 * the StandIns servers, and reopen switches tabs so the page reads them again. The fields data and
 * host are shared with the @After method, which leaves the app, drops the TCP connection and the
 * processor's activity, stops the StandIns, and closes the data copy if one was made.
 */
package com.nortavo.android;

import static com.nortavo.android.QuoteTest.settings;
import static com.nortavo.android.QuoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import com.talrotia.processor.ProcessorController;

import stubs.StandIns;

/**
 * The streaming watch list (android.Portfolio) and the IQ portfolio. The stand-ins
 * run on a copy of stubs/data that a test changes to see prices streamed; they stop after each
 * test, which also drops the holdings a test changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PortfolioTest {
	/**
	 * Stays null in tests that read the plain data, so tearing down closes it only when set.
	 */
	private StandInData data;
	private AppHost host;

	/** Leaves the app (its pages stop their timers: a poll would go on asking), then stops the stand-ins. */
	@After
	public void stopStandIns() {
		// Leaving comes first so the pages' timers stop before the servers they poll are stopped.
		QuoteTest.leave(host);
		// Only tests that reached a connection have a controller to destroy.
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
		ProcessorController.activity = null;
		StandIns.stop();
		if (data != null) data.close();
	}

	/** Stock 5's nominal price goes from 99.10 to 99.60 in the stand-ins' data; the feed pushes the change. */
	private void fiveRises() throws IOException {
		// Replaces the matching text in the stocks table: only the middle value changes, from
		// 99.10 to 99.60.
		data.edit("stocks", "98.05,99.10,99.05", "98.05,99.60,99.05");
	}

	/**
	 * Written to PrefAll before AppHost.start so the app reads it at startup. Codes are
	 * "|"-separated, and searchHistory "388" fills the recent-search list.
	 */
	private static void watchList(String codes) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit()
				.putString("watchListHistory", codes).putString("searchHistory", "388").commit();
	}

	/**
	 * getChildAt indexes laid-out rows only, so row i must be on screen.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** Drags a row by its handle onto another row's place. */
	private static void drag(ListView list, int from, int to) {
		View handle = list.getChildAt(from).findViewById(R.id.drag_icon);
		// x is the centre of the handle, measured from the list's left edge; each y is 5 px below
		// the top of a row.
		int[] l = new int[2], h = new int[2];
		list.getLocationInWindow(l);
		handle.getLocationInWindow(h);
		float x = h[0] - l[0] + handle.getWidth() / 2f;
		float y0 = list.getChildAt(from).getTop() + 5, y1 = list.getChildAt(to).getTop() + 5;
		// Down, move and up are sent 50 ms apart at the same x, so the drop happens at the target
		// row's place.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Leaves the portfolio tab and comes back to it: the list is read again (IQ: from the stand-in). */
	private static Portfolio reopen(AppHost host, ScrollableTabActivity tabs) {
		// Switching to the Quote tab and back makes Portfolio read its list again.
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		menu.check(1);
		host.until(() -> host.page() instanceof Quote);
		menu.check(0);
		host.until(() -> host.page() instanceof Portfolio);
		return (Portfolio) host.page();
	}

	@Test
	public void theWatchListStreamsPricesAndIsEdited() throws IOException {
		// as in a new app process: the futures months (code 13) are asked once a process, and an
		// earlier test may have asked and gone before the answer
		ConnectionTool.needRequest = true;
		// The copy is made before login so the feed serves from data the test can edit.
		data = new StandInData();
		// Three codes give three rows; waiting on row 2's 38.550 makes sure the last row has its
		// price.
		watchList("5|700|1");
		host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		ListView list = portfolio.getListView();
		host.until(() -> list.getChildCount() == 3 && row(list, 2, R.id.nominal).equals("38.550"));
		host.show("watch-list");
		assertEquals("00005 恒海銀行 99.100 +0.700 (+0.711%)", row(list, 0, R.id.code) + " " + row(list, 0, R.id.name)
				+ " " + row(list, 0, R.id.nominal) + " " + row(list, 0, R.id.change) + " " + row(list, 0, R.id.change_per));
		// index bar (shown in turn): HSI, the market turnover, H-shares (indexes.csv); with rights 502 the
		// nearest HSI and HHI futures (futures.csv)
		assertEquals("19851.37 +138.92 986.500億", text(portfolio, R.id.nominal) + " " + text(portfolio, R.id.change)
				+ " " + text(portfolio, R.id.turnover));
		// The futures values arrive after the first draw, so the HHI future's nominal is awaited
		// before the bar is compared.
		host.until(() -> text(portfolio, R.id.index_hqi_nominal).equals("7058"));
		assertEquals("7049.85 19882 +147 +40", text(portfolio, R.id.index_cei_nominal) + " "
				+ text(portfolio, R.id.index_qizhi_nominal) + " " + text(portfolio, R.id.index_qizhi_change) + " "
				+ text(portfolio, R.id.index_hqi_change));

		fiveRises();
		// Both changes use the same base: 99.100 − 0.700 = 99.600 − 1.200 = 98.400.
		host.until(() -> row(list, 0, R.id.nominal).equals("99.600") && row(list, 0, R.id.change).equals("+1.200"));

		// The recent-search list holds only 388, hence one row at 387.600.
		portfolio.findViewById(R.id.search_recent_btn).performClick();
		host.until(() -> list.getChildCount() == 1 && row(list, 0, R.id.nominal).equals("387.600"));

		portfolio.findViewById(R.id.mywatchlist_btn).performClick();
		host.until(() -> list.getChildCount() == 3 && row(list, 2, R.id.nominal).equals("38.550"));
		portfolio.findViewById(R.id.edit_mywatch).performClick();
		host.until(() -> list.getChildAt(1).findViewById(R.id.delete_icon).getVisibility() == View.VISIBLE);
		// Deleting row 1 (code 700) leaves 5 and 1, and dragging row 1 onto row 0 gives the order
		// 1, 5.
		list.getChildAt(1).findViewById(R.id.delete_icon).performClick();
		host.until(() -> list.getChildCount() == 2);
		drag(list, 1, 0);
		portfolio.findViewById(R.id.edit_finish).performClick();
		assertEquals(Arrays.asList("1", "5"), ConnectionTool.watchListCode);
		host.show("edited");

		// Row 1 is now code 5, and its quote shows the risen price.
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.until(() -> host.page() instanceof Quote && text(host.page(), R.id.nominal).equals("99.600"));
		assertEquals("00005 恒海銀行", text(host.page().getParent(), R.id.codename));
	}

	/** Manual refresh (update mode 0) shows a change only on refresh. */
	@Test
	public void manualModeShowsAChangeOnRefresh() throws IOException {
		data = new StandInData();
		watchList("5");
		// The first setting is the update mode, here 0 (manual).
		settings("0", "0", "0");
		host = AppHost.start();
		host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		ListView list = portfolio.getListView();
		host.until(() -> list.getChildCount() == 1 && row(list, 0, R.id.nominal).equals("99.100"));
		assertEquals(View.VISIBLE, portfolio.findViewById(R.id.refresh).getVisibility());
		fiveRises();
		// Three seconds of wall time without a refresh still show 99.100: in manual mode nothing
		// is pushed.
		long later = System.currentTimeMillis() + 3000;
		host.until(() -> System.currentTimeMillis() > later);
		assertEquals("99.100", row(list, 0, R.id.nominal));
		portfolio.findViewById(R.id.refresh).performClick();
		host.until(() -> list.getChildCount() == 1 && row(list, 0, R.id.nominal).equals("99.600"));
	}

	/** Polling (update mode 2, every 3 s) picks a change up without a refresh button. */
	@Test
	public void pollingModeFollowsTheData() throws IOException {
		data = new StandInData();
		watchList("5");
		settings("2", "0", "0");
		host = AppHost.start();
		host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		ListView list = portfolio.getListView();
		host.until(() -> list.getChildCount() == 1 && row(list, 0, R.id.nominal).equals("99.100"));
		// Polling mode hides the refresh button.
		assertEquals(View.GONE, portfolio.findViewById(R.id.refresh).getVisibility());
		fiveRises();
		host.until(() -> list.getChildCount() == 1 && row(list, 0, R.id.nominal).equals("99.600"));
	}

	@Test
	public void theIqPortfolioShowsProfitAndLossAndAddsAHolding() throws IOException {
		data = new StandInData();
		// In these settings the portfolio tab shows the IQ holdings from iq_portfolio.csv rather
		// than the watch list.
		settings("1", "1", "0");
		host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		ListView list = portfolio.getListView();
		host.until(() -> list.getChildCount() == 3 && row(list, 2, R.id.nominal).equals("52.850"));
		// open_all opens the holding and P&L columns, which fill in after the prices.
		tabs.findViewById(R.id.open_all).performClick();
		host.until(() -> row(list, 0, R.id.tv_pl).length() > 0);
		host.show("iq-portfolio");
		// iq_portfolio.csv: 4000 of 5 at 92.35, fee 150; nominal 99.10 (stocks.csv)
		assertEquals("4,000 92.350 369400.000 396400.000 +26850.000 +7.27", row(list, 0, R.id.tv_hld_shr) + " "
				+ row(list, 0, R.id.tv_avg_price) + " " + row(list, 0, R.id.tv_cost) + " " + row(list, 0, R.id.tv_mv)
				+ " " + row(list, 0, R.id.tv_pl) + " " + row(list, 0, R.id.tv_pl_per));
		// 26850 over the 369400 cost gives 7.27%.
		assertEquals("+48870.000", row(list, 1, R.id.tv_pl));
		// market value 396400 + 185550 + 52850; P&L 26850 + 48870 + 4150 on a cost of 554560
		assertEquals("634.800K", text(tabs, R.id.total_mkt_val));
		// 79870 / 554560 ≈ 0.14402, shown as +14.40%.
		assertEquals("+79.870K(+14.40%)", text(tabs, R.id.total_pl_per));

		portfolio.findViewById(R.id.add_protfolio).performClick();
		Portfolio.AddViewHolder add = portfolio.avh;
		// Focus moves from the code field to the shares field, and that focus change triggers the
		// lookup that fills in the name.
		add.code.requestFocus();
		add.code.setText("941");
		add.hld_shr.requestFocus();
		host.until(() -> add.name.getText().toString().equals("中華移動"));
		add.hld_shr.setText("1500");
		add.avg_price.setText("70.2");
		add.fee.setText("80");
		add.save.performClick();
		// 1500 x 72.60 = 108900 (not a dollar less from the double's last digit); P&L 79870 + 108900 - 105300 - 80
		host.until(() -> text(tabs, R.id.total_mkt_val).equals("743.700K"));
		assertEquals(portfolio.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// 83390 over the enlarged cost of about 659.9K gives 12.64%.
		assertEquals("+83.390K(+12.64%)", text(tabs, R.id.total_pl_per));
		tabs.findViewById(R.id.open_all).performClick();
		host.until(() -> row(list, 3, R.id.tv_pl).length() > 0);
		// 108900 − 105300 − 80 = 3520.
		assertEquals("108900.000 +3520.000", row(list, 3, R.id.tv_mv) + " " + row(list, 3, R.id.tv_pl));

		// the other holdings still stream: 4000 x 99.60 - 369400 - 150
		fiveRises();
		host.until(() -> row(list, 0, R.id.tv_pl).equals("+28850.000"));

		// The reopened list has four rows, with 941 last, so the new holding was saved on the
		// server and not just shown locally.
		Portfolio again = reopen(host, tabs);
		host.until(() -> again.getListView().getCount() == 4);
		assertEquals("941", again.portfolioCodes.get(3));
	}

	@Test
	public void iqHoldingsAreUpdatedDeletedAndReorderedOnTheStandIn() {
		// No data copy is made: the edits go to the servers' holdings, which stopping them drops.
		settings("1", "1", "0");
		host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		ListView list = portfolio.getListView();
		host.until(() -> list.getChildCount() == 3 && row(list, 2, R.id.nominal).equals("52.850"));
		portfolio.findViewById(R.id.edit_mywatch).performClick();
		host.until(() -> list.getChildAt(1).findViewById(R.id.drag_icon).getVisibility() == View.VISIBLE);

		// In edit mode a row click opens the popup for that holding, with its code locked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Portfolio.AddViewHolder edit = portfolio.avh;
		assertEquals("700", edit.code.getText().toString());
		assertFalse(edit.code.isEnabled());
		edit.hld_shr.setText("400");
		edit.save.performClick();
		host.until(() -> !portfolio.mAddWindow.isShowing());
		// After the delete, rows 5 and 700 remain; the drag puts 700 first.
		list.getChildAt(2).findViewById(R.id.delete_icon).performClick();
		host.until(() -> list.getChildCount() == 2);
		drag(list, 1, 0);
		portfolio.findViewById(R.id.edit_finish).performClick();
		// edit_finish sends the changes, and the progress dialog closes once that is done.
		host.until(() -> !portfolio.mPrgDlg.isShowing());
		host.show("iq-edited");

		Portfolio again = reopen(host, tabs);
		ListView rows = again.getListView();
		// Read back from the server: the order is 700, 5, and code 5's row still shows the
		// unchanged 99.100.
		host.until(() -> rows.getChildCount() == 2 && row(rows, 1, R.id.nominal).equals("99.100"));
		assertEquals(Arrays.asList("700", "5"), again.portfolioCodes);
		tabs.findViewById(R.id.open_all).performClick();
		host.until(() -> row(rows, 0, R.id.tv_hld_shr).equals("400"));
	}

	/** The holding popup's checks: no code, a code the server doesn't know, one already held, shares without a price. */
	@Test
	public void theHoldingPopupChecksItsFields() {
		settings("1", "1", "0");
		host = AppHost.start();
		host.login("1234567", "abc123");
		Portfolio portfolio = (Portfolio) host.page();
		host.until(() -> portfolio.getListView().getChildCount() == 3);
		portfolio.findViewById(R.id.add_protfolio).performClick();
		Portfolio.AddViewHolder add = portfolio.avh;
		// An empty code is refused on the click.
		add.save.performClick();
		assertEquals(portfolio.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());

		// Leaving the code field looks up 99999; the server does not know it, so the code is
		// cleared with the code_bad toast.
		add.code.requestFocus();
		add.code.setText("99999");
		add.hld_shr.requestFocus();
		host.until(() -> portfolio.getString(R.string.code_bad).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", add.code.getText().toString());

		// Code 5 is already held, so it is refused.
		add.code.setText("5");
		add.save.performClick();
		assertEquals(portfolio.getString(R.string.code_exist), ShadowToast.getTextOfLatestToast());

		add.code.setText("939");
		add.hld_shr.setText("1000");
		add.save.performClick();
		assertEquals(portfolio.getString(R.string.avg_empty), ShadowToast.getTextOfLatestToast());
		// A zero share count is refused even with a price, and after every refusal the portfolio
		// still holds three codes.
		add.avg_price.setText("7");
		add.hld_shr.setText("0");
		add.save.performClick();
		assertEquals(portfolio.getString(R.string.hld_0), ShadowToast.getTextOfLatestToast());
		assertEquals(3, portfolio.portfolioCodes.size());
	}

	/** In the IQ mode the quote's add button opens the holding popup for the quoted code. */
	@Test
	public void theQuoteAddsAHoldingToTheIqPortfolio() {
		settings("1", "1", "0");
		host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		host.until(() -> ((Portfolio) host.page()).getListView().getChildCount() == 3);
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(1);
		host.until(() -> host.page() instanceof Quote);
		// The add button and its popup belong to the parent QuoteMain_Flip, not to the Quote page.
		QuoteMain_Flip flip = (QuoteMain_Flip) host.page().getParent();
		QuoteTest.search(host, flip, "939");
		// Waits for both the price and isValidCode before add is pressed.
		host.until(() -> text(host.page(), R.id.nominal).equals("7.250") && ConnectionTool.isValidCode);
		flip.findViewById(R.id.add_protfolio).performClick();
		QuoteMain_Flip.AddViewHolder add = flip.avh;
		// The popup shows the quoted code padded to five digits, with its name.
		assertEquals("00939 建業銀行", add.code.getText() + " " + add.name.getText());
		add.hld_shr.setText("1000");
		add.avg_price.setText("7");
		add.save.performClick();
		host.until(() -> flip.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(flip.mAddWindow.isShowing());
		// After the save, the static status map holds the new code.
		assertTrue(Portfolio.mPorfolioStatus.containsKey("939"));
	}
}
