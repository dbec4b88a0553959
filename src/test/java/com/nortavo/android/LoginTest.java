package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.telvezo.Activity.TradeMain;

/** Job 2: log in from the Home tab's trade tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	@After
	public void dropFeed() {
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
	}

	@Test
	public void streamingLoginOpensTheStreamingMenu() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		host.show("streaming");
		assertTrue(host.page() instanceof Portfolio);
		assertTrue(ConnectionTool.isSSMode);
		assertTrue(ConnectionTool.contain502);
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		assertEquals(TradeMain.class.getName(), menu.getChildAt(2).getTag());
	}

	@Test
	public void delayedLoginOpensTheDelayedMenuWithTrade() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("7654321", "xyz789");
		host.show("delayed");
		assertTrue(host.page() instanceof com.nortavo.free.Portfolio);
		assertTrue(ConnectionTool.isBmp);
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		assertEquals(TradeMain.class.getName(), menu.getChildAt(2).getTag());
	}
}
