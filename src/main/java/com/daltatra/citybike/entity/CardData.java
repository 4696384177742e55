/*
 * Pairs a CMD string with a list of Card records, read through getters.
 */
package com.daltatra.citybike.entity;

import java.util.List;

public class CardData {

	private String CMD;
	private List<Card> data;

	public String getCMD() {
		return CMD;
	}

	public List<Card> getData() {
		return data;
	}

}
