/*
 * Drives the futures page through openFutures, which logs in, picks the More tab, taps its Futures
 * row and waits for the second month's low. The first test reads both rows' quotes, then the depth
 * page that a month tap opens. The others change a preference or the users data before the app
 * starts, then check the turnover in billions or the missing depth button and menu entry. Data
 * edits sit in try-with-resources, so close runs even when an assertion fails.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/** Futures, the nearest months of HSI and HHI futures, and their depth (stubs/data futures, depth, indexes). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuturesTest extends FeedTest {
	/** Logs in with the streaming user and opens Futures from the More tab (row 5 of its list). */
	static Futures openFutures(AppHost host, String user, String password) {
		ScrollableTabActivity tabs = host.login(user, password);
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
		ListView more = (ListView) host.page().findViewById(R.id.list);
		more.performItemClick(null, 5, 5);
		// fvs[1] is the first row's second month; its low being filled is the sign that both
		// months have come, since callers read the first month at once.
		host.until(() -> host.page() instanceof Futures && ((Futures) host.page()).fvs[1].low.getText().length() > 0);
		return (Futures) host.page();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void futuresShowTheNearestMonthsWithPremiumAndDepth() {
		AppHost host = AppHost.start();
		Futures futures = openFutures(host, "1234567", "abc123");
		// HSI futures against HSI 19851.37
		Futures.FuturesValuesStruct dec = futures.fvs[0];
		assertEquals("12月", text(dec.month));
		assertEquals("19882", text(dec.nominal));
		// Worked: nominal 19882 less the change 147 is 19735, and 147/19735 is 0.745%; 19882 is
		// 30.63 above the index 19851.37, shown rounded as 高水 31.
		assertEquals("+147(0.745%)高水 31", text(dec.quote));
		assertEquals("98540", text(dec.volume));
		assertEquals("19881", text(dec.bid));
		assertEquals("19883", text(dec.ask));
		assertEquals("19702", text(dec.low));
		assertEquals("1月", text(futures.fvs[1].month));

		// HHI futures in the second row, against CEI 7049.85
		futures.spin2.setSelection(2);
		// After spinner position 2, fvs[2] and fvs[3] hold the second row's two months, so the
		// wait covers both of their quotes.
		host.until(() -> text(futures.fvs[3].low).equals("7010") && text(futures.fvs[2].quote).contains("%")
				&& text(futures.fvs[3].quote).contains("%")); // the percentages come with a later message
		host.show("futures");
		assertEquals("7058", text(futures.fvs[2].nominal));
		// Worked: 7058 - 40 = 7018, 40/7018 is 0.570%, and 7058 - 7049.85 = 8.15 rounds to 8.
		assertEquals("+40(0.570%)高水 8", text(futures.fvs[2].quote));
		assertEquals("+39(0.555%)高水 13", text(futures.fvs[3].quote));

		// a tap on an HHI month opens the depth of both HHI months
		futures.include3.performClick();
		host.until(() -> host.page() instanceof Futures_depth && ((Futures_depth) host.page()).dvs[1].each.getText().length() > 0);
		host.show("futures-depth");
		Futures_depth depth = (Futures_depth) host.page();
		Futures_depth.DepthValuesStruct left = depth.dvs[0], right = depth.dvs[1];
		assertEquals("7057", text(left.futureBid_value[0]));
		assertEquals("(15)", text(left.futureBid_num[0]));
		assertEquals("7053", text(left.futureBid_value[4]));
		assertEquals("(27)", text(left.futureAsk_num[4]));
		assertEquals("7071", text(right.futureAsk_value[4]));
		assertEquals("18760", text(left.nooftr));
		assertEquals("2.247", text(left.each));
	}

	/** In English the index bar gives the market's turnover (indexes.csv: 98,650,000,000) in billions. */
	@Test
	public void theMarketTurnoverIsInBillionsInEnglish() {
		// Written and committed before AppHost.start, so the app finds the setting from its first
		// read.
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit()
				.putString("Setting", "2|0|1|0|4|0|0").commit();
		AppHost host = AppHost.start();
		Futures_main main = openFutures(host, "1234567", "abc123").mParent;
		host.until(() -> text(main.turnover).length() > 0);
		// 98,650,000,000 divided by a billion is 98.65, shown to three places with a B.
		assertEquals("98.650B", text(main.turnover));
	}

	@Test
	public void withoutThe503RightThereIsNoDepth() throws Exception {
		try (StandInData data = new StandInData()) {
			// Replaces the ",502;503," field of the users data with ",502,", which by the test's
			// name leaves this login without the 503 right.
			data.edit("users", ",502;503,", ",502,");
			AppHost host = AppHost.start();
			Futures futures = openFutures(host, "1234567", "abc123");
			assertEquals(View.GONE, futures.mParent.btn_depth.getVisibility());
			futures.include1.performClick();
			host.until(() -> true); // runs what the tap may have started
			// Identity, not instanceof: the tap must leave this very page on top.
			assertTrue(host.page() == futures);
		}
	}

	@Test
	public void withoutThe502RightTheMenuHasNoFutures() throws Exception {
		try (StandInData data = new StandInData()) {
			// The reverse edit: the 503 right stays and the 502 right goes.
			data.edit("users", ",502;503,", ",503,");
			AppHost host = AppHost.start();
			ScrollableTabActivity tabs = host.login("1234567", "abc123");
			((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
			ListView more = (ListView) host.page().findViewById(R.id.list);
			// Nine rows are expected once the 502 right is gone.
			assertEquals(9, more.getAdapter().getCount());
			assertFalse(host.texts().contains(tabs.getString(R.string.futures)));
		}
	}
}
