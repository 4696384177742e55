/*
 * One ranking row: nickname, photo text, integer mtime and rank, and a decimal point score, all
 * read-only.
 */
package com.daltatra.citybike.entity;

public class Rank {

	private String nickname;
	private String photo;
	private int mtime;
	private int rank;
	private double point;

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public int getMtime() {
		return mtime;
	}

	public int getRank() {
		return rank;
	}

	public double getPoint() {
		return point;
	}

}
