package com.daltatra.citybike.util;

import android.content.Context;

import com.daltatra.citybike.constant.URLConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 提交留言（sendmsg.do）
 */
public class CommitHelper {

	public CommitHelper() {
	}

	/**
	 * 以签名的GET请求发送参数（值需已编码），返回服务器应答；失败返回null。
	 */
	public String sendMessage(Context context, Map<String, String> params) {
		String url = AppendUrl.getUrl(URLConstant.SEND_MSG_PATH, params);
		String key = new LoginService(context).initQuestKey().get("key");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(BikeUtil.getPath(url, key, context)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
