/*
 * First registration step. One button asks the server to send a verification code to the typed
 * phone. The other button sends phone, name, ID number, card number and code for checking. Both go
 * through getBikeDatas with flag 1 or 2. ResponseListener stores the reply's CMD and DESCRIPT and
 * posts that flag on mHander, so handleMessages knows which request answered. A SUCC check opens
 * RegisterActivity with the phone and card id and closes this screen.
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
import com.daltatra.citybike.util.AppendUrl;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpErrorListener;
import com.daltatra.citybike.util.HttpRequestVollery;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册第一步：手机验证码和一卡通校验
 */
public class PhoneAuthActivity extends BaseActivity
{
	private ImageButton mBtnBack;
	private EditText mEdtPhone, mEdtName, mEdtIdNumber, mEdtCardNumber, mEdtAuth;
	private Button mBtnAuth, mBtnNext;
	/**
	 * Parameters of the check request, rebuilt on each next-button click; five keys mean every
	 * field was filled.
	 */
	private Map<String, String> maps;
	/**
	 * One request helper shared by both requests.
	 */
	private HttpRequestVollery request;
	/**
	 * cmd and descript hold the latest reply's fields. phone and cardId are captured only when the
	 * check request is sent, and they are passed on to RegisterActivity.
	 */
	private String cmd, descript, phone, cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneauth);
		inIt();
	}

	private void inIt()
	{
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mEdtPhone = (EditText) findViewById(R.id.edt_phone);
		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtIdNumber = (EditText) findViewById(R.id.edt_id_number);
		mEdtCardNumber = (EditText) findViewById(R.id.edt_card_number);
		mEdtAuth = (EditText) findViewById(R.id.edt_auth);
		mBtnAuth = (Button) findViewById(R.id.btn_auth);
		mBtnNext = (Button) findViewById(R.id.next_button);
		request = new HttpRequestVollery(this);
		maps = new HashMap<String, String>();
		mBtnBack.setOnClickListener(this);
		mBtnAuth.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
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
		case R.id.btn_auth:
			// 发送验证码
			String uphone = mEdtPhone.getText().toString().trim();
			// An empty phone stops here with a toast, and no code request is made.
			if (uphone.equals(""))
			{
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// A separate map, so the code request carries only uphone and leaves maps untouched.
			Map<String, String> msgMap = new HashMap<String, String>();
			msgMap.put("uphone", uphone);
			getBikeDatas(AppendUrl.getUrl(URLConstant.SEND_MSG_PATH, msgMap), 1);
			break;
		case R.id.next_button:
			HideInputMethod.hideMethod(mContext, mEdtAuth);
			maps.clear();
			String typedPhone = mEdtPhone.getText().toString().trim();
			String typedName = mEdtName.getText().toString().trim();
			String typedIdNumber = mEdtIdNumber.getText().toString().trim();
			String typedCardId = mEdtCardNumber.getText().toString().trim();
			String typedCode = mEdtAuth.getText().toString().trim();
			// Only when all five fields are empty does this single toast replace the per-field
			// toasts below.
			if (typedPhone.equals("") && typedName.equals("") && typedIdNumber.equals("") && typedCardId.equals("")
					&& typedCode.equals(""))
			{
				Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!typedPhone.equals(""))
			{
				maps.put("uphone", typedPhone);
			} else
			{
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedName.equals(""))
			{
				// Only the name is URL-encoded; the other values go in as typed.
				maps.put("name", URLEncoder.encode(typedName));
			} else
			{
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedIdNumber.equals(""))
			{
				maps.put("people_id", typedIdNumber);
			} else
			{
				Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedCardId.equals(""))
			{
				maps.put("cardid", typedCardId);
			} else
			{
				Toast.makeText(this, "一卡通号不能为空", Toast.LENGTH_SHORT).show();
			}
			if (!typedCode.equals(""))
			{
				maps.put("code", typedCode);
			} else
			{
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			// Size 5 means all fields are present. For example, a missing code leaves four keys,
			// one toast, and no request.
			if (maps.size() == 5)
			{
				phone = typedPhone;
				cardId = typedCardId;
				getBikeDatas(AppendUrl.getUrl(URLConstant.CHECK_USER_CARD_PATH, maps), 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param flg 1 发送验证码，2 注册用户校验
	 */
	private void getBikeDatas(String url, int flg)
	{
		bikeDialog.show();
		// flg travels inside the listener so that the posted message's what identifies the
		// request.
		request.request(url, new ResponseListener(flg), new HttpErrorListener(bikeDialog, this));
	}

	@Override
	public void handleMessages(Message msg)
	{
		super.handleMessages(msg);
		switch (msg.what)
		{
		case 1:
			bikeDialog.dismiss();
			// For the code request, only a reply whose CMD is not SENDMSGSUCC shows DESCRIPT;
			// success is silent apart from the dialog closing.
			if (!"SENDMSGSUCC".equals(cmd))
			{
				Toast.makeText(this, descript, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			bikeDialog.dismiss();
			// Any CMD other than SUCC shows the server's DESCRIPT and stays on this screen.
			if ("SUCC".equals(cmd))
			{
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("cardid", cardId);
				startActivity(intent);
				finish();
			} else
			{
				Toast.makeText(this, descript, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	class ResponseListener implements Response.Listener<JSONObject>
	{
		private int flg;

		private ResponseListener(int flg)
		{
			this.flg = flg;
		}

		@Override
		public void onResponse(JSONObject response)
		{
			// optString gives an empty string for a missing key, so cmd and descript are never
			// null after a reply.
			cmd = response.optString("CMD");
			descript = response.optString("DESCRIPT");
			mHander.sendEmptyMessage(flg);
		}
	}
}
