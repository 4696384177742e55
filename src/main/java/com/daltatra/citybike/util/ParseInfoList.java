package com.daltatra.citybike.util;

import com.daltatra.citybike.entity.BikeInfoData;
import com.daltatra.citybike.entity.Info;

import java.util.ArrayList;

public class ParseInfoList {

	/**
	 * The data rows of a list.do reply; an empty list when there are none or the JSON is bad.
	 */
	public ArrayList<Info> parseInfoList(String json) {
		BikeInfoData data = PaseJsonForGson.paseJson(json, BikeInfoData.class);
		if (data == null || data.getData() == null) {
			return new ArrayList<Info>();
		}
		return data.getData();
	}

}
