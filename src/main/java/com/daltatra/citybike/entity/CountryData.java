/*
 * Holds a bare array of strings in its data field, getter only.
 */
package com.daltatra.citybike.entity;

public class CountryData {

	private String[] data;

	public String[] getData() {
		return data;
	}

}
