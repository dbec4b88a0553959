/*
 * Hosts the news section's category lists inside an ActivityGroup, under a horizontally scrolling
 * menu of seven buttons. Each button starts News_news through the LocalActivityManager under a
 * category id and puts its decor view into news_contentViewLayout. A detail page is shown under
 * the id "newsContent" with a slide-in animation. The last category view is kept in view so that
 * backToLastParentView can slide it back. The code casts getParent() to NewsCommMain for its
 * return buttons and isNeedReturn flag, and uses the grandparent as a ScrollableTabActivity.
 */
package com.nortavo.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NewsMain extends ActivityGroup {
	
	private HorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left, scrollmenu_right;
	private ImageView scrollmenu_News_editorRecommend, scrollmenu_News_blocktrade, scrollmenu_News_markettrend,
						scrollmenu_News_research, scrollmenu_News_globalmarket, scrollmenu_News_announcements,
						scrollmenu_News_ipo;
	
	private LinearLayout news_news_linearlayout, news_contentViewLayout;
	/**
	 * A single Intent is shared by all menu clicks; each click overwrites its "news_type" extra
	 * before it is passed to changeContent.
	 */
	private Intent intent;
	/**
	 * Maps string ids such as "editor" to child activities; getCurrentId backs the repeat-click
	 * check.
	 */
	private LocalActivityManager activityManager;
	/**
	 * Every view added by changeContent fills the content layout in both directions.
	 */
	private LinearLayout.LayoutParams contentViewLayoutParams;
	/**
	 * Decor view of the most recent category list. Detail pages never replace it, so it is the
	 * view restored on return.
	 */
	private View view;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scrollmenu_news);
		
		scrollmenu = (HorizontalScrollView) this.findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView) this.findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) this.findViewById(R.id.scrollmenu_right);
		scrollmenu_News_editorRecommend = (ImageView) this.findViewById(R.id.scrollmenu_News_editorchoice);
		scrollmenu_News_blocktrade = (ImageView) this.findViewById(R.id.scrollmenu_News_blocktrade);
		scrollmenu_News_markettrend = (ImageView) this.findViewById(R.id.scrollmenu_News_markettrend);
		scrollmenu_News_research = (ImageView) this.findViewById(R.id.scrollmenu_News_research);
		scrollmenu_News_globalmarket = (ImageView) this.findViewById(R.id.scrollmenu_News_globalmarket);
		scrollmenu_News_announcements = (ImageView) this.findViewById(R.id.scrollmenu_News_announcements);
		scrollmenu_News_ipo = (ImageView) this.findViewById(R.id.scrollmenu_News_ipo);
		
		news_contentViewLayout = (LinearLayout) this.findViewById(R.id.news_contentViewLayout);
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		
		activityManager = getLocalActivityManager();
		
		intent = new Intent(NewsMain.this, News_news.class);
		intent.putExtra("news_type", "editor");
		// The editor category is shown first, which also marks its button as selected through
		// changeMenu.
		changeContent("editor", intent);
		
		((NewsCommMain)getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {
			
			// Back from the category lists goes two levels up, to the ScrollableTabActivity that
			// holds NewsCommMain.
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent().getParent()).forMoreBackPage();
			}	});
		
		
		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// arrowScroll moves the menu one step left; the right arrow below does the same to
				// the right.
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		
		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		
		scrollmenu_News_editorRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on the category already shown does nothing, so the list is not
				// restarted.
				if (!isCurrentActivity("editor")) {
					intent.putExtra("news_type", "editor");
					changeContent("editor", intent);
				}
			}
		});
		
		scrollmenu_News_blocktrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("blocktrade")) {
					intent.putExtra("news_type", "blocktrade");
					changeContent("blocktrade", intent);
				}
			}
		});
		
		scrollmenu_News_markettrend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("markettrend")) {
					// For this button the extra and the activity id differ: "marketrend" is sent
					// and "markettrend" is the id; globalmarket and announcements also send other
					// values.
					intent.putExtra("news_type", "marketrend");
					changeContent("markettrend", intent);
				}
			}
		});
		
		scrollmenu_News_research.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("research")) {
					intent.putExtra("news_type", "research");
					changeContent("research", intent);
				}
			}
		});
		
		scrollmenu_News_globalmarket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("globalmarket")) {
					intent.putExtra("news_type", "macro");
					changeContent("globalmarket", intent);
				}
			}
		});
		
		scrollmenu_News_announcements.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("announcements")) {
					intent.putExtra("news_type", "result");
					changeContent("announcements", intent);
				}
			}
		});
		
		scrollmenu_News_ipo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("ipo")) {
					intent.putExtra("news_type", "ipo");
					changeContent("ipo", intent);
				}
			}
		});
	}
	
	

	/**
	 * Resets all seven buttons to their normal image, so that changeMenu can then mark exactly one
	 * as selected.
	 */
	private void initMenu(){
		scrollmenu_News_editorRecommend.setImageResource(R.drawable.btn_editor_normal);
		scrollmenu_News_blocktrade.setImageResource(R.drawable.btn_blocktrade_normal);
		scrollmenu_News_markettrend.setImageResource(R.drawable.btn_markettrend_normal);
		scrollmenu_News_research.setImageResource(R.drawable.btn_research_normal);
		scrollmenu_News_globalmarket.setImageResource(R.drawable.btn_globalmarket_normal);
		scrollmenu_News_announcements.setImageResource(R.drawable.btn_announcements_normal);
		scrollmenu_News_ipo.setImageResource(R.drawable.btn_ipo_normal);
	}
	
	/**
	 * Runs after changeContent has hidden returnbutton1, so that button reappears only when the
	 * parent's isNeedReturn is set.
	 */
	private void changeMenu(String id) {
		((NewsCommMain)getParent()).newsContent_returnbutton2.setVisibility(View.GONE);	
		if (((NewsCommMain)getParent()).isNeedReturn) {
			((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
		}
		
		initMenu();
		// Stays null for an id not matched below, which skips both the highlight and the scroll.
		ImageView iv = null;
		if (id.equals("editor")) {
			scrollmenu_News_editorRecommend.setImageResource(R.drawable.btn_editor_selected);
			iv = scrollmenu_News_editorRecommend;
		} else if (id.equals("blocktrade")) {
			scrollmenu_News_blocktrade.setImageResource(R.drawable.btn_blocktrade_selected);
			iv = scrollmenu_News_blocktrade;
		} else if (id.equals("markettrend")) {
			scrollmenu_News_markettrend.setImageResource(R.drawable.btn_markettrend_selected);
			iv = scrollmenu_News_markettrend;
		} else if (id.equals("research")) {
			scrollmenu_News_research.setImageResource(R.drawable.btn_research_selected);
			iv = scrollmenu_News_research;
		} else if (id.equals("globalmarket")) {
			scrollmenu_News_globalmarket.setImageResource(R.drawable.btn_globalmarket_selected);
			iv = scrollmenu_News_globalmarket;
		} else if (id.equals("announcements")) {
			scrollmenu_News_announcements.setImageResource(R.drawable.btn_announcements_selected);
			iv = scrollmenu_News_announcements;
		} else if (id.equals("ipo")) {
			scrollmenu_News_ipo.setImageResource(R.drawable.btn_ipo_selected);
			iv = scrollmenu_News_ipo;
		}
		
		// Scroll the menu so the selected button is fully visible
		if (iv != null && iv.getWidth() > 0) {
			// Visible range in menu content coordinates, shifted by the left arrow's width. With
			// left 40, scrollX 100 and arrow width 40, min is 100; with right 440, max is 500. A
			// button at left 80 scrolls to 80, and one with right 560 scrolls to 160. A zero
			// width, as before the first layout, skips this.
			int scrollBarRangeMin = (scrollmenu.getLeft() + scrollmenu.getScrollX()) - scrollmenu_left.getWidth();
			int scrollBarRangeMax = (scrollmenu.getRight() + scrollmenu.getScrollX()) - scrollmenu_left.getWidth();
			if (!(scrollBarRangeMin <= iv.getLeft() && iv.getRight() <= scrollBarRangeMax)) {
				if (iv.getLeft() < scrollBarRangeMin)
					scrollmenu.scrollTo((iv.getLeft() - scrollBarRangeMin) + scrollmenu.getScrollX(), 0);
				else if (scrollBarRangeMax < iv.getRight())
					scrollmenu.scrollTo((iv.getRight() - scrollBarRangeMax) + scrollmenu.getScrollX(), 0);
			}
		}
	}
	
	/**
	 * getCurrentId is null before any child activity has started, and that case counts as not
	 * current.
	 */
	private boolean isCurrentActivity (String id) {
		String currentId = activityManager.getCurrentId();
		if (currentId != null && currentId.equals(id))
			return true;
		else
			return false;
	}
	
	/**
	 * Public because News_news calls it with the id "newsContent" to open an article. A category
	 * id also updates the menu and the saved view.
	 */
	public void changeContent(String id, Intent intent) {
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = activityManager.startActivity(id, intent).getDecorView();
		
		// A detail page slides the old view out and the new one in and shows the return button,
		// without touching the menu or the saved view.
		if (id.equals("newsContent")) {
			View view1 = news_contentViewLayout.getChildAt(0);
			view1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
		} else {
			((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.GONE);
			changeMenu(id);
			this.view = view;
		}
		// The content layout holds one child at a time; the old view is removed before the new one
		// is added.
		news_contentViewLayout.removeAllViews();
        news_contentViewLayout.addView(view, contentViewLayoutParams);

	}
	
	/**
	 * Returns the last category view; onCreate always sets it through the first changeContent
	 * call.
	 */
	public View getNewsLastParentView(){
		return view;
	}

	/**
	 * Precondition: the content layout has a child, because getChildAt(0) is animated without a
	 * null check.
	 */
	public void backToLastParentView() {
		View view1 = news_contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		news_contentViewLayout.removeAllViews();
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.GONE);
		news_contentViewLayout.addView(view);
		// The return button was hidden above and reappears only when the parent asks for it.
		if (((NewsCommMain)getParent()).isNeedReturn)
			((NewsCommMain)getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
	}
	
	

	

	
}
