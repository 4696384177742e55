/*
 * Collects a phone number, ID number, card number and a new password typed twice, then submits
 * them as query parameters to a password-reset endpoint. onClick shows a toast for each empty
 * field and sends only when all four parameters were collected and the confirmation matches. The
 * Volley listener parses the reply into LoginResult, stores its info text, and posts message 1.
 * handleMessages then dismisses the dialog and, when info is empty, saves the user name through
 * LoginService and returns it to the caller. A reply that cannot be parsed is passed to
 * HttpErrorListener as a ServerError.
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
import com.android.volley.ServerError;
import com.daltatra.citybike.base.BaseActivity;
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
 * 忘记密码的界面
 */
public class ForgotPasswordActivity extends BaseActivity
{
	private ImageButton mBtnBack;
	private EditText mEdUserName;
	private EditText mEdtId;
	private EditText mEdtCardId;
	private EditText mEdtNewP;
	private EditText mEdtConNewP;
	private Button mBtnConfirm;
	/**
	 * Reused across submits and cleared at the start of each one; it ends up holding at most the
	 * four keys.
	 */
	private Map<String, String> maps;
	private LoginService service;
	/**
	 * Written by ResponseListener just before message 1 is posted, then read in handleMessages.
	 */
	private String info;
	private String url;
	/**
	 * Prefilled from the saved login, then replaced by the submitted phone, which is saved and
	 * sent back on success.
	 */
	private String userName;
	/**
	 * Result code the calling screen receives with the "username" extra.
	 */
	final int RESULT_FORGOT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		inIt();
	}

	private void inIt()
	{
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mEdUserName = (EditText) findViewById(R.id.edt_phone);
		mEdtId = (EditText) findViewById(R.id.edt_id);
		mEdtCardId = (EditText) findViewById(R.id.edt_one_card);
		mEdtNewP = (EditText) findViewById(R.id.edt_new_password);
		mEdtConNewP = (EditText) findViewById(R.id.edt_affirm_new_password);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		service = new LoginService(this);
		Map<String, String> map = service.initUserInfo();
		userName = map.get("username");
		url = map.get("url");
		// No saved user name leaves the field empty; otherwise the cursor is placed after the
		// prefilled text.
		if (userName != null)
		{
			mEdUserName.setText(userName);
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
			String typedIdNumber = mEdtId.getText().toString().trim();
			String typedCardId = mEdtCardId.getText().toString().trim();
			String typedNewPassword = mEdtNewP.getText().toString().trim();
			String typedConfirmPassword = mEdtConNewP.getText().toString().trim();
			if (typedPhone != null && !typedPhone.equals(""))
			{
				maps.put("uphone", typedPhone);
			} else
			{
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}
			if (typedIdNumber != null && !typedIdNumber.equals(""))
			{
				maps.put("people_id", typedIdNumber);
			} else
			{
				Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			}
			if (typedCardId != null && !typedCardId.equals(""))
			{
				maps.put("cardid", typedCardId);
			} else
			{
				Toast.makeText(this, "一卡通号不能为空", Toast.LENGTH_SHORT).show();
			}
			if (typedNewPassword != null && !typedNewPassword.equals(""))
			{
				maps.put("npassword", URLEncoder.encode(typedNewPassword));
			} else
			{
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
			// Each non-empty field adds one distinct key, so a size of 4 means all fields were
			// filled. For example, an empty ID field leaves 3 keys, so only its toast appears and
			// no request is sent.
			if (maps.size() == 4)
			{
				// Compares the trimmed texts, not the URL-encoded value stored in maps.
				if (typedConfirmPassword.equals(typedNewPassword))
				{
					// Updated only when a request actually goes out, so handleMessages saves and
					// returns the phone that was submitted.
					userName = typedPhone;
					String forgetUlr = "http://203.0.113.10:16420/bike2.01/forgerPassword.do";
					getBikeDatas(AppendUrl.getUrl(forgetUlr, maps));
				}else 
				{
					// On a mismatch both password fields are cleared and no request is made.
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
	
	private void getBikeDatas(String ulr)
	{
		// Shown before the request; handleMessages dismisses it, and the same dialog is also
		// handed to HttpErrorListener for the failure path.
		bikeDialog.show();
		HttpRequestVollery volleryService = new HttpRequestVollery(this);
		volleryService.request(ulr, new ResponseListener(),
				new HttpErrorListener(bikeDialog, this));
	}

	@Override
	public void handleMessages(Message msg)
	{
		super.handleMessages(msg);
		bikeDialog.dismiss();
		// Only message 1 is handled here. An empty info string means success; any other text is
		// shown as the server's message and the screen stays open.
		if (msg.what == 1)
		{
			if (info.equals(""))
			{
				Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
				// Stores the user name and URL, passing null for the other saved login values.
				service.saveLoginMsg(userName, null, url, null, null, null);
				Intent intent = new Intent();
				intent.putExtra("username", userName);
				// setResult must run before finish so the calling screen receives code 2 and the
				// user name.
				setResult(RESULT_FORGOT_CODE, intent);
				finish();
			}else 
			{
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ResponseListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			LoginResult result = PaseJsonForGson.paseJson(
					response.toString(), LoginResult.class);
			// A null parse result is treated as a server error so the user still gets the error
			// path.
			if (result != null)
			{
				info = result.getInfo();
				mHander.sendEmptyMessage(1);
			} else
			{
				// 无法解析的回复按服务器故障处理
				new HttpErrorListener(bikeDialog, ForgotPasswordActivity.this).onErrorResponse(new ServerError());
			}
		}
	}
}
