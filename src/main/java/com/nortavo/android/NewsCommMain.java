/*
 * Tab container that embeds the news, latest-comment and rumor screens in newscommmain_layout
 * through its LocalActivityManager. The three tab buttons call changeContent with an id and
 * intent. It starts the embedded activity under that id and swaps its decor view into the layout.
 * changeContent also remembers some views by id and animates forward moves. backToLastParentView
 * later restores those views in reverse, so a forward step must precede the matching back step.
 */
package com.nortavo.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NewsCommMain extends ActivityGroup{
	ImageView news_btn;
	ImageView comm_btn;
	ImageView rumor_btn;
	
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private LocalActivityManager   activityManager;
	Button newsContent_returnbutton1;
    Button newsContent_returnbutton2;
    /**
     * 0 is news, 1 comments, 2 rumors; tapping the current tab does nothing because of the
     * pageIndex checks.
     */
    int pageIndex;
	LinearLayout three_pictures;
	
	LinearLayout newscommmain_layout;
	//记录push left out要被隐藏的View，
	View lastNewestView;
	View lastPersonalView;
	View lastRumorView;
	
	boolean isNeedReturn;//控制返回显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscommmain);
        news_btn=(ImageView)findViewById(R.id.news_btn);
		comm_btn=(ImageView)findViewById(R.id.comm_btn);
		rumor_btn=(ImageView)findViewById(R.id.rumor_btn);
		
		newscommmain_layout=(LinearLayout)findViewById(R.id.newscommmain_layout);
		// Each embedded view fills the container in both directions.
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		activityManager= this.getLocalActivityManager();

		newsContent_returnbutton1=(Button)findViewById(R.id.newsContent_returnbutton1);
		newsContent_returnbutton2=(Button)findViewById(R.id.newsContent_returnbutton2);
		newsContent_returnbutton2.setVisibility(View.GONE);
		pageIndex=0;
		isNeedReturn=false;
		 // One flag shows or hides all three tab buttons together.
		 if(ConnectionTool.isShowNews_Rumor){
	        	news_btn.setVisibility(View.VISIBLE);
	        	comm_btn.setVisibility(View.VISIBLE);
	        	rumor_btn.setVisibility(View.VISIBLE);
	        }else{
	        	news_btn.setVisibility(View.GONE);
	        	comm_btn.setVisibility(View.GONE);
	        	rumor_btn.setVisibility(View.GONE);
	        }
		 
		// The first screen is news, matching pageIndex 0.
		Intent intent = new Intent(this,NewsMain.class);
		changeContent("News",intent);

		news_btn.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				if(pageIndex!=0){
					pageIndex=0;
					news_btn.setImageResource(R.drawable.tab_news_selected);
					comm_btn.setImageResource(R.drawable.tab_comm_normal);
					rumor_btn.setImageResource(R.drawable.tab_rumor_normal);
					Intent intent = new Intent(NewsCommMain.this,NewsMain.class);
					changeContent("News",intent);
				}
			}
		});
		comm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pageIndex!=1){
					pageIndex=1;
					news_btn.setImageResource(R.drawable.tab_news_normal);
					comm_btn.setImageResource(R.drawable.tab_comm_selected);
					rumor_btn.setImageResource(R.drawable.tab_rumor_normal);
					Intent intent = new Intent(NewsCommMain.this,CommentNewest.class);
					changeContent("CommentNewest",intent);
			
				}
			}
		});
		rumor_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pageIndex!=2){
					pageIndex=2;
					news_btn.setImageResource(R.drawable.tab_news_normal);
					comm_btn.setImageResource(R.drawable.tab_comm_normal);
					rumor_btn.setImageResource(R.drawable.tab_rumor_selected);
					Intent intent = new Intent(NewsCommMain.this,News_news.class);
					// The rumor tab reuses News_news and selects rumors through the "news_type"
					// extra.
					intent.putExtra("news_type", "rumors");
					changeContent("RumorNewest",intent);
				}
				
				
			}
		});
		//头部返回键
		newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity) getParent()).forMoreBackPage(); 
			}
		});
		
		// The flag is set only when ConnectionTool reports that this class needs a return button.
		if(ConnectionTool.isNeedReturn(getClass())){
			isNeedReturn = true;
		}
		if(!isNeedReturn){
			newsContent_returnbutton1.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 底部导航切换各个Activity时调用，创建相关Activity及view
	 * @param id 每一个类唯一的ID
	 * @param intent 这个类需要传入的数据
	 */
	public void changeContent(String id,Intent intent){
		
		// The embedded activity starts under the id, so the same id refers to the same embedded
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityManager.startActivity(id, intent).getDecorView();
		// Hidden by default; only the "CommentPersonal", "CommentContent" and "rumors" ids make it
		// visible again.
		newsContent_returnbutton1.setVisibility(View.GONE);
		// The saved views are the ones backToLastParentView puts back later.
		if (id.equals("CommentNewest")) {
			lastNewestView = view;
		}else if(id.equals("CommentPersonal")||id.equals("CommentContent")){

			if(id.equals("CommentPersonal")){
				lastPersonalView = view;
			}
		     // Takes the current child before removeAllViews, so the outgoing view can animate.
		     // The layout must already hold a view, which the first changeContent call in onCreate
		     // provides.
		     View oldView = newscommmain_layout.getChildAt(0);
	         oldView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
	         view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
	         newsContent_returnbutton1.setVisibility(View.VISIBLE);
	         
		}else if(id.equals("RumorNewest")){
			lastRumorView = view;
		}else if(id.equals("rumors")){
			newsContent_returnbutton1.setVisibility(View.VISIBLE);
		}
		
		
		// Exactly one embedded view is shown at a time.
		newscommmain_layout.removeAllViews();
		newscommmain_layout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * 返回前一个activity
	 * @param fromId 向前返回的activity的ID
	 */
	public void backToLastParentView(String fromId){
		 // The saved view for the step must have been set by an earlier changeContent, or it is
		 // null here. Any fromId not listed leaves the layout empty.
		 View oldView = newscommmain_layout.getChildAt(0);
		 oldView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		 newscommmain_layout.removeAllViews();
		 if(fromId.equals("CommentContent")){
			 lastPersonalView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			 newscommmain_layout.addView(lastPersonalView);
			 // Replaces the header button's forMoreBackPage action, so the next tap steps back
			 // from the personal view to the newest list.
			 newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToLastParentView("CommentPersonal");
					}
				});
		 }else if (fromId.equals("CommentPersonal")){
			 lastNewestView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			 newscommmain_layout.addView(lastNewestView);
			 // Back on the newest list, the button is hidden again.
			 newsContent_returnbutton1.setVisibility(View.GONE);
		 }else if (fromId.equals("rumors")){
			 lastRumorView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			 newscommmain_layout.removeAllViews();
			 newscommmain_layout.addView(lastRumorView);
			 newsContent_returnbutton1.setVisibility(View.GONE);
		 }
	}
	
}
