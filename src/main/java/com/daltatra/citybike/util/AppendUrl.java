package com.daltatra.citybike.util;

import java.util.Map;

public class AppendUrl {

	// 参数值原样拼接，需要编码的由调用方编码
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

	public static String getSendUrl(String base, Map<String, String> map) {
		return getUrl(base, map);
	}

}
