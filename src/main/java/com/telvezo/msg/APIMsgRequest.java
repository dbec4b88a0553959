/*
 * Carries one queued API call: the path and body to send, the number the queue assigns, and
 * whether the reply goes back to the stored activity. A bare instance asks for no reply.
 */
package com.telvezo.msg;

import android.app.Activity;

public class APIMsgRequest {
    private int reqNo;
    private String urlPath		= "";
    private String reqMsg		= "";
    private boolean requiredReturn = false;
    private Activity reqActivity = null;
    
    public APIMsgRequest() {
    }
    
	public String getUrlPath() {
		return urlPath;
	}
	
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	public String getReqMsg() {
		return reqMsg;
	}
	
	public void setReqMsg(String reqMsg) {
		this.reqMsg = reqMsg;
	}
	
	public boolean isRequiredReturn() {
		return requiredReturn;
	}
	
	public void setRequiredReturn(boolean requiredReturn) {
		this.requiredReturn = requiredReturn;
	}

	public int getReqNo() {
		return reqNo;
	}

	/**
	 * APIMsgThread.addQueue overwrites this with the number it assigns.
	 */
	public void setReqNo(int reqNo) {
		this.reqNo = reqNo;
	}

	public Activity getReqActivity() {
		return reqActivity;
	}

	public void setReqActivity(Activity reqActivity) {
		this.reqActivity = reqActivity;
	}
}
