/*
 * Changes the logged-in user's password. onCreate reads the login id and session id from
 * ConnectionTool.loginDataMap, and the launching intent's first-login flag and "show" code. The
 * confirm button checks the three fields, then sends "session|old|new" to the server on a worker
 * thread. The worker stores any error text in errorMsg and posts a code to handler, which closes
 * the progress dialog and shows a toast; on success it calls leaveScreen. Cancel, back and success
 * all leave through leaveScreen or the tab host's Setting page, depending on isFirstLogin and
 * ConnectionTool.loginStatus.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.android.login.LoginFormatter;
import com.talrotia.processor.ProcessorController;
import com.telvezo.util.MessageUtil;
import com.telvezo.util.TradeApi;

import java.util.HashMap;

public class ModifyPwd extends Activity{

	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirm;
	private TextView tvPwd;
	private Button btnBack,btnConfirm,btnCancel;
	private  String userName;
	private  String sessionId;
	private boolean isFirstLogin;// 判断是不是第一次登录系统
	private String newPwd;
	/**
	 * The "what" codes the worker thread posts to handler, which picks the toast text and next
	 * step from them.
	 */
	private final int PWD_ISERROR = 1;
	private final int NEW_PWD_ISERROR = 2;
	private final int MODIFY_PWD_IS_SECCESS = 3;
	private final int PWD_ISERROR_FORALL = 4;
	/**
	 * Set on the worker thread before the message is posted. For PWD_ISERROR it is shown as is;
	 * for PWD_ISERROR_FORALL it is a key that MessageUtil.getMessage resolves.
	 */
	String errorMsg;
	/**
	 * Created by showProgressDialog just before the worker starts, so handler always has a dialog
	 * to cancel.
	 */
	ProgressDialog dialog ;
	/**
	 * A value of 2 makes leaveScreen open ScrollableTabActivity instead of Disclaimer.
	 */
	int show=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		userName = ConnectionTool.loginDataMap.get("loginId");
		sessionId=ConnectionTool.loginDataMap.get("sessionId");
		// Defaults to false when the launcher passed no extra; this then selects the Setting-page
		// paths in cancel and leaveScreen.
		isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
		System.out.println("isFirstLogin" + isFirstLogin);
		show = getIntent().getIntExtra("show", 0);
		// setupView must run first, because addListeners attaches to the views it fills in.
		setupView();
		addListeners();
	}

	private void setupView() {
		tvPwd = (TextView) findViewById(R.id.tvModifyPwd);
		tvPwd.setText(userName);
		etOldPwd = (EditText) this.findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) this.findViewById(R.id.etNewPwd);
		etConfirm = (EditText) this.findViewById(R.id.etConfirmPwd);
		btnBack = (Button) this.findViewById(R.id.newsContent_returnbutton);
		btnConfirm = (Button) this.findViewById(R.id.btnConfirm);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		// On first login the back button keeps its layout visibility, so the user leaves through
		// cancel or a successful change.
		if (!isFirstLogin) {
			btnBack.setVisibility(View.VISIBLE);
		}
		
		
	}

	private void addListeners() {

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a field of only spaces counts as empty.
				newPwd = etNewPwd.getText().toString().trim();
				final String etoldPwd = etOldPwd.getText().toString().trim();
				String confirmpwd = etConfirm.getText().toString().trim();

				// Checks run in this order: old, new and confirm not empty (all use the same
				// message), confirm equals new, new differs from old. Example: old "a1", new "a1",
				// confirm "a1" passes the first four and stops on the "same" toast.
				if (etoldPwd.equals("")) {
					Toast.makeText(ModifyPwd.this, getResources().getString(R.string.confirm_pwd_isNull), 1000).show();
				} else {
					if (newPwd.equals("")) {
						Toast.makeText(ModifyPwd.this, getResources().getString(R.string.confirm_pwd_isNull), 1000).show();
					} else {
						if (confirmpwd.equals("")) {
							Toast.makeText(ModifyPwd.this, getResources().getString(R.string.confirm_pwd_isNull), 1000).show();
						} else {
							if (!confirmpwd.equals(newPwd)) {
								Toast.makeText(ModifyPwd.this, getResources().getString(R.string.confirm_pwd_isError), 1000).show();
							} else {
								if (newPwd.equals(etoldPwd)) {
									Toast.makeText(ModifyPwd.this, getResources().getString(R.string.confirm_pwd_isSame), 1000).show();
								} else {
									showProgressDialog();
									// The request runs off the UI thread; results come back only
									// through handler messages.
									new Thread() {
										@Override
										public void run() {
											// Example: session "S9", old "a1", new "b2" gives
											// "S9|a1|b2". A null session becomes the text "null".
											StringBuilder sendData = new StringBuilder(String.valueOf(sessionId)).append("|").append(etoldPwd).append("|").append(newPwd);
											
											String result = TradeApi
													.sendRequest(
															ConnectionTool.login_url3,
															sendData.toString()).toString();
											HashMap<String, String> hs = LoginFormatter
													.formatLoginResult(result);

											String returnCode = hs.get("returnCode");

										
											
											
											// The order of these branches sets precedence:
											// errorMessage, then errorCode, then returnCode
											// "RTN00000". Any other reply shows the RTN00001
											// text.
											if (!"".equals(hs.get("errorMessage")) && hs.get("errorMessage") != null) {
												errorMsg = hs.get("errorMessage");
												Message msg = Message.obtain();
												msg.what = PWD_ISERROR;
												handler.sendMessage(msg);
											} else if (hs.containsKey("errorCode") && hs.get("errorCode").length()!=0) {
												
												errorMsg = "trade.error."+hs.get("errorCode");
												Message msg = Message.obtain();
												msg.what = PWD_ISERROR_FORALL;
												handler.sendMessage(msg);
											}else if("RTN00000".equals(returnCode)){
												Message msg = Message.obtain();
												msg.what = MODIFY_PWD_IS_SECCESS;
												handler.sendMessage(msg);		
											}else{
												errorMsg = "trade.error.RTN00001";
												handler.sendEmptyMessage(PWD_ISERROR_FORALL);
											}
										}

									}.start();

								}
							}
						}
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A "GRACELOGIN" status takes precedence over isFirstLogin, and cancel then
				// behaves like the back button.
				if(ConnectionTool.loginStatus.equals("GRACELOGIN")){
				
					leaveScreen();
					}else{
				
				// On first login, cancel marks ConnectionTool.isModifyPwdCancel, opens the tab
				// screen and finishes. It then clears ConnectionTool via destory2 and the
				// ProcessorController activity references.
				if (isFirstLogin) {
					ConnectionTool.isModifyPwdCancel = true;
					Intent intent = new Intent();
					ConnectionTool.initDL(ModifyPwd.this);
					intent.setClass(ModifyPwd.this, ScrollableTabActivity.class);
					startActivity(intent);
					finish();
					ConnectionTool.destory2();
					ProcessorController.activity = null;
					ProcessorController.parentActivity = null;
				} else {
					
					((ScrollableTabActivity) getParent())
							.forMorePage(Setting.class);
				}
				}
			}	
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			leaveScreen();
			}
		});

	}

	
	/**
	 * Used by the back button, a successful change and a grace-login cancel. Otherwise the parent
	 * must be a ScrollableTabActivity, because the cast fails for any other parent.
	 */
	private void leaveScreen(){
		if (isFirstLogin) {
			
			// finish does not return early, so the next screen below is still started.
			this.finish();
			if(show==2){
				Intent intent = new Intent(this,ScrollableTabActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, Disclaimer.class);
		        intent.putExtra("fromNT", "true");
		        intent.putExtra("username", userName);
				startActivity(intent);
			}
		}else {
			((ScrollableTabActivity) getParent())
			.forMorePage(Setting.class);
			System.out.println("else");
			}
	}
	
	
	private void showProgressDialog(){
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.modify_pwd_going));
		dialog.show();
	
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the dialog and toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PWD_ISERROR:
				dialog.cancel();
				Toast.makeText(ModifyPwd.this, errorMsg, 1000).show();
				break;
			case NEW_PWD_ISERROR:
				break;
			case MODIFY_PWD_IS_SECCESS:
				dialog.cancel();
				Toast.makeText(ModifyPwd.this, getResources().getString(R.string.modify_pwd_seccess), 1000).show();
				leaveScreen();
				break;
			case PWD_ISERROR_FORALL:
				dialog.cancel();
				Toast.makeText(ModifyPwd.this, MessageUtil.getMessage(errorMsg), 1000).show();
				break;
			}
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It opens the parent's logout dialog when hosted, and
		// does nothing when there is no parent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getParent() != null) {
				((ScrollableTabActivity) getParent()).openLogoutDialogForBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
