/*
 * Performs a signed HTTP GET and returns the response body as text. The caller's URL gets a
 * trailing ampersand and is passed with the key to BikeUtil.getPath, which appends timestamp,
 * number, digest and version parameters. The body is read only on status 200, and every other
 * outcome yields null.
 */
package com.daltatra.citybike.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BikeHttpRequestConnection {
	private Context mContext;
	private final String TAG = getClass().getName();
	private String mDatas;
	
	public BikeHttpRequestConnection(Context context){
		this.mContext = context;
	}
	/**
	 * Returns the body decoded as UTF-8, or null for a non-200 status, a malformed URL or an IO
	 * exception.
	 */
	public String HttpRequestForGet(String url,Map<String, String> map,String key) {
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader inputStreamReader = null;
		url = url + "&";
		String newurl = BikeUtil.getPath(url,key,mContext);

		try {
			urlConnection = (HttpURLConnection) new URL(newurl).openConnection();
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("GET");
			int respondCode = urlConnection.getResponseCode();
			if (respondCode != HttpURLConnection.HTTP_OK) {
				return null;
			} else {
				inputStream = urlConnection.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
				// Reads in 1024-char chunks, and new String(datas, 0, len) copies only the len
				// chars filled on that pass, so a short final read adds no stale chars.
				char[] datas = new char[1024];
				int len = 0;
				StringBuffer buffer = new StringBuffer();
				while((len = inputStreamReader.read(datas)) !=-1){
					buffer.append(new String(datas, 0 ,len));
				}
				mDatas = buffer.toString();
				return mDatas;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the stream it wraps, so the stream is closed directly
			// only when the reader was never created.
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	public int HttpRequestForPost(String url,Map<String, String> map) {
		return 0;
	}
}
