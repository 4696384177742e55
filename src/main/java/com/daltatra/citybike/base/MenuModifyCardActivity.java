/*
 * Changes the user's card. The caller passes userName and url as extras, and the saved password,
 * nickname and info are read through LoginService. On confirm, the card number and ID number are
 * collected into maps, the phone and the encoded saved password are added, and the modify-card URL
 * is requested. ResponseListener stores the reply's info text and posts message 1. handleMessages
 * shows it and, on the success text, resaves login info with the new card id and closes.
 */
package com.daltatra.citybike.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.daltatra.citybike.R;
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
 * 变更一卡通
 */
public class MenuModifyCardActivity extends BaseActivity {
    private ImageButton mBtnBack;
    private EditText mEdtCardNumber, mEdtIdNumber;
    private Button mBtnConfirm;
    private Map<String, String> maps;
    private LoginService service;
    /**
     * userName and url come from intent extras. password, nickname and userInfo come from saved
     * login info and are kept so they can be written back unchanged.
     */
    private String userName, url, password, nickname, userInfo;
    /**
     * info is the latest reply text; newCardId is captured when the request is sent and saved on
     * success.
     */
    private String info, newCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifycard);
        inIt();
    }

    private void inIt() {
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mEdtCardNumber = (EditText) findViewById(R.id.edt_card_number);
        mEdtIdNumber = (EditText) findViewById(R.id.edt_id_number);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        url = intent.getStringExtra("url");
        service = new LoginService(this);
        Map<String, String> map = service.initUserInfo();
        password = map.get("password");
        nickname = map.get("nickname");
        userInfo = map.get("info");
        maps = new HashMap<String, String>();
        mBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_confirm:
                HideInputMethod.hideMethod(mContext, mEdtIdNumber);
                // Cleared on each click so that keys from an earlier attempt don't count toward
                // the size check.
                maps.clear();
                String typedCardId = mEdtCardNumber.getText().toString().trim();
                String typedIdNumber = mEdtIdNumber.getText().toString().trim();
                if (!typedCardId.equals("")) {
                    maps.put("cardid", typedCardId);
                } else {
                    Toast.makeText(this, "一卡通号不能为空", Toast.LENGTH_SHORT).show();
                }
                if (!typedIdNumber.equals("")) {
                    maps.put("people_id", typedIdNumber);
                } else {
                    Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                }
                // Size 2 means both typed fields are present, and only then are uphone and
                // password added, giving four parameters. For example, an empty ID number gives
                // size 1, a toast, and no request.
                if (maps.size() == 2) {
                    maps.put("uphone", userName);
                    // The saved password is URL-encoded for the query string; the typed values go
                    // in as typed.
                    maps.put("password", URLEncoder.encode(password));
                    newCardId = typedCardId;
                    getBikeDatas(AppendUrl.getUrl(URLConstant.MODIFY_USER_CARD_PATH, maps));
                }
                break;
            default:
                break;
        }
    }

    private void getBikeDatas(String ulr) {
        bikeDialog.show();
        HttpRequestVollery volleryService = new HttpRequestVollery(this);
        volleryService.request(ulr, new ResponseListener(),
                new HttpErrorListener(bikeDialog, this));
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The dialog is closed for every message, before the what check.
        bikeDialog.dismiss();
        if (msg.what == 1) {
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            if ("修改成功".equals(info)) {
                // Every field except the card id is written back as it was loaded, so only the
                // card changes in the saved login info.
                service.saveLoginMsg(userName, password, url, newCardId, nickname, userInfo);
                finish();
            }
        }
    }

    class ResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Nothing is posted when parsing yields null.
            LoginResult result = PaseJsonForGson.paseJson(
                    response.toString(), LoginResult.class);
            if (result != null) {
                info = result.getInfo();
                mHander.sendEmptyMessage(1);
            }
        }
    }
}
