/*
 * Handles login replies by comparing the message's second element with the result codes and waking
 * threads that wait on the shared connection controller's monitor. Success also clears the
 * reconnect flag and marks the session as logged in.
 */
package com.talrotia.processor.loginprocessor;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;
import com.nortavo.android.ScrollableTabActivity;

import java.util.Vector;

public class LoginProcessor extends Processor{
	
	TCPConnectController tcpConnectController;
	
	@Override
	public void process(Vector<String> struct) {
		readHeader(struct);
		for(int i=0; i < struct.size(); i++){
			System.err.println(i + "@@" + struct.get(i));
		}
		if(struct.get(1).equals(LOGIN_FAIL)){
			System.err.println("Login fail");
			// Wakes a single waiter, whereas success below wakes all of them.
			synchronized (tcpConnectController) {
				tcpConnectController.notify();
			}
		} else if(struct.get(1).equals(LOGIN_SUCESS)){
			synchronized(tcpConnectController) {
				TCPConnectController.needReconnect = false;
				TCPConnectController.login = true;
				tcpConnectController.notifyAll();
				System.out.println("Login success");
			}
		}
		
		// Checked separately from fail and success. After waking one waiter, it posts message 0 to
		// the tab host, unlike the 1 used when heartbeats stop.
		if(struct.get(1).equals(LOGIN_DUPLICATE)){
			System.err.println("Others login");
			synchronized (tcpConnectController) {
				tcpConnectController.notify();
			}
			if(ProcessorController.parentActivity instanceof ScrollableTabActivity){
				((ScrollableTabActivity) ProcessorController.parentActivity).handler.sendEmptyMessage(0);
			}
		}
	}
	
	public void setTCPConnectController(TCPConnectController tcpConnectController){
		this.tcpConnectController = tcpConnectController;
	}
}
