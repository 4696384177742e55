/*
 * Mutable named point with getter and setter pairs. The coordinate fields keep their
 * underscore-split names, so any name-based mapping must use lat_itude and long_itude.
 */
package com.daltatra.citybike.entity;

public class HotAdress {

	private String name;
	private double lat_itude;
	private double long_itude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat_itude() {
		return lat_itude;
	}

	public void setLat_itude(double lat_itude) {
		this.lat_itude = lat_itude;
	}

	public double getLong_itude() {
		return long_itude;
	}

	public void setLong_itude(double long_itude) {
		this.long_itude = long_itude;
	}

}
