/*
 * Builds a GET URL from the params, fetches a key through LoginService and passes both to
 * BikeHttpRequestConnection. The server's reply comes back as a String.
 */
package com.daltatra.citybike.util;

import android.content.Context;

import com.daltatra.citybike.constant.URLConstant;

import java.util.Map;

/**
 * 提交留言（sendmsg.do）
 */
public class CommitHelper {

	/**
	 * 以签名的GET请求发送参数（值需已编码），返回服务器应答；失败返回null。
	 */
	public String sendMessage(Context context, Map<String, String> params) {
		String url = AppendUrl.getUrl(URLConstant.SEND_MSG_PATH, params);
		String key = new LoginService(context).initQuestKey().get("key");
		return new BikeHttpRequestConnection(context).HttpRequestForGet(url, null, key);
	}
}
