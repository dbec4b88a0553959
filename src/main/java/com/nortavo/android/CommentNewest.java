package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrotia.android.comment.CommentFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The newest commentaries of all columnists, the comment tab of NewsCommMain. A row opens that
 * columnist's list (CommentPersonal) with the extras "author" (the KEY) and "hl".
 *
 * Source: GET R.string.comment_newest (ConnectionTool.getFromHttpServer, which keeps
 * the first reply line containing "{"), read by CommentFormatter.formatCommentPersonal with no
 * topic. Reply, one line, comment_personal's shape with the author added, newest first, every
 * value a string:
 *   {"content":[{"newsid":"C1001","author":"SHEKSIR","hl":"<topic> ...","time":"2012/05/18 10:30"}, ...]}
 * author is one of CommentPersonal's keys (SHEKSIR, TAODONG, BENNYLEUNG, ...). hl must contain the
 * columnist's topic (R.string.SHEKSIR ... WONG, BENNYLEUNG1 for the second BENNYLEUNG column):
 * CommentPersonal picks the column from it, and the row's icon is chosen the same way.
 */
public class CommentNewest extends Activity {

	ListView comment_listview;
	LinearLayout fullscreen_loading_style;
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	String url;

	/**
	 * The columnists' topics in CommentPersonal's gallery order, so index i has the icon
	 * CommentContent.mImageIds[i].
	 */
	int[] topics = { R.string.SHEKSIR, R.string.TAODONG, R.string.BENNYLEUNG, R.string.BENNYLEUNG1,
			R.string.DAVIDLUI, R.string.LEE, R.string.MAJUN, R.string.RONALDWAN, R.string.KWOK,
			R.string.MARKTO, R.string.LAI, R.string.SIMONLAM, R.string.LAIPING, R.string.SINHING,
			R.string.MANDYLAM, R.string.SUNMINGCHUN, R.string.WINGLUK, R.string.ZHENGQIANQIN,
			R.string.CHEUNG, R.string.WONG };

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			comment_listview.setVisibility(View.VISIBLE);
			if (listItem.size() > 0) {
				// SimpleAdapter reads a number string as the image resource.
				for (HashMap<String, String> hs : listItem) {
					hs.put("image", String.valueOf(getImage(hs.get("hl"))));
				}
				comment_listview.setAdapter(new SimpleAdapter(CommentNewest.this, listItem,
						R.layout.comment_newest_list, new String[] { "image", "hl", "time" }, new int[] {
								R.id.comment_newest_image, R.id.comment_title, R.id.comment_time }));
			} else {
				comment_listview.setAdapter(new ArrayAdapter<String>(CommentNewest.this, R.layout.no_data,
						new String[] { getResources().getString(R.string.no_data) }));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_newest);
		comment_listview = (ListView) findViewById(R.id.comment_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		url = getResources().getString(R.string.comment_newest);

		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The no-data row has no commentary behind it.
				if (position < listItem.size()) {
					Intent intent = new Intent(CommentNewest.this, CommentPersonal.class);
					intent.putExtra("author", listItem.get(position).get("author"));
					intent.putExtra("hl", listItem.get(position).get("hl"));
					((NewsCommMain) getParent()).changeContent("CommentPersonal", intent);
				}
			}
		});
		getData();
	}

	private void getData() {
		comment_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				ArrayList<HashMap<String, String>> result = new CommentFormatter().formatCommentPersonal(
						ConnectionTool.getFromHttpServer(url), null);
				// An unreadable reply (null) shows as no data.
				listItem = result == null ? new ArrayList<HashMap<String, String>>() : result;
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * The icon of the first columnist whose topic occurs in hl (as CommentPersonal.getTopic
	 * matches), or 0 for none.
	 */
	private int getImage(String hl) {
		for (int i = 0; i < topics.length; i++) {
			if (hl != null && hl.indexOf(getResources().getString(topics[i])) >= 0)
				return CommentContent.mImageIds[i];
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handled by the grandparent activity.
		return getParent().getParent().onKeyDown(keyCode, event);
	}
}
