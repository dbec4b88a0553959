package com.nortavo.android;

import static com.nortavo.android.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The industries' up and down rankings; an industry's stocks, chosen and sorted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndustryTest {
	/** The codes of the stocks listed, in order. */
	private static String codes(Industrytop20 page) {
		return String.join(",", page.listview_code);
	}

	/**
	 * Waits for the industry's stocks to show as given, and for the reload the spinner asks once it
	 * has reported its selection (on being laid out), so that a header tap is not undone by it.
	 */
	private static void shows(AppHost host, Industrytop20 page, String codes) {
		until(host, () -> page.industrytop20_listview.isShown() && codes(page).equals(codes));
		long end = System.currentTimeMillis() + 500;
		until(host, () -> System.currentTimeMillis() > end);
		assertEquals(codes, codes(page));
	}

	/**
	 * stubs/data/stocks.csv and industries.csv: an industry's % change is its stocks' average; rising
	 * Information Technology leads (+1.06%, 騰雲科技), Properties alone falls (-0.79%, 新鴻地產); the
	 * banks 5, 939, 1398, 3988 by turnover are 5, 1398, 939, 3988; a tap on a fund opens its quote.
	 */
	@Test
	public void theRankingsLeadToAnIndustrysStocksSortedByAHeaderTap() {
		AppHost host = AppHost.start();
		Pages.more(host, Industry.class);
		Industryupanddown ranks = (Industryupanddown) host.page();
		until(host, () -> ranks.linearlayout_listview_up.getChildCount() > 0);
		host.show("industry-rankings");
		assertEquals(7, ranks.linearlayout_listview_up.getChildCount());
		assertTrue(host.texts().contains("資訊科技\n+1.06%\n騰雲科技\n(+1.06%)\n保險\n+0.96%\n"));
		assertTrue(host.texts().contains("地產\n-0.79%\n新鴻地產\n(-0.79%)"));

		ViewGroup banks = (ViewGroup) ((ViewGroup) ranks.linearlayout_listview_up.getChildAt(5)).getChildAt(0);
		banks.getChildAt(0).performClick();
		until(host, () -> host.page() instanceof Industrytop20);
		Industrytop20 top20 = (Industrytop20) host.page();
		shows(host, top20, "5,939,1398,3988");
		host.show("industry-banks");
		assertEquals("銀行", top20.industrytop20_spinner.getSelectedItem());

		top20.textview_turnover.performClick();
		shows(host, top20, "5,1398,939,3988");
		host.show("industry-banks-by-turnover");
		assertTrue(host.texts().contains("5\n恒海銀行\n99.100\n+0.71%\n1.84B\n1398\n"));

		top20.industrytop20_spinner.setSelection(top20.list_name.indexOf("基金"));
		shows(host, top20, "2800,82800");

		Pages.tap(top20.industrytop20_listview, 0);
		Pages.waitForText(host, "02800 盈港基金");
		host.show("industry-stock-quote");
		assertTrue(host.page() instanceof com.nortavo.free.Quote);
	}

	/** With Properties' one stock (16) up on the day no industry falls: that side shows the tip. */
	@Test
	public void aSideWithoutIndustriesShowsTheTip() throws IOException {
		StringBuilder csv = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("stubs/data/stocks.csv"), StandardCharsets.UTF_8)) {
			String[] v = line.split(",", -1);
			if (v[0].equals("16")) v[12] = "88.80";
			csv.append(String.join(",", v)).append('\n');
		}
		Pages.withData("stocks", csv.toString(), () -> {
			AppHost host = AppHost.start();
			Pages.more(host, Industry.class);
			Industryupanddown ranks = (Industryupanddown) host.page();
			until(host, () -> ranks.linearlayout_listview_down.getChildCount() > 0);
			assertEquals(8, ranks.linearlayout_listview_up.getChildCount());
			assertEquals(ranks.getString(R.string.industry_tips),
					((TextView) ranks.linearlayout_listview_down.getChildAt(0)).getText().toString());
		});
	}
}
