/*
 * Holds one data string, read through a getter; no setter is defined.
 */
package com.daltatra.citybike.entity;

public class UserImagePath {

	private String data;

	public String getData() {
		return data;
	}

}
