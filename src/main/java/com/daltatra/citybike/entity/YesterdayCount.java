/*
 * Holds a ride summary response: the strings CMD, iname, info, DESCRIPT and NEWSTM plus two ints,
 * COUNT and STSTUS. It has no logic beyond getters and setters.
 */
package com.daltatra.citybike.entity;

public class YesterdayCount {
	/**
	 * CMD : 0 iname : 常州市 COUNT : 14 info : 行驶统计 DESCRIPT : 恭喜您本周行驶14公里，本月已经累计行驶14公里，本年已经累计行驶14公里，已经累计行驶14公里。
	 */

	private String CMD;
	private String iname;
	/**
	 * An int, so an unset count reads as 0; the sample gives 14 next to a DESCRIPT sentence that
	 * repeats the same figure.
	 */
	private int COUNT;
	private String info;
	private String DESCRIPT;
	private String NEWSTM;
	/**
	 * An int that defaults to 0 when never set, while NEWSTM beside it stays a plain string.
	 */
	private int STSTUS;

	public int getSTSTUS() {
		return STSTUS;
	}

	public void setSTSTUS(int STSTUS) {
		this.STSTUS = STSTUS;
	}

	public String getNEWSTM() {
		return NEWSTM;
	}

	public void setNEWSTM(String NEWSTM) {
		this.NEWSTM = NEWSTM;
	}

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public int getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(int COUNT) {
		this.COUNT = COUNT;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDESCRIPT() {
		return DESCRIPT;
	}

	public void setDESCRIPT(String DESCRIPT) {
		this.DESCRIPT = DESCRIPT;
	}
}
