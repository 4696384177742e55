/*
 * Login reply that holds an info string and a list of LoginInfo rows, getters only.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class LoginResult {

	private String info;
	private ArrayList<LoginInfo> data;

	public String getInfo() {
		return info;
	}

	public ArrayList<LoginInfo> getData() {
		return data;
	}

}
