/*
 * Lets the user enter a new nickname of at most 8 characters and sends it, together with the phone
 * and password from the calling intent, to the server. ResponseListener stores the reply's info
 * text and posts message 1. handleMessages then closes the dialog and either returns the trimmed
 * name to the caller with result code 1 or shows a toast.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpErrorListener;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseActivity {
    /**
     * Used as the result code in setResult; MeInfoActivity uses the same value 1 as its request
     * code for this screen.
     */
    final int REQUEST_NICKNAME = 1;
    private ImageButton mImgClean, mBtnBack;
    private EditText mEdtModify;
    private Button mBtnSave;
    /**
     * Written by ResponseListener before message 1 is posted and read in handleMessages.
     */
    private String info;
    private String nickName, userName, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        inIt();
    }

    private void inIt() {
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mImgClean = (ImageButton) findViewById(R.id.img_clean);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEdtModify = (EditText) findViewById(R.id.edt_modify);
        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mImgClean.setOnClickListener(this);
        //限制最多输入8个字符
        mEdtModify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        Intent i = getIntent();
        nickName = i.getStringExtra("nickname");
        userName = i.getStringExtra("username");
        password = i.getStringExtra("password");
        mEdtModify.setText(nickName);
        // Puts the cursor at the end of the prefilled nickname.
        mEdtModify.setSelection(nickName.length());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                HideInputMethod.hideMethod(mContext, mEdtModify);
                String modifyName = mEdtModify.getText().toString().trim();
                // The input is trimmed before comparing, so blank or unchanged names send no
                // request; for example, " Bob " with current name "Bob" becomes "Bob" and is
                // rejected.
                if (modifyName == null || modifyName.equals("") || modifyName.equals(nickName)) {
                    Toast.makeText(this, "请修改不同的昵称", Toast.LENGTH_SHORT).show();
                } else {
                    // Nickname and password are URL-encoded, while the phone number is appended as
                    // it is.
                    String modifyUrl = "http://203.0.113.10:16420/sxtd.bike2.01/changeMeminfo.do?nickname=" + URLEncoder.encode(modifyName) + "&uphone=" + userName + "&password=" + URLEncoder.encode(password);
                    getBikeDatas(modifyUrl);
                }
                break;
            case R.id.img_clean:
                mEdtModify.setText("");
                break;
            case R.id.img_back:
                finish();
                break;

        }
    }

    private void getBikeDatas(String URL) {
        bikeDialog.show();
        HttpRequestVollery request = new HttpRequestVollery(this);
        // The error listener gets the dialog so that failed requests also close it.
        request.request(URL, new ResponseListener(), new HttpErrorListener(bikeDialog, this));

    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The dialog is closed for every message, before the switch.
        bikeDialog.dismiss();
        switch (msg.what) {
            case 1:
                if (info != null && info.equals("修改成功")) {
                    Toast.makeText(this, "昵称" + info, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    // The edit text is read again rather than reusing the sent name; trimming
                    // gives the same value unless the field was edited while the request ran.
                    i.putExtra("nickName", mEdtModify.getText().toString().trim());
                    setResult(REQUEST_NICKNAME, i);
                    finish();
                } else {
                    Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    class ResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            LoginResult result = PaseJsonForGson.paseJson(response.toString(), LoginResult.class);
            if (result != null) {
                info = result.getInfo();
                mHander.sendEmptyMessage(1);
            } else {
                // 无法解析的回复按服务器故障处理
                new HttpErrorListener(bikeDialog, ModifyNickNameActivity.this).onErrorResponse(new ServerError());
            }
        }
    }
}
