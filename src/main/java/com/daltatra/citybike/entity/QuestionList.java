/*
 * One question row with a numeric id, a title and an integer is_read flag, getters only.
 */
package com.daltatra.citybike.entity;

public class QuestionList {

	private int id;
	private String title;
	private int is_read;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIs_read() {
		return is_read;
	}

}
