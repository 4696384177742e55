/*
 * Registers a new account: it takes the phone and card id passed in by the previous screen and
 * loads a list of regions from the server on start. The user picks a region from a drop-down
 * popup. Region, phone, card id, password and nickname are then sent as query parameters of a
 * registration request. Both requests go through getBikeDatas, which shows bikeDialog and tags the
 * reply with a request type. ResponseListener stores the parsed result in info or data and posts
 * message code 1 or 2, and handleMessages branches on those codes. Network and parse failures end
 * in LoginErrorListener, which dismisses the dialog and shows a toast.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.adapter.LocalInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.CountryData;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title text, the label that shows the chosen region, and the agreement line that carries the
     * clickable link.
     */
    private TextView mTxtBack, mTxtSetCompany, mTxtcomplete;
    //标题栏返回键
    private ImageButton mBtnBack;
    //公司
    private ImageView mImgCompany;
    //密码
    private EditText mEditPassword, mEditConPassword;
    //昵称
    private EditText mEditNickname;
    //注册
    private Button mBtnComplete;
    //公司布局的宽度
    private RelativeLayout mViewComapny;
    //数据
    private String info, region, cardId,phoneNumber;
    /**
     * Query parameters for the registration request. The request is only sent when the map holds
     * exactly five entries, so it is cleared at the start of each attempt.
     */
    private Map<String, String> mMaps;
    /**
     * Region names from the last region-list reply. The popup lists them, and a tapped list
     * position indexes straight into this array.
     */
    private String[] data;
    //弹出式窗口
    // 信息布局
    private View popupWindow;
    // 弹出式窗口
    private PopupWindow infoPopupWindow;
    // 列表
    private ListView lstLocalSiteInfo;
    //网络请求对象
    private HttpRequestVollery request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        inIt();
    }

    /**
     * Wires the screen in one pass: it starts the region request (type 1), reads the phone and
     * card id extras, finds the views, limits the nickname length, attaches click handlers and
     * builds the agreement link.
     */
    private void inIt() {
        //实例化网络请求对象
        request = new HttpRequestVollery(RegisterActivity.this);

        // Type 1 asks for the region list. Its reply posts code 2, which opens the region popup by
        // itself once the list arrives, without a tap.
        getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/getregions.do?", 1);

        Intent intent = getIntent();
        // Either extra may be absent. A null or empty value leaves its key out of mMaps, which
        // then stops the registration request at the five-entry check.
        phoneNumber = intent.getStringExtra("phone");
        cardId = intent.getStringExtra("cardid");

        mImgCompany = (ImageView) findViewById(R.id.img_edt_company);
        mTxtSetCompany = (TextView) findViewById(R.id.txt_setting_company);

        mTxtBack = (TextView) findViewById(R.id.txt_back);
        mTxtcomplete = (TextView) findViewById(R.id.txt_complete);
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mViewComapny = (RelativeLayout) findViewById(R.id.view_line_company);
        //密码
        mEditPassword = (EditText) findViewById(R.id.edt_password);
        mEditConPassword = (EditText) findViewById(R.id.edt_confrim_password);
        mEditNickname = (EditText) findViewById(R.id.edt_nickname);

        //设置昵称只能输入8个字符
        mEditNickname.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(8)});

        mBtnComplete = (Button) findViewById(R.id.btn_complete);
        mMaps = new HashMap<String, String>();
        mTxtBack.setText("注册");

        mBtnBack.setOnClickListener(this);
        mImgCompany.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
        SpannableString spanStr = new SpannableString(Html.fromHtml("<font color=\"#AAAAAA\">点击上面的\"注册完成\"按钮,即表示你同意</font>" +
                "<u><font color=\"#576B95\">《西安公共自行车软件许可及会员注册协议》</font></u>"));

        // The span runs from index 20 to the end of the text. The gray prefix 点击上面的"注册完成"按钮,即表示你同意
        // counts 5+1+4+1+2+1+6 = 20 characters, so only the underlined agreement title is
        // clickable. Changing the prefix means changing this offset; the end is taken from a
        // second parse of the same HTML.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                // Opens the agreement page in WebActivity, passing its address and title as the
                // path and title extras.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("path","http://www.citybike.example:8088/user/user-2016-03-24-31.html");
                intent.putExtra("title","西安公共自行车软件许可及会员注册协议");
                startActivity(intent);
            }


        }, 20, Html.fromHtml("<font color=\"#AAAAAA\">点击上面的\"注册完成\"按钮,即表示你同意</font>" +
                "<u><font color=\"#576B95\">《西安公共自行车软件许可及会员注册协议》</font></u>").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtcomplete.setText(spanStr);
        // Without LinkMovementMethod the TextView does not pass touches on to the ClickableSpan,
        // so the link would not respond.
        mTxtcomplete.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Handles the three registered clicks. Back closes the screen. The region icon reopens the
     * popup through code 2, using the region names already loaded. The complete button validates
     * the input and sends the registration.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //标题栏返回键
            case R.id.img_back:
                finish();
                break;
            case R.id.img_edt_company:
                //展示弹出布局
                mHander.sendEmptyMessage(2);
                break;

            case R.id.btn_complete:
                HideInputMethod.hideMethod(mContext, mEditNickname);
                // Entries from an earlier attempt would otherwise count toward the five-entry
                // check below.
                mMaps.clear();
                //获取密码和昵称
                String password = mEditPassword.getText().toString().trim();
                String conPassword = mEditConPassword.getText().toString().trim();
                String nickname = mEditNickname.getText().toString().trim();

                if ((password == null || password.equals("")) && (conPassword == null || conPassword.equals("")) && (nickname == null || nickname.equals(""))) {
                    Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each missing field shows its own toast but does not return. The missing key
                // simply keeps mMaps below five entries, so no request is made.
                if (region != null) {
                    // Region, password and nickname are percent-encoded with the platform default
                    // charset before going into the URL; phone and card id are added unchanged.
                    mMaps.put("region", URLEncoder.encode(region));
                } else {
                    Toast.makeText(mContext, "请选择自己所在区域", Toast.LENGTH_SHORT).show();
                }
                if(phoneNumber!=null&&!(phoneNumber.equals("")))
                {
                    mMaps.put("uphone", phoneNumber);
                }
                if(cardId!=null&&!(cardId.equals("")))
                {
                    mMaps.put("cardid", cardId);
                }
                if (password != null && !(password.equals(""))) {
                    mMaps.put("password", URLEncoder.encode(password));
                } else {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                }

                if (nickname != null && !(nickname.equals(""))) {
                    mMaps.put("nickname", URLEncoder.encode(nickname));
                } else {
                    Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                }

                // Five entries means region, uphone, cardid, password and nickname are all
                // present. Only then are the two password fields compared.
                if (mMaps.size() == 5) {
                if(conPassword.equals(password))
                {
                    // Builds register.do?key=value&... from the map. HashMap has no fixed order,
                    // so the parameter order can differ between attempts.
                    StringBuffer stringBuffer = new StringBuffer("http://203.0.113.10:16420/sxtd.bike2.01/register.do");
                    stringBuffer.append("?");
                    for (Map.Entry<String, String> entry : mMaps.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        stringBuffer.append(key);
                        stringBuffer.append("=");
                        stringBuffer.append(value);
                        stringBuffer.append("&");
                    }
                    // Drops the trailing '&' left after the last entry, e.g. ...nickname=abc&
                    // becomes ...nickname=abc. The map holds five entries here, so there is always
                    // one to drop.
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    // Type 0 marks the reply as a registration result.
                    getBikeDatas(stringBuffer.toString(), 0);
                }else {
                    // On a mismatch both password fields are cleared so the user types them again.
                    mEditPassword.setText("");
                    mEditConPassword.setText("");
                    Toast.makeText(mContext,"两次输入密码不一样",Toast.LENGTH_SHORT).show();
                }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Code 1 shows the registration result. Code 2 builds the region popup and shows it under the
     * region row.
     */
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The progress dialog shown by getBikeDatas is dismissed for every message code.
        bikeDialog.dismiss();
        if (msg.what == 1) {
            // ResponseListener sets info before it posts code 1. On success the login screen opens
            // and this one finishes. In every case the server's info text is shown as a toast.
            if (info.equals("注册成功")) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (info.equals("手机号已被占用，请确认后重试") || info.equals("未找到该一卡通，或者一卡通与身份证不匹配，请确认后重试") || info.equals("一卡通已被注册，请确认后重试")) {

            }
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 2) {
            popupWindow = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_search, null);
            //获取布局的宽度
            int width = mViewComapny.getWidth();

            // The popup is as wide as the region row, so the list lines up under it. The last
            // argument makes the popup focusable.
            infoPopupWindow = new PopupWindow(popupWindow, width, LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            //背景
            infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            lstLocalSiteInfo = (ListView) popupWindow
                    .findViewById(R.id.list_search);
            lstLocalSiteInfo.setDivider(new ColorDrawable(
                    Color.parseColor("#CCCCCC")));
            lstLocalSiteInfo.setDividerHeight(1);
            bikeDialog.dismiss();
            // If no region names were loaded, the popup still opens, with no adapter, alongside a
            // failure toast.
            if (data != null && data.length != 0) {
                //实例化适配器
                LocalInfoAdapter adapter = new LocalInfoAdapter(mContext, null, data);
                //设置适配器
                lstLocalSiteInfo.setAdapter(adapter);
            } else {
                Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_SHORT).show();
            }
            //设置相对于某个控件的位置（左下角），参数1：parent ，参数2：偏移量
            infoPopupWindow.showAsDropDown(mViewComapny, 0, 0);
            // A tap copies the chosen name into the label and into region, which the next
            // registration attempt URL-encodes, then closes the popup.
            lstLocalSiteInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //修改公司
                    mTxtSetCompany.setText(data[position].toString());
                    region = data[position].toString();
                    infoPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 获取服务器数据
     *
     * @param path 网络请求的路径
     * @param flg 请求类型：0 注册，1 区域列表
     */
    private void getBikeDatas(String path, int flg) {
        // Every request shows bikeDialog first. It is dismissed in handleMessages or in
        // LoginErrorListener.
        bikeDialog.show();
        request.request(path, new ResponseListener(flg), new LoginErrorListener());
    }

    /**
     * 响应成功
     */
    class ResponseListener implements Response.Listener<JSONObject> {
        /**
         * Request type passed from getBikeDatas: 0 for the registration reply, 1 for the region
         * list reply. Any other value is ignored.
         */
        private int flg;

        private ResponseListener(int flg) {
            this.flg = flg;

        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            switch (flg) {
                case 0:
                    // 注册json解析
                    LoginResult loginResult = PaseJsonForGson.paseJson(jsonObject.toString(), LoginResult.class);
                    if (loginResult != null) {
                        // 拿到数据
                        info = loginResult.getInfo();
                        mHander.sendEmptyMessage(1);
                    } else {
                        // 无法解析的回复按服务器故障处理
                        new LoginErrorListener().onErrorResponse(new ServerError());
                    }
                    break;
                case 1:
                    //选择公司json解析
                    CountryData countryData = PaseJsonForGson.paseJson(jsonObject.toString(), CountryData.class);
                    if (countryData != null) {
                        //获取数据
                        data = countryData.getData();
                        mHander.sendEmptyMessage(2);
                    } else {
                        new LoginErrorListener().onErrorResponse(new ServerError());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 响应失败
     */
    class LoginErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Each branch dismisses bikeDialog before its toast, so the dialog does not stay up
            // after a failure. Errors other than the three named subclasses get the general
            // network message.
            if (volleyError instanceof ServerError) {
                RegisterActivity.this.bikeDialog.dismiss();
                Toast.makeText(RegisterActivity.this.mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof NoConnectionError) {
                RegisterActivity.this.bikeDialog.dismiss();
                Toast.makeText(RegisterActivity.this.mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof TimeoutError) {
                RegisterActivity.this.bikeDialog.dismiss();
                Toast.makeText(RegisterActivity.this.mContext, "连接服务器超时,请重新登录或者稍后再试", Toast.LENGTH_LONG).show();
            } else {
                RegisterActivity.this.bikeDialog.dismiss();
                Toast.makeText(RegisterActivity.this.mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    }
}
