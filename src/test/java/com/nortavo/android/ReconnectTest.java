package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.talrotia.network.tcp.TCPReceiver;
import com.talrotia.processor.ProcessorController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;

import stubs.StandIns;

/** The feed lost (heartbeat), Reconnect, and the daily-reconnect notice, sent by the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconnectTest extends FeedTest {
	/** Logs in and opens the streaming forex page from the More tab. */
	private static Forex_SS openForex(AppHost host) {
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
		((ListView) host.page().findViewById(R.id.list)).performItemClick(null, 4, 4);
		host.until(() -> host.page() instanceof Forex_SS
				&& ((Forex_SS) host.page()).forex_listview.getVisibility() == View.VISIBLE);
		return (Forex_SS) host.page();
	}

	/**
	 * Drops the feed and waits for the tab host to open Reconnect. The app notices by its heartbeat
	 * count (HeartBeatProcessor: a tick every 15 s, the feed's heartbeats take it down, 3 ticks
	 * without any mean the link is lost); the count is set to 2, as after two silent ticks, so that
	 * the app's next tick notices.
	 */
	private static Reconnect loseFeed(AppHost host) throws Exception {
		StandIns.feed.dropClients();
		ReflectionHelpers.setField(HeartBeatProcessor.getInstance(), "counter", 2);
		return host.waitFor(Reconnect.class);
	}

	/**
	 * Reconnect closes with a result: the tab host, paused while Reconnect was on top, gets the
	 * result and resumes (its page with it), as on a device.
	 */
	private static void closeReconnect(AppHost host, ScrollableTabActivity tabs, Reconnect reconnect) {
		host.until(reconnect::isFinishing);
		shadowOf((Activity) tabs).receiveResult(new Intent(tabs, Reconnect.class), shadowOf(reconnect).getResultCode(), null);
		new Instrumentation().callActivityOnResume(tabs);
		host.current = tabs;
	}

	@Test
	public void aLostFeedIsNoticedAndReconnectStreamsAgain() throws Exception {
		try (StandInData data = new StandInData()) {
			AppHost host = AppHost.start();
			Forex_SS forex = openForex(host);
			ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
			// streamed past one of the app's ticks, the count has not sunk below its start (so a loss is noticed in time)
			long since = System.currentTimeMillis();
			host.until(() -> System.currentTimeMillis() - since > 20000);
			assertTrue((int) ReflectionHelpers.getField(HeartBeatProcessor.getInstance(), "counter") >= -1);

			Reconnect reconnect = loseFeed(host);
			host.show("reconnect");
			new Instrumentation().callActivityOnPause(tabs);
			reconnect.reconnect.performClick();
			closeReconnect(host, tabs, reconnect);
			assertTrue(ConnectionTool.checkNetwork());

			// a change of the feed's data reaches the screen
			data.edit("forex", "USD,HKD,7.7785,", "USD,HKD,7.7790,");
			TextView bid = forex.forex_listview.getChildAt(0).findViewById(R.id.forex_list_bid);
			host.until(() -> bid.getText().toString().equals("7.7790"));
			host.show("reconnected");
		}
	}

	@Test
	public void aFailedReconnectMayBeTriedAgain() throws Exception {
		AppHost host = AppHost.start();
		openForex(host);
		Thread reader = ReflectionHelpers.getField(ConnectionTool.tcpConnectController, "tcpReceiver");
		Reconnect reconnect = loseFeed(host);
		host.until(() -> !reader.isAlive()); // the lost link's reader ends
		// the feed no longer knows the app's login token (as after the feed's restart): it refuses the login
		StandIns.feedTokens.clear();
		reconnect.reconnect.performClick();
		host.until(() -> ShadowToast.showedToast(reconnect.getString(R.string.connect_error)));
		assertTrue(reconnect.reconnect.isEnabled());
		assertFalse(reconnect.isFinishing());
	}

	/** A header whose length does not parse ends the reader: the bytes after it are not read as a message. */
	@Test
	public void aHeaderWithoutALengthEndsTheReader() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream("x,1,7\n5,1,8\nhello".getBytes("UTF-8"));
		TCPReceiver reader = new TCPReceiver(new Socket());
		reader.setProcessorController(new ProcessorController() {
			@Override
			public void processData(Vector struct) {
			}
		});
		ReflectionHelpers.setField(reader, "is", new DataInputStream(in));
		reader.run();
		assertEquals("5,1,8\nhello".length(), in.available());
	}

	@Test
	public void backOnReconnectLogsOut() throws Exception {
		AppHost host = AppHost.start();
		openForex(host);
		ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
		Reconnect reconnect = loseFeed(host);
		new Instrumentation().callActivityOnPause(tabs);
		reconnect.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closeReconnect(host, tabs, reconnect);
		host.until(() -> host.current instanceof ScrollableTabActivity && host.current != tabs);
		host.until(() -> host.page() instanceof Home);
		assertEquals(5, ((RadioGroup) host.current.findViewById(R.id.bottomMenu)).getChildCount());
	}

	@Test
	public void theDailyReconnectNoticeShowsMaintenanceAndLogsOut() throws Exception {
		AppHost host = AppHost.start();
		openForex(host);
		ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
		StandIns.feed.sendReconnectEnd();
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		host.show("maintenance");
		assertTrue(host.texts().contains(tabs.getString(R.string.sys_maintenance)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> host.current instanceof ScrollableTabActivity && host.current != tabs);
		host.until(() -> host.page() instanceof Home);
	}
}
