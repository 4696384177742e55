/*
 * Wraps a list of Content entries under data, null until setData is called.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class QuestContent {
	private ArrayList<Content> data;

	public ArrayList<Content> getData() {
		return data;
	}

	public void setData(ArrayList<Content> data) {
		this.data = data;
	}
}
