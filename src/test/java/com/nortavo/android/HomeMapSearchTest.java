/*
 * Runs the logged-out flows: home tiles that open web pages, the branch map with its marker
 * dialogs, quote search and the code pad. start() fills the host and tab-host fields that the
 * helpers read, so each test calls it first. tile() taps a view on whatever page is on top, and
 * url() reads the last address loaded into that page's WebView. Tests that change data do so
 * inside try-with-resources, before start().
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.nortavo.free.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/** Home and its web pages, the branch map, quote search and the code pad, logged out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMapSearchTest {
	/**
	 * Set only by start(); each helper and test reads them, so calling a helper before start()
	 * fails on null.
	 */
	private AppHost host;
	private ScrollableTabActivity tabs;

	private void start() {
		host = AppHost.start();
		tabs = host.waitFor(ScrollableTabActivity.class);
	}

	private void tile(int id) {
		host.page().findViewById(id).performClick();
	}

	/**
	 * Assumes the page on top has a WebView under myWebView; the cast fails on any other view.
	 */
	private String url() {
		return shadowOf((WebView) host.page().findViewById(R.id.myWebView)).getLastLoadedUrl();
	}

	@Test
	public void homeTilesOpenAboutUsAndTheWebsite() {
		start();
		tile(R.id.home_aboutus);
		host.until(() -> host.page() instanceof AboutUs);
		assertTrue(host.texts().contains(host.page().getString(R.string.home_aboutus)));
		assertEquals(host.page().getString(R.string.aboutus), url());
		host.page().findViewById(R.id.newsContent_returnbutton).performClick();
		host.until(() -> host.page() instanceof Home);
		tile(R.id.home_website);
		host.until(() -> host.page() instanceof Website);
		assertTrue(host.texts().contains(host.page().getString(R.string.menu_website)));
		assertEquals(host.page().getString(R.string.website), url());
		host.show("website");
	}

	/** The stand-in's data with the broker's web trading switched on. */
	@Test
	public void theTradeTileShowsTheWebTradePageWhenTheBrokerHasOne() throws IOException {
		try (StandInData data = new StandInData()) {
			// Switches the broker's web trading flag from N to Y, so the trade tile opens a web
			// page.
			data.edit("webtrade", "N,Web Trading", "Y,Web Trading");
			start();
			tile(R.id.home_trade);
			host.until(() -> host.page() instanceof AboutUsTwo);
			assertEquals(host.page().getString(R.string.seekviewurl), url());
			host.page().findViewById(R.id.newsContent_returnbutton).performClick();
			// In this logged-out flow the return button leads to Login, not back to Home.
			host.until(() -> host.page() instanceof Login);
		}
	}

	/** The stand-in's data with the Mong Kok branch's fax left empty. */
	@Test
	public void branchMapListsTheBranchesAndATapShowsOne() throws IOException {
		try (StandInData data = new StandInData()) {
			data.edit("branches", ",2388 5699,", ",,");
			start();
			tile(R.id.home_branch);
			// Waits for a branch name as well as the page, so the list is filled before the other
			// names are checked.
			host.until(() -> host.page() instanceof CompanySite && host.texts().contains("沙田分行"));
			assertTrue(host.texts().contains("中環總行") && host.texts().contains("旺角分行"));
			// The markers sit two levels inside the map view, one child per branch; three markers
			// match the three branch names.
			ViewGroup markers = (ViewGroup) ((ViewGroup) ((ViewGroup) host.page().findViewById(R.id.mapview01)).getChildAt(0)).getChildAt(0);
			assertEquals(3, markers.getChildCount());
			markers.getChildAt(0).performClick();
			String shown = host.texts();
			assertTrue(shown, shown.contains("中環總行") && shown.contains("香港中環德輔道中88號10樓")
					&& shown.contains("2888 1234 / 2888 1235") && shown.contains("2888 1299"));
			host.show("branch");
			// Dismissed so that the second marker's dialog is the one checked next.
			ShadowDialog.getLatestDialog().dismiss();
			markers.getChildAt(1).performClick();
			// The second marker still opens and shows 2388 5678, even though the edit emptied a
			// fax field.
			assertTrue(host.texts().contains("2388 5678"));
		}
	}

	@Test
	public void quoteSearchRefusesEmptyAndMalformedCodesAndOpensAFoundOne() {
		start();
		tabs.forQuoteSearchOnly();
		Activity search = host.page();
		EditText code = (EditText) search.findViewById(R.id.quote_search_inputcode);
		View go = search.findViewById(R.id.quote_search_button);
		// Empty input gives the empty-code toast, and "7a" gives the error-code toast; both come
		// back at once.
		go.performClick();
		assertEquals(search.getString(R.string.keyboard_emptycode), ShadowToast.getTextOfLatestToast());
		code.setText("7a");
		go.performClick();
		assertEquals(search.getString(R.string.keyboard_errorcode), ShadowToast.getTextOfLatestToast());
		// 99999 is well formed but has no quote, and its no-data toast comes after a reply, so the
		// check polls.
		code.setText("99999");
		go.performClick();
		host.until(() -> search.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
		code.setText("00700");
		go.performClick();
		host.until(() -> host.texts().contains("700  騰雲科技"));
		ListView found = (ListView) search.findViewById(R.id.quote_search_listview);
		found.performItemClick(found.getChildAt(0), 0, 0);
		host.until(() -> host.page() instanceof Quote && host.texts().contains("618.500"));
	}

	/** The pad of the watch list asks for a result: the tab host hands it to the page by its id, as a device does. */
	@Test
	public void codePadRefusesEmptyAndMalformedCodesAndReturnsAGoodOne() {
		start();
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(1);
		Activity watchList = host.page();
		watchList.findViewById(R.id.mywatch_searchImage).performClick();
		Keyboard_Activity pad = host.waitFor(Keyboard_Activity.class);
		EditText code = (EditText) pad.findViewById(R.id.search_code);
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		assertEquals(pad.getString(R.string.keyboard_emptycode), ShadowToast.getTextOfLatestToast());
		// A leading 0 on an empty pad is dropped, so the field stays empty.
		pad.findViewById(R.id.keyboard_btn0).performClick();
		assertEquals("", code.getText().toString());
		code.setText("0700");
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		assertEquals(pad.getString(R.string.keyboard_errorcode), ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts, so the next error-code check sees a new toast and not the
		// one just before.
		ShadowToast.reset();
		code.setText("5a"); // typed with a letter on a hardware keyboard
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		assertEquals(pad.getString(R.string.keyboard_errorcode), ShadowToast.getTextOfLatestToast());
		code.setText("");
		// Six taps give five 1s, so the pad keeps at most five digits.
		for (int i = 0; i < 6; i++) pad.findViewById(R.id.keyboard_btn1).performClick();
		assertEquals("11111", code.getText().toString());
		// Worked: four backs take 11111 down to 1, and the 6 makes it 16.
		pad.findViewById(R.id.keyboard_btn_back).performClick();
		pad.findViewById(R.id.keyboard_btn_back).performClick();
		pad.findViewById(R.id.keyboard_btn_back).performClick();
		pad.findViewById(R.id.keyboard_btn_back).performClick();
		pad.findViewById(R.id.keyboard_btn6).performClick();
		host.show("code-pad");
		pad.findViewById(R.id.keyboard_btn_search).performClick();
		host.until(() -> host.current == tabs);
		// The pad's result is handed to the tab host by the watch-list page's embedded id, with
		// request code 0 and the pad's result code and intent. This lets the host route the result
		// to that page as a device does.
		ReflectionHelpers.callInstanceMethod(tabs, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(watchList, "mEmbeddedID")),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, shadowOf(pad).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(pad).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		// The watch list opens the quote for 16, shown padded to 00016.
		host.until(() -> host.page() instanceof Quote && host.texts().contains("00016 新鴻地產"));
	}
}
