/*
 * Runs the startup sequence: a version check, then local preference cleanup, then a hand-off to
 * ScrollableTabActivity. onCreate starts the checkVersion thread. That thread records the device
 * id and the version name in ConnectionTool and sends them to the version-check URL. Depending on
 * the reply, it either starts splashTread directly or posts a message to mHandler, which shows an
 * update dialog on the main thread. splashTread clears session keys from "PrefsETrade" and
 * rewrites stored user keys via CryptoManager. It then saves the screen metrics, finishes this
 * activity and opens the tab activity.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talrotia.android.checkversion.CheckVersionFomatter;
import com.talrotia.utilities.CryptoManager;
import com.telvezo.util.TradeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SplashScreen extends Activity{
	protected boolean _active = true;
	protected int _splashTime = 5000;
	Thread splashTread;
	/**
	 * pref is the "PrefsETrade" file holding session and login keys; pref_lan is the "PrefAll"
	 * file whose "is_show…" keys are rewritten below.
	 */
	SharedPreferences pref, pref_lan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref_lan = getBaseContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		ConnectionTool.initSetting(getBaseContext());
		ConnectionTool.initCommFile();

		setContentView(R.layout.splashscreen);

		pref = this.getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
		// Built here but never started in onCreate; it is started only from checkVersion or from a
		// dialog button. A Thread can be started only once, so each path must call start() at most
		// once.
		splashTread = new Thread() {
			@Override

			public void run() {
				try {


					// Every launch drops the previous session's values so that nothing from the
					// last login survives into this one.
					if (pref.contains("sessionId"))
						pref.edit().remove("sessionId").commit();

					if (pref.contains("language"))
						pref.edit().remove("language").commit();

					if (pref.contains("clientName"))
						pref.edit().remove("clientName").commit();

					if (pref.contains("accountId"))
						pref.edit().remove("accountId").commit();

					if (pref.contains("iqLogin"))
						pref.edit().remove("iqLogin").commit();

					if (pref.contains("iqPwd"))
						pref.edit().remove("iqPwd").commit();

					if (pref.contains("tradeDate"))
						pref.edit().remove("tradeDate").commit();

					if (pref.contains("goodTillDates"))
						pref.edit().remove("goodTillDates").commit();

					if (pref.contains("transactionProtection"))
						pref.edit().remove("transactionProtection").commit();

					if (pref.contains("accountList"))
						pref.edit().remove("accountList").commit();

					if (pref.contains("allowTrade"))
						pref.edit().remove("allowTrade").commit();

					// The saved password is kept only when ConnectionTool.isRememberPwd is set;
					// otherwise it is removed along with the session keys.
					if (!ConnectionTool.isRememberPwd) {
						if (pref.contains("loginPWD"))
							pref.edit().remove("loginPWD").commit();
					}

					String username = pref.getString("loginId", null);

					// Runs only while a plain "loginId" key exists. Because that key is removed
					// next, this step runs on at most one launch per stored login.
					if (username != null) {
						pref.edit().remove("loginId").commit();
						pref.edit().putString("userId", CryptoManager
								.encryptString(username)).commit();

						if (ConnectionTool.isRememberPwd) {
							String userpass = pref.getString("loginPWD", null);
							if (userpass != null) {
								// Overwrites loginPWD with the output of
								// CryptoManager.encryptString applied to the value just read.
								pref.edit().putString("loginPWD", CryptoManager
										.encryptString(userpass)).commit();
							}
						}
						
						if(pref_lan != null) {

							// Matching keys are gathered first and edited afterwards, so the map
							// returned by getAll is not changed while it is being iterated.
							ArrayList<String> show_key_list = null;
							try {
								Map<String, ?> map = pref_lan.getAll();
								Iterator<String> it = map.keySet().iterator();
								while(it.hasNext()) {
									String key = it.next();
									if(key.startsWith("is_show")) {
										if(show_key_list == null) {
											show_key_list = new ArrayList<String>();
										}
										show_key_list.add(key);
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
							
							if(show_key_list != null) {
								for(String show_key : show_key_list) {
									// getInt throws ClassCastException if a matching key holds a
									// non-int value. That exception reaches the outer catch, which
									// skips the remaining steps, though the finally block still
									// runs.
									int show_value = pref_lan.getInt(show_key, 0);
									// The user part of the key is re-stored in its
									// CryptoManager.encryptString form. For example, "is_showdemo"
									// becomes "is_show" plus encryptString("demo"), keeping the
									// same int value.
									String temp_username = CryptoManager.encryptString(show_key.replace("is_show", "").trim());
									pref_lan.edit().remove(show_key).commit();
									pref_lan.edit().putInt("is_show" + temp_username, show_value).commit();
								}
							}
						}
					}
					Log.e("SplashScreen", "程序入口");
					ConnectionTool.initDL(SplashScreen.this);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;
					float density = dm.density;

					// Screen width, height and density are published as ConnectionTool statics for
					// other screens to read.
					ConnectionTool.ScreenWidth = screenWidth;
					ConnectionTool.ScreenHeight = screenHeight;
					ConnectionTool.density = density;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not any step above threw, so the app always moves on to the
					// tab activity once splashTread starts.
					finish();

					startActivity(new Intent(SplashScreen.this,ScrollableTabActivity.class));
				}
			}
		};

		Thread checkVersion = new Thread() {
			@Override
			public void run() {
				ConnectionTool.initURL();
				CheckVersionFomatter cf = new CheckVersionFomatter();

				try {
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
							Context.TELEPHONY_SERVICE);
					// Devices with no phone radio, devices whose lookup throws, and devices whose
					// id comes back null all report the id "TAB".
					if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
						ConnectionTool.imei = "TAB";
					} else {
						ConnectionTool.imei = mTelephonyMgr.getDeviceId();
					}
				} catch (Exception e) {
					ConnectionTool.imei = "TAB";
				}
				if (ConnectionTool.imei == null) {
					ConnectionTool.imei = "TAB";
				}

				String version = "1.1.0";
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					version = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(SplashScreen.this.getClass().getName(),
							"NameNotFound,will use 1.1.0");
				}
				ConnectionTool.versionName = version;
				// The request body has the form "ANP|<versionName>|<imei>", for example
				// "ANP|1.1.0|TAB".
				String inPars = "ANP|" + version + "|" + ConnectionTool.imei;
				String result = TradeApi.sendRequest(
						ConnectionTool.checkVersion_url, inPars).toString();
				HashMap<String, String> hs = cf.formatVersion(result);
				// RTN00005 in errorCode leads to the forced-update dialog (message 0). An empty
				// errorCode together with returnCode RTN00006 leads to the optional-update dialog
				// (message 1). Every other reply, including a missing errorCode, goes straight to
				// splashTread.
				if (hs.get("errorCode") != null) {
					if (hs.get("errorCode").equals("RTN00005")) {//need to update version

						// Dialogs must be shown on the main thread, so this worker thread only
						// posts a code to mHandler.
						mHandler.sendEmptyMessage(0);
					} else if (hs.get("errorCode").equals("") && hs.get("returnCode") != null &&
							hs.get("returnCode").equals("RTN00006")) {
						mHandler.sendEmptyMessage(1);
					} else if (hs.get("errorCode").equals("") && hs.get("returnCode") != null &&
							hs.get("returnCode").equals("RTN00000")) {//ok
						splashTread.start();
					} else {
						splashTread.start();
					}
				} else {
					splashTread.start();
				}
			}
		};

		checkVersion.start();
	}

	/**
	 * Any key press ends the activity and kills the whole process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Called for every message, so it runs before either dialog is built.
			ConnectionTool.initLanBeforeCheckVersion(SplashScreen.this);
			switch (msg.what) {
			case 0:
				openDialog();
				break;
			case 1:
				openDialogNegative();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Optional-update dialog. Confirm opens the store page for this package and finishes. If no
	 * store is installed, or the launch throws, a toast appears and startup continues via
	 * splashTread. Cancel also continues startup.
	 */
	public void openDialogNegative() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
		builder.setTitle(getResources().getText(R.string.checkversion_title))
		.setMessage(getResources().getText(R.string.checkversion_D))
		.setCancelable(false)
		.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(isMarketAppInstalled()){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getPackageName())));
						finish();
					} catch (Exception e) {
						Toast.makeText(SplashScreen.this,
								R.string.updateversion_F1, Toast.LENGTH_LONG)
								.show();
						splashTread.start();
					}
				} else {
					Toast.makeText(SplashScreen.this,
							R.string.updateversion_F, Toast.LENGTH_LONG)
							.show();
					splashTread.start();
				}
			}
		}).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				splashTread.start();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Forced-update dialog. It has no cancel button and cannot be dismissed, and every confirm
	 * path ends in finish() without starting splashTread, so the app cannot continue past this
	 * point.
	 */
	public void openDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
		builder.setTitle(getResources().getText(R.string.checkversion_title))
		.setMessage(getResources().getText(R.string.checkversion_N))
		.setCancelable(false)
		.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(isMarketAppInstalled()){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getPackageName())));
						finish();
					} catch (Exception e) {
						Toast.makeText(SplashScreen.this,
								R.string.updateversion_F1, Toast.LENGTH_LONG)
								.show();
						finish();
					}
				} else {
					Toast.makeText(SplashScreen.this,
							R.string.updateversion_F, Toast.LENGTH_LONG)
							.show();
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Walks the full installed-package list and returns true once it finds the package name
	 * com.android.vending.
	 */
	private boolean isMarketAppInstalled() {
		boolean exsit = false;
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			String packageName = pi.packageName;
			if (packageName.equals("com.android.vending")) {
				exsit = true;
				break;
			}
		}
		return exsit;
	}
}
