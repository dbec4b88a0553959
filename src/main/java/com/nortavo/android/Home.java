/*
 * Home screen shown inside a ScrollableTabActivity: it applies the saved language, then wires four
 * image buttons, each asking the parent to open a page (Login, AboutUs, CompanySite, Website), and
 * jumps straight to Login when ConnectionTool.isLoginAgain is set.
 */
package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.components.MyImageView;

public class Home extends Activity {

	ImageView home_trade ;
	ImageView home_aboutus ;
	ImageView home_branch;
	ImageView home_website;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// changeLan runs before setContentView, so the layout is inflated after the language
		// change.
		ConnectionTool.changeLan(getBaseContext(), Integer.parseInt(ConnectionTool.globalLan));
		setContentView(R.layout.home);
		home_trade = (ImageView)findViewById(R.id.home_trade);
		home_aboutus = (ImageView)findViewById(R.id.home_aboutus);
		home_branch = (ImageView)findViewById(R.id.home_branch);
		home_website = (ImageView)findViewById(R.id.home_website);
		
		home_trade.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trade button clears isComeBack before opening Login.
				ConnectionTool.isComeBack = false;
				((ScrollableTabActivity)getParent()).forHomePageSelf(Login.class);
			}
		});
		
		home_aboutus.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).forHomePageSelf(AboutUs.class);
			}
		});
		
		home_branch.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).forHomePageSelf(CompanySite.class);
			}
		});
		
		home_website.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).forHomePageSelf(Website.class);
			}
		});
		
		MyImageView miv = new MyImageView(this);
		home_trade.setBackgroundDrawable(miv.setbg(R.drawable.trade));
		home_aboutus.setBackgroundDrawable(miv.setbg(R.drawable.aboutus_1));
		home_branch.setBackgroundDrawable(miv.setbg(R.drawable.branch));
		home_website.setBackgroundDrawable(miv.setbg(R.drawable.website));
		
		final ImageView home_logo = (ImageView)findViewById(R.id.home_logo);
		ConnectionTool.changeImageViewMatrix(this, R.drawable.home_logo, 0, 0, home_logo);
		// When isLoginAgain is set, the home page jumps straight to Login during creation, after
		// its buttons are set up.
		if(ConnectionTool.isLoginAgain){
			((ScrollableTabActivity)getParent()).forHomePageSelf(Login.class);
		}
	}

	@Override
	protected void onResume() { 
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so this activity consumes no key and
		// skips Activity's own key handling, including back.
		return false;
	}
}
