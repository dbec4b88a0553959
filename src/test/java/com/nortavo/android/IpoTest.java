package com.nortavo.android;

import static com.nortavo.android.Pages.list;
import static com.nortavo.android.Pages.tap;
import static com.nortavo.android.Pages.until;
import static com.nortavo.android.Pages.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

/** The IPO calendar and full upcoming list, the listed IPOs, IPO news. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoTest {
	private static String month(AppHost host) {
		TextView middle = (TextView) host.page().findViewById(R.id.textview_middle);
		until(host, () -> middle.getText().length() > 0);
		return middle.getText().toString();
	}

	/**
	 * stubs/data/ipos.csv, dates in days from today: upcoming 2468 (application +2 to +6, result +9,
	 * listing +10) and 3579 (-3 to +1, +4, +5); listed 9868 (31.45 against an offer of 28.00) and 6699
	 * (2.86 against 3.20), which have no quote in stocks.csv: a tap opens the quote tab on the code.
	 */
	@Test
	public void theCalendarIpoNewsAndTheListedIpos() {
		AppHost host = AppHost.start();
		Ipo ipo = Pages.more(host, Ipo.class);
		LocalDate first = LocalDate.now().minusDays(3);
		assertEquals(first.getYear() + host.page().getString(R.string.ipo_year) + first.getMonthValue()
				+ host.page().getString(R.string.ipo_month), month(host));
		host.show("ipo-calendar");
		assertTrue(host.texts().contains(host.page().getString(R.string.ipo_appstart) + "\n3579\n瑞豐醫療"));

		host.page().findViewById(R.id.linearlayout_bottom).performClick();
		ListView all = list(host, R.id.ipopagetwo_listview);
		host.show("ipo-upcoming");
		assertEquals(2, all.getAdapter().getCount());
		assertTrue(host.texts().contains("2468 星河新能源 (" + host.page().getString(R.string.industry) + ":能源)"));

		ipo.iponews_btn.performClick();
		tap(list(host, R.id.news_listview), 0);
		waitForText(host, "新股申請反應熱烈 超額認購逾百倍");
		host.show("ipo-news");
		assertTrue(host.page() instanceof Ipo_newsContent);

		ipo.listipo_btn.performClick();
		ListView listed = list(host, R.id.ipo_list_listview);
		host.show("ipo-listed");
		assertEquals(2, listed.getAdapter().getCount());
		assertTrue(host.texts().contains("9868\n匯智物流\n31.450\n+12.32%\n6699\n卓越教育\n2.860\n-10.63%"));

		tap(listed, 0);
		until(host, () -> host.page() instanceof com.nortavo.free.Quote);
		assertEquals("9868", ConnectionTool.searching_code);
	}

	private static final String HEAD = "code,name_tc,name_sc,name_en,industry_tc,app_start,app_end,result_date,"
			+ "list_date,currency,lot,offer_price,admission_fee,nominal\n";

	/** An IPO applied for in one month and listed in the next: the calendar opens on the first month, the arrow pages on. */
	@Test
	public void theCalendarPagesItsMonthsInOrder() {
		Pages.withData("ipos", HEAD + "1111,甲乙能源,甲乙能源,Jiayi Energy,能源,20991125,20991128,20991203,20991205,HKD,1000,1.00,1010.10,\n", () -> {
			AppHost host = AppHost.start();
			Pages.more(host, Ipo.class);
			String y = host.page().getString(R.string.ipo_year), m = host.page().getString(R.string.ipo_month);
			assertEquals("2099" + y + "11" + m, month(host));
			assertTrue(host.texts().contains(host.page().getString(R.string.ipo_append) + "\n1111\n甲乙能源"));
			host.page().findViewById(R.id.ipo_calendar_right).performClick();
			assertEquals("2099" + y + "12" + m, month(host));
			host.show("ipo-calendar-next-month");
			assertTrue(host.texts().contains(host.page().getString(R.string.ipo_listdate) + "\n1111\n甲乙能源"));
		});
	}

	/** With only listed IPOs the calendar has no data, and a tap on it opens no list. */
	@Test
	public void aCalendarWithoutUpcomingIposShowsNoData() {
		Pages.withData("ipos", HEAD + "6699,卓越教育,卓越教育,Zhuoyue Education,教育,-55,-50,-46,-45,HKD,2000,3.20,6464.48,2.86\n", () -> {
			AppHost host = AppHost.start();
			Pages.more(host, Ipo.class);
			assertEquals(host.page().getString(R.string.no_data), month(host));
			host.page().findViewById(R.id.linearlayout_all).performClick();
			Pages.until(host, () -> true);
			assertTrue(host.page() instanceof IpoPage_ListIpo_One);
		});
	}
}
