package com.nortavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Opened by the tab host (for a result) when the quote feed is lost. The reconnect button tries the
 * feed again on a worker thread: on success the screen closes with RESULT_CANCELED and the tab
 * host's current page resumes and subscribes again on the new connection. The back key gives up:
 * RESULT_OK, and the tab host logs out.
 * The attempt waits for a tap rather than starting in onCreate: the tab host's onStop, which runs
 * after this screen shows, clears the feed connection.
 */
public class Reconnect extends Activity {

	Button reconnect;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1: connected; what 0: failed, the user may try again or give up.
			if (msg.what == 1) {
				ConnectionTool.isReconneting = false;
				setResult(RESULT_CANCELED);
				finish();
			} else {
				reconnect.setEnabled(true);
				Toast.makeText(Reconnect.this, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reconnect);
		reconnect = (Button) findViewById(R.id.reconnect);
		reconnect.setText(R.string.reconnect);
		reconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reconnect.setEnabled(false);
				new Thread() {
					public void run() {
						super.run();
						// The old socket and receiver are dropped before the new connection.
						ConnectionTool.destory1();
						mHandler.sendEmptyMessage(ConnectionTool.initConnection() ? 1 : 0);
					}
				}.start();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
