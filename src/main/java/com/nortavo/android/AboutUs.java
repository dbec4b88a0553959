/*
 * Shows a web page, whose URL comes from a string resource, in a WebView with JavaScript, plugins,
 * zoom and wide-viewport settings, inside a host ScrollableTabActivity. The inner client keeps
 * every link in the same view and shows the loading overlay from page start until page finish. The
 * back key first steps back through the WebView history; only when there is none is the key handed
 * to the host. The "from" extra read at creation decides which host method the return button
 * calls.
 */
package com.nortavo.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutUs extends Activity{
	private WebView mywebview;
	ProgressBar myprogressbar;
	RelativeLayout my_linearlayout_loading;
	Button newsContent_returnbutton;

	PopupWindow popupWindow;
	LinearLayout.LayoutParams params;
    View view;
    TextView titleOne;
    String frompage;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the caller adds no "from" extra; the click listener treats null like
		// any value other than "home".
		frompage=getIntent().getStringExtra("from");
		setContentView(R.layout.website);
		mywebview = (WebView) findViewById(R.id.myWebView);
		titleOne=(TextView)findViewById(R.id.title_one);
		titleOne.setText(getResources().getString(R.string.home_aboutus));
		WebSettings ws = mywebview.getSettings();
		
		mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		ws.setJavaScriptCanOpenWindowsAutomatically(true);//打开js新网页.
		ws.setJavaScriptEnabled(true);//加载js.  
		
		ws.setPluginsEnabled(true);//加载插件
		
		ws.setSupportZoom(true);//网页可缩放
		ws.setBuiltInZoomControls(true);//启用内置缩放装置
	    ws.setUseWideViewPort(true);//使用网页viewport设置的宽度
	    ws.setLoadWithOverviewMode(true);//缩放至屏幕的大小。  
	    
	    ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);//设置默认缩放级别  
	    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    // The client's callbacks use the overlay field, which is assigned on the next line, before
	    // loadUrl starts the first page.
	    mywebview.setWebViewClient(new MyWebViewClient());
		my_linearlayout_loading = (RelativeLayout) findViewById(R.id.fullscreen_linearlayout);
		mywebview.loadUrl(getResources().getString(R.string.aboutus));
		newsContent_returnbutton=(Button)findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With "from" = "home" the host's forHomeBackPage runs; with null or any other
				// value, forMoreBackPage runs. The activity must be hosted by a
				// ScrollableTabActivity, or the cast throws ClassCastException.
				if(frompage!=null&&frompage.equals("home")){
					((ScrollableTabActivity)getParent()).forHomeBackPage();
				}else{
					((ScrollableTabActivity)getParent()).forMoreBackPage();
				}
			}
		});
		mywebview.requestFocus();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is used to go back inside the page history first, and is consumed by
		// returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack()) { 
			mywebview.goBack(); 
			return true; 
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			// With no page history left, the back press goes to the host, and the host's result is
			// returned as this activity's result.
			return	((ScrollableTabActivity)getParent()).onKeyDown(keyCode, event);	
		}

	
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Non-static, so it can reach the activity's loading overlay field.
     */
    public class MyWebViewClient extends WebViewClient{

 
     public void onLoadResource(WebView view, String url) {
     
         
     }
     @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	 my_linearlayout_loading.setVisibility(View.VISIBLE);
    	 super.onPageStarted(view, url, favicon);
     }

     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Loads each requested URL into this same WebView and returns true, so links open here
         // and not in another app.
         view.loadUrl(url);
         return true;
     }

     public void onPageFinished(WebView view, String url) {
     	// Hides the overlay that onPageStarted showed.
     	my_linearlayout_loading.setVisibility(View.GONE);
    	 super.onPageFinished(view, url);         
     }
     
     /**
      * Load errors are not handled here.
      */
     public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
      
     }
    }
	
	
	
	
}
