/*
 * Shows one of two embedded child pages, Industryupanddown or Industrytop20, inside the
 * industry_forall container, and switches between them with two image tabs. pageIndex records
 * which page is showing, and the tab images are swapped to match it. Each switch clears the
 * container and the LocalActivityManager before starting the other child, so only one child
 * activity is alive at a time. The return button and the child pages both depend on this group
 * being hosted by a ScrollableTabActivity.
 */
package com.nortavo.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The instance of Industry UI class
 * 
 */
public class Industry extends ActivityGroup {
	Button industry_for_return_morepage;
	public LinearLayout industry_forall;
	public ImageView industry_upanddown;
	public ImageView industry_top20;
	/**
	 * Only 0 and 1 are ever written here, so a tap on the tab that is already showing does
	 * nothing.
	 */
	public int pageIndex; // 判断界面为涨跌还是top20
	/**
	 * Holds the embedded child activity; it is emptied before each new child is started.
	 */
	public LocalActivityManager activitymanager;
	LinearLayout.LayoutParams contentViewLayoutParams;
	LinearLayout ad_Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry);
		
		// The same params are reused for every embedded decor view so the child fills the
		// container.
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	
		pageIndex = 0; // 起初为涨跌页面
		activitymanager = getLocalActivityManager();

		industry_upanddown = (ImageView) findViewById(R.id.industry_upanddown);
		industry_top20 = (ImageView) findViewById(R.id.industry_top20);
		industry_forall = (LinearLayout) findViewById(R.id.industry_forall);

		industry_for_return_morepage = (Button) findViewById(R.id.industry_for_return_morepage);
		// Casts getParent() to ScrollableTabActivity, so this group must be hosted by one.
		industry_for_return_morepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ScrollableTabActivity) getParent()).forMoreBackPage();
			}
		});

		// The tab images are set to match the initial pageIndex of 0 before the first child
		// starts.
		industry_upanddown.setImageResource(R.drawable.tab_leading_selected);
		industry_top20.setImageResource(R.drawable.tab_top20cons_normal);
		startIndustryUpAndDown();
		industry_upanddown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 0) {
					pageIndex = 0;
					industry_upanddown.setImageResource(R.drawable.tab_leading_selected);
					industry_top20.setImageResource(R.drawable.tab_top20cons_normal);
					// Clearing the flag means a child that reads it, as Industrytop20 does, loads
					// its default entry instead of values from an earlier list tap.
					ConnectionTool.isFromClickListView = false;
					startIndustryUpAndDown();
				}
			}
		});

		industry_top20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 1) {
					pageIndex = 1;
					industry_upanddown.setImageResource(R.drawable.tab_leading_normal);
					industry_top20.setImageResource(R.drawable.tab_top20cons_selected);
					// Same reset as the other tab, so Industrytop20 starts on its first industry
					// rather than on intent extras.
					ConnectionTool.isFromClickListView = false;
					startIndustryTop20();
				}
			}
		});
		
		ConnectionTool.changeImageViewMatrix(this, R.drawable.tab_top20cons_selected, 0f, 0f,industry_upanddown, industry_top20);
	}
	
	/**
	 * Views are removed before the activities are destroyed, so the container never holds a dead
	 * decor view. Because removeAllActivities runs first, startActivity always creates a fresh
	 * child for the id instead of resuming an old one.
	 */
	public void startIndustryUpAndDown() {
		industry_forall.removeAllViews();
		activitymanager.removeAllActivities();
		Intent intent = new Intent(Industry.this, Industryupanddown.class);
		intent.putExtra("industryupanddonw", "industryupanddown");
		industry_forall.addView(activitymanager.startActivity("industryupanddown", intent).getDecorView(), contentViewLayoutParams);
	}

	public void startIndustryTop20() {
		industry_forall.removeAllViews();
		activitymanager.removeAllActivities();
		Intent intent = new Intent(Industry.this, Industrytop20.class);
		intent.putExtra("industrytop20", "industrytop20");
		industry_forall.addView(activitymanager.startActivity("industrytop20", intent).getDecorView(), contentViewLayoutParams);
	}
}
