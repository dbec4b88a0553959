package com.telvezo.struct;

/**
 * One order of the order book: the order part of OrderDetailStruct plus goodTillDate and
 * validityType. Strings default to "" and numbers to 0.
 */
public class OrderStruct {

	private String refNumber	= "";
	private String orderType	= "";
	private String stockCode	= "";
	private String stockName	= "";
	private double orderPrice	= 0.0;
	private int orderQty		= 0;
	private double avgExePrice	= 0.0;
	private int exeQty			= 0;
	private String status		= "";
	private String queueType	= "";
	private String orderDatetime	= "";
	private String goodTillDate	= "";
	private String validityType	= "";
	private String stockCcy		= "";
	private int recordIndex		= 0;
	private double amount		= 0.0;
	private int modifyQty		= 0;
	private String orderRefId	= "";
	private String orderSubStatus	= "";
	private String orderChannel	= "";
	private String allOrNothing	= "";
	private String condition	= "";
	private String triggerPrice	= "";
	private String initQty		= "";
	private String changedQty	= "";


	public String getRefNumber() {
		return refNumber;
	}


	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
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


	public String getGoodTillDate() {
		return goodTillDate;
	}


	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}


	public String getValidityType() {
		return validityType;
	}


	public void setValidityType(String validityType) {
		this.validityType = validityType;
	}


	public String getStockCcy() {
		return stockCcy;
	}


	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}


	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}


	public void setAmount(double amount) {
		this.amount = amount;
	}


	public void setModifyQty(int modifyQty) {
		this.modifyQty = modifyQty;
	}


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


	public void setCondition(String condition) {
		this.condition = condition;
	}


	public void setTriggerPrice(String triggerPrice) {
		this.triggerPrice = triggerPrice;
	}


	public void setInitQty(String initQty) {
		this.initQty = initQty;
	}


	public void setChangedQty(String changedQty) {
		this.changedQty = changedQty;
	}
}
