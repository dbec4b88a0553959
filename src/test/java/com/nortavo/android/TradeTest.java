package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.RTQuoteActivity;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StandIns;

/** The order tickets (the Trade tab's, and the popup one from the quote), the real-time quote picker, the holding on the quote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeTest extends FeedTest {
	@Before
	public void begin() {
		QuoteIntegrate.quoteQueueList.clear();
	}

	@After
	public void reset() {
		endProcess();
	}

	/**
	 * Ends a test as the app's process would end: the feed dropped, the stand-ins back to their data, and
	 * the static state the trade screens keep cleared: quotes not taken (a new process has none; the pages
	 * take them one a message, oldest first), the ticket's saved input, the landscape flags.
	 */
	static void endProcess() {
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
		StandIns.stop();
		QuoteIntegrate.quoteQueueList.clear();
		BidAskTicket.bidAskInfo = null;
		ScrollableTabActivity.changeOrientation(true);
		ScrollableTabActivity.isTradeLand = false;
		ConnectionTool.isLandscape = false;
	}

	/** Logs in with the trading user (stubs/data/users.csv: transaction protection on) and opens the Trade tab. */
	static BidAskTicket tradeTab(AppHost host) {
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(2);
		host.until(() -> host.page() instanceof BidAskTicket);
		return (BidAskTicket) host.page();
	}

	/** Touches a view as a finger would. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Presses keys of the keypad the tab host shows. */
	static void keys(int... ids) {
		for (int id : ids) Util.GLOBAL_ACTIVITY.mKeyboard.getContentView().findViewById(id).performClick();
	}

	/** Types a stock code on the ticket's keypad, goes on to the price, and waits for the stock's name. */
	static void code(AppHost host, BidAskTicket ticket, int... digits) {
		touch(ticket.findViewById(R.id.EditTextStockCode));
		keys(digits);
		keys(R.id.keyreturn);
		host.until(() -> text(ticket.getWindow().getDecorView(), R.id.TextView_StockName).length() > 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first alert shown after the one given, once showing (progress dialogs aside). */
	static AlertDialog dialogAfter(AppHost host, AlertDialog before) {
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms an order with the trading password and returns the result dialog. */
	static AlertDialog confirm(AppHost host, AlertDialog confirm, String password) {
		((EditText) confirm.findViewById(R.id.pwd_val)).setText(password);
		confirm.findViewById(R.id.btn_positive).performClick();
		return dialogAfter(host, confirm);
	}

	/** The code fills the ticket from the quote; steps, all-or-nothing, the sell switch, the charges, the order placed. */
	@Test
	public void placesAnOrderFromTheTradeTab() {
		AppHost host = AppHost.start();
		BidAskTicket ticket = tradeTab(host);
		View view = ticket.getWindow().getDecorView();
		code(host, ticket, R.id.dig5);
		host.show("ticket");
		// stubs/data/stocks.csv: 00005 恒海銀行, HKD, lot 400, ask 99.10; spread table 1 steps 0.05 from 20 to 100
		assertEquals("恒海銀行", text(view, R.id.TextView_StockName));
		assertEquals("HKD", text(view, R.id.TextView_Currency));
		assertEquals(" 400 / " + ticket.getString(R.string.OrdTicket_Lot), text(view, R.id.TextView_Lot));
		ticket.findViewById(R.id.linearLayout5).performClick();
		assertEquals("99.100", text(view, R.id.EditTextPrice));
		assertEquals("400", text(view, R.id.EditTextQty));
		ticket.findViewById(R.id.Btn_PricePlus).performClick();
		ticket.findViewById(R.id.Btn_QtyPlus).performClick();
		assertEquals("99.150", text(view, R.id.EditTextPrice));
		assertEquals("800", text(view, R.id.EditTextQty));
		for (int id : new int[] { R.id.Btn_PricePlus, R.id.Btn_QtyPlus }) { // both rows fit the screen
			int[] at = new int[2];
			ticket.findViewById(id).getLocationInWindow(at);
			assertTrue(at[0] + ticket.findViewById(id).getWidth() <= view.getWidth());
		}
		ticket.findViewById(R.id.switch_bag).performClick();
		ticket.findViewById(R.id.Btn_ToAsk).performClick();

		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		AlertDialog confirm = dialogAfter(host, null);
		host.show("confirm");
		View dialog = confirm.getWindow().getDecorView();
		assertEquals(ticket.getString(R.string.OrdTicket_Ask), text(dialog, R.id.BidAsk_Val));
		assertEquals(ticket.getString(R.string.aon_y), text(dialog, R.id.Aon_Val));
		// a sell of 800 × 99.15 = 79,320 less the charges; stubs/data/fees.csv: commission 0.25% (at least 100), stamp 0.1% rounded up,
		// trading fee 0.00565%, levy 0.0027%, CCASS 0.002% (at least 2)
		assertEquals("HKD 198.30", text(dialog, R.id.tv_trade_comm));
		assertEquals("HKD 80.00", text(dialog, R.id.tv_trade_stamp));
		assertEquals("HKD 79,033.08", text(dialog, R.id.tv_trade_net_amt));
		AlertDialog refused = confirm(host, confirm, "abc124");
		host.show("wrong-password");
		assertTrue(host.texts().contains(MessageUtil.getMessage("trade.error.RTN00100")));
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		confirm(host, dialogAfter(host, refused), "abc123");
		host.show("placed");
		// orders.csv's last reference is 1005
		assertTrue(host.texts().contains(ticket.getString(R.string.new_order_success)));
		assertTrue(host.texts().contains(ticket.getString(R.string.OrdTicket_RefNo) + " : 1006"));
	}

	/** The Trade tab's ticket in delayed mode, in English: the ticket names the stock by the quote's English name. */
	@Test
	public void theDelayedTicketNamesTheStockInEnglish() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit()
				.putString("Setting", "2|0|1|0|4|0|0").commit();
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("7654321", "xyz789");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(2);
		host.until(() -> host.page() instanceof BidAskTicket);
		BidAskTicket ticket = (BidAskTicket) host.page();
		code(host, ticket, R.id.dig5);
		assertEquals("Hanghai Bank", text(ticket.getWindow().getDecorView(), R.id.TextView_StockName));
	}

	/** The ticket refuses a price off the spread table and a quantity not in lots; at-auction takes no price. */
	@Test
	public void theTicketKeepsToTheSpreadTableAndTheLot() {
		AppHost host = AppHost.start();
		BidAskTicket ticket = tradeTab(host);
		View view = ticket.getWindow().getDecorView();
		code(host, ticket, R.id.dig5);
		ticket.findViewById(R.id.linearLayout5).performClick();
		ticket.findViewById(R.id.Btn_PricePlus).performClick();
		touch(ticket.findViewById(R.id.EditTextPrice));
		keys(R.id.bt_del, R.id.bt_del, R.id.dig3);
		assertEquals("99.13", text(view, R.id.EditTextPrice));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		assertEquals(ticket.getString(R.string.OrdTicket_invalid_price), ShadowToast.getTextOfLatestToast());

		ticket.findViewById(R.id.Btn_PricePlus).performClick();
		assertEquals("99.150", text(view, R.id.EditTextPrice));
		ticket.findViewById(R.id.Btn_QtyPlus).performClick();
		touch(ticket.findViewById(R.id.EditTextQty));
		keys(R.id.bt_del, R.id.dig5);
		assertEquals("805", text(view, R.id.EditTextQty));
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		assertEquals(ticket.getString(R.string.OrdTicket_invalid_qty), ShadowToast.getTextOfLatestToast());

		((Spinner) ticket.findViewById(R.id.OrdTypeSpinner)).setSelection(1);
		host.until(() -> !ticket.findViewById(R.id.EditTextPrice).isEnabled());
		assertEquals("", text(view, R.id.EditTextPrice));
	}

	/** The server refuses an unknown code, when asked the order's charges. */
	@Test
	public void theServerRefusesAnUnknownCode() {
		AppHost host = AppHost.start();
		BidAskTicket ticket = tradeTab(host);
		touch(ticket.findViewById(R.id.EditTextStockCode));
		keys(R.id.dig9, R.id.dig9, R.id.dig9, R.id.dig9, R.id.keyreturn, R.id.dig1, R.id.keyreturn, R.id.dig1);
		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		dialogAfter(host, null);
		host.show("bad-code");
		assertTrue(host.texts().contains(MessageUtil.getMessage("trade.error.RTN00207")));
	}

	/** The popup ticket from the quote's buy, priced on the real-time quote picker; from the queue's sell. */
	@Test
	public void thePopupTicketFromTheQuoteTakesThePricePicked() {
		AppHost host = AppHost.start();
		QuoteMain_Flip flip = QuoteTest.quoteTab(host);
		Activity tabs = host.current;
		QuoteTest.search(host, flip, "5");
		host.until(() -> QuoteTest.text(host.page(), R.id.nominal).equals("99.100"));
		Activity quote = host.page();
		quote.findViewById(R.id.image_bid).performClick();
		View ticket = TradeScreensTest.popupTicket(host);
		// stocks.csv: 00005 bid 99.05, ask 99.10, lot 400
		assertEquals("99.050", text(ticket, R.id.EditTextPrice));
		assertEquals("400", text(ticket, R.id.EditTextQty));
		ticket.findViewById(R.id.Btn_RTQuote).performClick();
		RTQuoteActivity picker = host.waitFor(RTQuoteActivity.class);
		host.until(() -> QuoteTest.text(picker, R.id.btn_askPrice).equals("99.100"));
		host.show("rt-quote");
		picker.findViewById(R.id.btn_askPrice).performClick();
		// a quote streamed in while the picker closes leaves the price picked
		RecentSearchStruct streamed = new RecentSearchStruct();
		streamed.setNominal("99.100");
		picker.refresh(new ArrayList<>(Collections.singletonList(streamed)));
		host.until(() -> host.current == tabs && text(ticket, R.id.EditTextPrice).equals("99.100"));

		ticket.findViewById(R.id.Btn_BidAsk).performClick();
		confirm(host, dialogAfter(host, null), "abc123");
		host.show("bought");
		assertTrue(host.texts().contains(tabs.getString(R.string.new_order_success)));
		// bought at the ask: the holding of holdings.csv, 4,000, and 400 more
		host.until(() -> QuoteTest.text(quote, R.id.tv_onHand).equals("4,400"));

		QuoteTest.fling(flip, true);
		host.until(() -> host.page() instanceof Queue && !QuoteTest.text(host.page(), R.id.ask).equals(""));
		host.page().findViewById(R.id.image_ask).performClick();
		host.show("queue-sell");
		assertEquals(tabs.getString(R.string.OrdTicket_Ask), text(TradeScreensTest.popupTicket(host), R.id.TextView_Title));
		assertEquals("99.100", text(TradeScreensTest.popupTicket(host), R.id.EditTextPrice));
	}

	/** A day order while the market is closed: the offer to resend it as GTN, with no loading dialog left. */
	@Test
	public void aDayOrderWhileTheMarketIsClosedOffersGtn() throws IOException {
		try (StandInData data = new StandInData()) {
			data.write("market", "open,close\n00:00,00:00\n");
			AppHost host = AppHost.start();
			QuoteMain_Flip flip = QuoteTest.quoteTab(host);
			QuoteTest.search(host, flip, "5");
			host.until(() -> QuoteTest.text(host.page(), R.id.nominal).equals("99.100"));
			host.page().findViewById(R.id.image_bid).performClick();
			TradeScreensTest.popupTicket(host).findViewById(R.id.Btn_BidAsk).performClick();
			confirm(host, dialogAfter(host, null), "abc123");
			assertTrue(host.texts().contains(MessageUtil.getMessage("trade.error.HT00201")));
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		}
	}

	/** The popup ticket stays open while the quote of its stock moves (the feed pushes a change of the data). */
	@Test
	public void thePopupTicketStaysOpenWhileItsQuoteMoves() throws IOException {
		try (StandInData data = new StandInData()) {
			AppHost host = AppHost.start();
			QuoteMain_Flip flip = QuoteTest.quoteTab(host);
			QuoteTest.search(host, flip, "5");
			host.until(() -> QuoteTest.text(host.page(), R.id.nominal).equals("99.100"));
			Activity quote = host.page();
			quote.findViewById(R.id.image_bid).performClick();
			TradeScreensTest.popupTicket(host);
			// 00005's low, nominal, bid and ask in stocks.csv
			data.edit("stocks", "98.05,99.10,99.05,99.10", "98.05,99.20,99.15,99.20");
			host.until(() -> QuoteTest.text(quote, R.id.nominal).equals("99.200"));
			host.show("quote-moved");
			assertTrue(Util.GLOBAL_ACTIVITY.isPopWinShowing());
		}
	}

	/** The quote shows the quantity held and its market value. */
	@Test
	public void theQuoteShowsTheHolding() {
		AppHost host = AppHost.start();
		QuoteMain_Flip flip = QuoteTest.quoteTab(host);
		QuoteTest.search(host, flip, "5");
		host.until(() -> QuoteTest.text(host.page(), R.id.nominal).equals("99.100")
				&& !QuoteTest.text(host.page(), R.id.tv_mkvalue).equals("---"));
		host.show("holding");
		// holdings.csv: 4,000 of 00005; × the nominal 99.10
		assertEquals("4,000", QuoteTest.text(host.page(), R.id.tv_onHand));
		assertEquals("396,400", QuoteTest.text(host.page(), R.id.tv_mkvalue));
		QuoteTest.search(host, flip, "1");
		host.until(() -> QuoteTest.text(host.page(), R.id.nominal).equals("38.550"));
		assertEquals("---", QuoteTest.text(host.page(), R.id.tv_onHand));
	}

	/** The popup ticket from the news: a stock code in brackets in an article opens the popup ticket on that stock. */
	@Test
	public void aStockLinkInAnArticleOpensThePopupTicket() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(3);
		Pages.tap(Pages.list(host, R.id.news_listview), 0);
		Pages.waitForText(host, "騰雲科技(00700)公布");
		host.show("news-stock-link");
		// the finger on "(00700)" in the lines the article's view drew
		View content = host.page().findViewById(R.id.newsContent_Content);
		List<String> lines = ReflectionHelpers.getField(content, "char_list");
		Paint paint = ReflectionHelpers.getField(content, "mPaint");
		float lineHeight = ReflectionHelpers.getField(content, "lineHeight");
		int line = 0;
		while (!lines.get(line).contains("(00700)")) line++;
		float x = (float) ReflectionHelpers.getField(content, "paddingLeft")
				+ paint.measureText(lines.get(line), 0, lines.get(line).indexOf("(00700)") + 3);
		float y = (float) ReflectionHelpers.getField(content, "paddingTop") + lineHeight * (line + 0.5f);
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		View ticket = TradeScreensTest.popupTicket(host);
		assertEquals("00700", text(ticket, R.id.StockCodeValue));
	}
}
