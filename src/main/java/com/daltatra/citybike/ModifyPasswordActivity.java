/*
 * Lets a user change their password. The phone field is prefilled from saved login info. On
 * confirm, the three required inputs are collected into maps, a modify URL is built with AppendUrl
 * and sent through HttpRequestVollery while bikeDialog shows. ResponseListener parses the reply
 * into a LoginResult, stores its info text and posts message 1 on mHander. handleMessages then
 * shows that text and, on the success text, resaves login info without a password and returns the
 * phone to the caller with result code 2.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.constant.URLConstant;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.AppendUrl;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpErrorListener;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码的界面
 */
public class ModifyPasswordActivity extends BaseActivity
{
	private ImageButton mBtnBack;
	private EditText mEdUserName;
	private EditText mEdtOldP;
	private EditText mEdtNewP;
	private EditText mEdtConNewP;
	private Button mBtnConfirm;
	/**
	 * Request parameters; exactly three keys (uphone, password, npassword) mean every required
	 * field was filled.
	 */
	private Map<String, String> maps;
	private LoginService service;
	/**
	 * Server text written by ResponseListener and read in handleMessages.
	 */
	private String info;
	/**
	 * Saved url from login info, written back when login info is resaved after success.
	 */
	private String url;
	/**
	 * Set only when a request is actually sent, so later edits of the field don't change what is
	 * saved on success.
	 */
	private String phone;
	/**
	 * Result code given to the caller on success, together with the username extra.
	 */
	final int RESULT_MODIFY_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		inIt();
	}

	private void inIt()
	{
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mEdUserName = (EditText) findViewById(R.id.edt_username);
		mEdtOldP = (EditText) findViewById(R.id.edt_old_password);
		mEdtNewP = (EditText) findViewById(R.id.edt_new_password);
		mEdtConNewP = (EditText) findViewById(R.id.edt_affirm_new_password);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		service = new LoginService(this);
		// The username and url keys may be missing; only a non-null username is put into the
		// field.
		Map<String, String> map = service.initUserInfo();
		String userName = map.get("username");
		url = map.get("url");
		if (userName != null)
		{
			mEdUserName.setText(userName);
			// Places the cursor after the prefilled text.
			mEdUserName.setSelection(userName.length());
		}
		maps = new HashMap<String, String>();
		mBtnBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_confirm:
			HideInputMethod.hideMethod(mContext, mEdtConNewP);
			// 清除上次提交留下的参数
			maps.clear();
			String typedPhone = mEdUserName.getText().toString().trim();
			String typedOldPassword = mEdtOldP.getText().toString().trim();
			String typedNewPassword = mEdtNewP.getText().toString().trim();
			String typedConfirmPassword = mEdtConNewP.getText().toString().trim();
			if (!typedPhone.equals(""))
			{
				maps.put("uphone", typedPhone);
			} else
			{
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedOldPassword.equals(""))
			{
				// Both passwords are URL-encoded for the query string; the phone goes in as typed.
				maps.put("password", URLEncoder.encode(typedOldPassword));
			} else
			{
				Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedNewPassword.equals(""))
			{
				maps.put("npassword", URLEncoder.encode(typedNewPassword));
			} else
			{
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			}
			// Each empty field was left out with its own toast, so size 3 means all were present.
			// For example, an empty old password leaves size 2, and no request is sent.
			if (maps.size() == 3)
			{
				// The confirmation is compared with the trimmed new password. On mismatch, both
				// new-password fields are cleared and nothing is sent.
				if (typedConfirmPassword.equals(typedNewPassword))
				{
					phone = typedPhone;
					getBikeDatas(AppendUrl.getUrl(URLConstant.GET_MODIFY_PATH, maps));
				} else
				{
					mEdtNewP.setText("");
					mEdtConNewP.setText("");
					Toast.makeText(this, "两次输入密码不一样", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows bikeDialog and then issues the request. Replies go to ResponseListener, and failures
	 * go to HttpErrorListener, which is handed the dialog.
	 */
	private void getBikeDatas(String ulr)
	{
		bikeDialog.show();
		HttpRequestVollery volleryService = new HttpRequestVollery(this);
		volleryService.request(ulr, new ResponseListener(),
				new HttpErrorListener(bikeDialog, this));
	}

	@Override
	public void handleMessages(Message msg)
	{
		super.handleMessages(msg);
		// The dialog is dismissed for every message, before the what check.
		bikeDialog.dismiss();
		if (msg.what == 1)
		{
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			if ("修改成功".equals(info))
			{
				// 密码已改，需要重新登录
				service.saveLoginMsg(phone, null, url, null, null, null);
				Intent intent = new Intent();
				intent.putExtra("username", phone);
				setResult(RESULT_MODIFY_CODE, intent);
				finish();
			}
		}
	}

	class ResponseListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			// Nothing is posted when parsing yields null.
			LoginResult result = PaseJsonForGson.paseJson(
					response.toString(), LoginResult.class);
			if (result != null)
			{
				info = result.getInfo();
				mHander.sendEmptyMessage(1);
			}
		}
	}
}
