package com.nortavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

import com.talrotia.processor.ProcessorController;

/** Tests logged in to the quote feed. */
public abstract class FeedTest {
	/** Ends the feed, and lets the pages take what it sent last (their queues are static, and outlive the test). */
	@After
	public void dropFeed() {
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
		ProcessorController.activity = null;
		shadowOf(Looper.getMainLooper()).idle();
	}
}
