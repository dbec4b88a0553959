package com.nortavo.android;

import static com.nortavo.android.Pages.list;
import static com.nortavo.android.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The newest dividend announcements, paged; a stock's dividends by the code from the keypad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividendTest {
	/** The keypad the search key opens, once it shows. */
	private static Keyboard_Activity keypad(AppHost host, Dividend dividend) {
		dividend.dividend_search.performClick();
		return host.waitFor(Keyboard_Activity.class);
	}

	/** Its result, handed back to the Dividend page as the device does; the tab host is on top again. */
	private static void returnTo(AppHost host, Dividend dividend, Keyboard_Activity pad, ScrollableTabActivity tabs) {
		assertTrue(pad.isFinishing());
		shadowOf(dividend).receiveResult(pad.getIntent(), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		host.current = tabs;
	}

	private static void key(Keyboard_Activity pad, int id) {
		pad.findViewById(id).performClick();
	}

	/**
	 * stubs/data/dividends.csv, 12 announcements, newest first in pages of 10 (ContentServer.DIVIDEND_PAGE);
	 * code 1 has one dividend, code 5 three.
	 */
	@Test
	public void theNewestArePagedAndAStocksComeByItsCode() {
		AppHost host = AppHost.start();
		Dividend dividend = Pages.more(host, Dividend.class);
		ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
		until(host, () -> dividend.myAdapter1 != null && dividend.myAdapter1.getCount() > 0);
		host.show("dividend-newest");
		assertEquals(10, dividend.myAdapter1.getCount());
		assertTrue(host.texts().contains("5\n恒海銀行\n第三次中期息 每股0.10美元\n"));

		dividend.textView.performClick();
		until(host, () -> dividend.myAdapter1.getCount() == 12);
		assertEquals(0, dividend.dividend_listview1.getFooterViewsCount());

		dividend.dividend_personal_btn.performClick();
		list(host, R.id.dividend_listview2);
		assertEquals("00001 長河控股", dividend.code.getText().toString());
		assertEquals(1, dividend.myAdapter2.getCount());

		Keyboard_Activity pad = keypad(host, dividend);
		key(pad, R.id.keyboard_btn5);
		key(pad, R.id.keyboard_btn_search);
		returnTo(host, dividend, pad, tabs);
		until(host, () -> dividend.code.getText().toString().startsWith("00005"));
		host.show("dividend-by-code");
		assertEquals("00005 恒海銀行", dividend.code.getText().toString());
		assertEquals(3, dividend.myAdapter2.getCount());
		assertTrue(host.texts().contains("第三次中期息 每股0.10美元\n"));
	}

	/** The stock tab chosen before the newest announcements came: back on the newest tab, they load. */
	@Test
	public void theNewestLoadAfterALeaveBeforeTheirReply() {
		AppHost host = AppHost.start();
		Dividend dividend = Pages.more(host, Dividend.class);
		dividend.dividend_personal_btn.performClick();
		list(host, R.id.dividend_listview2);
		dividend.dividend_newstest_btn.performClick();
		until(host, () -> dividend.myAdapter1.getCount() > 0); // the list's footer shows before the rows
		assertEquals(10, dividend.myAdapter1.getCount());
		assertEquals(1, dividend.dividend_listview1.getFooterViewsCount());
	}
}
