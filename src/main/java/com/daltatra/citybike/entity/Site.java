/*
 * Mutable site record with name, address, in/lock/empty counts, a create time, percent, error flag
 * and coordinates. Only id, name, addr, in and the coordinates have setters.
 */
package com.daltatra.citybike.entity;

public class Site {

	private String id;
	private String name;
	private String addr;
	/**
	 * in, lock and empty are kept as strings, not numbers, so callers must parse them before doing
	 * any arithmetic.
	 */
	private String in;
	private String lock;
	private String empty;
	private String createtime;
	/**
	 * percent and is_error have no setters, so they keep the value they were filled with, or 0 by
	 * default.
	 */
	private int percent;
	private int is_error;
	private double latitude;
	private double longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public String getLock() {
		return lock;
	}

	public String getEmpty() {
		return empty;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getPercent() {
		return percent;
	}

	public int getIs_error() {
		return is_error;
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

}
