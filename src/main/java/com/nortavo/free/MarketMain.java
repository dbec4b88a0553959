/*
 * Hosts the market sub-pages as child activities inside market_contentViewLayout, chosen from a
 * horizontal scroll menu of eight image buttons. Each button builds an Intent and calls
 * changeContent, unless its id is already current. changeContent highlights and scrolls to the
 * button, starts the child under a string id through LocalActivityManager, and swaps the child's
 * decor view into the layout. The refresh image checks the current id and calls that child's
 * reload method, with parameters read from the static ConnectionTool.whichPressed and whichType.
 * The indexes page is shown first.
 */
package com.nortavo.free;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.components.CustomHorizontalScrollView;
import com.nortavo.android.ConnectionTool;
import com.nortavo.android.R;
import com.nortavo.android.ScrollableTabActivity;

public class MarketMain extends ActivityGroup {
	private CustomHorizontalScrollView scrollmenu;
	private ImageView refresh;
	
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;
	private ImageView scrollmenu_Market_indexes;
	private ImageView scrollmenu_Market_top20stock;
	private ImageView scrollmenu_Market_top20warrant;
	private ImageView scrollmenu_Market_top20cbbc;
	private ImageView scrollmenu_Market_hsi;
	private ImageView scrollmenu_Market_cei;
	private ImageView scrollmenu_Market_hshares;
	private ImageView scrollmenu_Market_ah;
	Button newsContent_returnbutton ;
	/**
	 * Keys the child activities by the same string ids used by the menu handlers,
	 * isCurrentActivity and refresh_for.
	 */
	private LocalActivityManager activityManager;
	private LinearLayout market_contentViewLayout;
	private LinearLayout ad_Layout;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scrollmenu_market);
		
		scrollmenu = (CustomHorizontalScrollView) findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);
		// The scroll view is given both arrow images; the left one starts hidden.
		scrollmenu.setIv_left(scrollmenu_left);
		scrollmenu.setIv_right(scrollmenu_right);
		scrollmenu_left.setVisibility(View.INVISIBLE);
		
		scrollmenu_Market_indexes = (ImageView) findViewById(R.id.scrollmenu_Market_indexes);
		scrollmenu_Market_top20stock = (ImageView) findViewById(R.id.scrollmenu_Market_top20stock);
		scrollmenu_Market_top20warrant = (ImageView) findViewById(R.id.scrollmenu_Market_top20warrant);
		scrollmenu_Market_top20cbbc = (ImageView) findViewById(R.id.scrollmenu_Market_top20cbbc);
		scrollmenu_Market_hsi = (ImageView) findViewById(R.id.scrollmenu_Market_hsi);
		scrollmenu_Market_cei = (ImageView) findViewById(R.id.scrollmenu_Market_cei);
		scrollmenu_Market_hshares = (ImageView) findViewById(R.id.scrollmenu_Market_hshares);
		scrollmenu_Market_ah = (ImageView) findViewById(R.id.scrollmenu_Market_ah);
		
		market_contentViewLayout = (LinearLayout) findViewById(R.id.market_contentViewLayout);
		// One FILL_PARENT params object is reused for every child view added in changeContent.
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		activityManager = getLocalActivityManager();
		
		refresh =(ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				refresh_for();
			}
		});
		
		// 第一次运行，展示指数页面
		changeContent("indexes", new Intent(this, Market_indexes.class));
		
		scrollmenu_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Each arrow scrolls the menu one step with arrowScroll instead of switching
				// pages.
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		scrollmenu_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		
		// Each menu handler returns early when its id is already current, so tapping the selected
		// page does not restart it.
		scrollmenu_Market_indexes.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("indexes"))
					return;
				
				changeContent("indexes", new Intent(MarketMain.this, Market_indexes.class));
			}
		});
		scrollmenu_Market_top20stock.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("top20stock"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_Top20Stk.class);
				// The three top-20 pages share Market_Top20Stk and differ only by the "type"
				// extra: "stk", "war" or "cbbc".
				intent.putExtra("type", "stk");
				changeContent("top20stock", intent);
			}
		});
		scrollmenu_Market_top20warrant.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("top20warrant"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_Top20Stk.class);
				intent.putExtra("type", "war");
				changeContent("top20warrant", intent);
			}
		});
		scrollmenu_Market_top20cbbc.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("top20cbbc"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_Top20Stk.class);
				intent.putExtra("type", "cbbc");
				changeContent("top20cbbc", intent);
			}
		});
		scrollmenu_Market_hsi.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("hsi"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_HSICCI.class);
				// The three index pages share Market_HSICCI. Their ids and extras differ ("cei"
				// sends "cci", "hshares" sends "hfi"), and refresh_for matches on the ids.
				intent.putExtra("type", "hsi");
				changeContent("hsi", intent);
			}
		});
		scrollmenu_Market_cei.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("cei"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_HSICCI.class);
				intent.putExtra("type", "cci");
				changeContent("cei", intent);
			}
		});
		scrollmenu_Market_hshares.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("hshares"))
					return;
				
				Intent intent=new Intent(MarketMain.this, Market_HSICCI.class);
				intent.putExtra("type", "hfi");
				changeContent("hshares", intent);
			}
		});
		scrollmenu_Market_ah.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (isCurrentActivity("ah"))
					return;

				changeContent("ah", new Intent(MarketMain.this, Market_AH.class));
			}
		});
		newsContent_returnbutton = (Button)findViewById(R.id.newsContent_returnbutton);
        // The return button is shown only when ConnectionTool.isNeedReturn reports true for this
        // class.
        if (!ConnectionTool.isNeedReturn(getClass())){
        	
        	newsContent_returnbutton.setVisibility(View.GONE);
        }
        
        // The listener is attached even when the button is hidden.
        newsContent_returnbutton.setOnClickListener
        (new Button.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity) MarketMain.this.getParent()).forMoreBackPage();
			}
		});
		
	}
	
	/**
	 * Does nothing when no child has been started; otherwise the current id decides which cast and
	 * reload call is used.
	 */
	private void refresh_for(){
		Activity curactivity = activityManager.getCurrentActivity();
		
		if(curactivity!=null){
			
			if(activityManager.getCurrentId().equals("indexes")){
				// whichPressed 0 reloads with "L" from indexurl_rt with type local, 1 with "C"
				// from indexurl with type local, and 2 with "G" from indexurl_rt with type global.
				// Any other value reloads nothing.
				if(ConnectionTool.whichPressed == 0){
					((Market_indexes) curactivity).getData("L",getResources().getString(R.string.indexurl_rt)+"?type="+"local");
				}else if(ConnectionTool.whichPressed == 1){
					((Market_indexes) curactivity).getData("C",getResources().getString(R.string.indexurl)+"?type="+"local");
				}else if(ConnectionTool.whichPressed == 2){
					((Market_indexes) curactivity).getData("G", getResources().getString(R.string.indexurl_rt)+"?type="+"global");
				}
			}else if(activityManager.getCurrentId().equals("top20stock") 
					||activityManager.getCurrentId().equals("top20warrant")
					||activityManager.getCurrentId().equals("top20cbbc")){
				
				((Market_Top20Stk) curactivity).initUrl(ConnectionTool.whichType);
				// initUrl(whichType) runs before the ConnectionTool URL fields are passed on.
				// whichPressed 0 passes mode 1 with the turnover URL, and 1 and 2 pass mode 2 with
				// the up and down URLs.
				if(ConnectionTool.whichPressed == 0){
					((Market_Top20Stk) curactivity).getData(1,ConnectionTool.urlString_turnover);
					
				}else if(ConnectionTool.whichPressed == 1){
					((Market_Top20Stk) curactivity).getData(2,ConnectionTool.urlString_up);
					
				}else if(ConnectionTool.whichPressed == 2){
					((Market_Top20Stk) curactivity).getData(2,ConnectionTool.urlString_down);
					
				}
			}else if(activityManager.getCurrentId().equals("hsi")
					||activityManager.getCurrentId().equals("cei")
					||activityManager.getCurrentId().equals("hshares")){
				
				// The child builds its own post string from whichType, and that string is then
				// passed back to its getData.
				String postString = ((Market_HSICCI)curactivity).WhichType(ConnectionTool.whichType);
				((Market_HSICCI) curactivity).getData(postString);
				
			}else if(activityManager.getCurrentId().equals("ah")){
				((Market_AH) curactivity).getData();
			}
		
		}
		
	}
	
	
	/** 初始化滑动菜单 */
	private void initMenu(){
		// Every button is reset to its normal image, so after changeMenu only one button shows as
		// selected.
		scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_normal);
		scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_normal);
		scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_normal);
		scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_normal);
		scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_normal);
		scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_normal);
		scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_normal);
		scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_normal);
	}
	/**
	 * Marks the button for id as selected and, once the menu has been laid out, scrolls so that
	 * button is inside the visible range.
	 */
	private void changeMenu(String id) {
		initMenu();
		ImageView iv = null;
		if(id.equals("indexes")){
			scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_selected);
			iv = scrollmenu_Market_indexes;
		} else if (id.equals("top20stock")){
			scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_selected);
			iv = scrollmenu_Market_top20stock;
		} else if (id.equals("top20warrant")){
			scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_selected);
			iv = scrollmenu_Market_top20warrant;
		} else if (id.equals("top20cbbc")){
			scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_selected);
			iv = scrollmenu_Market_top20cbbc;
		} else if (id.equals("hsi")){
			scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_selected);
			iv = scrollmenu_Market_hsi;
		} else if (id.equals("cei")){
			scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_selected);
			iv = scrollmenu_Market_cei;
		} else if (id.equals("hshares")){
			scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_selected);
			iv = scrollmenu_Market_hshares;
		} else if (id.equals("ah")){
			scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_selected);
			iv = scrollmenu_Market_ah;
		}
		
		// The scroll is skipped while the button has no width, as on the first call from onCreate
		// before layout.
		if (iv != null && iv.getWidth() > 0) {
			// Example: scrollmenu left 40, scrollX 100 and left arrow width 40 give min 100; with
			// scrollmenu right 440, max is 500.
			int scrollBarRangeMin = scrollmenu.getLeft() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
			int scrollBarRangeMax = scrollmenu.getRight() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
		
			if ( !(scrollBarRangeMin <= iv.getLeft() && iv.getRight() <= scrollBarRangeMax)) {
				if (iv.getLeft() < scrollBarRangeMin) {
					// With the example range, a button at left 80 gives scrollTo(80 - 100 + 100) =
					// 80. This moves min to 80, so the button's left edge sits at the start of the
					// range.
					scrollmenu.scrollTo(iv.getLeft() - scrollBarRangeMin + scrollmenu.getScrollX(), 0);
				} else if (scrollBarRangeMax < iv.getRight()) {
					// With the example range, a button whose right edge is 560 gives scrollTo(560
					// - 500 + 100) = 160. This moves max to 560, so the button's right edge sits
					// at the end of the range.
					scrollmenu.scrollTo(iv.getRight() - scrollBarRangeMax + scrollmenu.getScrollX(), 0);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so default key handling such as finishing on back
		// does not run in this group.
		return false;
	}
	private boolean isCurrentActivity(String id) {
		String currentId = activityManager.getCurrentId();
		// Gives false when nothing has been started yet and the current id is null.
		return (currentId != null && currentId.equals(id));
	}
	
	
	/** 用于跳转后内容页面的变更 */
	private void changeContent(String id, Intent intent) {
		changeMenu(id);
		// The previous child's view is removed so only one page is shown at a time.
		market_contentViewLayout.removeAllViews();


		// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager finishes an activity already kept
		// under the same id and starts a new one, unless it is single-top, so each revisited page
		// starts fresh.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// startActivity returns the child's Window, and its decor view is what gets placed in the
		// content layout.
		final View view = activityManager.startActivity(id, intent).getDecorView();
		market_contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
}
