/*
 * Robolectric tests of each way a session ends: the Settings button, the back key, coming back
 * after the inactivity timeout, a duplicate login pushed by the feed, and LogoutActivity. The
 * shared confirmLogout helper waits for the dialog, checks its text, presses OK, and waits until a
 * new tab host instance shows Home in the five-tab logged-out menu. loginShown detects a re-login
 * by checking that Login's decor view is the first child of the tab host's content layout. The
 * timeout test calls the lifecycle callbacks through the Activity's own Instrumentation and moves
 * ConnectionTool.disconnect_start back in time, instead of waiting.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Log out; the re-login after the inactivity timeout; the duplicate login; LogoutActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {
	/** Confirms the logout dialog on screen and waits for the logged-out tab host. */
	private static void confirmLogout(AppHost host, int message) {
		// Waits for a dialog that is actually showing, not just one that exists, before its text
		// is read.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(host.texts().contains(host.current.getString(message)));
		// The tab host is captured before the click so the wait below holds only once a different
		// instance has replaced it.
		ScrollableTabActivity before = (ScrollableTabActivity) host.current;
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.until(() -> host.current != before && host.page() instanceof Home);
		assertFalse(ConnectionTool.isLoginOn);
		// The logged-out bottom menu has five children.
		assertEquals(5, ((RadioGroup) host.current.findViewById(R.id.bottomMenu)).getChildCount());
	}

	/** Home opens Login at once on a re-login: Login's page comes first in the tab host's content. */
	private static boolean loginShown(AppHost host) {
		// Returns false while another activity is current, such as during the switch to a new tab
		// host.
		if (!(host.current instanceof ScrollableTabActivity)) return false;
		ScrollableTabActivity tabs = (ScrollableTabActivity) host.current;
		// getActivity gives null until Login has been created, so the null check keeps the wait
		// from throwing.
		Activity login = tabs.activityManager.getActivity(Login.class.getName());
		return login != null
				&& ((ViewGroup) tabs.findViewById(R.id.contentViewLayout)).getChildAt(0) == login.getWindow().getDecorView();
	}

	@Test
	public void logOutFromSettingsOrByTheBackKey() {
		AppHost host = AppHost.start();
		SettingTest.openSetting(host, host.login("7654321", "xyz789")).findViewById(R.id.setting_logout).performClick();
		host.show("logout-dialog");
		confirmLogout(host, R.string.logout_logout_req);

		// Logs in again on the same host, because the first logout left it on the logged-out tab
		// host.
		ScrollableTabActivity tabs = host.login("7654321", "xyz789");
		// A full key press, down and then up, is dispatched to open the same logout dialog.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		confirmLogout(host, R.string.logout_logout_req);
	}

	/** The user leaves the app for longer than the timeout setting (30 minutes by default). */
	@Test
	public void comingBackAfterTheTimeoutLogsInAgain() {
		AppHost host = AppHost.start();
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		// One task whose top activity belongs to another package makes a check of the running
		// tasks see the app as left.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("launcher", "launcher.Home");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		// The Activity's private Instrumentation is taken by reflection so the pause, stop and
		// later restart callbacks run in the order the system uses.
		Instrumentation device = ReflectionHelpers.getField(tabs, "mInstrumentation");
		device.callActivityOnPause(tabs);
		device.callActivityOnStop(tabs);
		assertFalse(ConnectionTool.checkNetwork());

		// 31 × 60 × 1000 = 1,860,000 ms, which is one minute past the default 30-minute timeout.
		ConnectionTool.disconnect_start -= 31 * 60 * 1000; // 31 minutes away
		device.callActivityOnRestart(tabs);
		device.callActivityOnStart(tabs);
		device.callActivityOnResume(tabs);
		// Besides loginShown, the current activity must differ from the old tabs, proving the
		// re-login built a new tab host.
		host.until(() -> host.current != tabs && loginShown(host));
		host.show("relogin");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.timeout_exit)));
		assertFalse(ConnectionTool.isLoginOn);
	}

	/** The same user logs in on another device: the feed's notice logs this one out. */
	@Test
	public void aDuplicateLoginFromTheFeedLogsOut() throws Exception {
		AppHost host = AppHost.start();
		host.login("1234567", "abc123");
		// The token reply for the same account is split on "|", and its second field goes into the
		// line sent to port 18003.
		String reply = ConnectionTool.getData(ConnectionTool.token_url + "?demo=true&uid=iq1234567&pwd=iqpw1234567&ver=iq2.3")
				.toString();
		try (Socket other = new Socket("127.0.0.1", 18003)) {
			OutputStream out = other.getOutputStream();
			// ISO_8859_1 writes each character as a single byte.
			out.write(("-1,8,1,1," + reply.split("\\|")[1] + "\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// The wait stays inside try-with-resources so the second connection stays open until
			// the duplicate-login dialog is confirmed.
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			host.show("duplicate");
			confirmLogout(host, R.string.duplicate_login);
		}
	}

	@Test
	public void logoutActivityGoesBackToLoginOrExits() {
		AppHost host = AppHost.start();
		host.login("7654321", "xyz789");
		Context app = RuntimeEnvironment.getApplication();
		LogoutActivity logout = (LogoutActivity) host.open(new Intent(app, LogoutActivity.class));
		host.show("logout-activity");
		// Opening LogoutActivity ends the session, and the test waits until loginDataMap has been
		// cleared to null.
		host.until(() -> ConnectionTool.loginDataMap == null);
		logout = (LogoutActivity) host.open(new Intent(app, LogoutActivity.class)); // made again, as on a rotation
		// Back-to-login has to work on the recreated instance too, and it lands on the tab host
		// with Login shown.
		logout.findViewById(R.id.btn_back_login).performClick();
		host.until(() -> host.current instanceof ScrollableTabActivity && loginShown(host));
		assertFalse(ConnectionTool.isLoginOn);

		AppHost again = AppHost.start();
		again.login("7654321", "xyz789");
		logout = (LogoutActivity) again.open(new Intent(app, LogoutActivity.class));
		// Exit both finishes the activity and kills this process, as recorded by ShadowProcess.
		logout.findViewById(R.id.btn_exit).performClick();
		assertTrue(logout.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
