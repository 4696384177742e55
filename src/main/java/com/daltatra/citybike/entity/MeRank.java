/*
 * Wraps a single Rank under data, null until setData is called.
 */
package com.daltatra.citybike.entity;

public class MeRank {
	private Rank data;

	public Rank getData() {
		return data;
	}

	public void setData(Rank data) {
		this.data = data;
	}
}
