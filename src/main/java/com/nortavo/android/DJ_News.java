/*
 * Shows a news page in a WebView, in the language picked through ConnectionTool, and keeps every
 * link inside it. MyWebViewClient shows the loading layout when a page starts and hides it when it
 * finishes, and onKeyDown walks the WebView history on back before passing back to the enclosing
 * tab activity.
 */
package com.nortavo.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class DJ_News extends Activity
{

	Button newsContent_returnbutton;
	PopupWindow popupWindow;
	LinearLayout.LayoutParams params;
	View view;
	ProgressBar myprogressbar;

	private WebView mywebview;
	RelativeLayout my_linearlayout_loading;

	/**
	 * The same page in three languages; only the lang query value differs.
	 */
	String url_gb = "http://www.newsportal.example/MobileApps/News/DJNewsTop5.aspx?lang=gb";
	String url_big5 = "http://www.newsportal.example/MobileApps/News/DJNewsTop5.aspx?lang=big5";
	String url_en = "http://www.newsportal.example/MobileApps/News/DJNewsTop5.aspx?lang=en";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_news);
		mywebview = (WebView) findViewById(R.id.myWebView);
		mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mywebview.getSettings().setJavaScriptEnabled(true);
		mywebview.getSettings().setUseWideViewPort(false);
		mywebview.getSettings().setPluginsEnabled(true);
		mywebview.setWebViewClient(new MyWebViewClient());
		my_linearlayout_loading = (RelativeLayout) findViewById(R.id.fullscreen_linearlayout);

		// The checks run in order, and the English page is the fallback for any language neither
		// check accepts.
		if (ConnectionTool.checkLan("sc"))
		{
			mywebview.loadUrl(url_gb);
		}
		else if (ConnectionTool.checkLan("tc"))
		{
			mywebview.loadUrl(url_big5);
		}
		else
		{
			mywebview.loadUrl(url_en);
		}
		mywebview.requestFocus();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back steps through the pages visited in the WebView first; only with no history left
		// does it reach the grandparent tab activity, and other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack())
		{
			mywebview.goBack();
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			result = ((ScrollableTabActivity) getParent().getParent()).onKeyDown(keyCode, event);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Covers the page while it loads; onPageFinished hides it again.
			my_linearlayout_loading.setVisibility(RelativeLayout.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			// Loads every link in this WebView; returning true keeps the system from handing the
			// link to another app.
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url)
		{

			my_linearlayout_loading.setVisibility(RelativeLayout.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

	}
}
