/*
 * Holds one order's details: identifiers, prices and quantities, status text, and an optional list
 * of trade rows, each a map of string keys to string values. Prices and amounts are doubles and
 * the core quantities are ints, while the later block stores values such as triggerPrice, initQty
 * and changedQty as text. Every setter stores its value without checks.
 */
package com.telvezo.struct;

import java.util.HashMap;
import java.util.List;

public class OrderDetailStruct {

	/**
	 * Kept separate from returnCode; the class never sets one from the other.
	 */
	private String errorCode	= "";
	private String returnCode	= "";
	private String refNumber	= "";
	private String orderType	= "";
	private String stockCode	= "";
	private String stockName	= "";
	/**
	 * Numeric fields default to zero, so an unset price reads 0.0 and cannot be told apart from a
	 * real zero.
	 */
	private double orderPrice	= 0.0;
	private int orderQty		= 0;
	private double avgExePrice	= 0.0;
	private int exeQty			= 0;
	private String status		= "";
	private String queueType	= "";
	private String orderDatetime	= "";
	private String stockCcy		= "";
	/**
	 * Plain counters starting at 0; nothing keeps recordIndex below totalRecord.
	 */
	private int totalRecord		= 0;
	private int recordIndex		= 0;
	/**
	 * A single execution price held apart from avgExePrice; neither is computed from the other or
	 * from tradeList.
	 */
	private double exePrice		= 0.0;
	private int tradeQty		= 0;
	private String exeTime		= "";
	private String tradeRef		= "";
	private double amount		= 0.0;
	/**
	 * Separate from orderQty, initQty and changedQty; setting one leaves the others unchanged.
	 */
	private int modifyQty		= 0;
	private String holdReleaseCondition	= "";
	private String remark		= "";
	/**
	 * The only field with no initializer, so getTradeList returns null until setTradeList is
	 * called; callers must check for null.
	 */
	private List<HashMap<String, String>> tradeList;
	
	/**
	 * These fields default to empty strings and hold numbers such as triggerPrice as text, unlike
	 * orderPrice and orderQty above.
	 */
	private String orderRefId   = "";
    private String orderSubStatus   = "";
    private String orderChannel   = "";
    private String allOrNothing   = "";
    private String condition   = "";
    private String triggerPrice   = "";
    private String initQty   = "";
    private String changedQty   = "";
    private String counterBroker   = "";

	
    public String getOrderRefId() {
        return orderRefId;
    }
    public void setOrderRefId(String orderRefId) {
        this.orderRefId = orderRefId;
    }
    public String getOrderSubStatus() {
        return orderSubStatus;
    }
    public void setOrderSubStatus(String orderSubStatus) {
        this.orderSubStatus = orderSubStatus;
    }
    public String getOrderChannel() {
        return orderChannel;
    }
    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }
    public String getAllOrNothing() {
        return allOrNothing;
    }
    public void setAllOrNothing(String allOrNothing) {
        this.allOrNothing = allOrNothing;
    }
    public String getCondition() {
        return condition;
    }
    public void setCondition(String condition) {
        this.condition = condition;
    }
    public String getTriggerPrice() {
        return triggerPrice;
    }
    public void setTriggerPrice(String triggerPrice) {
        this.triggerPrice = triggerPrice;
    }
    public String getInitQty() {
        return initQty;
    }
    public void setInitQty(String initQty) {
        this.initQty = initQty;
    }
    public String getChangedQty() {
        return changedQty;
    }
    public void setChangedQty(String changedQty) {
        this.changedQty = changedQty;
    }
    public String getCounterBroker() {
        return counterBroker;
    }
    public void setCounterBroker(String counterBroker) {
        this.counterBroker = counterBroker;
    }

	
	public String getReturnCode() {
		return returnCode;
	}


	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}


	public String getOrderType() {
		return orderType;
	}


	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}


	public String getStockCode() {
		return stockCode;
	}


	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}


	public String getStockName() {
		return stockName;
	}


	public void setStockName(String stockName) {
		this.stockName = stockName;
	}


	/**
	 * Returns the stored double as is; no rounding happens here.
	 */
	public double getOrderPrice() {
		return orderPrice;
	}


	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}


	public int getOrderQty() {
		return orderQty;
	}


	public void setOrderQty(int orderQty) {
		this.orderQty = orderQty;
	}


	public double getAvgExePrice() {
		return avgExePrice;
	}


	public void setAvgExePrice(double avgExePrice) {
		this.avgExePrice = avgExePrice;
	}


	public int getExeQty() {
		return exeQty;
	}


	public void setExeQty(int exeQty) {
		this.exeQty = exeQty;
	}


	public String getStatus() {
		return status;
	}


	/**
	 * Status is free text, and no set of allowed values is enforced.
	 */
	public void setStatus(String status) {
		this.status = status;
	}


	public String getQueueType() {
		return queueType;
	}


	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}


	public String getOrderDatetime() {
		return orderDatetime;
	}


	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}


	public String getStockCcy() {
		return stockCcy;
	}


	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}


	public int getTotalRecord() {
		return totalRecord;
	}


	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}


	public int getRecordIndex() {
		return recordIndex;
	}


	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}


	public double getExePrice() {
		return exePrice;
	}


	public void setExePrice(double exePrice) {
		this.exePrice = exePrice;
	}


	public int getTradeQty() {
		return tradeQty;
	}


	public void setTradeQty(int tradeQty) {
		this.tradeQty = tradeQty;
	}


	public String getExeTime() {
		return exeTime;
	}


	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}


	public String getTradeRef() {
		return tradeRef;
	}


	public void setTradeRef(String tradeRef) {
		this.tradeRef = tradeRef;
	}


	public double getAmount() {
		return amount;
	}


	public void setAmount(double amount) {
		this.amount = amount;
	}


	public int getModifyQty() {
		return modifyQty;
	}


	public void setModifyQty(int modifyQty) {
		this.modifyQty = modifyQty;
	}


	public String getHoldReleaseCondition() {
		return holdReleaseCondition;
	}


	public void setHoldReleaseCondition(String holdReleaseCondition) {
		this.holdReleaseCondition = holdReleaseCondition;
	}

	/**
	 * refNumber is unrelated to orderRefId and tradeRef; each has its own setter.
	 */
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}


	public String getRefNumber() {
		return refNumber;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public String getErrorCode() {
		return errorCode;
	}


	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List <HashMap <String, String>> getTradeList() {
		return tradeList;
	}


	/**
	 * Keeps the given list object rather than a copy; null is accepted and restores the unset
	 * state.
	 */
	public void setTradeList(List <HashMap <String, String>> tradeList) {
		this.tradeList = tradeList;
	}


	public String getRemark() {
		return remark;
	}


	/**
	 * Like the other text fields, the remark starts as an empty string rather than null.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
