/*
 * Logs in, opens the forex page from row 4 of the More tab's list, and waits until the feed has
 * filled the USD/CAD entry. It then checks the first and third row views and the USD/JPY entry's
 * high bid and low ask. As a FeedTest, the feed it logged in to is ended after the test.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Streaming forex, the nine pairs of stubs/data/forex.csv from the feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexStreamingTest extends FeedTest {
	/**
	 * Reads one of a row's TextViews by id; a wrong id gives a null, and a view that is not a
	 * TextView gives a ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void forexShowsTheNinePairs() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
		((ListView) host.page().findViewById(R.id.list)).performItemClick(null, 4, 4);
		// The && lets the cast run only once the page is a Forex_SS, so the poll never casts the
		// page that was on top before.
		host.until(() -> host.page() instanceof Forex_SS
				&& ((Forex_SS) host.page()).forex_listview.getVisibility() == View.VISIBLE);
		Forex_SS forex = (Forex_SS) host.page();
		// A non-empty time on the USD/CAD entry marks that the feed's data has reached the map;
		// the key must already be in the map, or get returns null.
		host.until(() -> !forex.resultMap.get("FOREX.USD/CAD").getTime().isEmpty());
		host.show("forex");
		ListView list = forex.forex_listview;
		assertEquals(9, list.getAdapter().getCount());
		// getChildAt counts laid-out row views, not adapter positions, so children 0 and 2 are the
		// first and third pairs only while the list is scrolled to its top.
		View usdHkd = list.getChildAt(0);
		assertEquals("美元/港元", text(usdHkd, R.id.forex_list_name));
		assertEquals("7.7785", text(usdHkd, R.id.forex_list_bid));
		assertEquals("7.7795", text(usdHkd, R.id.forex_list_ask));
		assertEquals("-0.0012", text(usdHkd, R.id.forex_list_change));
		assertEquals("-0.0150%", text(usdHkd, R.id.forex_list_changeper));
		View usdJpy = list.getChildAt(2);
		assertEquals("151.4200", text(usdJpy, R.id.forex_list_bid));
		Forex_SS.DataStruct jpy = forex.resultMap.get("FOREX.USD/JPY");
		assertEquals("151.7200", jpy.getHighestbid());
		assertEquals("150.6500", jpy.getLowestask());
	}
}
