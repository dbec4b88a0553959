/*
 * Screen where a logged-in user turns transaction protection on or off. The checkboxes start from
 * loginDataMap's "transactionProtection" value. Confirm sends "Y" at once; turning protection off
 * first asks for the password in a dialog. A background thread sends the setting through
 * TradeApi.sendUserSettings, parses the reply with LoginFormatter, and posts one of three result
 * codes to handler. On the main thread, handler closes the progress dialog, shows a toast and, on
 * failure, resets the checkboxes.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.android.login.LoginFormatter;
import com.telvezo.util.TradeApi;

import java.util.HashMap;

public class TransactionProtection extends Activity {
	private Button btnConfirm, btnCancel, btnBack;
	private CheckBox checkBoxOn, checkBoxOff;
	private String username, sessionId;
	private ProgressDialog dialog;
	private AlertDialog alertDialog;
	private LayoutInflater inflater;
	private TextView tvUsername;
	/**
	 * Result codes passed from the network thread to handler as Message.what.
	 */
	private final int MODIFY_ISERROR = 2;
	private final int MODIFY_ISPWDERROR = 1;
	private final int MODIFY_IS_SUCCESS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_protection);

		// Requires loginDataMap to be filled by login. setInitalPasswordProtection shows a missing
		// "transactionProtection" as on, as the order tickets treat it.
		username = ConnectionTool.loginDataMap.get("loginId");
		// sessionId is kept for sendDataToServer, which sends it with the setting.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");

		setupView();
		addListeners();

		// Assigned after addListeners, which is safe because the inflater is read only inside the
		// confirm click handler.
		inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	private void setupView() {
		btnBack = (Button) findViewById(R.id.newsContent_returnbutton);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		checkBoxOn = (CheckBox) findViewById(R.id.checkbox_on);
		checkBoxOff = (CheckBox) findViewById(R.id.checkbox_off);
		tvUsername = (TextView) findViewById(R.id.username);
		String userNameText = String.format(getResources().getString(
				R.string.transaction_protection_label_loginid_format), username);
		tvUsername.setText(userNameText);

		// Needs the checkbox fields found above; it would throw a NullPointerException if called
		// first.
		setInitalPasswordProtection();
	}

	private void addListeners() {
		// The two checkboxes act as a radio pair: clicking either one, even if it is already
		// checked, leaves exactly that one checked.
		checkBoxOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkBoxOn.setChecked(true);
				checkBoxOff.setChecked(false);
			}
		});

		checkBoxOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkBoxOff.setChecked(true);
				checkBoxOn.setChecked(false);
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBoxOff.isChecked()) {
					View dialogLayout = inflater
							.inflate(R.layout.transaction_protection_password_dialog, null);
					final EditText userPassword = (EditText) dialogLayout
							.findViewById(R.id.user_password);
					AlertDialog.Builder builder = new AlertDialog.Builder(TransactionProtection.this);
					builder.setTitle(getResources()
							.getString(R.string.transaction_protection_label_selection_off))
							.setCancelable(true)
							.setPositiveButton(getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The password is sent exactly as typed, including an
											// empty string.
											sendDataToServer(false, userPassword.getText().toString());
										}
									}
							).setView(dialogLayout)
							.setNegativeButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// alertDialog holds the most recently built password
											// dialog.
											if (alertDialog != null) {
												alertDialog.dismiss();
											}
										}
									});
					alertDialog = builder.create();
					alertDialog.show();
				} else {
					// Turning protection on needs no password, so an empty one is passed.
					sendDataToServer(true, "");
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity) TransactionProtection.this.getParent()).forMorePage(Setting.class);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity) TransactionProtection.this.getParent()).forMorePage(Setting.class);
			}
		});
	}

	private void sendDataToServer(final boolean enablePasswordProtection, final String userPassword) {
		// Shown on the main thread before the worker thread starts; every result code dismisses it
		// in handler.
		showProgressDialog();
		// send data to the server.
		new Thread() {
			@Override
			public void run() {
				String passwordProtectionKey = "TRANS_PROTECT";
				String passwordProtectionValue;
				if (enablePasswordProtection) {
					passwordProtectionValue = "Y";
				} else {
					// Turning protection off sends "N," followed by the password, for example
					// "N,abc123"; turning it on sends "Y".
					passwordProtectionValue = "N," + userPassword;
				}
				String result = TradeApi.sendUserSettings(sessionId, passwordProtectionKey, passwordProtectionValue);
				HashMap<String, String> hs = LoginFormatter.formatLoginResult(result);

				String errorCode = hs.get("errorCode");
				String returnCode = hs.get("returnCode");

				// returnCode is checked first. errorCode RTN00100 is treated as a wrong password,
				// and every other reply, including a null map value, counts as a general failure.
				if (returnCode != null && returnCode.equals("RTN00000")) {
					Message msg = Message.obtain();
					msg.what = MODIFY_IS_SUCCESS;
					handler.sendMessage(msg);
					// Update the transaction protection value.
					if (enablePasswordProtection) {
						// loginDataMap is updated only on success, so after a failure
						// setInitalPasswordProtection restores the last confirmed choice.
						ConnectionTool.loginDataMap.put("transactionProtection", "Y");
					} else {
						ConnectionTool.loginDataMap.put("transactionProtection", "N");
					}
				} else if (errorCode != null && errorCode.equals("RTN00100")) {
					Message msg = Message.obtain();
					msg.what = MODIFY_ISPWDERROR;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = MODIFY_ISERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views and show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_IS_SUCCESS:
				dismissProgressDialog();
				Toast.makeText(TransactionProtection.this, getResources().getString(R.string.transaction_protection_alert_success_msg), 1000).show();
				break;
			case MODIFY_ISPWDERROR:
				dismissProgressDialog();
				Toast.makeText(TransactionProtection.this, getResources().getString(R.string.trade_error_MCS00403), 1000).show();
				setInitalPasswordProtection();
				break;
			case MODIFY_ISERROR:
				dismissProgressDialog();
				Toast.makeText(TransactionProtection.this, getResources().getString(R.string.transaction_protection_alert_fail_msg), 1000).show();
				setInitalPasswordProtection();
				break;
			}
		}
	};

	/**
	 * One ProgressDialog is created lazily and reused for later requests.
	 */
	private void showProgressDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.transaction_protection_alert_loading));
		dialog.show();
	}

	private void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The logout dialog opens only when the activity is hosted by a
		// parent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getParent() != null) {
				((ScrollableTabActivity) this.getParent())
						.openLogoutDialogForBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// Closes any progress dialog still showing so it does not outlive the activity's window.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * A missing value or "Y" checks "on"; any other value, such as "N", checks "off".
	 */
	private void setInitalPasswordProtection() {
		if (ConnectionTool.loginDataMap.get("transactionProtection") == null
				|| ConnectionTool.loginDataMap.get("transactionProtection").equals("Y")) {
			checkBoxOn.setChecked(true);
			checkBoxOff.setChecked(false);
		} else {
			checkBoxOn.setChecked(false);
			checkBoxOff.setChecked(true);
		}
	}
}
