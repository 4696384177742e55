/*
 * Holds a CMD string and an info string, in the shape of the sample in its own comment.
 */
package com.daltatra.citybike.entity;

public class ServerInfo {
	/**
	 * CMD : 0 info : 成功提交问题
	 */

	private String CMD;
	private String info;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
