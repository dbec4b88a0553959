/*
 * Shows the logout screen and discards the shared login data. onCreate copies sessionId and
 * clientName out of ConnectionTool.loginDataMap and wires both buttons, then starts a thread that
 * empties and drops that map. The reads must come first, because once the thread runs the map may
 * already be null. Back-to-login sets ConnectionTool.isLoginAgain and opens ScrollableTabActivity;
 * exit, or the Back key, ends the whole process.
 */
package com.nortavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class LogoutActivity extends Activity {
    
    private static final String TAG = "LogoutActivity";
    
    /**
     * Copied from loginDataMap in onCreate; it stays null when the map or its key is missing.
     */
    private String sessionId = null;
    private String clientName = null;
    
    private Button btn_back_login;
    private Button btn_exit;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.logout);
        
        if (ConnectionTool.loginDataMap != null
                && ConnectionTool.loginDataMap.containsKey("sessionId")) {
            sessionId = ConnectionTool.loginDataMap
                    .get("sessionId");
        }
        if (ConnectionTool.loginDataMap != null
                && ConnectionTool.loginDataMap.containsKey("clientName")) {
            clientName = ConnectionTool.loginDataMap
                    .get("clientName");
        }
        
        // Only whether sessionId is set reaches the log, never its value; clientName is logged as
        // is.
        Log.d(TAG, "sessionId [" + (sessionId == null ? "null" : "***") + "], clientName [" + clientName + "]");
        
        btn_back_login = (Button) findViewById(R.id.btn_back_login);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        
        btn_back_login.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        
        btn_exit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        
        btn_back_login.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN makes one Enter press fire once, since the matching
                // ACTION_UP falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    goToLogin();
                    return true;
                }
                return false;
            }
        });
        
        btn_exit.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    leave();
                    return true;
                }
                return false;
            }
        });
        
        // Clears the map off the UI thread; onCreate does not wait for it, so the buttons respond
        // while it runs.
        new Thread() {
            @Override
            public void run() {
                super.run();
                logout(LogoutActivity.this.getBaseContext());
            }
        }.start();
    }
    
    private void goToLogin() {
        Intent intent = new Intent();
        // Login lives in the tab host: the logged-out host opens it from Home at once.
        ConnectionTool.loginAgain(this);
        // Set before startActivity so the flag is already true when ScrollableTabActivity is
        // launched.
        ConnectionTool.isLoginAgain = true;
        intent.setClass(LogoutActivity.this, ScrollableTabActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void leave() {
        finish();
        // Killing the process after finish also discards static state such as ConnectionTool
        // fields instead of keeping it for a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the app through leave rather than returning to an earlier activity; other
        // keys keep their default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            leave();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private void logout(Context context) {
        // An empty map is left in place rather than set to null; only a non-empty one is cleared
        // and then dropped.
        if (ConnectionTool.loginDataMap != null
                && ConnectionTool.loginDataMap.size() > 0) {
            ConnectionTool.loginDataMap.clear();
            ConnectionTool.loginDataMap = null;
        }
    }
}
