/*
 * Sends GET requests for JSON through a Volley queue that each instance creates. Every URL except
 * the key endpoint is signed by BikeUtil.getPath with the key LoginService last saved, and the
 * response goes to the caller's listeners.
 */
package com.daltatra.citybike.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class HttpRequestVollery {
	private Context mContext;
	private RequestQueue que;
	private JsonObjectRequest mQuest;
	private LoginService service;
	private String key;
	public HttpRequestVollery(Context context){
		this.mContext = context;
		que = Volley.newRequestQueue(mContext);
		service = new LoginService(mContext);
	}
	public void request(String url,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
		// the key request itself is sent unsigned
		if(url.equals("http://203.0.113.10:16420/sxtd.bike2.01/getkey.do")){
			mQuest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		}else{
				// If no key was saved, the value is null, and concatenation in getPath hashes it
				// as the text null.
				key = service.initQuestKey().get("key");
				String path = BikeUtil.getPath(url, key,mContext);
				mQuest = new JsonObjectRequest(Request.Method.GET, path, null, listener, errorListener);
		}
		que.add(mQuest);
	}
	
}
