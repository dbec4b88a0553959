/*
 * Watches heartbeat messages and triggers a reconnect when they stop arriving. resetCounter starts
 * a daemon timer that raises a counter every period, while each received heartbeat after the first
 * lowers it. The timer task reads the counter to pick a status. When the counter reaches three,
 * the task clears the connection and reports error 1 to the tab host. The counter and timers are
 * changed under the instance lock.
 */
package com.talrotia.processor.heartbeatprocessor;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class HeartBeatProcessor extends Processor{
	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;
	
	TCPConnectController tcpConnectController;
	
	/**
	 * -1 means freshly reset; each timer tick adds one and each heartbeat subtracts one.
	 */
	int counter = -1;
	
	/**
	 * Timer period in milliseconds.
	 */
	long heartBeatP = 15000;
	
	String time;

	boolean isFirstHeartbeat = true;
	
	private static HeartBeatProcessor heartBeatProcessor;
	
	private HeartBeatProcessor(){
		
	}
	
	/**
	 * Lazily created single instance, shared through ProcessorController.
	 */
	public static HeartBeatProcessor getInstance(){
		if(heartBeatProcessor == null)
			return heartBeatProcessor = new HeartBeatProcessor();
		else
			return heartBeatProcessor;
	}
	
	public void doWhenNoData(){
		System.err.println("Reconnect by cant receiving heartbeat!");
		tcpConnectController.clearOldConnection();
		ProcessorController.processorNetError(1);
	}
	
	@Override
	public synchronized void process(Vector struct) {
		readHeader(struct);
		setNetworkIndicator(0);
		
		String heartBeatNo = null;
		try {
			if (struct != null && struct.size() > 1) {
			   heartBeatNo = (String) struct.get(1);
			} else if (struct != null && struct.size() == 1) {
			   System.out.println("heartbeat : struct.get(0) = " + (String)struct.get(0));
			} else {
			   System.out.println("heartbeat : struct.size < 1");
			}
		} catch (ArrayIndexOutOfBoundsException ade) {
			System.out.println("heartbeat : struct.size < 1");
		}

		// The first heartbeat after a reset only sets counter to -1 instead of decrementing it, so
		// counting starts from a known value.
		if (heartBeatNo != null) {
			setTime(heartBeatNo, struct);
			if (isFirstHeartbeat) {
				counter = -1;
				setNetworkIndicator(0);
				isFirstHeartbeat = false;
			} else {
				receiveHeartBeat();
			}
		}
	}

	public synchronized void receiveHeartBeat(){
		counter--;
	}
	
	public synchronized void resetCounter(){
		counter = -1;
		isFirstHeartbeat = true;
		setNetworkIndicator(0);

		stopCounting();
		if(heartbeatTimer == null)
			heartbeatTimer = new Timer(true);
		// With no heartbeats after a reset: the tick at 3 s gives 0, at 18 s 1 (status 1), at 33 s
		// 2, and at 48 s 3, which stops the timer and reconnects.
		heartbeatTask = new TimerTask(){

			@Override
			public void run() {
				synchronized(HeartBeatProcessor.this){
					counter++;
				}
				if (counter <= 0) {
					setNetworkIndicator(0);
				} else if (counter >= 3) {// waited 3 or more heartbeat periods
					setNetworkIndicator(2);
					isFirstHeartbeat = true;
					stopCounting();
					doWhenNoData();
				} else {
					setNetworkIndicator(1);
				}
			}
		};
		// First run after 3000 ms, then every heartBeatP.
		heartbeatTimer.scheduleAtFixedRate(heartbeatTask, 3000, heartBeatP);
	}
	
	/**
	 * Only status 1 has an effect, flagging the connection controller to notify; 0 and 2 do
	 * nothing.
	 */
	public void setNetworkIndicator(int status){
		switch(status){
		case 0:
			break;
		case 1:
			tcpConnectController.setNeedNotifyHb(true);
			break;
		case 2:
			break;
		}
	}

	public void setTCPConnectController(TCPConnectController tcpcConnectController){
		this.tcpConnectController = tcpcConnectController;
	}

	/**
	 * Reads the heartbeat number as epoch milliseconds and formats it as HH:mm in the default time
	 * zone. A non-numeric value leaves time unchanged.
	 */
	private void setTime(String s, Vector struct) {
		try {
			long lTime = Long.parseLong(s);
			Timestamp timestamp = new Timestamp(lTime);
			SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
			time = hm.format(timestamp);
		} catch (NumberFormatException nfe) {}
	}
	
	/**
	 * The fields are nulled because a cancelled Timer cannot be scheduled again, so resetCounter
	 * must build a new one.
	 */
	public synchronized void stopCounting(){
		counter = -1;
		if (this.heartbeatTask != null) {
			this.heartbeatTask.cancel();
		}
		if (this.heartbeatTimer != null) {
			this.heartbeatTimer.cancel();
		}
		heartbeatTask = null;
		heartbeatTimer = null;
	}
	
	public synchronized void resetCounterNum(){
		counter = -1;
	}
}
