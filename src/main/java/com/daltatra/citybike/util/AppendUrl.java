/*
 * Builds a query URL by appending key=value pairs after '?', joined by '&' in the map's iteration
 * order. An empty map leaves a trailing '?'.
 */
package com.daltatra.citybike.util;

import java.util.Map;

public class AppendUrl {

	// 参数值原样拼接，需要编码的由调用方编码
	public static String getUrl(String base, Map<String, String> map) {
		StringBuilder sb = new StringBuilder(base).append("?");
		String sep = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}

	/**
	 * Gives exactly the same result as getUrl.
	 */
	public static String getSendUrl(String base, Map<String, String> map) {
		return getUrl(base, map);
	}

}
