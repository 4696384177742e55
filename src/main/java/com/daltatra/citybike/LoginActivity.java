/*
 * Signs a user in by phone number and password against a remote login endpoint and, on success,
 * stores the session details and opens the main tab screen. A tap on the login area checks the two
 * fields, disables the button and sends a request that carries the phone, the password and a
 * device mark. ResponseListener parses the reply into info and data and posts message 1, which
 * handleMessages acts on. On success it saves region, credentials, card id and nickname through
 * LoginService, then either downloads the profile photo, saves it and records its path, or skips
 * that step when there is no photo. A flg extra of "0" makes the screen just finish instead of
 * opening TabHostActivity.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.LoginInfo;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.DeviceFactoty;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.ImageTools;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // 当前用户输入的电话号码和密码
    private String mPhone, mPassword;
    /**
     * Holds the checked username and password. A size of 2 is the signal that both fields are
     * filled.
     */
    private Map<String, String> mMaps;
    /**
     * info is the server's status text. url is the value loaded from LoginService, written back
     * unchanged on a successful login.
     */
    private String info, url;
    /**
     * Records from the login reply; only the first one is read.
     */
    private ArrayList<LoginInfo> data;
    private HttpRequestVollery request;
    private EditText mEdtPhone, mPasswordView;
    private TextView mBtnLogin;
    private LinearLayout mLinLogin;
    private TextView mTxtForgotP, mTxtModifyP;
    private Button mBtnRegister;
    private LoginService service;
    private ProgressBar mPgbLogin;
    /**
     * mUid is the device mark sent as did. flg comes from the launching Intent and decides whether
     * the tab screen is opened.
     */
    private String mUid, flg;
    /**
     * Request code shared by the forgot-password and modify-password screens, so results from both
     * are handled the same way.
     */
    final int REQULT_MODIFY_CODE = 2;// 修改密码请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inIt();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either password screen may return a username. If it does, the phone field takes it; if
        // not, the phone field is cleared. The password is cleared either way, and a null Intent
        // leaves both fields untouched.
        switch (requestCode) {
            case REQULT_MODIFY_CODE:
                if (data == null) {
                    return;
                }
                String phone = data.getStringExtra("username");
                if (phone != null) {
                    mEdtPhone.setText(phone);
                    mPasswordView.setText("");
                } else {
                    mEdtPhone.setText("");
                    mPasswordView.setText("");
                }
                break;
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only what == 1 is acted on, which ResponseListener sends after a reply parses.
        if (msg.what == 1) {
            // Success is recognised only by an exact match of the status text with the success
            // string; any other text, including null, takes the failure branch.
            if (info != null && info.equals("登陆成功")) {
                // Assumes a successful reply carries at least one record.
                LoginInfo loginInfo = data.get(0);
                String region = loginInfo.getRegion();
                service.saveUserCountry(region);
                String cardid = loginInfo.getCardid();
                String nickName = loginInfo.getNickname();
                // Stores the phone and password typed this time together with the url loaded in
                // inIt, so the next start prefills both fields.
                service.saveLoginMsg(mPhone, mPassword, url, cardid, nickName, null);
                String imagePath = loginInfo.getPhoto();
                // With a photo name, the screen stays open until the image load finishes or fails.
                // Without one, it restores the button and finishes at once.
                if (imagePath != null) { // 有头像信息
                    // 加载成功保存头像
                    String imageUrl = "http://203.0.113.10:16420/sxtd.bike2.01/upload/" + imagePath;
                    showImageByNetworkImageView(imageUrl);
                } else { // 无头像信息
                    // With flg equal to "0", no tab screen is started and finish simply returns to
                    // the previous screen.
                    if (flg != null && flg.equals("0")) {
                    } else {
                        Intent intent = new Intent(this, TabHostActivity.class);
                        startActivity(intent);
                    }
                    mBtnLogin.setText("登录成功");
                    mLinLogin.setClickable(true);
                    mLinLogin.setBackgroundResource(R.drawable.button_phone_auth_selector);
                    mPgbLogin.setVisibility(View.INVISIBLE);
                    finish();
                }
                return;
            } else {
                // Failure path: re-enables the login area, clears the password and shows the
                // server's status text with a prompt to try again.
                mBtnLogin.setText("登录");
                mLinLogin.setBackgroundResource(R.drawable.button_phone_auth_selector);
                mPgbLogin.setVisibility(View.INVISIBLE);
                mLinLogin.setClickable(true);
                mPasswordView.setText("");
                Toast.makeText(mContext, info + "请检查输入后重新登录",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 网络获取用户登录图片头像
    private void showImageByNetworkImageView(String imageUrl) {
        // Asks for the image decoded for a 480x600 target in RGB_565, with memory and disk caching
        // off, so each login downloads it again.
        ImageSize mImageSize = new ImageSize(480, 600);
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage(imageUrl, mImageSize, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // 加载成功
                        // 保存头像
                        String imgPath = FileUtils
                                .getPhotoResultPath(mPhone);
                        FileUtils.createFile();
                        ImageTools.savePhotoToSDCard(
                                loadedImage, imgPath);

                        service.saveImagePath(imgPath);
                        // Same flg rule as in handleMessages.
                        if (flg != null && flg.equals("0")) {
                        } else {
                            Intent intent = new Intent(LoginActivity.this,
                                    TabHostActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // 头像下载失败：已登录成功，不保存头像照常进入
                        if (flg == null || !flg.equals("0")) {
                            startActivity(new Intent(LoginActivity.this, TabHostActivity.class));
                        }
                        finish();
                    }
                });
    }

    private void inIt() {
        // Loads the saved username, password and url from LoginService and prefills the fields.
        // mUid must be non-null, or onClick never sends a request.
        service = new LoginService(this);
        request = new HttpRequestVollery(this);
        mUid = DeviceFactoty.currentDeviceMark(this);
        Intent intentFlg = getIntent();
        flg = intentFlg.getStringExtra("flg");
        Map<String, String> map = service.initUserInfo();
        String phone = map.get("username");
        String password = map.get("password");
        url = map.get("url");
        // 初始化控件
        mEdtPhone = (EditText) findViewById(R.id.edt_phone);
        mPasswordView = (EditText) findViewById(R.id.edt_password);
        mBtnLogin = (TextView) findViewById(R.id.login_in_button);
        mLinLogin = (LinearLayout) findViewById(R.id.lin_login_user);

        mBtnRegister = (Button) findViewById(R.id.register_in_button);
        mTxtForgotP = (TextView) findViewById(R.id.txt_for_password);
        mTxtModifyP = (TextView) findViewById(R.id.txt_modify_password);
        mPgbLogin = (ProgressBar) findViewById(R.id.pgb_login);

        mMaps = new HashMap<String, String>();
        // When data has been saved, the cursor moves to the password field.
        if (phone != null) {
            mEdtPhone.setText(phone);
            mEdtPhone.setCursorVisible(false);
            mPasswordView.setCursorVisible(true);
        }
        if (password != null) {
            mPasswordView.setText(password);
            mEdtPhone.setCursorVisible(false);
            mPasswordView.setCursorVisible(true);
        }
        // 添加时间监听
        mLinLogin.setOnClickListener(this);
        mTxtForgotP.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mEdtPhone.setOnClickListener(this);
        mPasswordView.setOnClickListener(this);
        mTxtModifyP.setOnClickListener(this);
    }

    private void getBikeDatas(String url) {
        // Puts the login area into a busy state (grey, spinner, not clickable) so it cannot be
        // tapped again. Every reply path later either restores it or finishes the activity.
        mBtnLogin.setText("正在登录");
        mLinLogin.setBackgroundColor(Color.parseColor("#cccccc"));
        mPgbLogin.setVisibility(View.VISIBLE);
        mLinLogin.setClickable(false);
        request.request(url, new ResponseListener(), new HttpLoginErrorListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_login_user:
                HideInputMethod.hideMethod(mContext, mPasswordView);
                // 初始化数据
                mPhone = mEdtPhone.getText().toString().trim();
                mPassword = mPasswordView.getText().toString().trim();
                mMaps.clear();
                // If both fields are empty, one combined toast appears and the method stops. If
                // only one is empty, its own toast appears, mMaps ends with one entry and no
                // request is sent.
                if (mPhone == null || mPhone.equals("")) {
                    if (mPassword == null || mPassword.equals("")) {
                        Toast.makeText(mContext, "输入内容不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (mPhone != null && !mPhone.equals("")) {
                    mMaps.put("username", mPhone);
                } else {
                    Toast.makeText(mContext, "用户名不能为空",
                            Toast.LENGTH_SHORT).show();
                }
                if (mPassword != null && !mPassword.equals("")) {
                    mMaps.put("password", mPassword);
                } else {
                    Toast.makeText(mContext, "密码不能为空",
                            Toast.LENGTH_SHORT).show();
                    mPasswordView.setCursorVisible(true);
                    mPasswordView.setFocusable(true);
                }
                // Needs both fields and a device mark. Phone and password are URL-encoded into the
                // query, while the device mark is appended as it is; for example, a password "a&b"
                // is sent as a%26b, so it cannot split the query.
                if (mMaps.size() == 2 && mUid != null) { // 表示用户已经正确输入，向服务器
                    String url = "http://203.0.113.10:16420/sxtd.bike2.01/login.do?uphone=" + Uri.encode(mPhone)
                            + "&password=" + Uri.encode(mPassword) + "&did=" + mUid;
                    getBikeDatas(url);
                }
                break;
            case R.id.register_in_button:
                // Registration opens without expecting a result back.
                Intent intent = new Intent(this, PhoneAuthActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_for_password:
                Intent forgotIntent = new Intent(this, ForgotPasswordActivity.class);
                startActivityForResult(forgotIntent, REQULT_MODIFY_CODE);
                break;
            case R.id.txt_modify_password:
                Intent modifyIntent = new Intent(this, ModifyPasswordActivity.class);
                startActivityForResult(modifyIntent, REQULT_MODIFY_CODE);
                break;
            case R.id.edt_phone:
                mEdtPhone.setCursorVisible(true);
                break;
            case R.id.edt_password:
                mPasswordView.setCursorVisible(true);
                break;
        }
    }

    /**
     * 请求成功
     */
    class ResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Parses the reply into LoginResult. A successful parse stores info and data for
            // handleMessages to read.
            LoginResult result = PaseJsonForGson.paseJson(
                    response.toString(),
                    LoginResult.class);
            if (result != null) {
                info = result.getInfo();
                data = result.getData();
                mHander.sendEmptyMessage(1);
            } else {
                // 无法解析的回复按服务器故障处理，恢复登录按钮
                new HttpLoginErrorListener().onErrorResponse(new ServerError());
            }
        }
    }

    class HttpLoginErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Restores the login area to its idle state before choosing a message. Error types
            // other than server, no-connection or timeout show no toast.
            mBtnLogin.setText("登录");
            mLinLogin.setBackgroundResource(R.drawable.button_phone_auth_selector);
            mPgbLogin.setVisibility(View.INVISIBLE);
            mLinLogin.setClickable(true);
            if (error instanceof ServerError) {
                //服务器问题
                Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                //没有网络
                Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                //网络超时
                Toast.makeText(mContext, "连接服务器超时,请检查网络设置或者稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    }

}
