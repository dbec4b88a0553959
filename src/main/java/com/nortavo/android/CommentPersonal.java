/*
 * Shows one columnist's comment headlines, picked from a gallery of portraits whose positions line
 * up with the authors array. An author|topic key drives every request: getData records it as the
 * current key, hides the list behind a loading view and submits a download task to a single-thread
 * executor. The task and postResult compare their own key with the current one at each step, so
 * only the latest request reaches processData, which shows the list after 300 ms. Gallery taps
 * request at once, while swipes start a thread that waits for the selection to settle before
 * asking mHandler to request.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.android.comment.CommentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CommentPersonal extends Activity
{

	ListView comment_listview;
	Gallery comment_gallery;
	/**
	 * Rows from the formatter, each read by the keys "newsid", "time" and "hl"; replaced only on
	 * the UI thread, in postResult.
	 */
	ArrayList<HashMap<String, String>> listItem;

	/**
	 * Row count for MyListAdapter, copied from listItem.size() just before an adapter is set.
	 */
	int rowCount;
	String url;
	CommentFormatter commentFormatter;
	LinearLayout fullscreen_loading_style;
	Runnable task, getDataDelayed;
	Future<?> future;
	final int MES_REQUESTDATA = 123;
	/**
	 * Gallery position last reported by onItemSelected; the settle thread and mHandler read it to
	 * pick authors[currentId].
	 */
	int currentId;
	/**
	 * X of the last ACTION_DOWN on the gallery, the start point for the swipe test.
	 */
	float xindex;
	Thread myThread;
	Handler mHandler;
	/**
	 * Key of the latest request, in the form author|topic. Tasks and posted results compare their
	 * own key with it and drop their work when it differs.
	 */
	public String author_topic = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_personal);
		// Must run before getTopic and findPosition below, which both read authors.
		initAuthors();
		String author = getIntent().getStringExtra("author");
		String hl = getIntent().getStringExtra("hl");
		// getTopic returns an empty string when hl names no known topic, so the key then ends in
		// the separator.
		String topic = getTopic(hl);
		// This local hides the field of the same name; the field is set later by getData.
		String author_topic = author + "|" + topic;

		comment_gallery = (Gallery) findViewById(R.id.comment_gallery);
		comment_listview = (ListView) findViewById(R.id.comment_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		ImageAdapter adapter = new ImageAdapter(CommentPersonal.this, mImageIds);
		adapter.createReflectedImages();
		comment_gallery.setAdapter(adapter);

		hasMoved = false;
		rowCount = 0;
		xindex = 0;
		commentFormatter = new CommentFormatter();
		url = getResources().getString(R.string.comment_personal);
		comment_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				currentId = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}

		});
		comment_gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					xindex = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// A swipe is a move of more than 10 px from the down point, e.g. down at x=100
					// and a move to x=112 gives 12 > 10; a plain tap leaves hasMoved false and
					// goes through onItemClick instead.
					if (Math.abs(event.getX() - xindex) > 10)
					{
						hasMoved = true;
					}

				}
				if (event.getAction() == MotionEvent.ACTION_UP && hasMoved)

				{
					// Only one settle thread runs at a time; a swipe that ends while it still runs
					// needs no new one, since it reads currentId afresh on each loop.
					if (myThread == null || !myThread.isAlive())
					{
						// Waits until the gallery selection stops changing, then requests the data
						myThread = new Thread()
						{
							@Override
							public void run()
							{
								super.run();
								while (true)
								{
									// E.g. a fling through positions 3, 4 and 5 keeps looping
									// until 5 has held for a full 500 ms, and only then sends the
									// request.
									int index = currentId;
									try
									{
										sleep(500);
										if (index == currentId)
										{
											Log.e("fwefwefwef", "fewfwefew");
											// Hands off to the UI thread, since getData changes
											// views.
											mHandler.sendEmptyMessage(MES_REQUESTDATA);
											return;
										}
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
							}
						};
						myThread.start();
					}
					hasMoved = false;
				}
				// Returning false lets the gallery still scroll and select on the same events.
				return false;
			}
		});
		comment_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap requests at once, with no settle delay.
				getData(authors[position]);

			}
		});
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case MES_REQUESTDATA:
					// Once onDestroy has shut the executor down, a late message must not submit
					// new work, which the executor would reject.
					if (!executor.isShutdown())
						getData(authors[currentId]);
					break;
				default:
					break;
				}
			}
		};
		// findPosition falls back to 0 when the key has no entry, so the gallery then shows the
		// first portrait while the list is requested for the given key.
		comment_gallery.setSelection(findPosition(author_topic), true);
		// Needs mHandler, assigned above, because getData starts by clearing its callbacks.
		getData(author_topic);
		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View listview, int posititon, long id)
			{
				Intent intent = new Intent(CommentPersonal.this, CommentContent.class);
				// Passes the row's newsid and time plus the current gallery position to
				// CommentContent, which the parent NewsCommMain swaps in.
				intent.putExtra("newsid", listItem.get(posititon).get("newsid"));
				intent.putExtra("timestamp", listItem.get(posititon).get("time"));
				intent.putExtra("itemid", comment_gallery.getSelectedItemPosition());
				((NewsCommMain) getParent()).changeContent("CommentContent", intent);

			}
		});
		((NewsCommMain) this.getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{

				((NewsCommMain) CommentPersonal.this.getParent()).backToLastParentView("CommentPersonal");

			}
		});

	}

	/**
	 * The order must match mImageIds, since a gallery position is used as an index here. Two
	 * entries share the same key and differ only by topic, so lookups compare whole strings.
	 */
	private void initAuthors()
	{
		Resources res = getResources();
		authors = new String[] { "SHEKSIR|" + res.getString(R.string.SHEKSIR),
				"TAODONG|" + res.getString(R.string.TAODONG), "BENNYLEUNG|" + res.getString(R.string.BENNYLEUNG),
				"BENNYLEUNG|" + res.getString(R.string.BENNYLEUNG1), "DAVIDLUI|" + res.getString(R.string.DAVIDLUI),
				"LEE|" + res.getString(R.string.LEE), "MAJUN|" + res.getString(R.string.MAJUN),
				"RONALDWAN|" + res.getString(R.string.RONALDWAN), "KWOK|" + res.getString(R.string.KWOK),
				"MARKTO|" + res.getString(R.string.MARKTO), "LAI|" + res.getString(R.string.LAI),
				"SIMONLAM|" + res.getString(R.string.SIMONLAM), "LAIPING|" + res.getString(R.string.LAIPING),
				"SINHING|" + res.getString(R.string.SINHING), "MANDYLAM|" + res.getString(R.string.MANDYLAM),
				"SUNMINGCHUN|" + res.getString(R.string.SUNMINGCHUN), "WINGLUK|" + res.getString(R.string.WINGLUK),
				"ZHENGQIANQIN|" + res.getString(R.string.ZHENGQIANQIN), "CHEUNG|" + res.getString(R.string.CHEUNG),
				"WONG|" + res.getString(R.string.WONG) };
	}

	/**
	 * Exact whole-string match; returns the first matching index, or 0 when nothing matches,
	 * including a key with an empty topic.
	 */
	private int findPosition(String author)
	{
		for (int i = 0; i < authors.length; i++)
			if (authors[i].equals(author))
				return i;
		return 0;
	}

	/**
	 * Returns the topic of the first entry, in array order, whose topic text occurs anywhere in
	 * hl, or an empty string if none does; hl must not be null.
	 */
	private String getTopic(String hl)
	{
		String topic = "";
		for (int i = 0; i < authors.length; i++)
		{
			// Text after the separator; every entry has one, so index 1 exists.
			String tempTopic = authors[i].split("\\|")[1];
			if (hl.indexOf(tempTopic) >= 0)
			{
				topic = tempTopic;
				break;
			}
		}
		return topic;
	}

	/**
	 * One worker thread, so tasks run one after another in submit order, and a new one starts only
	 * after the previous has ended or been cancelled.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	String[] authors;

	private void getData(String author_topic)
	{
		// Set before the new task exists, so an older task or its posted result already counts as
		// stale.
		this.author_topic = author_topic;
		// Stops a pending display of an older result from showing the list again over the loading
		// view.
		mHandler.removeCallbacks(getDataDelayed);
		comment_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		final String author_topic_ = author_topic;
		if (future != null)
		{
			// Cancels the previous task whether or not it has started
			try
			{
				// Every task releases exactly one permit when it starts. The permit is taken
				// only if it is already there, so the UI thread never waits for that task.
				run_Semaphore.tryAcquire(0, TimeUnit.MILLISECONDS);
				// Interrupts the old task if it is running; if it has not started, it never will.
				future.cancel(true);
			}
			catch (InterruptedException e1)
			{
			}
		}
		task = new Runnable() {

			public void run()
			{
				// Released before any work so a later getData can see that this task has
				// started.
				run_Semaphore.release();
				try
				{
					String this_author_topic = author_topic_;
					// With an empty topic the split drops the trailing empty part, so index 1
					// below throws and the catch posts an empty list, which shows the no-data
					// rows.
					String[] author_topic_array = this_author_topic.split("\\|");
					// Skips the download if a newer request has replaced the field. The check is
					// repeated after the download so a slow, stale response does not post
					// its result.
					if (this_author_topic.equals(CommentPersonal.this.author_topic))
					{
						// The author part is appended to the URL from resources; the topic part
						// goes to the formatter.
						ArrayList<HashMap<String, String>> result = commentFormatter.formatCommentPersonal(ConnectionTool.getFromHttpServer(url
								+ author_topic_array[0]), author_topic_array[1]);
						if (this_author_topic.equals(CommentPersonal.this.author_topic))
							postResult(this_author_topic, result);
					}
				}
				catch (Exception e)
				{
					// Any failure, including an interrupt from cancel, posts an empty list;
					// postResult still drops it if a newer key has taken over.
					postResult(author_topic_, new ArrayList<HashMap<String, String>>());
				}

			}
		};
		future = executor.submit(task);
	}

	Semaphore semaphore = new Semaphore(0);
	Semaphore run_Semaphore = new Semaphore(0);

	private void postResult(final String author_topic, final ArrayList<HashMap<String, String>> result)
	{
		// Runs on the UI thread, so listItem and the views change only there.
		mHandler.post(new Runnable() {

			public void run()
			{
				// Checks again, since getData may have run between posting and running.
				if (author_topic.equals(CommentPersonal.this.author_topic))
				{
					listItem = result;
					processData();
				}
			}
		});
	}

	private void processData()
	{
		// Drops a display still pending from an earlier result, so only the latest result is
		// shown after the 300 ms delay.
		mHandler.removeCallbacks(getDataDelayed);
		getDataDelayed = new Runnable() {

			@Override
			public void run()
			{

				comment_listview.setVisibility(View.VISIBLE);
				fullscreen_loading_style.setVisibility(View.GONE);
				if (listItem != null)
				{
					// rowCount is set before the adapter because MyListAdapter.getCount reads it.
					rowCount = listItem.size();
					// An empty result shows a fixed three-row list from getData(), with the
					// no-data text in the middle row.
					if (rowCount > 0)
						comment_listview.setAdapter(new MyListAdapter());
					else
						comment_listview.setAdapter(new ArrayAdapter<String>(CommentPersonal.this, R.layout.no_data, getData()));
				}
			}
		};
		mHandler.postDelayed(getDataDelayed, 300);
	}

	/**
	 * A blank row on each side of the message, so the text sits in the middle of three.
	 */
	private List<String> getData()
	{
		List<String> data = new ArrayList<String>();
		data.add("");
		data.add(getResources().getString(R.string.no_data));
		data.add("");
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key goes to the grandparent activity, which decides what back and other keys do
		// here.
		return getParent().getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// shutdownNow interrupts a running download and drops queued ones; mHandler checks
		// isShutdown before making new requests.
		executor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Rows show time and headline from listItem; the count comes from rowCount, not from the list.
	 */
	class MyListAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;

		public MyListAdapter()
		{
			mInflater = LayoutInflater.from(CommentPersonal.this);
		}

		@Override
		public int getCount()
		{
			return rowCount;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			HashMap<String, String> hs = null;
			// Inflates a row only when none is recycled, and keeps its two TextViews in the tag so
			// recycled rows skip findViewById.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.comment_personal_list, null);
				holder = new ViewHolder();
				holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.comment_hl = (TextView) convertView.findViewById(R.id.comment_hl);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A position past the list leaves hs null, and the row then keeps whatever text it
			// had.
			try
			{
				hs = listItem.get(position);
			}
			catch (Exception e)
			{
			}
			if (hs != null)
			{
				holder.comment_time.setText(hs.get("time"));
				holder.comment_hl.setText(hs.get("hl"));
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView comment_time;
			TextView comment_hl;

		}
	}

	/**
	 * Gallery portraits, one for each authors entry and in the same order, so gallery position i
	 * means authors[i].
	 */
	private Integer[] mImageIds = { R.drawable.columnist01, R.drawable.iphone3_taodong_icon,
			R.drawable.iphone3_benny_icon, R.drawable.iphone3_benny_w_icon, R.drawable.iphone3_david_icon,
			R.drawable.iphone3_dennislaw_icon, R.drawable.iphone3_majun_icon, R.drawable.iphone3_ronald_icon,
			R.drawable.iphone3_sjkwok_icon, R.drawable.iphone3_markto_icon, R.drawable.iphone3_wslai_icon,
			R.drawable.iphone3_simonlam_icon, R.drawable.iphone3_conita_icon, R.drawable.iphone3_kenny_icon,
			R.drawable.iphone3_mandy_icon, R.drawable.iphone3_mcsun_icon, R.drawable.iphone3_wlchan_icon,
			R.drawable.iphone3_qqzheng_icon, R.drawable.iphone3_mwcheung_icon, R.drawable.iphone3_ymwong_icon };

	/**
	 * Adapter for a fixed table of 14 drawables; it builds a new ImageView on every call and never
	 * reuses convertView.
	 */
	class MyAdapter extends BaseAdapter
	{

		private int[] mImageIds = { R.drawable.columnist_table_01, R.drawable.columnist_table_02,
				R.drawable.columnist_table_03, R.drawable.columnist_table_04, R.drawable.columnist_table_05,
				R.drawable.columnist_table_06, R.drawable.columnist_table_07, R.drawable.columnist_table_08,
				R.drawable.columnist_table_09, R.drawable.columnist_table_10, R.drawable.columnist_table_11,
				R.drawable.columnist_table_12, R.drawable.columnist_table_13, R.drawable.columnist_table_14 };

		@Override
		public int getCount()
		{
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView iv = new ImageView(CommentPersonal.this);
			iv.setImageResource(mImageIds[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return iv;
		}
	}

	/**
	 * Set by a move of more than 10 px and cleared on the next ACTION_UP, so only the lift that
	 * ends a swipe starts the settle thread.
	 */
	boolean hasMoved;
}
