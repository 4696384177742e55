/*
 * A Volley error callback that dismisses a progress dialog and then shows a long toast whose text
 * depends on the error type. The dialog and context come from the constructor, each branch
 * dismisses the dialog before its toast, and the dialog must be non-null.
 */
package com.daltatra.citybike.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HttpErrorListener implements Response.ErrorListener {
	private Context mContext;
	private ProgressDialog bikeDialog;
	public HttpErrorListener(ProgressDialog dialog,Context context){
		this.bikeDialog = dialog;
		this.mContext = context;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// The checks run in the order server error, no connection, timeout; any other VolleyError
		// gets the generic request-failed message.
		if(error instanceof ServerError){
			bikeDialog.dismiss();
			Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
		}else if(error instanceof NoConnectionError){
			bikeDialog.dismiss();
			Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
		}else if(error instanceof TimeoutError){
			bikeDialog.dismiss();
			Toast.makeText(mContext, "连接服务器超时,请检查网络设置或者稍后再试", Toast.LENGTH_LONG).show();
		}else{
			bikeDialog.dismiss();
			Toast.makeText(mContext, "请求失败,请稍后再试", Toast.LENGTH_LONG).show();
		}
		
	}

}
