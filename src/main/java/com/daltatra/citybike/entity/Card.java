/*
 * Read-only record of a place with name, address, phone, service text and coordinates. CardData
 * carries a list of these, and only getters exist.
 */
package com.daltatra.citybike.entity;

public class Card {

	private String name;
	private String addr;
	private String tel;
	private String service;
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public String getService() {
		return service;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
