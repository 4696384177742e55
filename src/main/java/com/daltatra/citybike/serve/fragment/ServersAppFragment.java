/*
 * Shows a three-field report form and submits it to a defect endpoint, together with the name and
 * tel passed in the fragment arguments. onCreateView must run first, because it inflates the
 * layout and sets the context and request helper that inIt and the callbacks use. A click on
 * commit checks the fields, fills the shared parameter map, builds a URL with AppendUrl.getSendUrl
 * and sends it through HttpRequestVollery while a progress dialog shows. A JSON reply goes to
 * ResponseListener and a Volley failure goes to ServerErrorListener, and each of them dismisses
 * the dialog.
 */
package com.daltatra.citybike.serve.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.ServerInfo;
import com.daltatra.citybike.util.AppendUrl;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServersAppFragment extends Fragment {
	private View view;
	private Button mBtnCommint;
	private Context mContext;
	private ProgressDialog bikeDialog;
	private HttpRequestVollery request;
	private EditText mEdtType;
	private EditText mEdtReason;
	private EditText mEdtModifySug;
	
	private String name;
	private String tel;
	/**
	 * Query parameters for the request. Each put uses a fixed key, so repeated clicks overwrite
	 * entries instead of adding new ones, and the map is cleared only after a successful reply.
	 */
	private Map<String, String> mMaps;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_about_app, null);
		
		mContext = getActivity();
		request = new HttpRequestVollery(mContext);
		
		inIt();
		
		return view;
	}
	
	private void inIt() {
		mMaps = new HashMap<String, String>();
		bikeDialog = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// The fragment must be created with an arguments Bundle, or getArguments() returns null
		// and this line throws.
		name = getArguments().getString("name");
		tel = getArguments().getString("tel");
		
		mEdtType = (EditText) view.findViewById(R.id.edt_point);	//问题分类
		mEdtReason = (EditText) view.findViewById(R.id.edt_bike_number);	//原因
		mEdtModifySug = (EditText) view.findViewById(R.id.edt_info);	//建议
		
		mBtnCommint = (Button) view.findViewById(R.id.btn_commit);
		mBtnCommint.setOnClickListener(new View.OnClickListener() { //提交
			@Override
			public void onClick(View v) {
				HideInputMethod.hideMethod(mContext, mEdtModifySug);
				String type = mEdtType.getText().toString().trim();
				String reason = mEdtReason.getText().toString().trim();
				String suggest = mEdtModifySug.getText().toString().trim();
				
				// The fields were trimmed first, so input of only spaces counts as empty and shows
				// the empty-input toast instead of sending.
				if(type != null && !type.equals("") && reason != null && !reason.equals("") 
						&& suggest != null && !suggest.equals("")) {
					mMaps.put("status", 6+"");
					if (name != null) {
						// User text is percent-encoded for the query string, while tel is put
						// unencoded.
						mMaps.put("name", URLEncoder.encode(name));
					}
					if (tel != null) {
						mMaps.put("tel", tel);
					}
					if (type != null && !type.equals("")) {
						mMaps.put("problemtype", URLEncoder.encode(type));
					}
					if (reason != null && !reason.equals("")) {
						mMaps.put("cause", URLEncoder.encode(reason));
					}
					if (suggest != null && !suggest.equals("")) {
						mMaps.put("suggest", URLEncoder.encode(suggest));
					}
					// Six keys are expected: status, name, tel, problemtype, cause and suggest. If
					// the name or tel argument was null, the map holds five and the click sends
					// nothing.
					if(mMaps != null && mMaps.size() == 6) {
						getBikeDatas(AppendUrl.getSendUrl("http://203.0.113.10:16420/sxtd.bike2.01/senddefect.do", mMaps));
					}
				} else {
					Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getBikeDatas(String url) {
		bikeDialog.setMessage("正在提交报修信息...");
		// The dialog is shown only while the host activity is not finishing, since a dialog needs
		// a live window to attach to.
		if(!getActivity().isFinishing()) {
			bikeDialog.show();
		}
		request.request(url, new ResponseListener(), new ServerErrorListener());
	}
	
	/**
	 * 获取数据成功
	 */
	class ResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			ServerInfo servInfo = PaseJsonForGson.paseJson(response.toString(), ServerInfo.class);
			// The dialog is dismissed whatever the parse gives. A null result, or any CMD other
			// than SENDMSGSUCC, leaves the form filled and shows nothing.
			bikeDialog.dismiss();
			if(servInfo != null) {
				if (servInfo.getCMD().equals("SENDMSGSUCC")) {
					Toast.makeText(mContext, servInfo.getInfo(), Toast.LENGTH_SHORT).show();
					mEdtType.setText("");
					mEdtReason.setText("");
					mEdtModifySug.setText("");
					// After a successful report the inputs and map are emptied, and then the
					// hosting activity is closed.
					mMaps.clear();
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		}
	}
	
	/**
	 * 获取数据失败
	 */
	class ServerErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every branch dismisses the dialog and picks a message by Volley error subclass. Any
			// error that is not a server, no-connection or timeout error gets the generic failure
			// message.
			if (error instanceof ServerError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
			} else if (error instanceof NoConnectionError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			} else if (error instanceof TimeoutError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "连接服务器超时,请重新提交或者稍后再试", Toast.LENGTH_LONG).show();
			} else {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "提交失败,请稍后再试", Toast.LENGTH_LONG).show();
			}
		} 
	}
}
