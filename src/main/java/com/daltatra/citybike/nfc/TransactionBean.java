/*
 * Plain mutable record of one card transaction. Time, type and amount are all stored as display
 * strings, and CardQueryAdapter puts them straight into text views, so any formatting must happen
 * before they are set.
 */
package com.daltatra.citybike.nfc;

/**
 * 交易记录
 */
public class TransactionBean {
	private String transactionTime;
	private String transactionType;
	private String transactionAmount;

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
}
