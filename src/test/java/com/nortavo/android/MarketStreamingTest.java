package com.nortavo.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** The streaming market pages, from the feed's quotes and sort replies (stubs/data stocks, indexes, forex). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketStreamingTest extends FeedTest {
	/** Taps a menu icon of MarketMain and waits until the page's list shows rows with data. */
	private static ListView open(AppHost host, int menuId, Class<? extends Activity> page, int listId) {
		MarketMain market = (MarketMain) ((ScrollableTabActivity) host.current).getCurrentActivity();
		market.findViewById(menuId).performClick();
		host.until(() -> page.isInstance(host.page()) && host.page().findViewById(listId).getVisibility() == View.VISIBLE);
		return (ListView) host.page().findViewById(listId);
	}

	/** The texts of a row's cells, space-separated. */
	private static String row(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof TextView) sb.append(' ').append(((TextView) row.getChildAt(i)).getText());
		return sb.toString().trim();
	}

	@Test
	public void marketShowsIndexesTop20ConstituentsAndAH() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
		((ListView) host.page().findViewById(R.id.list)).performItemClick(null, 0, 0);
		host.until(() -> host.page() instanceof Market_indexes_SS
				&& host.page().findViewById(R.id.market_indexes_listview).getVisibility() == View.VISIBLE);
		ListView indexes = (ListView) host.page().findViewById(R.id.market_indexes_listview);
		host.show("market-indexes");
		assertEquals("大市成交 986.50億", row(indexes, 0));
		assertEquals("恒生指數 19851.37 +138.92 +0.71%", row(indexes, 1));

		// top 20 stocks by turnover: the feed's ranking (stock type STK), then their quotes
		ListView top20 = open(host, R.id.scrollmenu_Market_top20stock, Market_Top20Stk_SS.class, R.id.market_top_listview);
		host.show("market-top20");
		assertEquals(12, top20.getAdapter().getCount());
		assertEquals("700 騰雲科技 618.500 8.786B", row(top20, 0));
		assertEquals("388 香江交易所 387.600 2.371B", row(top20, 1));
		ListView warrants = open(host, R.id.scrollmenu_Market_top20warrant, Market_Top20Stk_SS.class, R.id.market_top_listview);
		assertEquals(2, warrants.getAdapter().getCount());
		assertEquals("12345 騰雲恒信六七購A 0.225 18.9M", row(warrants, 0));

		// HSI constituents by code
		ListView hsi = open(host, R.id.scrollmenu_Market_hsi, Market_HSICCI_SS.class, R.id.market_hsicci_listview);
		host.show("market-hsi");
		assertEquals("1 長河控股 38.550 +0.92%", row(hsi, 0));
		assertEquals(0, hsi.getFooterViewsCount()); // no delayed pages' footer under streaming prices

		// A+H: H price, A price, and the A share's premium at the feed's USD/HKD and USD/CNY
		ListView ah = open(host, R.id.scrollmenu_Market_ah, Market_AH_SS.class, R.id.market_ah_listview);
		host.until(() -> row(ah, 0).endsWith("%"));
		host.show("market-ah");
		assertEquals("建業銀行 7.250 8.920 +34.36%", row(ah, 0));
		assertEquals(0, ah.getFooterViewsCount());

		// a row opens the quote of its (H) code
		ah.performItemClick(null, 0, 0);
		host.until(() -> host.page() instanceof Quote);
		assertEquals("939", ConnectionTool.searching_code);
	}
}
