/*
 * Robolectric tests of the change-password page, reached two ways: forced at the first login and
 * opened from Settings. The change helper fills the old, new and confirm fields and taps confirm
 * without waiting. Local checks report by toast at once, while server checks are awaited with
 * host.until. After a successful change, the first-login path goes on to the Disclaimer and the
 * Settings path returns to Setting.
 */
package com.nortavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.telvezo.util.MessageUtil;

/** Change password, at the first login and from Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyPwdTest {
	/**
	 * Gives no wait, so local validation toasts can be asserted right after it returns.
	 */
	private static void change(Activity page, String old, String password, String confirm) {
		((EditText) page.findViewById(R.id.etOldPwd)).setText(old);
		((EditText) page.findViewById(R.id.etNewPwd)).setText(password);
		((EditText) page.findViewById(R.id.etConfirmPwd)).setText(confirm);
		page.findViewById(R.id.btnConfirm).performClick();
	}

	/** 1111111 logs in for the first time (CHGPASS): it must change the password before going on. */
	@Test
	public void theFirstLoginChangesThePasswordFirst() {
		AppHost host = AppHost.start();
		LoginTest.submit(LoginTest.loginPage(host), "1111111", "first111");
		ModifyPwd page = host.waitFor(ModifyPwd.class);
		host.show("first-login");
		// At the first login the return button is hidden, so the page cannot be left without
		// changing the password.
		assertEquals(View.GONE, page.findViewById(R.id.newsContent_returnbutton).getVisibility());
		change(page, "first111", "first222", "first222");
		host.waitFor(Disclaimer.class);
		assertEquals(page.getString(R.string.modify_pwd_seccess), ShadowToast.getTextOfLatestToast());

		// A fresh AppHost logging in with the new password shows that the change reached the
		// server.
		AppHost.start().login("1111111", "first222");
		assertTrue(ConnectionTool.isLoginOn);
	}

	@Test
	public void fromSettingsWithItsChecks() {
		AppHost host = AppHost.start();
		Setting setting = SettingTest.openSetting(host, host.login("5555555", "pass555"));
		setting.findViewById(R.id.btn_modifyPwd).performClick();
		Activity page = host.page();
		assertTrue(page instanceof ModifyPwd);
		// From Settings the return button is visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.newsContent_returnbutton).getVisibility());
		// Empty, mismatched and unchanged passwords are rejected on the click, before any request
		// is sent.
		change(page, "pass555", "", "");
		assertEquals(page.getString(R.string.confirm_pwd_isNull), ShadowToast.getTextOfLatestToast());
		change(page, "pass555", "pass556", "pass557");
		assertEquals(page.getString(R.string.confirm_pwd_isError), ShadowToast.getTextOfLatestToast());
		change(page, "pass555", "pass555", "pass555");
		assertEquals(page.getString(R.string.confirm_pwd_isSame), ShadowToast.getTextOfLatestToast());
		// Only the server can tell that the old password is wrong, so its message is awaited.
		change(page, "wrong55", "pass556", "pass556");
		String wrong = MessageUtil.getMessage("trade.error.RTN00100");
		host.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		host.show("modify-wrong-old");
		// A new password with a symbol is refused by the server with HT00105, the same code the
		// login form uses.
		change(page, "pass555", "Rain-2026", "Rain-2026");
		String symbol = MessageUtil.getMessage("trade.error.HT00105");
		host.until(() -> symbol.equals(ShadowToast.getTextOfLatestToast()));

		// Only a valid change brings the page back to Setting.
		change(page, "pass555", "pass556", "pass556");
		host.until(() -> host.page() instanceof Setting);
		assertEquals(page.getString(R.string.modify_pwd_seccess), ShadowToast.getTextOfLatestToast());
	}
}
