/*
 * Read-only user profile row with region, card id, nickname and photo text. LoginResult carries a
 * list of these rows.
 */
package com.daltatra.citybike.entity;

public class LoginInfo {

	private String region;
	private String cardid;
	private String nickname;
	private String photo;

	public String getRegion() {
		return region;
	}

	public String getCardid() {
		return cardid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

}
