/*
 * Holds one account's balance figures as doubles plus a currency string, which callers set and
 * read with no checks on any setter. A new instance starts zeroed through clear(), and
 * getTotalBalance() derives one total from five of the stored figures.
 */
package com.telvezo.Activity;

class AccountInfo {

	/**
	 * All amounts start at 0 through clear(); only cashbalance, tvalue, t1value, t2value and
	 * overdue feed getTotalBalance().
	 */
	private double totalMarketValue, purchasePower, cashbalance, tvalue, t1value, t2value, overdue, unclearcheque,unclearcheque2,availableBalance,onHoldBalance,ledgerBalance;
	private String currency;
	
	public AccountInfo() {
		clear();
	}

	public double getUnclearcheque2() {
		return unclearcheque2;
	}

	public void setUnclearcheque2(double unclearcheque2) {
		this.unclearcheque2 = unclearcheque2;
	}

	public double getOnHoldBalance() {
		return onHoldBalance;
	}

	public void setOnHoldBalance(double onHoldBalance) {
		this.onHoldBalance = onHoldBalance;
	}

	public double getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}

	public double getLedgerBalance() {
		return ledgerBalance;
	}

	public void setLedgerBalance(double ledgerBalance) {
		this.ledgerBalance = ledgerBalance;
	}

	/**
	 * Resets every amount to 0 and the currency to an empty string rather than null, so
	 * getCurrency() on a new or cleared instance never returns null; the constructor relies on
	 * this for its starting state.
	 */
	public void clear() {
		totalMarketValue = 0;
		purchasePower = 0;
		cashbalance = 0;
		tvalue = 0;
		t1value = 0;
		t2value = 0;
		overdue = 0;
		unclearcheque = 0;
		currency = "";
		unclearcheque2 =0;
		onHoldBalance = 0;
		availableBalance = 0;
		ledgerBalance=0;
	}

	public double getTotalMarketValue() {
		return totalMarketValue;
	}

	public void setTotalMarketValue(double totalMarketValue) {
		this.totalMarketValue = totalMarketValue;
	}

	public double getPurchasePower() {
		return purchasePower;
	}

	public void setPurchasePower(double purchasePower) {
		this.purchasePower = purchasePower;
	}

	public double getCashbalance() {
		return cashbalance;
	}

	public void setCashbalance(double cashbalance) {
		this.cashbalance = cashbalance;
	}

	public double getTvalue() {
		return tvalue;
	}

	public void setTvalue(double tvalue) {
		this.tvalue = tvalue;
	}

	public double getT1value() {
		return t1value;
	}

	public void setT1value(double t1value) {
		this.t1value = t1value;
	}

	public double getT2value() {
		return t2value;
	}

	public void setT2value(double t2value) {
		this.t2value = t2value;
	}

	public double getOverdue() {
		return overdue;
	}

	public void setOverdue(double overdue) {
		this.overdue = overdue;
	}

	public double getUnclearcheque() {
		return unclearcheque;
	}

	public void setUnclearcheque(double unclearcheque) {
		this.unclearcheque = unclearcheque;
	}

	/**
	 * Adds overdue with whatever sign it holds, and leaves out market value, purchase power, both
	 * cheque figures and the available, on-hold and ledger balances. Example: 100 + 20 + 0 + 0 +
	 * (-5) gives 115.
	 */
	public double getTotalBalance() {
		return cashbalance + tvalue + t1value + t2value + overdue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
