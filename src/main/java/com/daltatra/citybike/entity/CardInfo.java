/*
 * Holds one card record as seven unparsed strings, pairing a lend site and time with a back site
 * and time; QueryCardData carries a list of these.
 */
package com.daltatra.citybike.entity;

public class CardInfo {

	private String idx;
	private String cardid;
	/**
	 * The fee is kept as a string, so any arithmetic needs the caller to parse it first.
	 */
	private String fee;
	private String lendsite;
	/**
	 * Lend and back times are stored exactly as given; nothing here checks their format.
	 */
	private String lendtime;
	private String backsite;
	private String backtime;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getLendsite() {
		return lendsite;
	}

	public void setLendsite(String lendsite) {
		this.lendsite = lendsite;
	}

	public String getLendtime() {
		return lendtime;
	}

	public void setLendtime(String lendtime) {
		this.lendtime = lendtime;
	}

	public String getBacksite() {
		return backsite;
	}

	public void setBacksite(String backsite) {
		this.backsite = backsite;
	}

	public String getBacktime() {
		return backtime;
	}

	public void setBacktime(String backtime) {
		this.backtime = backtime;
	}

}
