/*
 * Plain holder for a CMD and SSID string pair, each read and written through its own getter and
 * setter.
 */
package com.daltatra.citybike.entity;

public class AuthUrl {
	/**
	 * CMD : 330326 SSID : &lt;ssid&gt;
	 */

	private String CMD;
	private String SSID;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

}
