/*
 * Mutable site summary with id, name, address, coordinates, fill percent and an error flag. It
 * prints all fields for logging.
 */
package com.daltatra.citybike.entity;

public class SiteInfo {

	private String id;
	private String sitename;
	private String address;
	private double latitude;
	private double longitude;
	private int percent;
	/**
	 * is_error is the only field without a setter, so it defaults to 0 unless it is filled from
	 * outside.
	 */
	private int is_error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getIs_error() {
		return is_error;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order for logging. Doubles use Java's default text
		// form, so a whole-number latitude prints as, for example, 34.0.
		return "SiteInfo [id=" + id + ", sitename=" + sitename + ", address="
				+ address + ", latitude=" + latitude + ", longitude="
				+ longitude + ", percent=" + percent + ", is_error=" + is_error
				+ "]";
	}

}
