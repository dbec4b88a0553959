/*
 * Logs in, opens Settings from the last entry of the More tab, and changes each spinner. It then
 * checks the saved preference string, the static values in ConnectionTool, the disclaimer dialog,
 * and the language switch, which replaces the page and is recorded on the trade server. A second
 * AppHost start confirms that the language and chart mode survive a restart.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.telvezo.util.TradeApi;

import java.time.Duration;

/** The settings, kept in the preferences and applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
	/** Settings, the last entry of the More tab. */
	static Setting openSetting(AppHost host, ScrollableTabActivity tabs) {
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(4);
		ListView more = (ListView) host.page().findViewById(R.id.list);
		// The count of the More list's adapter minus one is the index of its last entry, Settings.
		int last = more.getAdapter().getCount() - 1;
		// A row view is built from the adapter with no view to reuse, so the click carries a real
		// view for that position.
		more.performItemClick(more.getAdapter().getView(last, null, more), last, last);
		// Idling for 100 ms lets the Setting page open and lay out before it is read from
		// host.page().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its row
		return (Setting) host.page();
	}

	private static void choose(Setting setting, int id, int position) {
		((Spinner) setting.findViewById(id)).setSelection(position);
		// Idling runs the spinner's selection callback, which saves and applies the setting,
		// before the next choice is made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsAreKeptAndApplied() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		Setting setting = openSetting(host, tabs);
		host.show("settings");
		choose(setting, R.id.setting_color, 1);
		choose(setting, R.id.setting_update, 0);
		choose(setting, R.id.setting_plusandminus, 1);
		choose(setting, R.id.setting_portfolio, 1);
		choose(setting, R.id.setting_timeout, 1);
		choose(setting, R.id.setting_chart_mode, 1);
		// Saving may lag behind the selections, so this waits until the whole seven-field string
		// matches.
		host.until(() -> "0|1|0|1|1|1|1".equals(setting.getSharedPreferences("PrefAll", 0).getString("Setting", "")));
		assertEquals("1", ConnectionTool.arrowColor);
		assertEquals(1, ConnectionTool.timeout);
		setting.findViewById(R.id.setting_disclaimer).performClick();
		assertTrue(host.texts().contains(setting.getString(R.string.disclaimer2)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		choose(setting, R.id.setting_language, 2);
		// Choosing a language replaces the Setting page, so the old setting reference is stale
		// after this line.
		host.until(() -> host.page() != setting);
		host.show("english");
		assertTrue(host.texts().contains("Language"));
		assertTrue(host.texts().contains("More")); // the tab bar follows too
		String session = ConnectionTool.loginDataMap.get("sessionId");
		// Polls the trade server with the session id until it reports language "E", the
		// server-side record of the switch.
		host.until(() -> TradeApi.sendRequest(ConnectionTool.trade_url + "/switch_language_url", session)
				.contains("\"language\":\"E\""));

		// A second start reads the saved preferences afresh, so the language and chart mode below
		// come from storage.
		AppHost again = AppHost.start();
		again.waitFor(ScrollableTabActivity.class);
		again.show("english-start");
		assertEquals("2", ConnectionTool.globalLan);
		assertTrue(again.texts().contains("Home"));
		assertEquals("1", ConnectionTool.chartMode);
	}
}
