/*
 * Read-only holder for a site's tid, name, location text and latitude/longitude. Only getters are
 * defined, so nothing in this class sets the fields.
 */
package com.daltatra.citybike.entity;

public class BigSiteInfo {

	private String tid;
	private String name;
	private String location;
	private double latitude;
	private double longitude;

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
