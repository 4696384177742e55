/*
 * Holds a response made of CMD and idx strings plus a list of Info records, in the shape of the
 * sample in its own comment.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class BikeInfoData {
	/**
	 * CMD : 0 idx : 1503030256686930 data : [{"times":"03-03 15:19","bikeid":"
	 * 3221918","siteid":" 32101135040702"}]
	 */

	private String CMD;
	private String idx;
	/**
	 * Null until setData is called; getData hands back this same list, so callers share it.
	 */
	private ArrayList<Info> data;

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

	public ArrayList<Info> getData() {
		return data;
	}

	public void setData(ArrayList<Info> data) {
		this.data = data;
	}

}
