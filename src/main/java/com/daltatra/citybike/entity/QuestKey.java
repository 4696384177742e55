/*
 * Holds a single key string, exposed through a getter only.
 */
package com.daltatra.citybike.entity;

public class QuestKey {

	private String key;

	public String getKey() {
		return key;
	}

}
