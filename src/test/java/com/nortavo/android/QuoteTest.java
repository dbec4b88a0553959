package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.talrotia.processor.ProcessorController;

import java.util.Arrays;

/** The streaming quote (QuoteMain_Flip): quote, queue, brokers and news pages; the chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class QuoteTest {
	/**
	 * Assigned by each test from AppHost.start; it stays null if a test fails before that, and
	 * leave then does nothing.
	 */
	private AppHost host;

	@After
	public void dropFeed() {
		// Pausing comes first so the pages stop their timers and polls before the connection under
		// them is destroyed.
		leave(host);
		// Destroyed only when a controller exists, since a test may end before any login opened
		// one.
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
		// Cleared so that the next test's feed data is not handed to an activity from this test.
		ProcessorController.activity = null;
		// Runs the work that the pause and the teardown posted to the main looper, before the next
		// test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the app: its pages stop their timers (the index bar's turns, polls), as pages a user left do. */
	static void leave(AppHost host) {
		// The activity's own private Instrumentation is read by reflection, so onPause runs along
		// the activity's normal pause path.
		if (host != null)
			((Instrumentation) ReflectionHelpers.getField(host.current, "mInstrumentation")).callActivityOnPause(host.current);
	}

	/** Settings as the Settings screen keeps them: update mode, portfolio type, chart mode. */
	static void settings(String update, String portfolio, String chart) {
		// Writes all seven pipe-separated fields at once; for example, settings("0", "0", "1")
		// stores "0|0|0|0|4|0|1". The tests call it before AppHost.start.
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit()
				.putString("Setting", "0|0|" + update + "|0|4|" + portfolio + "|" + chart).commit();
	}

	/** Logs in with streaming rights and opens the quote tab, at the code searched last (1 at first). */
	static QuoteMain_Flip quoteTab(AppHost host) {
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(1);
		host.until(() -> host.page() instanceof Quote);
		// The Quote page sits inside QuoteMain_Flip, which owns the page flipper and the header
		// controls (code name, search, add, chart, refresh), so those controls are looked up on
		// the returned flip.
		return (QuoteMain_Flip) host.page().getParent();
	}

	/** Types a code on the keypad that the search button opens, then searches it. */
	static void search(AppHost host, QuoteMain_Flip flip, String code) {
		// Remembered so that the wait below can tell when the keypad activity has closed and the
		// tab host is current again.
		Activity tabs = host.current;
		flip.findViewById(R.id.scrollmenu_Quote_searchImage).performClick();
		Keyboard_Activity pad = host.waitFor(Keyboard_Activity.class);
		int[] keys = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3,
				R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8,
				R.id.keyboard_btn9 };
		// Maps each digit to its key by offset; for example, '7' - '0' = 7 picks keyboard_btn7. A
		// character that is not a digit falls outside the array.
		for (char c : code.toCharArray()) pad.findViewById(keys[c - '0']).performClick();
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		// Returning only after the tab host is current again means the flip has the new code
		// before the caller polls the quote.
		host.until(() -> host.current == tabs);
	}

	/** A quick horizontal swipe over the pages: to the next page (leftwards) or the one before. */
	static void fling(QuoteMain_Flip flip, boolean left) {
		View pages = flip.findViewById(R.id.ViewFlipper01);
		// All three events share the down time t, so the view reads them as one gesture.
		long t = SystemClock.uptimeMillis();
		// A 240-pixel stroke at height 100, from x 280 through 160 to x 40 when left, or the
		// reverse otherwise, finished within 20 ms so that it reads as a fling.
		float from = left ? 280 : 40, to = left ? 40 : 280;
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 100, 0));
	}

	static String text(Activity a, int id) {
		// The id must name a TextView inside a; any other view type fails the cast.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aCodeFromTheKeypadShowsItsQuoteAndJoinsTheWatchList() {
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		search(host, flip, "700");
		// Waits on the nominal price, because the quote arrives from the feed after the search
		// returns.
		host.until(() -> text(host.page(), R.id.nominal).equals("618.500"));
		host.show("quote-700");
		Activity quote = host.page();
		assertEquals("00700 騰雲科技", text(flip, R.id.codename));
		assertEquals("+6.500", text(quote, R.id.updown_num));
		assertEquals("(1.062%)", text(quote, R.id.updown));
		assertEquals("618.000", text(quote, R.id.bid));
		assertEquals("24.300", text(quote, R.id.peratio));
		assertEquals("0.620%", text(quote, R.id.yield));
		assertEquals("100", text(quote, R.id.boardlot));
		// The search history lists the newest code first, so the code shown at login (1) comes
		// after 700.
		assertEquals(Arrays.asList("700", "1"), ConnectionTool.searchCodeHistory);

		flip.findViewById(R.id.add_protfolio).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(host.texts().contains(flip.getString(R.string.add_confirm)));
		// Confirming sends the add request; the watch list changes only later, hence the wait that
		// follows.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> ConnectionTool.watchListCode.contains("700"));
	}

	/** Field 16 picks the last four fields: a warrant's, a CBBC's. */
	@Test
	public void warrantsAndCbbcsShowTheirOwnFields() {
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		search(host, flip, "12345");
		host.until(() -> text(host.page(), R.id.nominal).equals("0.225"));
		host.show("warrant");
		Activity quote = host.page();
		assertEquals(flip.getString(R.string.periv), text(quote, R.id.yield_t));
		assertEquals("38.500%", text(quote, R.id.yield));
		assertEquals("650.000", text(quote, R.id.peratio));
		assertEquals("188", text(quote, R.id.listprice));
		assertEquals("7.200", text(quote, R.id.marketcap));

		// The same Quote activity is kept across searches, so the assertions below still read from
		// the quote reference taken for the warrant.
		search(host, flip, "65432");
		host.until(() -> text(host.page(), R.id.nominal).equals("0.068"));
		host.show("cbbc");
		assertEquals(flip.getString(R.string.callprice), text(quote, R.id.yield_t));
		assertEquals("19300.000", text(quote, R.id.yield));
		assertEquals("19200.000", text(quote, R.id.peratio));
		assertEquals("45", text(quote, R.id.listprice));
		assertEquals(flip.getString(R.string.gearingratio), text(quote, R.id.marketcap_t));
		assertEquals("29.200", text(quote, R.id.marketcap));
	}

	/** Adding is refused for a code already in the list, a code the feed doesn't know, and to a full list (20). */
	@Test
	public void theWatchListRefusesACodeAlreadyThereABadCodeAndAFullList() {
		// Builds "1|101|...|119", which is 1 + 19 = 20 codes, so the list is full and already
		// holds code 1, the code shown at login.
		StringBuilder twenty = new StringBuilder("1");
		for (int i = 101; i < 120; i++) twenty.append('|').append(i);
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit()
				.putString("watchListHistory", twenty.toString()).commit();
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		// 38.550 is code 1's nominal price, so this waits for the first quote before pressing add.
		host.until(() -> text(host.page(), R.id.nominal).equals("38.550"));
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.code_exist)));

		search(host, flip, "99999");
		// For an unknown code the feed's reply clears isValidCode, and this, not a price, marks
		// the reply's arrival.
		host.until(() -> !ConnectionTool.isValidCode);
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.invalid_cannot_add)));

		search(host, flip, "700");
		host.until(() -> text(host.page(), R.id.nominal).equals("618.500"));
		flip.findViewById(R.id.add_protfolio).performClick();
		assertTrue(host.texts().contains(flip.getString(R.string.max_code_reach)));
		// The full list refused 700, so it was not added.
		assertFalse(ConnectionTool.watchListCode.contains("700"));
	}

	@Test
	public void theQueueShowsTenLevelsTheBuySellBarsAndTheLastTrades() {
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		fling(flip, true);
		// The page type alone is not enough: the ten levels fill asynchronously, so this also
		// waits for the tenth ask.
		host.until(() -> host.page() instanceof Queue && text(host.page(), R.id.Tempask10).equals("205K"));
		Queue queue = (Queue) host.page();
		assertEquals("152K 14 98.5K 9", text(queue, R.id.Tempbid1) + " " + text(queue, R.id.Tempbid1_1) + " "
				+ text(queue, R.id.Tempask1) + " " + text(queue, R.id.Tempask1_1));
		assertEquals("53.5K 5 205K 18", text(queue, R.id.Tempbid10) + " " + text(queue, R.id.Tempbid10_1) + " "
				+ text(queue, R.id.Tempask10) + " " + text(queue, R.id.Tempask10_1));
		// volume traded at the bid 189500, at the ask 48500 (trades.csv)
		assertEquals("80%", text(queue, R.id.pecent8));
		assertEquals("20%", text(queue, R.id.pecent7));
		assertEquals("15:55 N|A|4000|38.550", text(queue, R.id.Templast1_1) + "|" + text(queue, R.id.Templast1_2)
				+ "|" + text(queue, R.id.Templast1_3) + "|" + text(queue, R.id.Templast1_4));
		assertEquals("12:18 N", text(queue, R.id.Templast5_1));

		// levels 6-10 lie behind the curtain until it is tapped
		View curtain = queue.findViewById(R.id.below5lines), levels = queue.findViewById(R.id.TempScorll);
		// The curtain's top margin is positive only once it has been placed over the levels;
		// tapping before then would test an unplaced view.
		host.until(() -> ((RelativeLayout.LayoutParams) curtain.getLayoutParams()).topMargin > 0);
		host.show("queue");
		int shown = levels.getLayoutParams().height;
		long t = SystemClock.uptimeMillis();
		// A tap is a DOWN and an UP at the same point 50 ms apart, so no movement is read as a
		// drag.
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		assertTrue(queue.below5lines_down);
		// Opening the curtain grows the levels view by exactly Recordbelow5lines.
		assertEquals(shown + Queue.Recordbelow5lines, levels.getLayoutParams().height);
	}

	@Test
	public void theBrokerQueueNamesTheBrokersLevelByLevel() {
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		fling(flip, true);
		// The second fling must wait until the flipper has settled on the queue; otherwise it
		// would act on a page still changing.
		host.until(() -> host.page() instanceof Queue);
		fling(flip, true);
		// Waits until the ask list holds more than one item, since the brokers arrive after the
		// page opens.
		host.until(() -> host.page() instanceof Quote_Broker1
				&& ((ListView) host.page().findViewById(R.id.quote_broker_queueask)).getCount() > 1);
		host.show("brokers");
		ListView bid = (ListView) host.page().findViewById(R.id.quote_broker_queuebid);
		ListView ask = (ListView) host.page().findViewById(R.id.quote_broker_queueask);
		// depth.csv, code 1: level 1 bid 5338;1799, level 2 2845;3440 ... level 10 1798; brokers.csv names
		assertEquals("5338 東港證券", bid.getItemAtPosition(1));
		assertEquals("1799 恒昌證券", bid.getItemAtPosition(2));
		assertEquals("-1", bid.getItemAtPosition(3));
		assertEquals("3440 獅子山經紀", bid.getItemAtPosition(5));
		assertEquals("1798 恒昌證券", bid.getItemAtPosition(bid.getCount() - 1));
		assertEquals("6998 太平峰證券", ask.getItemAtPosition(1));
		assertEquals("+1", ask.getItemAtPosition(2));
		assertEquals("8138 北光銀行", ask.getItemAtPosition(3));
	}

	@Test
	public void relatedNewsOpensAnArticleAndGoesBack() {
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		search(host, flip, "939");
		// A swipe to the right goes back one page, and the page before the quote is the related
		// news.
		fling(flip, false);
		host.until(() -> host.page() instanceof RelatedNews
				&& ((ListView) host.page().findViewById(R.id.news_listview)).getCount() > 0);
		host.show("related-news");
		ListView news = (ListView) host.page().findViewById(R.id.news_listview);
		// news.csv: N1010 and N1005 name code 939, newest first
		assertEquals(2, news.getCount());
		assertTrue(host.texts().contains("券商看好內銀股前景"));

		// Opening an article replaces the list page with NewsContent inside the same flip, whose
		// return button then shows.
		news.performItemClick(news.getChildAt(0), 0, 0);
		host.until(() -> host.page() instanceof NewsContent && text(host.page(), R.id.newsContent_Headline).length() > 0);
		host.show("article");
		assertEquals("港股收市升二百點", text(host.page(), R.id.newsContent_Headline));

		flip.findViewById(R.id.newsContent_returnbutton).performClick();
		host.until(() -> host.page() instanceof RelatedNews);
		// The return button is hidden again once the list is back.
		assertEquals(View.GONE, flip.findViewById(R.id.newsContent_returnbutton).getVisibility());

		// a later article of the list is read afresh, not the one opened first
		ListView again = (ListView) host.page().findViewById(R.id.news_listview);
		again.performItemClick(again.getChildAt(1), 1, 1);
		host.until(() -> host.page() instanceof NewsContent && text(host.page(), R.id.newsContent_Headline).length() > 0);
		assertEquals("券商看好內銀股前景", text(host.page(), R.id.newsContent_Headline));
	}

	/**
	 * Back from the chart the host resumes the tab host without restarting it, so the quote's own
	 * snapshot may still reach the chart (a device restarts the quote host first, which takes the
	 * feed back): manual update mode, and the refresh button asks again.
	 */
	@Test
	public void theChartButtonOpensTheChartAndBackGoesToTheQuote() {
		// Manual update mode (update "0") with chart mode 1, the mode that shows the chart button.
		settings("0", "0", "1");
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		host.until(() -> text(host.page(), R.id.nominal).equals("38.550"));
		flip.findViewById(R.id.btn_chart).performClick();
		Chart chart = host.waitFor(Chart.class);
		host.until(() -> chart.bars.size() > 0);
		host.show("chart");
		// 30-minute bars of code 1's trades (trades.csv): eight half hours, the last closing at 38.55
		assertEquals(8, chart.bars.size());
		assertEquals(38.30, chart.bars.get(0).getOpen(), 0);
		assertEquals(38.55, chart.bars.get(7).getClose(), 0);

		chart.onBackPressed();
		backToTheQuote(host, flip);
	}

	static void backToTheQuote(AppHost host, QuoteMain_Flip flip) {
		// Waiting for the flip to be ProcessorController's target again ensures that the refresh
		// below reaches the quote.
		host.until(() -> host.page() instanceof Quote && ProcessorController.activity == flip);
		// In manual mode nothing streams, so the refresh asks for the snapshot again, and the
		// nominal reappears.
		flip.findViewById(R.id.refresh).performClick();
		host.until(() -> text(host.page(), R.id.nominal).equals("38.550"));
	}

	/** Without the chart button (chart mode 0) turning the device opens the chart, upright again closes it. */
	@Test
	public void turningTheDeviceOpensTheChart() {
		// Chart mode 0, which hides the chart button (asserted below), with manual update mode.
		settings("0", "0", "0");
		host = AppHost.start();
		QuoteMain_Flip flip = quoteTab(host);
		assertEquals(View.GONE, flip.findViewById(R.id.btn_chart).getVisibility());
		ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
		// The listener is given upright (0 degrees) and then sideways (90 degrees), the turn that
		// opens the chart.
		tabs.mOrientationEventListener.onOrientationChanged(0);
		tabs.mOrientationEventListener.onOrientationChanged(90);
		Chart chart = host.waitFor(Chart.class);
		host.until(() -> chart.bars.size() == 8);

		// Upright again closes the chart and returns to the quote, checked as after the back key.
		chart.mOrientationEventListener.onOrientationChanged(0);
		backToTheQuote(host, flip);
	}
}
