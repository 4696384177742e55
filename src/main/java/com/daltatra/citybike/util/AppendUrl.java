package com.daltatra.citybike.util;

import java.util.Map;

public class AppendUrl {

	/**
	 * base?k=v&k=v, values as given (callers encode them where needed).
	 */
	public static String getUrl(String base, Map<String, String> map) {
		StringBuilder sb = new StringBuilder(base).append("?");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * The URL of a report form: the same as getUrl.
	 */
	public static String getSendUrl(String base, Map<String, String> map) {
		return getUrl(base, map);
	}

}
