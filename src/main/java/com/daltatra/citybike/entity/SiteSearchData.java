/*
 * Holds a CMD string and one SiteInfo, unlike SiteData, which holds a list; the sample shows a
 * single object.
 */
package com.daltatra.citybike.entity;

public class SiteSearchData {
	/**
	 * CMD : 0 data : {"time":"11-18 17:59","usable":"5","percent":"88%","siteid":" 32110401500227","address":"新潮路近金龙路交叉口","sitename":"新潮路金龙路","maxsite":"41"}
	 */

	private String CMD;
	private SiteInfo data;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public SiteInfo getData() {
		return data;
	}

	public void setData(SiteInfo data) {
		this.data = data;
	}

}
