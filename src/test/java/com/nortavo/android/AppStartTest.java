/*
 * Robolectric tests of startup driven through AppHost, each saving screenshots through show. One
 * test follows the launcher to the tab host with the logged-out menu and its More list. The others
 * set the installed version name and check the update prompt against the server's version range.
 * Below the oldest allowed version the prompt offers no way past and confirming ends the app; an
 * older but allowed version may skip the prompt and go on to the tab host.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, from the launcher to the tab host with the logged-out menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	@Test
	public void startsAtTheTabHostWithTheLoggedOutMenu() {
		AppHost host = AppHost.start();
		host.show("splash");
		ScrollableTabActivity tabs = host.waitFor(ScrollableTabActivity.class);
		host.show("tab-host");
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		// The logged-out bottom menu has five entries, with Home shown first.
		assertEquals(5, menu.getChildCount());
		assertTrue(host.page() instanceof Home);

		// RadioGroup.check takes a view id, so this selects the button whose id is 4, the More tab
		// here.
		menu.check(4);
		host.show("more");
		ListView more = (ListView) host.page().findViewById(R.id.list);
		assertEquals(6, more.getAdapter().getCount());
		assertTrue(host.texts().contains(tabs.getString(R.string.setting))); // in the tab bar's language
	}

	/** The stand-in's data: latest 1.1.0, oldest allowed 1.0.0. */
	private static AppHost startAsVersion(String version) {
		Context app = RuntimeEnvironment.getApplication();
		// Must be set before AppHost.start, because the version is checked as the app launches.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		return AppHost.start();
	}

	@Test
	public void aVersionBelowTheOldestAllowedMustUpdate() {
		AppHost host = startAsVersion("0.9.0");
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		host.show("forced-update");
		assertTrue(host.texts().contains(host.current.getString(R.string.checkversion_N)));
		// A forced update hides the negative button, so the prompt cannot be dismissed.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> host.current.isFinishing());
		// Confirming finishes the activity without starting any other one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anOlderAllowedVersionMayGoOn() {
		AppHost host = startAsVersion("1.0.5");
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		host.show("optional-update");
		assertTrue(host.texts().contains(host.current.getString(R.string.checkversion_D)));

		// The negative button skips the optional update, and startup then reaches the tab host.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.waitFor(ScrollableTabActivity.class);
	}
}
