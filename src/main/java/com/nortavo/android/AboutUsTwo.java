/*
 * Shows a web page from a different string resource in the same layout as AboutUs, with an empty
 * title, no zoom controls and no wide viewport. The return button sets the static
 * ConnectionTool.isComeBack flag and then asks the host ScrollableTabActivity to show Login. The
 * back key and the inner client work as in AboutUs: page history first, then the host; overlay
 * shown on page start and hidden on page finish.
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

public class AboutUsTwo extends Activity{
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
		frompage=getIntent().getStringExtra("from");
		setContentView(R.layout.website);
		mywebview = (WebView) findViewById(R.id.myWebView);
		titleOne=(TextView)findViewById(R.id.title_one);
		// The title is cleared, unlike AboutUs, which sets it from a string resource.
		titleOne.setText("");
		mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mywebview.getSettings().setBuiltInZoomControls(false);
		mywebview.getSettings().setJavaScriptEnabled(true);
		// With the wide viewport off, the page is laid out to the WebView's own width instead of a
		// width set by the page.
		mywebview.getSettings().setUseWideViewPort(false);
		mywebview.getSettings().setPluginsEnabled(true);
	    mywebview.setWebViewClient(new MyWebViewClient());
		// Assigned before loadUrl because the client's page callbacks use it.
		my_linearlayout_loading = (RelativeLayout) findViewById(R.id.fullscreen_linearlayout);
		mywebview.loadUrl(getResources().getString(R.string.seekviewurl));
		newsContent_returnbutton=(Button)findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before the host switches to Login, so it already holds true
				// while that switch runs. The host must be a ScrollableTabActivity, or the cast
				// throws.
				ConnectionTool.isComeBack=true;
				((ScrollableTabActivity)getParent()).forHomePageSelf(Login.class);
			}
		});
		mywebview.requestFocus();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack()) { 
			// Back steps through the page history while any exists, and the press is consumed.
			mywebview.goBack(); 
			return true; 
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			// With no history left, the host's onKeyDown handles the press and its result is
			// returned.
			return	((ScrollableTabActivity)getParent()).onKeyDown(keyCode, event);	
		}

	
		return super.onKeyDown(keyCode, event);
	}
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
         // Every link is loaded into this WebView; returning true means the WebView does not
         // handle the URL itself.
         view.loadUrl(url);
         return true;
     }

     public void onPageFinished(WebView view, String url) {
     	// Hides the loading overlay once the page has finished.
     	my_linearlayout_loading.setVisibility(View.GONE);
    	 super.onPageFinished(view, url);         
     }
     
     public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
      
     }
    }
	
	
	
	
}
