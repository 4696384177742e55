/*
 * Turns list JSON into Info rows through BikeInfoData. It returns an empty list, never null, when
 * parsing fails or there is no data.
 */
package com.daltatra.citybike.util;

import com.daltatra.citybike.entity.BikeInfoData;
import com.daltatra.citybike.entity.Info;

import java.util.ArrayList;

public class ParseInfoList {

	// list.do应答的数据行；无数据或解析失败时返回空列表
	public ArrayList<Info> parseInfoList(String json) {
		BikeInfoData data = PaseJsonForGson.paseJson(json, BikeInfoData.class);
		if (data == null || data.getData() == null) {
			return new ArrayList<Info>();
		}
		return data.getData();
	}

}
