/*
 * Collects a name, phone number and message from a form, checks them, and starts a background send
 * thread, then reports the outcome in a toast. The views are bound in onContentChanged, which
 * Android calls once setContentView in onCreate has installed the layout. onClick validates the
 * input, fills the shared params map and starts SendMessageThread. handleMessages later reads
 * resultCmd and response, closes the progress dialog and tells the user whether the send
 * succeeded. The call button asks for confirmation and hands the confirm button to a DialListener.
 */
package com.daltatra.citybike;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.util.CommitHelper;
import com.daltatra.citybike.util.HideInputMethod;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCommitActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit, phoneEdit, messageEdit;
	private Button submitButton,callButton;
	private ImageButton backButton;
	private String name, phone, message;
	// Mainland China mobile number
	private String phoneRegex = "^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-3,5-9]))\\d{8}$";
	CommitHelper helper;
	String response;
	String resultCmd;
	/**
	 * Built fresh on each valid submit. Name and message are URL-encoded, while the phone is
	 * stored as typed.
	 */
	Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.info_commit);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Reads the CMD field of the JSON reply. It returns SENDMSGSUCC on success and the DESCRIPT
	 * text on SENDMSGFAIL. It returns null for any other command, a null argument or JSON that
	 * fails to parse.
	 */
	final String parseResult(String response) {
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(this.response.toString());
				String CMD = jsonObject.getString("CMD");
				if (CMD.equals("SENDMSGSUCC")) {
					return CMD;
				} else if (CMD.equals("SENDMSGFAIL")) {
					return jsonObject.getString("DESCRIPT");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Both cases close the progress dialog first. Case 1 judges the outcome by resultCmd, and
		// case 2 is always shown as a network error.
		switch (msg.what) {
		case 1:
			bikeDialog.dismiss();
			if (resultCmd.equals("SENDMSGSUCC")) {
				Toast.makeText(this, "您提交信息成功", Toast.LENGTH_SHORT).show();
				// Fields are cleared only on success, so a failed entry stays in place for a
				// retry.
				nameEdit.setText("");
				phoneEdit.setText("");
				messageEdit.setText("");
			}else {
				Toast.makeText(this, response+"请您稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			bikeDialog.dismiss();
			Toast.makeText(this, "网络错误,请您检查网络设置,或者稍后再试", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

	
	
	@Override
	public void onContentChanged() {
		// Runs after setContentView installs the layout, so the lookups here find the info_commit
		// views. The edit texts also get the listener, so tapping one makes its cursor visible.
		super.onContentChanged();
		nameEdit = (EditText) findViewById(R.id.name_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		messageEdit = (EditText) findViewById(R.id.message_edit);
		submitButton = (Button) findViewById(R.id.submit_button);
		callButton=(Button)findViewById(R.id.commit_call);
		backButton = (ImageButton) findViewById(R.id.back);
		helper=new CommitHelper();
		callButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		nameEdit.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
		messageEdit.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.name_edit:
			nameEdit.setCursorVisible(true);
			break;
		case R.id.phone_edit:
			phoneEdit.setCursorVisible(true);
			break;
		case R.id.message_edit:
			messageEdit.setCursorVisible(true);
			break;
		case R.id.submit_button:
			HideInputMethod.hideMethod(mContext, messageEdit);
			// The values are trimmed, so input made only of spaces counts as empty.
			name = nameEdit.getText().toString().trim();
			phone = phoneEdit.getText().toString().trim();
			message = messageEdit.getText().toString().trim();
			// All three fields are present and the phone matches the pattern, so the dialog is
			// shown and the send runs on a separate thread.
			if (name != null && !name.equals("")
					&& Pattern.matches(phoneRegex, phone) && message != null
					&& !message.equals("")) {
				bikeDialog.show();
				params = new HashMap<String, String>();
				params.put("msg", URLEncoder.encode(message));
				params.put("tel", phone);
				params.put("name", URLEncoder.encode(name));
				SendMessageThread sendMessageThread = new SendMessageThread(
						this);
				sendMessageThread.start();
			} else {
				// Only one toast is chosen. If no field is blank, the phone must have failed the
				// pattern; any blank field gives the empty-input toast instead.
				if (name != null && !name.equals("") && message != null
						&& !message.equals("") && phone != null
						&& !phone.equals("")) {
					if (!Pattern.matches(phoneRegex, phone)) {
						Toast.makeText(this, "请您输入正确的电话号码",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(this, "输入内容不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			break;
		case R.id.commit_call:
			// Dialing waits for the user to confirm, and cancel just closes the dialog.
			AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
    		builder.setTitle("选项");
    		builder.setMessage("确定拨打客服电话？");
    		builder.setPositiveButton("确定", new DialListener(this));
    		builder.setNegativeButton("取消", null);
    		builder.show();
			break;
		default:
			break;
		}

	}

}
