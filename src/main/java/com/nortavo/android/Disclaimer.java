/*
 * Shows a disclaimer screen that the user must accept or reject. Confirming opens
 * ScrollableTabActivity and closes this screen; if the checkbox is ticked, it first saves a
 * per-user preference. Rejecting, or pressing the back key, opens a logout confirmation dialog.
 * Confirming that dialog takes one of two paths, chosen by ConnectionTool.isLoginOn: either reset
 * the connection state and reopen ScrollableTabActivity, or finish and end the whole process.
 */
package com.nortavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.CryptoManager;

public class Disclaimer extends Activity{
	Button disclaimer1_confirm;
	Button disclaimer1_reject;
	TextView disclaimer_trade;
	SharedPreferences sPre;
	CheckBox is_show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras may be null. fromNT is only ever compared with "true", and username is only
		// used to build the preference key.
		final String fromNT = intent.getStringExtra("fromNT");
		final String username = intent.getStringExtra("username");
		setContentView(R.layout.disclaimer1);
		disclaimer1_confirm = (Button) findViewById(R.id.disclaimer1_confirm);
		is_show = (CheckBox) findViewById(R.id.is_show);
		disclaimer1_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value 2 is written only when the box is ticked. The key is "is_show" joined
				// to encryptString(username), so each user gets a separate entry, and commit()
				// writes it synchronously before navigation.
				if(is_show.isChecked()){
					sPre = getSharedPreferences("PrefAll", 0);
					sPre.edit().putInt("is_show" + CryptoManager.encryptString(username), 2).commit();
				}
				startActivity(new Intent(Disclaimer.this, ScrollableTabActivity.class));
				// Finishing here keeps the disclaimer out of the back stack once it is accepted.
				Disclaimer.this.finish();
			}
		});
		disclaimer_trade = (TextView) findViewById(R.id.disclaimer_trade);
		// The null check comes first, so a missing extra counts as "not true" and the trade notice
		// stays visible.
		if(fromNT!=null && fromNT.equals("true")){
			disclaimer_trade.setVisibility(View.GONE);
		}else{
			disclaimer_trade.setVisibility(View.VISIBLE);
		}
		
		disclaimer1_reject = (Button) findViewById(R.id.disclaimer1_reject);
		disclaimer1_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogoutDialogForBack();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {

		boolean bReturn = false;

		// Back is consumed by returning true, so the default finish never runs and the user must
		// go through the logout dialog. All other keys are passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			openLogoutDialogForBack();
			
			bReturn = true;

		} else {

			bReturn = super.onKeyDown(iKeyCode, event);
		}
		return bReturn;
	}
	
	/**
	 * With setCancelable(false), only the two buttons can close the dialog. Cancel does nothing,
	 * which leaves the disclaimer on screen.
	 */
	public void openLogoutDialogForBack(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.message))
			   .setMessage(getResources().getText(R.string.logout_logout_req))
			   .setCancelable(false)
			   .setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
					   goToLogout();
				   }
			   })
			   .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
					   
				   }
			   });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private void goToLogout(){
		Intent intent = new Intent();
		// When logged in, the app restarts at ScrollableTabActivity. Otherwise the whole process
		// is torn down.
		if(ConnectionTool.isLoginOn){
			ConnectionTool.initDL(this);
			intent.setClass(this, ScrollableTabActivity.class);
			startActivity(intent);
			finish();
			ConnectionTool.destory2();
			// The static ProcessorController references are cleared after finish(), so they no
			// longer point at this activity.
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;
		}else{
			finish();
			ConnectionTool.destory();
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;
			// killProcess ends the app immediately, so this must stay last; anything placed after
			// it would never run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
