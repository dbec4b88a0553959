/*
 * Hosts a two-page swipe screen: page 0 shows the embedded Quote activity, and page 1 shows the
 * RelatedNews list or a news detail. Each page is the decor view of an activity started through
 * the LocalActivityManager and placed in a ViewFlipper. Above the pages, an index bar fetches the
 * HSI, AOI and CEI rows on a background thread, then posts message 4 to mHandler, which fills the
 * text views on the UI thread. A fixed-rate Timer alternates the AOI and CEI panels by posting 1
 * and 2, and the shared rotation state lives in ConnectionTool statics so a resume can restore it.
 * The add-portfolio dialogs check validity, duplicates and a 20-code cap before adding the
 * searched code to the watch list.
 */
package com.nortavo.free;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.Keyboard_Activity;
import com.nortavo.android.R;
import com.nortavo.android.RelatedNews;
import com.nortavo.android.ScrollableTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuoteMain_Flip extends ActivityGroup{
	
	/**
	 * Flipper slot of the page being shown (0 quote, 1 news); generatePageControl reads it to pick
	 * the focused dot, so it must be updated before that call.
	 */
	int currentIndex;
	private ViewFlipper flipper;
	/**
	 * Number of flipper pages and indicator dots; onCreate adds a placeholder at index 1 so both
	 * slots exist before any swipe.
	 */
	private final int FLIPPER_SIZE=2;
	private GestureDetector detector;
	private LocalActivityManager activityManager;
	LinearLayout pageControl;

	private LinearLayout.LayoutParams contentViewLayoutParams;
	LinearLayout hsi_linearlayout;
	
	RelativeLayout.LayoutParams add_protfolio_Layout;
	//由于 add_protfolio是用RalativeLayout设置它的位置的，
	
	public static ArrayList<QuoteQueue> quoteQueueList;	
	
	/**
	 * view_news keeps the RelatedNews decor view built by a fling, so backToLastParentView can put
	 * it back after a news detail; it stays null until the first swipe onto page 1.
	 */
	View view0,view1,view2,view3,view_news,view_for_refresh;
	LinearLayout aoi_linearlayout;
	LinearLayout cei_linearlayout,hqi_linearlayout,qizhi_linearlayout;
	ArrayList<HashMap<String, String>> listItemIndexbar;
	HashMap<String,String> listItem = new HashMap<String,String>();
	ImageView scrollmenu_Quote_quote,scrollmenu_Quote_chart, scrollmenu_Quote_relatenews,scrollmenu_Quote_queue;
	ImageView scrollmenu_Quote_searchImage ;
	TextView index_aoi_title,tips_datafrometnet2;
	TimerTask quoteTask;
	Timer quoteTimer;
	Button newsContent_returnbutton;
	TextView codename;
	TextView index_hsi_title,index_cei_title,index_cei_nominal,index_cei_change,nominal,change,turnover,quotecount,tip_quote_updateDate;
	TextView index_hqi_title,index_hqi_nominal,index_hqi_change;
	TextView index_qizhi_title,index_qizhi_nominal,index_qizhi_change;
	List<String> code_aois;
	String code_hsi_aoi_cei;
	ImageView btn_chart, index_imageview,add_protfolio;
    List<String> code_hsis;
    String code_hsi;
	List<String> fieldIDs_hsi,fieldIDs_aoi;
	/**
	 * 1 means the AOI/CEI panels are rotating, 2 means the user paused them.
	 */
	int indexBarState=1;
	Timer timer;
	/**
	 * Holds the ConnectionTool.searching_code seen at the last resume; when the shared code
	 * differs, onResume resets the code title.
	 */
	String searchcode="";
	FreePortfolioFormatter dlpf;
	DLQuoteFormatter mf;
	ImageView refresh;
	boolean isPressed=false;
    LinearLayout ad_Layout;
    RelativeLayout relativelayout_ad;
	/**
	 * Fires first after 1 s, then every 2 s, moving ConnectionTool.i_logout through 1, 2, 1, 2: a
	 * value of 2 becomes 3 and wraps to 1. The value is posted to mHandler because the task runs
	 * on the timer's own thread and must not touch views itself.
	 */
	private void startTimer(){
		timer=new Timer();
		timer.scheduleAtFixedRate(new TimerTask(){
			 		public void run(){
			 			ConnectionTool.i_logout++;
				 			if(ConnectionTool.i_logout>2){
				 				ConnectionTool.i_logout=1;
				 			}
			 			Message message=new Message();
				 			message.what=ConnectionTool.i_logout;
				 			mHandler.sendMessage(message);
			 		}
		 		}
         		, 1000, 2000);
	}
	
	/**
	 * Cancels and nulls the timer, so the back-to-back calls from onPause and onStop, or a call
	 * before any start, do nothing extra.
	 */
	private void stopTimer(){
		 			if(timer!=null){
		 				timer.cancel();
		 				timer=null;
		 			}
	}
	
	/**
	 * Runs on the main thread that created the activity. what 1 shows AOI and hides CEI, and 2
	 * does the reverse; either value is saved in showWhich_logout for onResume. what 4 means the
	 * index-bar fetch has replaced listItemIndexbar.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1 || msg.what==2){
				ConnectionTool.showWhich_logout=msg.what;
					if(msg.what==1)
					{
						cei_linearlayout.setVisibility(View.GONE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
					}
					else{
						cei_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
					}
			}
			else if(msg.what==4){
				_refreshIndexBar();
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The static list is replaced with an empty one each time this activity is created.
    	quoteQueueList=new ArrayList<QuoteQueue>();
    	setContentView(R.layout.flip_quote);  
        quotecount=(TextView)findViewById(R.id.quotecount);
        quotecount.setVisibility(View.GONE);
    	// Fed by the flipper's touch listener, and later by the news list's listener, so a swipe
    	// works over either page.
    	detector = new GestureDetector(this, new MyGestureDetector());
    	flipper=(ViewFlipper)findViewById(R.id.ViewFlipper01);
    	
    	activityManager=getLocalActivityManager();
    	newsContent_returnbutton=(Button)findViewById(R.id.newsContent_returnbutton);
    	pageControl=(LinearLayout)findViewById(R.id.pageControl);
    	codename=(TextView)findViewById(R.id.codename);
    	listItemIndexbar=new ArrayList<HashMap<String, String>>();
    	
    	index_aoi_title=(TextView)findViewById(R.id.index_aoi_title);
    	dlpf=new FreePortfolioFormatter();
    	
    	currentIndex=0;    
    	// Returning the detector's result lets the flipper keep receiving the gesture, since
    	// onDown returns true.
    	flipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
    	contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	
    	scrollmenu_Quote_searchImage=(ImageView)findViewById(R.id.scrollmenu_Quote_searchImage);
	    // One comma-separated request covers all three index codes; sendRequest appends it as the
	    // code query parameter.
	    code_hsi_aoi_cei="HSI,AOI,CEI";
	    
	    tip_quote_updateDate=(TextView)findViewById(R.id.tip_quote_updateDate);
	    index_hsi_title=(TextView)findViewById(R.id.index_hsi_title);
	    nominal=(TextView)findViewById(R.id.nominal);
	    change=(TextView)findViewById(R.id.change);

	    index_aoi_title=(TextView)findViewById(R.id.index_aoi_title);
	    turnover=(TextView)findViewById(R.id.turnover);   
	    
	    index_cei_title=(TextView)findViewById(R.id.index_cei_title);
	    index_cei_nominal=(TextView)findViewById(R.id.index_cei_nominal);
		index_cei_change=(TextView)findViewById(R.id.index_cei_change);

	    index_imageview=(ImageView)findViewById(R.id.index_imageview);
	    
		index_qizhi_title=(TextView)findViewById(R.id.index_qizhi_title);
		index_qizhi_nominal=(TextView)findViewById(R.id.index_qizhi_nominal);
		index_qizhi_change=(TextView)findViewById(R.id.index_qizhi_change);
		
		index_hqi_title=(TextView)findViewById(R.id.index_hqi_title);
		index_hqi_nominal=(TextView)findViewById(R.id.index_hqi_nominal);
		index_hqi_change=(TextView)findViewById(R.id.index_hqi_change);
		
		hsi_linearlayout=(LinearLayout)findViewById(R.id.hsi_linearlayout);
		aoi_linearlayout=(LinearLayout)findViewById(R.id.aoi_linearlayout);
		cei_linearlayout=(LinearLayout)findViewById(R.id.cei_linearlayout);
		qizhi_linearlayout=(LinearLayout)findViewById(R.id.qizhi_linearlayout);
		hqi_linearlayout=(LinearLayout)findViewById(R.id.hqi_linearlayout);
		// At start only the HSI and AOI panels are visible; CEI takes AOI's place only through the
		// handler, and the qizhi and hqi panels stay hidden here.
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.	setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		
		scrollmenu_Quote_searchImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(QuoteMain_Flip.this,Keyboard_Activity.class));				
			}
			
		});
		btn_chart = (ImageView)findViewById(R.id.btn_chart);
		btn_chart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).showChart();				
			}
			
		});
		// 是否显示图表按钮   根据chartMode字段值
		if("1".equals(ConnectionTool.chartMode))
		{
			btn_chart.setVisibility(View.VISIBLE);
		}else
		{
			btn_chart.setVisibility(View.GONE);
		}
		

		add_protfolio = (ImageView)findViewById(R.id.add_protfolio);
		add_protfolio.setOnClickListener(new addPortfolioListener());
		refresh = (ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Refresh reloads the index bar and whichever embedded page is current.
				if(!isPressed)updateCurrentData();
				
			}
			
		});
	    index_imageview.setOnClickListener(new View.OnClickListener(){

			// indexBarState == 1 means rotating. A tap pauses the rotation and records the shared
			// isPaused_logout flag; the next tap resumes it.
			@Override
			public void onClick(View arg0) {				
					if(indexBarState==1){
						ConnectionTool.isPaused_logout=true;
						indexBarState=2;
						index_imageview.setImageResource(R.drawable.indexbar_play);
						stopTimer();
						
					}
					else{
						ConnectionTool.isPaused_logout=false;
						indexBarState=1;
						index_imageview.setImageResource(R.drawable.indexbar_pause);
						startTimer();
					}
			}
	    });	
	    // Each of the three panels gets 2.4/5 of the screen width, and the code title 3.5/5. For
	    // example, 480 px gives (int)230.4 = 230 for a panel and 336 for the title.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(ConnectionTool.ScreenWidth*2.4/5),LinearLayout.LayoutParams.WRAP_CONTENT);
	    hsi_linearlayout.setLayoutParams(params);
	    aoi_linearlayout.setLayoutParams(params);
	    cei_linearlayout.setLayoutParams(params);
		codename.setWidth((int)(ConnectionTool.ScreenWidth*3.5/5));
		add_protfolio_Layout = (RelativeLayout.LayoutParams)add_protfolio.getLayoutParams();
		
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				backToLastParentView();
			}
		});
			
		// Page 0 starts as the Quote activity under id "quote". RelatedNews is not started until
		// the first swipe, so slot 1 holds an empty View.
		Intent i=new Intent(QuoteMain_Flip.this,Quote.class);
		
		
		View view=activityManager.startActivity("quote", i).getDecorView();

		flipper.addView(view,0);
		
		view2=new View(this);
		flipper.addView(view2,1);
		generatePageControl();
    }

    
    /**
     * Starts a new index-bar fetch, then asks the embedded activity to reload, chosen by the
     * manager's current id. When a news detail is current, neither id matches, so only the index
     * bar refreshes.
     */
    private void updateCurrentData(){	
    	sendRequest();
    	Activity curactivity=activityManager.getCurrentActivity();
    	if(curactivity!=null){
    		if(activityManager.getCurrentId().equals("quote")){
    			((Quote)curactivity).getData();
    		}else 	if(activityManager.getCurrentId().equals("relatednews")){
    			((RelatedNews)curactivity).sendRequest();
    		}
    	}
    }
    
    /**
     * Replaces slot 1 with the activity started under the caller's id, using left push animations.
     * It hides the search, refresh, add and chart buttons and shows the return button. view_news
     * is left untouched so the list can be restored later.
     */
    public void changeToNewsContent(String id,Intent intent){
  	  
  		View view1=flipper.getChildAt(1);
  		view1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));  		
  		flipper.removeViewAt(1);  		
  		View view =activityManager.startActivity(id, intent).getDecorView();
  		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
  		
  		newsContent_returnbutton.setVisibility(View.VISIBLE);
  		scrollmenu_Quote_searchImage.setVisibility(View.GONE);
  		refresh.setVisibility(View.GONE);
  		add_protfolio.setVisibility(View.GONE);
  		btn_chart.setVisibility(View.GONE);
  		flipper.addView(view,1);  
  		flipper.setDisplayedChild(1); 
    }
    
    /**
     * Restarts RelatedNews under "relatednews" so it becomes the manager's current activity again,
     * and updateCurrentData routes refreshes to it. The slot is refilled with the saved view_news,
     * so a swipe to page 1 must have happened first. The toolbar is then restored, with the chart
     * button again following chartMode.
     */
    public void backToLastParentView(){
		Intent i=new Intent(this,RelatedNews.class);
		activityManager.startActivity("relatednews", i);
		
    	View view1 =flipper.getChildAt(1);
		view1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		flipper.removeViewAt(1);
		view_news.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
	  	
		flipper.addView(view_news, 1);
		flipper.setDisplayedChild(1);
    	
		newsContent_returnbutton.setVisibility(View.GONE);
		scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
		add_protfolio.setVisibility(View.VISIBLE);
		if("1".equals(ConnectionTool.chartMode))
		{
			btn_chart.setVisibility(View.VISIBLE);
		}else
		{
			btn_chart.setVisibility(View.GONE);
		}
		refresh.setVisibility(View.VISIBLE);
    }
    /**
     * Blanks the fields first so old values do not stay on screen during the fetch. The thread
     * replaces listItemIndexbar as a whole and only then sends 4, so _refreshIndexBar reads the
     * finished list.
     */
    private void sendRequest() {
    	
		clearIndexBar();
		new Thread() {
			public void run() {
				
				listItemIndexbar =dlpf.formatIndexBarContent(ConnectionTool.getFromHttpServer(
							getResources().getString(R.string.indexurl_rt_isnotSS)	+"?code=" + code_hsi_aoi_cei));
				mHandler.sendEmptyMessage(4);
			}
		}.start();
	}

	private void clearIndexBar() {
		nominal.setText("");
		change.setText("");
		turnover.setText("");
		index_cei_nominal.setText("");
		index_cei_change.setText("");
	}

	/**
	 * Matches each row by its "Code" value; rows with a missing or other code are skipped, and a
	 * null field shows as empty text. An empty list leaves the fields blank after clearIndexBar.
	 * In English, the AOI turnover goes through StockFormatter with "10" and 3 and gets a "B"
	 * suffix; otherwise the raw value is followed by the localized billion string. The HSI and CEI
	 * figures are colored by ColorArrowUtil from the change text, with R.color.white passed in,
	 * and only when the change is non-empty.
	 */
	private void _refreshIndexBar()
	{
		if(listItemIndexbar.size() > 0)
		{
			for(HashMap<String, String> hs: listItemIndexbar){			
				if(hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("AOI")){
					if(ConnectionTool.checkLan("en")){
						turnover.setText(hs.get("Turnover") == null ? "" : StockFormatter.formatLogoutIndexOfAOI(hs.get("Turnover"),"10",3) + "B" );
					}else{
						turnover.setText(hs.get("Turnover") == null ? "" : hs.get("Turnover") + getResources().getString(R.string.measurement_billion));
					}
				}
				if(hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("HSI")){
					nominal.setText(hs.get("Last") == null ? "" :hs.get("Last"));
					change.setText(hs.get("Change") == null ? "" :hs.get("Change"));
					if(hs.get("Change") !=null && !hs.get("Change").equals(""))
						nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.white));
				}
				if(hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("CEI")){
					index_cei_nominal.setText(hs.get("Last") == null ? "" :hs.get("Last"));
					index_cei_change.setText(hs.get("Change") == null ? "" :hs.get("Change"));
					if(hs.get("Change") !=null && !hs.get("Change").equals(""))
					index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this, hs.get("Change"), R.color.white));
				}
			}
		}
	}
    
    
    /**
     * Rebuilds slot 0 with a fresh Quote activity, shows it, and moves the focused dot to the
     * first position.
     */
    public void changeFlipperToQuote(){
    	currentIndex=0;
    	flipper.removeViewAt(0);
		Intent i=new Intent(QuoteMain_Flip.this,Quote.class);
		
		View view=activityManager.startActivity("quote", i).getDecorView();
		flipper.addView(view,currentIndex);  
		flipper.setDisplayedChild(currentIndex);
		generatePageControl();
    }


	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// If the user paused the rotation, the play icon is shown and the last panel id is
		// re-posted, so the same AOI or CEI panel appears without restarting the timer. Otherwise
		// the timer stopped in onPause is restarted.
		if(ConnectionTool.isPaused_logout){
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if(ConnectionTool.showWhich_logout==1){
				mHandler.sendEmptyMessage(1);
			}
			else
				mHandler.sendEmptyMessage(2);
			indexBarState=2;
		}
		else{
			startTimer();
		}
		refresh.setVisibility(View.VISIBLE);
		sendRequest();
		// When another screen has changed the searched code, the code title goes back to its
		// default text.
		if(!searchcode.equals(ConnectionTool.searching_code))
		{
			codename.setText(getResources().getString(R.string.quote_codename));
			searchcode=ConnectionTool.searching_code;
		}
 	}
	
	/**
	 * Rebuilds all FLIPPER_SIZE dots on each call; for example, currentIndex 1 makes the second
	 * dot the focused one.
	 */
	private void generatePageControl() {
		pageControl.removeAllViews();
		for (int i = 0; i < FLIPPER_SIZE; i++) {
			ImageView imageView = new ImageView(this);			
			if (currentIndex == i)
				imageView.setImageResource(R.drawable.page_indicator_focused);
			else
				imageView.setImageResource(R.drawable.page_indicator);
			pageControl.addView(imageView);
		}
	}
		
	/**
	 * Turns horizontal flings into page changes. With only two pages, a swipe in either direction
	 * moves to the other page; the direction only picks the animations.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private int FLING_MIN_DISTANCE = 100;
		private int FLING_MIN_VELOCITY = 200;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isHolding=false;
			// A fling that moves more vertically than horizontally is ignored, so list scrolling
			// is not taken for a page swipe. A horizontal fling needs more than 100 px of travel
			// and more than 200 px/s; for example, x from 300 to 150 is 150 px, which counts as a
			// left fling.
			if(Math.abs(e1.getY()- e2.getY())>Math.abs(e1.getX() - e2.getX())){
				
			}else{
				if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
					flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_out));
					changeFlipperLeft(flipper.getDisplayedChild());
					generatePageControl();
					isHolding= true;
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
					flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_out));
					changeFlipperRight(flipper.getDisplayedChild());
					generatePageControl();
					isHolding= true;
				}
			}
				// True consumes the fling; false lets other handling see it.
				return isHolding;
		}

		
        public boolean onDown(MotionEvent e) {
            return true;
        }     
        
        
        @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * From page 0, this rebuilds slot 1 with a fresh RelatedNews (CLEAR_TOP) and saves it as
		 * view_news. Its list's touches are routed to the same detector, because the list would
		 * otherwise take the swipe. From page 1, it rebuilds slot 0 with Quote. currentIndex is
		 * set first because it also names the slot being replaced. Any other index inserts an
		 * empty LinearLayout at the unchanged currentIndex.
		 */
		public void changeFlipperLeft(int index){
				View view;
				if(index==0){
					currentIndex=1;
					flipper.removeViewAt(currentIndex);
					
					Intent i=new Intent(QuoteMain_Flip.this,RelatedNews.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view=activityManager.startActivity("relatednews", i).getDecorView();
					
					if(view.findViewById(R.id.news_listview)!=null){
						ListView news_listview=(ListView)view.findViewById(R.id.news_listview);
						news_listview.setOnTouchListener(new View.OnTouchListener(){
	
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return detector.onTouchEvent(event);
							}
						});
					}
			
					view_news=view;
				}
				else if(index==1){
					currentIndex=0;
					flipper.removeViewAt(currentIndex);
					Intent i=new Intent(QuoteMain_Flip.this,Quote.class);
					view=activityManager.startActivity("quote", i).getDecorView();
				}
				else
					view=new LinearLayout(QuoteMain_Flip.this);
		
				flipper.addView(view,currentIndex);  
				flipper.setDisplayedChild(currentIndex);
		}
		
		/**
		 * Same page swap as changeFlipperLeft; only the animations set by the caller differ.
		 */
		public void changeFlipperRight(int index){

				View view;
				if(index ==0){
					currentIndex=1;
					flipper.removeViewAt(currentIndex);
					
					Intent i=new Intent(QuoteMain_Flip.this,RelatedNews.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view=activityManager.startActivity("relatednews", i).getDecorView();
					
					if(view.findViewById(R.id.news_listview)!=null){
						ListView news_listview=(ListView)view.findViewById(R.id.news_listview);
						news_listview.setOnTouchListener(new View.OnTouchListener(){
	
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return detector.onTouchEvent(event);
							}
						});
					}
			
					view_news=view;
				}
				else if(index==1){
					currentIndex=0;
					flipper.removeViewAt(currentIndex);
					Intent i=new Intent(QuoteMain_Flip.this,Quote.class);
					view=activityManager.startActivity("quote", i).getDecorView();
				}
				else
					view=new LinearLayout(QuoteMain_Flip.this);

				flipper.addView(view,currentIndex);  
				flipper.setDisplayedChild(currentIndex);
		}
	}

	/**
	 * The timer stops whenever the screen leaves the foreground; onResume decides whether to
	 * restart it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Checks in order: an invalid code, a code already in the watch list, and a list already at 20
	 * or more codes; each case shows a notice. Only the positive button of the final confirmation
	 * calls addWatchList. None of the dialogs can be cancelled, so they close only through their
	 * buttons.
	 */
	private class addPortfolioListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(QuoteMain_Flip.this);
	    	if(!ConnectionTool.isValidCode){
		    	builder.setTitle(null).setMessage(getResources().getString(R.string.invalid_cannot_add)).setCancelable(false)
			    	.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
			    			
			    		}
			    	});
		    	AlertDialog alert = builder.create();
				alert.show();
	    	}else{
	    		if(ConnectionTool.watchListCode.contains(ConnectionTool.searching_code)){
					builder.setTitle(null).setMessage(getResources().getString(R.string.code_exist)).setCancelable(false)
				    	.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			
				    		}
				    	});
			    	AlertDialog alert = builder.create();
					alert.show();
	    		}else {
	    			// A list of 19 codes can still take one more, reaching 20; at 20 the add is
	    			// refused.
	    			if(ConnectionTool.watchListCode.size()>=20){
	    				builder.setTitle(null).setMessage(getResources().getString(R.string.max_code_reach)).setCancelable(false)
					    	.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface dialog, int id) {
					    			
					    		}
					    	});
				    	AlertDialog alert = builder.create();
						alert.show();
	    			}else{
	    				
			    	builder.setTitle(getResources().getString(R.string.add))
		    			   .setMessage(getResources().getString(R.string.add_confirm))
		    			   .setCancelable(false)
			    		   .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {	
			                        	ConnectionTool.addWatchList(ConnectionTool.searching_code);		                        	
			                        }
			           			})
		    			   .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    				   		public void onClick(DialogInterface dialog, int id) {
		    				   		
		    				   		}
		    			   		});    		        
			    			AlertDialog alert = builder.create();
			    			alert.show();
	    			}}}
		}
	}
}
