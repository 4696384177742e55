/*
 * Version record that UpdateManager reads: version to compare and to name the APK, url to download
 * it, and description for the dialog.
 */
package com.daltatra.citybike.entity;

public class NewUpdateInfo {

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

}
