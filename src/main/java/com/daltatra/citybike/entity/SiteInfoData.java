/*
 * Holds a CMD string, a single Site under data and a list of BigSiteInfo under datas. The two are
 * kept apart, and the sample above fills only data.
 */
package com.daltatra.citybike.entity;

import java.util.List;

/*{"CMD":"0","data":{"site":"阳澄湖路刘家港南二区停车场","siteid":" 32050522080221","address":"阳澄湖路刘家港南二区停车场","region":"吴中区","city":"苏州市","status":"0","count":"15","usable":"23","full":"61%"}}
 */
public class SiteInfoData {
	private String CMD;
	private Site data;
	/**
	 * Separate from data; setting one leaves the other unchanged, and each is null until set.
	 */
	private List<BigSiteInfo> datas;

	public List<BigSiteInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<BigSiteInfo> datas) {
		this.datas = datas;
	}

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public Site getData() {
		return data;
	}

	public void setData(Site data) {
		this.data = data;
	}
}
