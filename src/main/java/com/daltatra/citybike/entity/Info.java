/*
 * Read-only list item with title, tm, logo, url and status. Two items are equal when all five
 * fields match.
 */
package com.daltatra.citybike.entity;

public class Info {

	private String title;
	private String tm;
	private String logo;
	private String url;
	private int status;

	public String getTitle() {
		return title;
	}

	public String getTm() {
		return tm;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Info)) {
			return false;
		}
		Info other = (Info) o;
		return status == other.status && same(title, other.title)
				&& same(tm, other.tm) && same(logo, other.logo)
				&& same(url, other.url);
	}

	/**
	 * Null-tolerant string compare: two nulls match, and null against non-null does not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// The hash starts from status and folds in each string in order with factor 31, counting
		// null as 0, so equal items get equal hashes; for example, status 2 with all strings null
		// gives 2*31^4 = 1847042.
		int h = status;
		for (String s : new String[] { title, tm, logo, url }) {
			h = 31 * h + (s == null ? 0 : s.hashCode());
		}
		return h;
	}

}
