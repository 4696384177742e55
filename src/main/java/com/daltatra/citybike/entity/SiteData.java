/*
 * Holds a CMD string and a list of SiteInfo entries, as in the data array of the sample.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class SiteData {
	/**
	 * CMD : 0 data : [{"time":"2015-01-21 03:49","usable":"28","percent":"65%","siteid":"
	 * 32101127091803","sitename":"通运市场停车场通运市场停车场","maxsite":"44"}]
	 */

	private String CMD;
	/**
	 * Null until setData is called; callers of getData share it by reference.
	 */
	private ArrayList<SiteInfo> data;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public ArrayList<SiteInfo> getData() {
		return data;
	}

	public void setData(ArrayList<SiteInfo> data) {
		this.data = data;
	}

}
