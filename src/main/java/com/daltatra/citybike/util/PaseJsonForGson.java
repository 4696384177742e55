package com.daltatra.citybike.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class PaseJsonForGson {

	/**
	 * Binds the JSON to cls by field name. Gives null for null input or JSON that does not fit.
	 */
	public static <T> T paseJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

}
