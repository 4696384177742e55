/*
 * Holds a response made of CMD and idx strings plus a list of QuestionList entries, matching the
 * data array in the sample comment.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class ServerList {
	/**
	 * CMD : 0 idx : 1504212037239253 data : [{"city":"苏州市","status":"未解决","city_id":0,
	 * "create_time":"2015-04-21","total":1,"question_id":16,"negative":1}]
	 */

	private String CMD;
	private String idx;
	/**
	 * Null until setData runs; getData returns this same list rather than a copy made here.
	 */
	private ArrayList<QuestionList> data;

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

	public ArrayList<QuestionList> getData() {
		return data;
	}

	public void setData(ArrayList<QuestionList> data) {
		this.data = data;
	}

}
