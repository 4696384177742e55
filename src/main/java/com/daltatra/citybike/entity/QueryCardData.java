/*
 * Holds a card query response: CMD, DESCRIPT and idx strings plus a list of CardInfo records.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class QueryCardData {
	private String CMD;
	private String DESCRIPT;
	private String idx;
	/**
	 * The same list that getData returns and setData replaces; it is null until set.
	 */
	private ArrayList<CardInfo> data;

	public String getDESCRIPT() {
		return DESCRIPT;
	}

	public void setDESCRIPT(String DESCRIPT) {
		this.DESCRIPT = DESCRIPT;
	}

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public ArrayList<CardInfo> getData() {
		return data;
	}

	public void setData(ArrayList<CardInfo> data) {
		this.data = data;
	}

}
