/*
 * Drives the transaction-protection screen under Robolectric: it logs in through AppHost, opens
 * Setting, then turns protection on and off. Turning protection on needs only the confirm button.
 * Turning it off goes through a password dialog that is submitted with its positive button. Each
 * step waits, through host.until, for both the toast text and the "transactionProtection" entry of
 * ConnectionTool.loginDataMap.
 */
package com.nortavo.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Transaction protection on and off; off asks for the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionProtectionTest {
	/** Ticks "off", confirms and gives the password in the dialog. */
	private static void turnOff(AppHost host, Activity page, String password) {
		page.findViewById(R.id.checkbox_off).performClick();
		page.findViewById(R.id.btnConfirm).performClick();
		// The password dialog is taken as the latest AlertDialog, so this has to come straight
		// after the confirm click that brings it up.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.user_password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void onAndOffWithThePassword() {
		AppHost host = AppHost.start();
		Setting setting = SettingTest.openSetting(host, host.login("8888888", "prot888"));
		setting.findViewById(R.id.btn_transaction_protection).performClick();
		Activity page = host.page();
		assertTrue(page instanceof TransactionProtection);
		CheckBox on = (CheckBox) page.findViewById(R.id.checkbox_on);
		// This login starts with protection off, so the off box is ticked when the page opens.
		assertTrue(((CheckBox) page.findViewById(R.id.checkbox_off)).isChecked());
		assertTrue(host.texts().contains("8888888"));

		on.performClick();
		page.findViewById(R.id.btnConfirm).performClick();
		String saved = page.getString(R.string.transaction_protection_alert_success_msg);
		// The toast alone is not enough; the login data must also read "Y", meaning protection is
		// on.
		host.until(() -> saved.equals(ShadowToast.getTextOfLatestToast())
				&& "Y".equals(ConnectionTool.loginDataMap.get("transactionProtection")));

		// A wrong password must not turn protection off: the MCS00403 error toast appears and the
		// on box stays ticked.
		turnOff(host, page, "wrong8");
		host.until(() -> page.getString(R.string.trade_error_MCS00403).equals(ShadowToast.getTextOfLatestToast()));
		host.show("protection-wrong-password");
		assertTrue(on.isChecked());

		turnOff(host, page, "prot888");
		// With the right password, the same success message as for turning on appears, and the
		// login data changes to "N".
		host.until(() -> saved.equals(ShadowToast.getTextOfLatestToast())
				&& "N".equals(ConnectionTool.loginDataMap.get("transactionProtection")));
	}
}
