/*
 * Robolectric tests that drive the login form through AppHost and then check the static flags left
 * on ConnectionTool and TCPConnectController, the saved preferences, and the dialogs that
 * ShadowAlertDialog records. loginPage and submit are shared with other test classes, and submit
 * never waits, so each caller adds its own waitFor or until for any reply that comes later. Every
 * test starts its own AppHost, but ConnectionTool and ShadowAlertDialog keep static state. For
 * that reason, assertions read that state right after the step that sets it, and the
 * password-state loop resets the dialog record between users.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.utilities.CryptoManager;
import com.telvezo.Activity.TradeMain;
import com.telvezo.util.MessageUtil;

/** Log in from the Home tab's trade tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/** The Login page, opened from the Home tab's trade tile. */
	static Activity loginPage(AppHost host) {
		// The trade tile is looked up on host.page(), so the test must first have the tab host and
		// then its Home page, or findViewById would find nothing to click.
		host.waitFor(ScrollableTabActivity.class);
		host.until(() -> host.page() instanceof Home);
		host.page().findViewById(R.id.home_trade).performClick();
		// There is no wait after the click, so callers get whatever page the click left showing
		// and treat it as Login.
		return host.page();
	}

	/**
	 * Fills both fields and taps confirm without waiting. Checks the form makes on the click
	 * itself can be asserted at once, while server replies need host.until.
	 */
	static void submit(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void streamingLoginOpensTheStreamingMenu() {
		AppHost host = AppHost.start();
		// User 1234567 logs in to the streaming mode, with both rights 502 and 503 and the client
		// name taken from loginDataMap.
		ScrollableTabActivity tabs = host.login("1234567", "abc123");
		host.show("streaming");
		assertTrue(host.page() instanceof Portfolio);
		assertTrue(ConnectionTool.isSSMode && TCPConnectController.login);
		// The account id is the typed user id with "iq" in front: 1234567 gives iq1234567.
		assertEquals("iq1234567", ConnectionTool.accountId);
		assertTrue(ConnectionTool.contain502 && ConnectionTool.contain503);
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		// The third child of the bottom menu carries the class name of the page it opens, so this
		// tag shows that the trade tab is in that slot.
		assertEquals(TradeMain.class.getName(), menu.getChildAt(2).getTag());
		assertEquals("CHAN TAI MAN", ConnectionTool.loginDataMap.get("clientName"));
	}

	@Test
	public void delayedLoginOpensTheDelayedMenuWithTrade() {
		AppHost host = AppHost.start();
		// User 7654321 gets the delayed mode: the Portfolio of the free package, with isBmp and
		// isLoginOn set and isSSMode clear, and trade still on the third tab.
		ScrollableTabActivity tabs = host.login("7654321", "xyz789");
		host.show("delayed");
		assertTrue(host.page() instanceof com.nortavo.free.Portfolio);
		assertTrue(ConnectionTool.isBmp && ConnectionTool.isLoginOn && !ConnectionTool.isSSMode);
		RadioGroup menu = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		assertEquals(TradeMain.class.getName(), menu.getChildAt(2).getTag());
	}

	/** Remember password and "don't show again": the next start fills the form and skips the disclaimer. */
	@Test
	public void rememberedLoginSkipsTheDisclaimerNextTime() {
		AppHost host = AppHost.start();
		Activity login = loginPage(host);
		((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(true);
		submit(login, "7654321", "xyz789");
		Disclaimer disclaimer = host.waitFor(Disclaimer.class);
		host.show("disclaimer");
		((CheckBox) disclaimer.findViewById(R.id.is_show)).setChecked(true);
		disclaimer.findViewById(R.id.disclaimer1_confirm).performClick();
		host.waitFor(ScrollableTabActivity.class);
		SharedPreferences pref = login.getSharedPreferences("PrefsETrade", 0);
		// The prefs hold the encrypted values, so both are compared with
		// CryptoManager.encryptString of the plain text rather than a fixed string.
		assertEquals(CryptoManager.encryptString("xyz789"), pref.getString("loginPWD", null));
		assertEquals(CryptoManager.encryptString("7654321"), pref.getString("userId", null));

		// A second AppHost stands for the next app start: the form comes up filled in, and
		// confirming goes straight to the logged-in tab host with no Disclaimer step in between.
		AppHost again = AppHost.start();
		login = loginPage(again);
		again.show("remembered");
		assertEquals("7654321", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("xyz789", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		login.findViewById(R.id.btn_confirm).performClick();
		again.until(() -> again.current instanceof ScrollableTabActivity && ConnectionTool.isLoginOn);
	}

	@Test
	public void theFormRefusesEmptyFieldsSymbolsAndAWrongPassword() {
		AppHost host = AppHost.start();
		Activity login = loginPage(host);
		TextView msg = (TextView) login.findViewById(R.id.tv_msg);
		// The empty-field and symbol checks run on the click itself, which is why their messages
		// are asserted with no wait.
		submit(login, "", "abc123");
		assertEquals(login.getString(R.string.login_empty_username), msg.getText().toString());
		submit(login, "1234567", "");
		assertEquals(login.getString(R.string.login_empty_password), msg.getText().toString());
		submit(login, "1234567", "abc-123");
		assertEquals(MessageUtil.getMessage("trade.error.HT00105"), msg.getText().toString());
		// A wrong password is only known from the server's reply, so the message is awaited
		// instead of asserted.
		submit(login, "1234567", "wrong1");
		String wrong = MessageUtil.getMessage("trade.error.RTN00100");
		host.until(() -> msg.getText().toString().equals(wrong));
		host.show("wrong-password");
		// After a refused login, both the confirm button and the parent's bottom menu must be
		// usable again.
		assertTrue(login.findViewById(R.id.btn_confirm).isEnabled());
		assertTrue(login.getParent().findViewById(R.id.bottomMenu).isEnabled());
		assertFalse(ConnectionTool.isLoginOn);
	}

	/** GRACELOGIN asks (later goes on), ISSUED and GRACECNT must change the password first. */
	@Test
	public void passwordStatesAskBeforeGoingOn() {
		// Each row gives user, password and a tag. The tag names the screenshot and also picks the
		// dialog string: "issued" gives R.string.issued, anything else gives R.string.gracecnt.
		String[][] users = { { "3333333", "issued333", "issued" }, { "4444444", "gracecnt444", "gracecnt" } };
		for (String[] u : users) {
			AppHost host = AppHost.start();
			submit(loginPage(host), u[0], u[1]);
			host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			host.show(u[2]);
			int text = u[2].equals("issued") ? R.string.issued : R.string.gracecnt;
			assertTrue(host.texts().contains(host.current.getString(text)));
			// The positive button of the ISSUED and GRACECNT dialogs leads only to ModifyPwd.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.waitFor(ModifyPwd.class);
			// Without the reset, the next user's wait would already pass on this user's dialog.
			ShadowAlertDialog.reset();
		}
		AppHost host = AppHost.start();
		submit(loginPage(host), "2222222", "grace222");
		// This only checks for a non-null dialog, which is enough because the loop's last reset
		// cleared the record.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(host.texts().contains(host.current.getString(R.string.grace_login)));
		// The negative button of the GRACELOGIN dialog defers the change and goes on to the
		// Disclaimer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.waitFor(Disclaimer.class);
	}

	@Test
	public void rejectingTheDisclaimerLogsOut() {
		AppHost host = AppHost.start();
		submit(loginPage(host), "7654321", "xyz789");
		Disclaimer disclaimer = host.waitFor(Disclaimer.class);
		// Rejecting raises the same logout confirmation that Settings uses, and confirming it
		// returns to Home with the user logged out.
		disclaimer.findViewById(R.id.disclaimer1_reject).performClick();
		host.show("reject");
		assertTrue(host.texts().contains(disclaimer.getString(R.string.logout_logout_req)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(ScrollableTabActivity.class);
		host.until(() -> host.page() instanceof Home);
		assertFalse(ConnectionTool.isLoginOn);
	}
}
