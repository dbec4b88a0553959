/*
 * Runs a two-step sign-in screen. It checks the typed user id and password, probes the trade API
 * version, then on a worker thread swaps the user id for a login token, and swaps that token plus
 * the password, a language letter and the device id for a session. Worker threads post integer
 * codes to handler, which updates the status text, re-enables inputs or starts the next activity.
 * The field hs carries the latest parsed response from loginT into loginStatus. loginStatus saves
 * remembered credentials, fills ConnectionTool.loginDataMap and fetches a quote token before
 * opening a streaming connection or taking a reduced path.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.android.login.LoginFormatter;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.utilities.CryptoManager;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.TradeApi;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Must run inside a ScrollableTabActivity, because onCreate casts getParent() to that type and
 * looks up its bottom menu; started on its own, that lookup fails.
 */
public class Login extends Activity {
	View parent_menu_view;
	EditText et_username, et_password;
	Button btn_confirm, btn_free_quote;
	CheckBox cb_remember;
	TextView tv_msg, tv_remember, tv_version;
	Intent intent;
	/**
	 * Holds ConnectionTool.server_category split on '|'; selectLogin compares currentIndex against
	 * its length.
	 */
	String[] sc;
	int currentIndex;
	String username, userpass;
	SharedPreferences pref, pref_lan;
	private final String TAG = "LoginActivity";

	/**
	 * Codes posted to handler. They must stay distinct because handleMessage switches on them, and
	 * any code without a case, such as ERROR_UNKNOW, falls through to the default unknown-error
	 * branch.
	 */
	private final int ERROR_NET = 1;
	private final int ERROR_PASS = 2;
	private final int SUCCESS_LOADING = 3;
	private final int SUCCESS_REDIRECT = 4;
	private final int SUCCESS = 5;
	private final int SUCCESS_BMP = 7;
	private final int ERROR_FORALL = 6;
	private final int ERROR_APIVERSION = 9;

	/**
	 * Codes for the login flow: START_LOGIN runs loginT on the main thread, and the last three
	 * carry the server's loginStatus values that need a user decision.
	 */
	private final int START_LOGIN = 10;
	private final int ERROR_FIRST_LOGIN = 11;
	private final int ERROR_ACCT_LOCK = 12;
	private final int ERROR_LOGIN = 13;
	private final int ERROR_TRADE_FORALL = 14;
	private final int ERROR_UNKNOW = 15;
	private final int GRACECNT = 16;
	private final int ISSUED = 17;
	private final int GRACELOGIN = 18;

	String globalLan, arrowColor, updateType, add_Sub;
	int timeout;
	String versionName = null, accountId = "";
	private String productId = "";
	/**
	 * Sent with the user id as "id|1.6" to ConnectionTool.login_url1 by both loginAll and loginT.
	 */
	String tradeApiVersion = "1.6";
	String errorMsg = "";
	String check502_String;
	HashMap<String, String> hs;
	/**
	 * Read per user from PrefAll under "is_show" plus the encrypted user id; a value of 2 sends
	 * the user straight to ScrollableTabActivity, and any other value goes through Disclaimer.
	 */
	int show = 0;
	/**
	 * Set true by the CHGPASS status or a confirmed dialog, which routes the finished login to
	 * ModifyPwd instead of the normal next screen.
	 */
	boolean isFirstLogin = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalLan = "0";
		arrowColor = "0";
		updateType = "1";
		timeout = 4;
		// fetch the webtrade url from seekview
		if (!ConnectionTool.isComeBack) {
			new Thread() {
				@Override
				public void run() {
					HTTPConnectController.sendGetData_GetForTrade(getResources()
							.getString(R.string.seekviewurl));
					if(ConnectionTool.hasWebTrade){
						// Webtrade Enabled
						handler.post(new Runnable() {
							@Override
							public void run() {
								// goto AboutUs
								((ScrollableTabActivity)getParent()).forHomePageSelf(AboutUsTwo.class);
							}
						});
					} 
				}
			}.start();
		}
		
		pref_lan = getBaseContext().getSharedPreferences("PrefAll", 0);
		ConnectionTool.initSetting(getBaseContext());

		setContentView(R.layout.login);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);
		btn_free_quote = (Button) findViewById(R.id.btn_free_quote);
		tv_remember = (TextView) findViewById(R.id.tv_remember);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_version = (TextView) findViewById(R.id.tv_version);

		// The bottom menu of the hosting tab activity is disabled while a login runs so the user
		// can't leave mid-request; handler re-enables it on every terminal outcome.
		parent_menu_view = ((ScrollableTabActivity) getParent())
				.findViewById(R.id.bottomMenu);
		if (ConnectionTool.isRememberPwd) {
			tv_remember.setText(R.string.login_remember);
		} else {
			tv_remember.setText(R.string.login_remember_nopwd);
		}

		// If the package lookup fails, versionName becomes empty, so the label shows the version
		// text with nothing after it.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
			Log.e("versionName = ", "" + versionName);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(TAG, "NameNotFoundException:" + nnfe.getMessage());
			versionName = "";
		}

		tv_version.setText(getBaseContext().getResources().getText(
				R.string.version)
				+ " " + versionName);

		pref = getSharedPreferences("PrefsETrade", 0);

		// A numeric user id shorter than seven digits is left-padded with zeros before login,
		// while non-numeric ids pass unchanged. Inputs are disabled before loginAll so a second
		// tap can't start a parallel request; loginAll re-enables them on any validation failure.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				final String name = et_username.getText().toString().trim();
				if(isNumeric(name) && !name.equals("")){
					int length = name.length();
					if( length < 7 ){
						String temp = name;
						// For "12345" (length 5) the loop runs for i = 7 and 6, prepending two
						// zeros to give "0012345".
						for( int i = 7; i > length; i--){
							temp = "0"+temp;
						}
						et_username.setText(temp);
					}
					et_password.clearFocus();
					et_password.requestFocus();
				}
				setEnable(false);
				loginAll();
			}
		});
		
		// Applies the same seven-digit padding when focus leaves the user id box, so the saved and
		// submitted id match what the button would produce.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String name = et_username.getText().toString().trim();
				if(!hasFocus && isNumeric(name) && !name.equals("")){
					int length = name.length();
					if( length < 7 ){
						String temp = name;
						for( int i = 7; i > length; i--){
							temp = "0"+temp;
						}
						et_username.setText(temp);
					}
					et_password.clearFocus();
					et_password.requestFocus();
				}
			}
		});

		// Enter on the password box starts a login. Returning false still lets the key reach the
		// default handling.
		et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						setEnable(false);
						loginAll();
					}
				}
				return false;
			}
		});

		// Migrates stored credentials. A plain "loginId" is removed and rewritten encrypted under
		// "userId". A plain "loginPWD" is re-encrypted only when passwords may be remembered. The
		// boxes and checkbox are then prefilled according to isRememberPwd and the saved checkbox
		// state.
		if (pref != null) {
			String username = pref.getString("loginId", null);
			String userpass = pref.getString("loginPWD", null);
			String userid = pref.getString("userId", null);
			boolean isCheckBoxChedked = pref.getBoolean("isCheckBoxChedked",
					false);
			if (username != null) {
				pref.edit().remove("loginId").commit();
				pref.edit()
						.putString("userId",
								CryptoManager.encryptString(username)).commit();
				if (userpass != null && ConnectionTool.isRememberPwd) {
					et_username.setText(username);
					et_password.setText(userpass);
					cb_remember.setChecked(true);
					pref.edit()
							.putString("loginPWD",
									CryptoManager.encryptString(userpass))
							.commit();
				} else if (isCheckBoxChedked || ConnectionTool.isRememberPwd) {
					et_username.setText(username);
					if (isCheckBoxChedked) {
						cb_remember.setChecked(true);
					} else {
						cb_remember.setChecked(false);
					}
				} else {
					cb_remember.setChecked(false);
				}
			} else {
				// Already-migrated entries are stored encrypted, so they are decrypted before
				// being shown.
				if (userid != null) {
					if (userpass != null && ConnectionTool.isRememberPwd) {
						et_username.setText(CryptoManager
								.decryptString(userid));
						et_password.setText(CryptoManager
								.decryptString(userpass));
						cb_remember.setChecked(true);
					} else if (isCheckBoxChedked || ConnectionTool.isRememberPwd) {
						et_username.setText(CryptoManager
								.decryptString(userid));
						if (isCheckBoxChedked) {
							cb_remember.setChecked(true);
						} else {
							cb_remember.setChecked(false);
						}
					} else {
						cb_remember.setChecked(false);
					}
				}
			}

			// When remembering passwords is turned off, any stored password is removed even though
			// the user id is kept.
			if (!ConnectionTool.isRememberPwd && userpass != null) {
				pref.edit().remove("loginPWD").commit();
			}
		}
		// The username and userpass fields are reset here; the same-named variables read from
		// preferences above were locals.
		sc = ConnectionTool.server_category.split("\\|");
		currentIndex = 0;
		username = "";
		userpass = "";

		// Clearing and then requesting focus on touch re-runs the focus listeners. Returning false
		// keeps normal cursor placement and keyboard behaviour.
		et_password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					et_password.clearFocus();
					et_password.requestFocus();
				}
				return false;
			}
		});
		
		et_username.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					et_username.clearFocus();
					et_username.requestFocus();
				}
				return false;
			}
		});
		
		ImageView home_logo = (ImageView) findViewById(R.id.home_logo);
		ConnectionTool.changeImageViewMatrix(this, R.drawable.home_logo, 0, 0, home_logo);
	}

	/**
	 * Returns false for every key without calling the superclass, so Activity's own key handling
	 * is skipped for this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the inputs, which a login left disabled if the user navigated away
		// mid-request.
		setEnable(true);
		popupSoftKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideSoftKeyboard();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Focuses the user id box when it is empty and the password box otherwise. toggleSoftInput
	 * flips the keyboard's visibility rather than forcing it on.
	 */
	public void popupSoftKeyboard() {
		if (et_username.getText().toString().equals("")) {
			et_username.setFocusable(true);
			et_username.requestFocus();
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			et_password.setFocusable(true);
			et_password.requestFocus();
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(et_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Maps ConnectionTool.globalLan 0 to "B", 1 to "G" and 2 to "E"; any other number gives "B",
	 * and a non-numeric value throws NumberFormatException.
	 */
	private String getLoginLan() {
		int lan = Integer.parseInt(ConnectionTool.globalLan);
		if (lan == 0) {
			return "B";
		} else if (lan == 1) {
			return "G";
		} else if (lan == 2) {
			return "E";
		} else {
			return "B";
		}
	}

	/**
	 * Resets currentIndex to 0 when index is past the end of sc (for example index 2 with two
	 * entries); both branches then run loginT.
	 */
	private void selectLogin(int index) {
		Log.e("Login selectLogin", " = " + index);
		if (index > sc.length - 1) {// index out of bound
			currentIndex = 0;
			loginT();
		} else {
			loginT();
		}
	}

	/**
	 * Checks run in a fixed order: network, empty user id, empty password, then password
	 * characters. The first failure shows its message and re-enables the inputs, and only a form
	 * that passes every check reaches the network.
	 */
	private void loginAll() {
		Resources res = getResources();
		if (!ConnectionTool.checkNet(this)) {
			tv_msg.setText(res.getString(R.string.login_error_net));
			setEnable(true);
		} else {
			et_username.setText(et_username.getText().toString().trim());
			// empty check
			if (et_username.getText().toString().equals("")) {
				et_username.requestFocus();
				tv_msg.setText(res.getText(R.string.login_empty_username));
				setEnable(true);
			} else if (et_password.getText().toString().equals("")) {
				et_password.requestFocus();
				tv_msg.setText(res.getText(R.string.login_empty_password));
				setEnable(true);
			} else { // check symble on password
				// The password may hold only ASCII letters and digits. For example "ab12" passes,
				// while "ab1!" shows the HT00105 message; the empty case never gets here.
				boolean hasSymble = et_password.getText().toString().matches("^[\\da-zA-Z]*$") ? false : true;
				if (hasSymble) {
					et_password.requestFocus();
					tv_msg.setText(MessageUtil.getMessage("trade.error.HT00105"));
					setEnable(true);
				} else {
					// Copied into fields because the worker threads that follow read username and
					// userpass rather than the widgets.
					username = et_username.getText().toString();
					userpass = et_password.getText().toString();
					show =  pref_lan.getInt("is_show" + CryptoManager.encryptString(et_username.getText().toString()),
							0);

					tv_msg.setText(res.getText(R.string.login_loading));
					// Probes the API version with the same "id|version" request. A non-empty
					// errorCode stops with ERROR_APIVERSION; otherwise START_LOGIN makes handler
					// call loginT, which starts its own thread.
					new Thread() {
						public void run() {
							String result = TradeApi.sendRequest(ConnectionTool.login_url1, username + "|" + tradeApiVersion)
									.toString();

							HashMap<String, String> hs = LoginFormatter.formatLoginResult(result);
							if (hs.get("errorCode") != null && !hs.get("errorCode").equals("")) {
								sendMessage(ERROR_APIVERSION);
							} else {
								sendMessage(START_LOGIN);
							}
						};
					}.start();
				}
			}
		}
	}

	/**
	 * Disables the hosting bottom menu until a handler case turns it back on.
	 */
	private void loginT() {
		parent_menu_view.setEnabled(false);
		new Thread() {
			public void run() {
				super.run();
				// 使用getSystemService獲取對象
				TelephonyManager mTelephonyMgr = (TelephonyManager) Login.this
				.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the phone-state permission and can return null, which string
				// concatenation then sends as the text "null".
				String imei = mTelephonyMgr.getDeviceId();
				
				String result = TradeApi.sendRequest(ConnectionTool.login_url1,
						username + "|" + tradeApiVersion).toString();
				// "posterror" is the transport-failure marker checked after each request; it maps
				// to ERROR_NET.
				if (result.equals("posterror")) {
					sendMessage(ERROR_NET);
				} else {
					hs = LoginFormatter.formatLoginResult(result);
					// Only the RTN00000 return code proceeds to the password step. Any other
					// response goes to loginStatus, which turns the contents of hs into an error
					// message.
					if (hs.containsKey("returnCode")
							&& hs.get("returnCode").length() != 0
							&& hs.get("returnCode").equals("RTN00000")) {
						String token = hs.get("loginToken");
						// Second step: the loginToken from step one is sent with the password, the
						// language letter and the device id, joined by '|'.
						String result1 = TradeApi.sendRequest(
								ConnectionTool.login_url2,
								token + "|" + userpass + "|" + getLoginLan()
								+ "|" + imei).toString();

						if (result1.equals("posterror")) {
							sendMessage(ERROR_NET);
						} else {
							hs = LoginFormatter.formatLoginResult(result1);
							// The status is stored globally. NORMAL and CHGPASS continue at once,
							// GRACELOGIN, ISSUED and GRACECNT first ask the user through a dialog,
							// and a missing status also continues.
							ConnectionTool.loginStatus = hs.get("loginStatus");
							if (ConnectionTool.loginStatus != null) {
								if (ConnectionTool.loginStatus.equals("NORMAL")) {
									loginStatus();
								} else if (ConnectionTool.loginStatus
										.equals("CHGPASS")) {
									isFirstLogin=true;
									loginStatus();
								} else if (ConnectionTool.loginStatus
										.equals("GRACELOGIN")) {
									handler.sendEmptyMessage(GRACELOGIN);
								} else if (ConnectionTool.loginStatus
										.equals("ISSUED")) {
									handler.sendEmptyMessage(ISSUED);
								} else if (ConnectionTool.loginStatus
										.equals("GRACECNT")) {
									handler.sendEmptyMessage(GRACECNT);
								}
							} else {
								loginStatus();
							}
						}
					} else {
						loginStatus();
					}
				}
			};
		}.start();
	}

	/**
	 * Sets the ConnectionTool flags for entries that are exactly "502" or "503" after trimming.
	 * For example, "502, 503" sets both; the flags are only ever set here, never cleared.
	 */
	private void check502_503() {
		String[] array = check502_String.split(",");
		for (int i = 0; i < array.length; i++) {
			String str = array[i].trim();
			if (str.equals("502")) {
				ConnectionTool.contain502 = true;
			}
			if (str.equals("503")) {
				ConnectionTool.contain503 = true;
			}
		}
	}

	/**
	 * Non-cancelable; confirming resumes the login as a password-change login. loginStatus runs on
	 * a new thread because it makes blocking network calls.
	 */
	public void openDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										isFirstLogin = true;
										loginStatus();
									}
								}).start();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The grace-login choice: confirm continues to ModifyPwd with isFirstLogin true, and cancel
	 * continues with it false. Both resume loginStatus off the main thread.
	 */
	public void openDialogNegative() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.grace_login))
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										isFirstLogin = true;
										loginStatus();
									}
								}).start();
							}
						})
				.setNegativeButton(getResources().getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										isFirstLogin = false;
										loginStatus();
									}
								}).start();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs on a worker thread and works from whatever hs holds from the last parsed response. On
	 * success it saves credentials, publishes the session data, then fetches the quote token.
	 */
	private void loginStatus() {
		if (hs.containsKey("returnCode") && hs.get("returnCode").length() != 0
				&& hs.get("returnCode").equals("RTN00000")) {
			// Clearing first removes every earlier key, including isCheckBoxChedked, so only the
			// entries written below survive.
			pref.edit().clear().commit();
			if (ConnectionTool.isRememberPwd) {
				if (cb_remember.isChecked()) {
					pref.edit()
							.putString("userId",
									CryptoManager.encryptString(username))
							.commit();
					pref.edit()
							.putString("loginPWD",
									CryptoManager.encryptString(userpass))
							.commit();
					pref.edit().putBoolean("isCheckBoxChedked", true).commit();
				} else {
					pref.edit()
							.putString("userId",
									CryptoManager.encryptString(username))
							.commit();
				}
			} else {
				if (cb_remember.isChecked()) {
					pref.edit()
							.putString("userId",
									CryptoManager.encryptString(username))
							.commit();
					pref.edit().putBoolean("isCheckBoxChedked", true).commit();
				}
			}

			// Strips quotes and brackets from the list, so ["A1","A2"] becomes A1,A2.
			String accountList = hs.get("accountList").toString()
					.replaceAll("\"", "").replace("[", "").replace("]", "");
			if (ConnectionTool.loginDataMap == null) {
				ConnectionTool.loginDataMap = new HashMap<String, String>();
			}
			ConnectionTool.loginDataMap.put("language", "B");

			ConnectionTool.loginDataMap.put("sessionId", hs.get("sessionId"));
			ConnectionTool.loginDataMap.put("clientName", hs.get("clientName"));
			ConnectionTool.loginDataMap.put("accountId", hs.get("accountId"));
			ConnectionTool.loginDataMap.put("iqLogin", hs.get("iqLogin"));
			ConnectionTool.loginDataMap.put("iqPwd", hs.get("iqPwd"));
			// Keeps the first eight characters of tradeDate; a shorter value throws
			// StringIndexOutOfBoundsException.
			ConnectionTool.loginDataMap.put("tradeDate", hs.get("tradeDate")
					.substring(0, 8));
			ConnectionTool.loginDataMap.put("goodTillDates", hs.get("goodTillDates"));
		    ConnectionTool.loginDataMap.put("transactionProtection",
					hs.get("transactionProtection"));
			ConnectionTool.loginDataMap.put("accountList", accountList);
			ConnectionTool.loginDataMap.put("allowTrade",
					hs.get("allowTrade"));
			ConnectionTool.loginDataMap.put("loginId", username);

			accountId = hs.get("accountId");
			String iqLogin = hs.get("iqLogin");
			// Falls back to the typed user id when the response has no iqLogin.
			if(iqLogin == null ||"".equals(iqLogin)){
				iqLogin = username;
			}
			String iqPwd = hs.get("iqPwd");
			String sessionId = hs.get("sessionId");
			// These locals shadow the fields and take the current box text for the intent extras
			// built below.
			final String username = et_username.getText().toString();
			final String userpass = et_password.getText().toString();

			// The reply is either "posterror", "error", or a '|'-separated string holding a uid, a
			// token and a status-code list.
			String result2 = ConnectionTool
					.getData(
							ConnectionTool.token_url + "?demo=true&uid="
									+ iqLogin + "&pwd=" + iqPwd
									+ "&ver=iq" + ConnectionTool.versionName)
					.toString();
			if (result2.equals("posterror")) {
				sendMessage(ERROR_NET);
			} else if (result2.equals("error")) {
				sendMessage(SUCCESS_LOADING);
				ConnectionTool.dl_timestamp = hs.get("timestamp");
				ConnectionTool.initBMPContainTrade(getBaseContext());
				ConnectionTool.arrowColor = arrowColor;
				ConnectionTool.updateType = updateType;
				ConnectionTool.timeout = timeout;
				sendMessage(SUCCESS_REDIRECT);
				// Chooses the next screen: ModifyPwd for a first or password-change login,
				// otherwise ScrollableTabActivity when show is 2, else Disclaimer. The intent
				// field is set before the success message is posted because handler starts it.
				if (isFirstLogin) {
					intent = new Intent(Login.this, ModifyPwd.class);
					intent.putExtra("isFirstLogin", isFirstLogin);
					intent.putExtra("sessionId", sessionId);
					intent.putExtra("pwd", userpass);
					intent.putExtra("show", show);
				} else{
					if (show == 2) {
						intent = new Intent(Login.this,
								ScrollableTabActivity.class);
					} else {
						intent = new Intent(Login.this, Disclaimer.class);
						intent.putExtra("fromNT", "true");
						intent.putExtra("username", username);
					}
				}
				sendMessage(SUCCESS_BMP);
			} else {
				// Needs at least three parts. For example, "u1|tk|502,503" gives uid "u1", token
				// "tk" and codes "502,503", while a reply with fewer parts reports ERROR_NET.
				String[] array1 = result2.split("\\|");
				if (array1.length > 2) {
					String uid = array1[0];
					String token = array1[1];
					check502_String = array1[2];
					check502_503();
					String ssipport = ConnectionTool
							.getData(
									ConnectionTool.ssip_url + "?uid=" + uid
											+ "&token=" + token).toString();
					System.out.println(ssipport);

					Log.i("life", "ssip" + ssipport.length());
					// Accepts a host:port reply under 100 characters and splits it at the first
					// colon. For example, "host:9000" gives ssip "host" and ssport "9000".
					if (ssipport.length() < 100 && ssipport.indexOf(":") >= 0) {
						ConnectionTool.ssip = ssipport.substring(0,
								ssipport.indexOf(":"));
						ConnectionTool.ssport = ssipport.substring(ssipport
								.indexOf(":") + 1);
						ConnectionTool.accountId = uid;
						ConnectionTool.login_token = token;
						ConnectionTool.token = token;
						sendMessage(SUCCESS_LOADING);
						ConnectionTool.init(getBaseContext());
						// If the connection can't be opened, ConnectionTool.destory runs before
						// ERROR_NET is reported.
						if (!ConnectionTool.initConnection()) {
							ConnectionTool.destory();
							sendMessage(ERROR_NET);
						} else {
							ConnectionTool.arrowColor = arrowColor;
							ConnectionTool.updateType = updateType;
							ConnectionTool.timeout = timeout;
							sendMessage(SUCCESS_REDIRECT);
							if (isFirstLogin) {
								intent = new Intent(Login.this, ModifyPwd.class);
								intent.putExtra("isFirstLogin",
										isFirstLogin);
								intent.putExtra("sessionId",
										sessionId);
								intent.putExtra("pwd", userpass);
								intent.putExtra("show", show);
							} else{
								if (show == 2) {
									intent = new Intent(Login.this,
											ScrollableTabActivity.class);
								} else {
									intent = new Intent(Login.this,
											Disclaimer.class);
									intent.putExtra("fromNT", "true");
									intent.putExtra("username", username);
								}
							}
							sendMessage(SUCCESS);
						}
					} else {
						sendMessage(ERROR_NET);
					}
				} else {
					sendMessage(ERROR_NET);
				}
			}
		} else {
			// Error priority: a non-empty errorMessage is shown as given, then a non-empty
			// errorCode is looked up as "trade.error." plus the code. An empty map means a network
			// failure, and anything else is unknown.
			if (!"".equals(hs.get("errorMessage"))
					&& hs.get("errorMessage") != null) {
				errorMsg = hs.get("errorMessage");
				sendMessage(ERROR_LOGIN);
			} else if (hs.containsKey("errorCode")
					&& hs.get("errorCode").length() != 0) {
				errorMsg = "trade.error." + hs.get("errorCode");
				sendMessage(ERROR_TRADE_FORALL);
			} else {
				sendMessage(hs.isEmpty() ? ERROR_NET : ERROR_UNKNOW);
			}
		}
	}

	/**
	 * Stops at the first entry containing "502". So "502,503" sets only contain502, while
	 * "503,502" sets both flags.
	 */
	private void check502() {
		String[] array = check502_String.split(",");
		for (int i = 0; i < array.length; i++) {
			Log.e("Login check502() check502_String = ", array[i] + " ");
			if (array[i].trim().equals("503")) {
				ConnectionTool.contain503 = true;
			}
			if (array[i].trim().contains("502")) {
				ConnectionTool.contain502 = true;
				break;
			}
			if (i >= array.length) {
				break;
			}
		}
	}

	/**
	 * Makes the status line visible before setting it, because every status, not only errors, is
	 * shown through here.
	 */
	private void displayError(String error) {
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText(error);
	}

	/**
	 * Lets worker threads report through handler, which runs the matching case on the main thread.
	 */
	private void sendMessage(int mes) {
		handler.sendEmptyMessage(mes);
	}
	
	/**
	 * "[0-9]*" also matches the empty string, which is why callers check for "" separately.
	 */
	public boolean isNumeric(String str){
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			return isNum.matches();
	}
	
	/**
	 * Information-only dialog; the button just closes it.
	 */
	public void openDialog(final String title, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Covers the button and both boxes but not the bottom menu, which the callers handle
	 * separately.
	 */
	private void setEnable(boolean b) {
		btn_confirm.setEnabled(b);
		et_username.setEnabled(b);
		et_password.setEnabled(b);
	}

	/**
	 * Created during construction on the main thread, so every posted code is handled on the UI
	 * thread where widgets may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_NET:// cant login response error
				displayError(getResources().getString(R.string.login_error_net));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case ERROR_PASS:
				displayError(getResources().getString(R.string.login_error_pass));
				setEnable(true);
				break;
			case SUCCESS_LOADING:
				displayError(getResources().getString(R.string.login_loading_data));
				break;
			// Terminal success on the reduced path: it prepares the menu, re-enables the bottom
			// menu, starts the prepared intent and closes this screen.
			case SUCCESS_BMP:
				ConnectionTool.initMenu_dlContainTrade();
				parent_menu_view.setEnabled(true);
				startActivity(intent);
				finish();
				currentIndex = 0;
				break;
			case SUCCESS_REDIRECT:
				displayError(getResources().getString(R.string.login_sucess_redirect));
				break;
			case SUCCESS:
				ConnectionTool.initMenu();
				currentIndex = 0;
				parent_menu_view.setEnabled(true);
				startActivity(intent);
				finish();
				break;
			case ERROR_FORALL:
				currentIndex = 0;
				displayError(getResources().getString(R.string.login_error_pass));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case ERROR_APIVERSION:
				currentIndex = 0;
				displayError(getResources().getString(R.string.checkapiversion_E));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			// Lets the version probe thread hand control back, so loginT starts its own worker
			// from the main thread.
			case START_LOGIN:
				loginT();
				break;
			case ERROR_ACCT_LOCK:
				currentIndex = 0;
				displayError("");
				openDialog(getResources().getString(R.string.login_error_title),
						errorMsg);
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case ERROR_FIRST_LOGIN:
				startActivity(new Intent(Login.this, ModifyPwd.class));
				break;
			case ERROR_LOGIN:
				displayError(errorMsg);
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case ERROR_TRADE_FORALL:
				displayError(MessageUtil.getMessage(errorMsg));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			// The three status dialogs need the UI thread, so loginT posts these codes instead of
			// opening the dialogs itself.
			case GRACECNT:
				String gracecnt = getResources().getString(R.string.gracecnt);
				openDialog(gracecnt);
				break;
			case ISSUED:
				String issued = getResources().getString(R.string.issued);
				openDialog(issued);
				break;
			case GRACELOGIN:
				openDialogNegative();
				break;
			default:
				displayError(getResources().getString(R.string.login_error_unknow));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
