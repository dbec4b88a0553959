/*
 * Shows the site whose URL is in R.string.website inside an embedded WebView, with JavaScript
 * enabled. While each page loads, the client shows a loading overlay, and links open in the same
 * view. The return button and the back key hand control back to the hosting ScrollableTabActivity;
 * the back key first steps back through the WebView's own history.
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
import android.widget.TextView;

public class Website extends Activity {

	Button newsContent_returnbutton;
	RelativeLayout my_linearlayout_loading;
	private WebView mywebview;
	ProgressBar myprogressbar;
	String frompage;
	TextView title_one;
	View view;
	PopupWindow popupWindow;
	LinearLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "from" extra decides which parent method the return button calls.
		frompage = getIntent().getStringExtra("from");
		setContentView(R.layout.website);
		mywebview = (WebView) findViewById(R.id.myWebView);
		title_one = (TextView) findViewById(R.id.title_one);
		title_one.setText(getResources().getString(R.string.menu_website));
		// 設定Vertical ScrollBar
		mywebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 允許JavaScript執行
		mywebview.getSettings().setJavaScriptEnabled(true);
		mywebview.getSettings().setUseWideViewPort(false);
		mywebview.getSettings().setPluginsEnabled(true);
		mywebview.setWebViewClient(new MyWebViewClient());
		my_linearlayout_loading = (RelativeLayout) findViewById(R.id.fullscreen_linearlayout);
		mywebview.loadUrl(getResources().getString(R.string.website));
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "home" returns through forHomeBackPage; any other value, or a missing extra,
				// uses forMoreBackPage.
				if(frompage!=null&&frompage.equals("home")){
					((ScrollableTabActivity) Website.this.getParent()).forHomeBackPage();
				}else{
					((ScrollableTabActivity) Website.this.getParent()).forMoreBackPage();
				}

			}
		});

		mywebview.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key first steps back through WebView history, and passes to the parent tab
		// activity only when there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mywebview.canGoBack()) {
			mywebview.goBack();

			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return ((ScrollableTabActivity) getParent()).onKeyDown(keyCode,
						event);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The overlay stays visible from the start of each page load until onPageFinished
			// hides it.
			my_linearlayout_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在本地連接網頁
			view.loadUrl(url);
			// Loading the URL here and returning true keeps link navigation inside this WebView.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			my_linearlayout_loading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

}
