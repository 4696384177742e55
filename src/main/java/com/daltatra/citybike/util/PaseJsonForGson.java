/*
 * Gson wrapper that catches JsonParseException and returns null instead, so callers must check for
 * null.
 */
package com.daltatra.citybike.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class PaseJsonForGson {

	// 解析失败返回 null
	public static <T> T paseJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

}
