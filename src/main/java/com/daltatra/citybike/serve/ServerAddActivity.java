/*
 * Lets the user add a follow-up question to an existing feedback record. The original question and
 * the record id arrive in the launching Intent. On commit, the trimmed text and the id are sent to
 * the server as a GET query. If the reply's info equals the success text, the new text goes back
 * to the caller with RESULT_CODE and the screen closes. The loading dialog is shown before the
 * request and dismissed in both the success and error listeners.
 */
package com.daltatra.citybike.serve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daltatra.citybike.R;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ServerAddActivity extends BaseActivity {

	@ViewInject(R.id.txt_question)
	private TextView mTxtStartQuextion;

	@ViewInject(R.id.edt_bike_question)
	private EditText mEdtQuextion;

	/**
	 * Kept as a field because ResponseListener reads it after the asynchronous reply, to hand it
	 * back to the caller.
	 */
	private String newQuestion;

	/**
	 * Record id from the "id" extra, or 0 when the extra is absent. It is sent unchanged as the id
	 * query parameter.
	 */
	private int id;
	private String question;

	private HttpRequestVollery request;
	/**
	 * Passed to setResult on success. ServerContentActivity uses the same value as its request
	 * code.
	 */
	public static final int RESULT_CODE = 1;

	@OnClick({ R.id.img_back, R.id.btn_commit })
	public void testButtonClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;

		case R.id.btn_commit:
			// The text is trimmed first, so input made only of spaces counts as empty and shows
			// the toast instead of being sent.
			newQuestion = mEdtQuextion.getText().toString().trim();
			if (newQuestion == null || newQuestion.equals("")) {
				Toast.makeText(mContext, "不能输入空的内容", Toast.LENGTH_SHORT).show();
			} else {
				// 隐藏输入法
				HideInputMethod.hideMethod(mContext, mEdtQuextion);
				// The URL ends with "?" because getBikeDatas appends "id=...&content=..." straight
				// onto it.
				getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/sendfeedback_records.do?", newQuestion);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_add);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		question = intent.getStringExtra("question");

		id = intent.getIntExtra("id", 0);
		request = new HttpRequestVollery(mContext);
		// Without a "question" extra, the header text stays as the layout defines it.
		if (question != null) {
			mTxtStartQuextion.setText(question);
		}
	}

	/**
	 * 建议追加
	 */
	private void getBikeDatas(String url, String content) {
		if (!isFinishing()) {
			bikeDialog.show();
		}
		// The content is URL-encoded so that spaces, "&" and Chinese characters cannot break the
		// query. For example, "a&b" becomes "a%26b". The single-argument encode uses the platform
		// default charset; the int id is appended as plain decimal.
		request.request(url + "id=" + id + "&content=" + URLEncoder.encode(content), new ResponseListener(),
				new ServerErrorListener());

	}

	class ResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			LoginResult loResult = PaseJsonForGson.paseJson(response.toString(), LoginResult.class);
			// Skips the dialog when the activity is already closing.
			if (!isFinishing()) {
				bikeDialog.dismiss();
			}
			if (loResult != null) {

				// Only this exact info text counts as success; any other text shows the failure
				// toast. A null parse result shows nothing at all.
				if (loResult.getInfo().equals("追问成功")) {
					
					// 用Intent传递追问内容给上级Activity
					Intent intent = new Intent();
					intent.putExtra("question", newQuestion);
					// The result must be set before finish(), or the caller receives no data.
					setResult(RESULT_CODE, intent);
					finish();
					
				} else {
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	class ServerErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFinishing()) {
				bikeDialog.dismiss();
			}
			// 服务器故障
			if (error instanceof ServerError) {

				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();

			} else if (error instanceof NoConnectionError) {
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			}
			// 连接服务器超时
			else if (error instanceof TimeoutError) {
				Toast.makeText(mContext, "连接服务器超时,请检查网络或者稍后再试", Toast.LENGTH_LONG).show();
			}

		}

	}
}
