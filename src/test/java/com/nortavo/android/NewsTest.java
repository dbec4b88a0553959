package com.nortavo.android;

import static com.nortavo.android.Pages.list;
import static com.nortavo.android.Pages.tap;
import static com.nortavo.android.Pages.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The news tab's categories and articles, the top news page, the commentaries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
	private static NewsCommMain newsTab(AppHost host) {
		return (NewsCommMain) Pages.tab(host, 3).getCurrentActivity();
	}

	/** A tap on a columnist of the gallery, which scrolls to (selects) the picture and clicks it. */
	private static void pick(AppHost host, int position) {
		AdapterView<?> gallery = (AdapterView<?>) host.page().findViewById(R.id.comment_gallery);
		gallery.setSelection(position);
		tap(gallery, position);
	}

	/** stubs/data/news.csv: the editor's N1001 and N1002, the market trend N1010 and N1004, newest first. */
	@Test
	public void aCategoryListsItsNewsAndAnItemOpensItsArticle() {
		AppHost host = AppHost.start();
		newsTab(host);
		ListView editor = list(host, R.id.news_listview);
		host.show("news-editor");
		assertEquals(2, editor.getAdapter().getCount());
		assertEquals("N1001", editor.getAdapter().getItem(0));
		assertTrue(host.texts().contains("騰雲科技季績勝預期 股價高開\n2026/12/15 16:10\n恒海銀行宣布回購計劃"));

		host.page().getParent().findViewById(R.id.scrollmenu_News_markettrend).performClick();
		ListView trend = list(host, R.id.news_listview);
		assertEquals("N1010", trend.getAdapter().getItem(0));
		assertEquals("N1004", trend.getAdapter().getItem(1));

		tap(trend, 1);
		waitForText(host, "恒生指數半日升一百四十點");
		host.show("news-article");
		assertTrue(host.page() instanceof News_newsContent);
		assertTrue(host.texts().contains("港股半日升百四點 成交略增\n2026/12/16 12:00\n"));
	}

	/** The rumours list sits one level higher than the other categories: a key on it reaches the tab host. */
	@Test
	public void aKeyOnTheRumoursListReachesTheTabHost() {
		AppHost host = AppHost.start();
		newsTab(host).rumor_btn.performClick(); // a hidden button, as the commentaries' below
		list(host, R.id.news_listview);
		host.page().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the tab host's exit dialog
	}

	/** DJ_News, which nothing in the app opens, from its manifest entry: the top news page in the language set. */
	@Test
	public void theTopNewsPageShowsInTheLanguageSet() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.waitFor(ScrollableTabActivity.class);
		DJ_News page = (DJ_News) host.open(new Intent(tabs, DJ_News.class));
		WebView web = (WebView) page.findViewById(R.id.myWebView);
		assertEquals("http://www.newsportal.example/MobileApps/News/DJNewsTop5.aspx?lang=big5",
				shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * stubs/data/commentaries.csv. The commentary tab shows only when ConnectionTool.isShowNews_Rumor,
	 * which every menu sets false: its (hidden) button is pressed here.
	 */
	@Test
	public void theNewestCommentariesLeadToAColumnistsListAndACommentary() {
		AppHost host = AppHost.start();
		newsTab(host).comm_btn.performClick();
		ListView newest = list(host, R.id.comment_listview);
		host.show("comment-newest");
		assertEquals(4, newest.getAdapter().getCount());
		assertTrue(host.texts().contains("窩輪攻略 揀輪要留意引伸波幅\n2026/12/16 09:00\n港股策略 內銀股息率吸引"));

		tap(newest, 0);
		ListView columnist = list(host, R.id.comment_listview);
		host.show("comment-columnist");
		assertTrue(host.page() instanceof CommentPersonal);
		assertEquals(1, columnist.getAdapter().getCount());
		assertTrue(host.texts().contains("窩輪攻略 揀輪要留意引伸波幅"));

		pick(host, 0);
		waitForText(host, "股海明燈 科技股仍有上升空間");
		columnist = list(host, R.id.comment_listview);
		assertEquals(2, columnist.getAdapter().getCount());

		tap(columnist, 0);
		waitForText(host, "恒指於兩萬點附近有阻力");
		host.show("comment-content");
		assertTrue(host.page() instanceof CommentContent);
		assertTrue(host.texts().contains("股海明燈 大市短線宜觀望\n2026/12/16 08:00\n"));
		assertEquals(R.drawable.columnist01, CommentContent.mImageIds[host.page().getIntent().getIntExtra("itemid", -1)].intValue());
	}

	/** A columnist with no commentaries in the data (TAODONG) shows the no-data row. */
	@Test
	public void aColumnistWithoutCommentariesShowsNoData() {
		AppHost host = AppHost.start();
		newsTab(host).comm_btn.performClick();
		tap(list(host, R.id.comment_listview), 0);
		list(host, R.id.comment_listview);
		pick(host, 1);
		waitForText(host, host.page().getString(R.string.no_data));
		host.show("comment-no-data");
		assertEquals(3, ((ListView) host.page().findViewById(R.id.comment_listview)).getAdapter().getCount());
	}
}
