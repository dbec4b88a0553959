/*
 * Owns the single socket session to the quote server: connecting, logging in, loading startup
 * data, tearing down and reconnecting. initNorConnection opens the socket and builds a TCPSender
 * and a TCPReceiver thread on it. It then sends the login token and blocks on this object's
 * monitor twice, first for the static login flag and then, after BrokerNameSender asks for broker
 * names, for initdata. setProcessController must be called first, because connecting and clearing
 * both ask processorController for the heartbeat processor. reconnect, which notifyDisconnect also
 * calls, loops clearOldConnection and initConnection up to MAX_COUNT times.
 */
package com.talrotia.network.tcp;

import android.util.Log;

import com.talrotia.processor.ProcessorController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.utilities.BrokerNameSender;
import com.nortavo.android.ConnectionTool;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class TCPConnectController {
    //internal Socket object
	Socket tcpSocket = null;
    /**
     * Set true only when the socket connect and every option call succeed; when it is false,
     * initNorConnection skips the sender and receiver setup.
     */
    boolean isTobeConnected = true;

    TCPReceiver tcpReceiver;
    private static TCPConnectController tcpConnectController = null;

    //flag
    public static boolean needReconnect = true;
    /**
     * initNorConnection resets both flags to false before connecting and reads them after each
     * wait, so only a value set after that reset counts.
     */
    public static boolean login = false;
    public static boolean initdata = false;
    
    //logout reason
    public static final int LOGOUT_OTHER_USER = 1;
    public static final int LOGOUT_BY_SERVER = 2;
    public static final int LOGOUT_BY_MENU = 3;
    public static final int LOGIN_FAIL = 4;

    //TCPSender related
    TCPSender tcpSender;
    /**
     * Created with this controller and used in initNorConnection to request broker names once
     * login is seen.
     */
    BrokerNameSender bns = new BrokerNameSender(this);

    //processorController
    ProcessorController processorController;

    //heart beat related

    HeartBeatProcessor hbProcessor;
    Map seqScreenMap;

    public BrokerNameSender getBns() {
        return bns;
    }

    public void setBns(BrokerNameSender bns) {
        this.bns = bns;
    }

    private TCPConnectController() {
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static TCPConnectController getInstance() {
        if (tcpConnectController == null) {
            tcpConnectController = new TCPConnectController();
        }
        return tcpConnectController;
    }

    /**
     * Tears down in order: interrupt the receiver and give it a second, close the socket, stop
     * heartbeat counting, then drop the socket, receiver and sender references. Until a later
     * connect gets past the socket stage, getTCPSender returns null.
     */
    public void clearOldConnection() {
        login = false;
        try {
            if (tcpReceiver != null) {
                tcpReceiver.interrupt();
                Thread.currentThread().yield();
                try {
                    Thread.currentThread().sleep(1000);
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
            System.err.println("cleaning...");
            e.printStackTrace();
        } finally {
            // Because this is in finally, the socket close and reference clearing run even if the
            // interrupt step throws.
            if (tcpSocket != null) {
                try {
                    tcpSocket.close();
                    System.err.println("clearOldConection");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            hbProcessor = processorController.getHeartBeatProcessor();
            if (hbProcessor != null) {
                    hbProcessor.stopCounting();
                hbProcessor.setNetworkIndicator(2);
            }
            if (tcpReceiver != null) {
                tcpReceiver.destroy();
            }
            seqScreenMap = null;
            tcpSocket = null;
            tcpReceiver = null;
            tcpSender = null;
            System.gc();

        }
    }


    public void connect() {
        initConnection();
    }


    public TCPSender getTCPSender() {
        return this.tcpSender;
    }

    /**
     * Synchronized, so the waits inside initNorConnection hold this object's monitor; wait
     * releases the monitor while it sleeps, so another thread can notify it.
     */
    public synchronized boolean initConnection() {
        return initNorConnection();
    }

    /**
     * Returns true only when the connect, login and data stages all pass. A connect failure or a
     * bad port ends the attempt without creating a sender or receiver. A missing login or initdata
     * after its 10 s wait returns false but leaves the sender and receiver in place for
     * clearOldConnection.
     */
    public boolean initNorConnection() {
        boolean success = false;
        long t1 = 0, t2 = 0;

        try {
            login = false;
            initdata = false;

            t1 = System.currentTimeMillis();
            tcpSocket = new Socket();
            SocketAddress sa = new InetSocketAddress(ConnectionTool.ssip, Integer
                    .valueOf(ConnectionTool.ssport).intValue());
            // A timeout of 0 makes connect block with no time limit.
            tcpSocket.connect(sa, 0);
            t2 = System.currentTimeMillis();
            tcpSocket.setTcpNoDelay(true);
            tcpSocket.setSoLinger(true, 1);
            // SO_TIMEOUT 0 makes reads on this socket block with no time limit.
            tcpSocket.setSoTimeout(0);
            tcpSocket.setKeepAlive(false);
            tcpSocket.setReceiveBufferSize(10240);
            isTobeConnected = true;
            processorController.getHeartBeatProcessor().resetCounter();

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            isTobeConnected = false;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            isTobeConnected = false;
        }catch (NoRouteToHostException ex){
            isTobeConnected = false;
        } catch (ConnectException ex){
            isTobeConnected = false;
        } catch (IOException e) {
            Log.e("IOException",
                    "IOException ri");
            isTobeConnected = false;
        }

        /*
         * First, to check if connected successfully Second, to check if login
         * is successful Third, to check if reference data and session data are
         * both loaded
         */
        if (!isTobeConnected) {
            Log.i("life", "lk1");
            success = false;
        } else {
            tcpSender = new TCPSender(tcpSocket);
            tcpSender.setTCPSocket(tcpSocket);
            tcpSender.sendLoginCommand(ConnectionTool.login_token);
            processorController.getHeartBeatProcessor().resetCounter();
            tcpReceiver = new TCPReceiver(tcpSocket);
            tcpReceiver.setProcessorController(processorController);
            tcpReceiver.setTCPSocket(tcpSocket);
            tcpReceiver.setName("TCP Receive Thread");
            tcpReceiver.setTCPConnectController(this);
            tcpReceiver.start();
            long t4 = System.currentTimeMillis();
            // waiting for login response
                synchronized (this) {
                    try {
                        // wait returns when another thread notifies this object or after 10 s. The
                        // login flag is then read as it stands, so a login that arrives later
                        // counts as a failure.
                        this.wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            if (!login) {
                Log.i("life", "lk2");

                success = false;
            } else {
                //request reference data & session data
                long t5 = System.currentTimeMillis();
                    if (login) {
                        // Broker names are requested while the monitor is held. notify needs that
                        // monitor, so a notify for initdata cannot slip in between the request and
                        // the wait.
                        synchronized (this) {
                            try {
                                // request reference data & session data here by the class BrokerNameSender
                            	bns.requestBrokerNames();
								this.wait(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                long t6 = System.currentTimeMillis();
                if (!initdata) {
                    Log.i("life", "lk3");
                    success = false;
                } else {
                    success = true;
                    // Timings in milliseconds: connect is t2 - t1, the login wait is t5 - t4 and
                    // the data wait is t6 - t5.
                    System.out.println("connect : " + (t2 - t1));
                    System.out.println("Login : " + (t5 - t4));
                    System.out.println("Loading data : " + (t6 - t5));
                }
            }
        }
        return success;
    }

    /**
     * Stops the heartbeat count, then reconnects on the calling thread, which stays blocked for
     * the whole retry loop.
     */
    public void notifyDisconnect(long totalSent) {
        hbProcessor = processorController.getHeartBeatProcessor();
        if (hbProcessor != null) {
                hbProcessor.stopCounting();
            hbProcessor.setNetworkIndicator(2);
        }
        reconnect();
    }


    int reconnectCount = 0;
    static int MAX_COUNT = 3;

    public int getReconnectCount() {
        return this.reconnectCount;
    }

    /**
     * Worst case is three failed attempts. Each one runs after clearOldConnection (about 1 s when
     * a receiver exists), can spend up to 20 s in the two waits and is followed by a 15 s sleep,
     * which is 45 s of sleep in all, and one more clear runs at the end.
     */
    public boolean reconnect() {
        boolean success = false;
        // The loop stops at the first successful initConnection, so a connection made on the
        // second try skips the third.
        for (int i = 0; i < MAX_COUNT; i++) {
            clearOldConnection();
            success = initConnection();
            if (!success) {
                try {
                    Thread.currentThread().sleep(1000 * 15);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } else {
                break;
            }
        }
        if (!success) {
            clearOldConnection();
            System.err.println("It has reconnected 3 times.");
        }
        return success;
    }


    public void setProcessController(
            ProcessorController processorController) {
        this.processorController = processorController;
    }

    public static boolean isLogin() {
        return login;
    }

    public void setNeedNotifyHb(boolean isNeedNotify) {
        // Needs a connection attempt to have created tcpReceiver; before that, or after
        // clearOldConnection, tcpReceiver is null.
        this.tcpReceiver.setNeedNotifyHb(isNeedNotify);
    }
}
