/*
 * Sends queued API requests one at a time on a background worker, oldest number first, and hands
 * each reply back to the activity that asked. The static addQueue numbers a request and stores it
 * under the class lock, and run takes the head number and its request under that same lock. With
 * nothing queued, the worker sleeps up to five seconds or until notifyAPIMsgThread wakes it.
 */
package com.telvezo.msg;

import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.Activity.ClientPortfolioActivity;
import com.telvezo.Activity.OrderDetailsActivity;
import com.telvezo.Activity.TradeHistActivity;
import com.telvezo.Activity.TradeLandscapeActivity;
import com.telvezo.Activity.TradeStatusActivity;
import com.telvezo.util.TradeApi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

public class APIMsgThread extends Thread {
	public boolean isRunning = false;
	private static List<String> reqNolist	= new ArrayList<String>();
	/**
	 * Static but created by the constructor, so an instance must exist before addQueue is called;
	 * each new instance replaces the table.
	 */
	private static Hashtable<String, APIMsgRequest> receiveQueue;
	private APIMsgRequest request = null;
	private final Hashtable<String, APIMsgRequest> ownQueue;
	private String responseMsg = null;
	private static int maxReqNo		= 0;
	private static final String TAG 		= "APIMsgThread";
	private static final int WAIT_TIME	= 5000;//Wait interval.
	
	public APIMsgThread() {
		isRunning = true;
		receiveQueue	= ownQueue = new Hashtable<String, APIMsgRequest>();
		maxReqNo		= 0;
	}
	
	/**
	 * To receive all of messages from activities.
	 * 
	 */
	@Override
	public void run() {
		while (isRunning) {
			if (!reqNolist.isEmpty()) {
			    // Reset first so that a failed removal below leaves null and nothing is resent.
			    request = null;
			    try {
			        synchronized (APIMsgThread.class) {
			            // The emptiness check above runs outside this lock, so the list may be
			            // empty by now; the catches skip that round, and a number with no table
			            // entry yields null.
			            request = receiveQueue.remove(reqNolist.remove(0));
			        }
			    } catch (NoSuchElementException e) {
			    } catch (IndexOutOfBoundsException e) {}
				
				if (request != null) {
					responseMsg = TradeApi.sendRequest(request.getUrlPath(), request.getReqMsg());
					if (request.isRequiredReturn() && request.getReqActivity() != null) {
						APIMsgResponse response = new APIMsgResponse();
						response.setReqNo(request.getReqNo());
						response.setReturnMsg(responseMsg);
						
						// Each known activity type receives the response on its class-wide
						// apiMsgQueue, then an empty handler message as a signal; any other
						// activity gets nothing.
						if (request.getReqActivity() instanceof BidAskTicket) {
							BidAskTicket act = (BidAskTicket) request.getReqActivity();
							BidAskTicket.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof BidAskTicketForQuote) {
						    BidAskTicketForQuote act = (BidAskTicketForQuote) request.getReqActivity();
							BidAskTicketForQuote.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof TradeStatusActivity) {
						    TradeStatusActivity act = (TradeStatusActivity) request.getReqActivity();
							TradeStatusActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof ClientPortfolioActivity) {
						    ClientPortfolioActivity act = (ClientPortfolioActivity) request.getReqActivity();
							ClientPortfolioActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof TradeHistActivity) {
						    TradeHistActivity act = (TradeHistActivity) request.getReqActivity();
							TradeHistActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof OrderDetailsActivity) {
						    OrderDetailsActivity act = (OrderDetailsActivity) request.getReqActivity();
							OrderDetailsActivity.apiMsgQueue.enqueue(response);
							act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
						} else if (request.getReqActivity() instanceof TradeLandscapeActivity) {
                            TradeLandscapeActivity act = (TradeLandscapeActivity) request.getReqActivity();
                            TradeLandscapeActivity.apiMsgQueue.enqueue(response);
                            act.apiMsgHandler.sendMessage(act.apiMsgHandler.obtainMessage());
                        }
					}
				}
			} else {
				// Without a notify, a newly queued request waits up to the five-second timeout.
				waitAlert();
			}
		}
        // Clears only the table this instance made; reqNolist is static and keeps any numbers
        // still in it.
        ownQueue.clear();
	}
	
	/**
	 * Wait interval time.
	 */
	private synchronized void waitAlert() {
		try {
			// An interrupt just ends the wait early, and the loop then re-checks isRunning.
			wait(WAIT_TIME);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * New message has added.
	 */
	public synchronized void notifyAPIMsgThread() {
		notify();
	}
	
	/**
	 * Add a new request message to waiting queue.
	 * 
	 * @param request
	 */
    public synchronized static int addQueue(APIMsgRequest request) {
		// Numbers start at 1; Integer.MAX_VALUE is still handed out, then the counter resets so
		// the next call returns 1.
		int reqNo = ++maxReqNo;
		if (maxReqNo == Integer.MAX_VALUE) {
			maxReqNo = 0;
		}
		request.setReqNo(reqNo);
		reqNolist.add(String.valueOf(reqNo));
		receiveQueue.put(String.valueOf(reqNo), request);
		return reqNo;
	}
	
	/**
	 * Remove a message from waiting queue.
	 * 
	 * @param reqNo
	 */
	public synchronized static void removeQueue(int reqNo) {
	    if (reqNo > 0 && reqNolist.contains(String.valueOf(reqNo))) {
    		try {
    			// A String argument selects List.remove(Object), so this drops that number rather
    			// than an element by index.
    			reqNolist.remove(String.valueOf(reqNo));
    			receiveQueue.remove(String.valueOf(reqNo));
    		} catch (UnsupportedOperationException e) {}
	    }
	}
}
