/*
 * Pairs a reply body with the request number it answers; the number stays -1 until set.
 */
package com.telvezo.msg;

public class APIMsgResponse {
	private int reqNo	= -1;
	private String returnMsg = "";
	
	public APIMsgResponse() {
	}
	
	public int getReqNo() {
		return reqNo;
	}
	
	public void setReqNo(int reqNo) {
		this.reqNo = reqNo;
	}
	
	public String getReturnMsg() {
		return returnMsg;
	}
	
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

}
