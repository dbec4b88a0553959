package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.android.news.NewsFormatter;

import java.util.HashMap;

/**
 * One commentary, opened from CommentPersonal with the extras "newsid", "timestamp" and "itemid"
 * (the columnist's gallery position). The time comes from the list; headline and text from the
 * reply. The header return button goes back to the columnist's list.
 *
 * Source: POST R.string.newscontent with "newsid=<id>" (as News_newsContent; a commentary is read
 * by its newsid like a news article). Reply, line 0, a bare JSON array whose first element is read,
 * values strings:
 *   [{"headline":"<topic> ...","content":"..."}]
 */
public class CommentContent extends Activity {

	/**
	 * The columnists' icons in CommentPersonal's gallery order (its mImageIds), indexed by itemid.
	 */
	static Integer[] mImageIds = { R.drawable.columnist01, R.drawable.iphone3_taodong_icon,
			R.drawable.iphone3_benny_icon, R.drawable.iphone3_benny_w_icon, R.drawable.iphone3_david_icon,
			R.drawable.iphone3_dennislaw_icon, R.drawable.iphone3_majun_icon, R.drawable.iphone3_ronald_icon,
			R.drawable.iphone3_sjkwok_icon, R.drawable.iphone3_markto_icon, R.drawable.iphone3_wslai_icon,
			R.drawable.iphone3_simonlam_icon, R.drawable.iphone3_conita_icon, R.drawable.iphone3_kenny_icon,
			R.drawable.iphone3_mandy_icon, R.drawable.iphone3_mcsun_icon, R.drawable.iphone3_wlchan_icon,
			R.drawable.iphone3_qqzheng_icon, R.drawable.iphone3_mwcheung_icon, R.drawable.iphone3_ymwong_icon };

	TextView comment_time, comment_hl, comment_content;
	String urlString;
	String postString = "newsid=";
	HashMap<String, Object> hs;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			comment_hl.setText((String) hs.get("headline"));
			comment_content.setText((String) hs.get("content"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_content);
		final String newsID = getIntent().getStringExtra("newsid");

		comment_time = (TextView) findViewById(R.id.comment_time);
		comment_hl = (TextView) findViewById(R.id.comment_hl);
		comment_content = (TextView) findViewById(R.id.comment_content);
		((ImageView) findViewById(R.id.comment_content_image)).setImageResource(mImageIds[getIntent()
				.getIntExtra("itemid", 0)]);
		comment_time.setText(getIntent().getStringExtra("timestamp"));
		urlString = getResources().getString(R.string.newscontent);

		((NewsCommMain) getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewsCommMain) getParent()).backToLastParentView("CommentContent");
			}
		});

		new Thread() {
			public void run() {
				super.run();
				hs = new NewsFormatter().getContentFromJson_News(ConnectionTool.getFromHttpServer(
						urlString, postString + newsID));
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handled by the grandparent activity.
		return getParent().getParent().onKeyDown(keyCode, event);
	}
}
