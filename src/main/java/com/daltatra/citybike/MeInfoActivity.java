/*
 * Shows and edits the signed-in user's profile (avatar, nickname, phone, card id and region),
 * filled from LoginService in init. An avatar change opens a camera-or-gallery popup, and either
 * result goes to ClipActivity, whose cropped image path is stored and shown. A nickname change is
 * handed to ModifyNickNameActivity, and the name it returns is saved locally. A region change
 * takes two requests: the first loads the region list into data and posts message 1 so
 * handleMessages opens a dropdown. Picking an entry sends the change and, on the success reply,
 * stores the region. Both requests share bikeDialog and a flag-driven ResponseListener.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.daltatra.citybike.base.ClipActivity;
import com.daltatra.citybike.entity.CountryData;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity {
    /**
     * Volley wrapper used by getBikeDatas; a click on the company row replaces it with a new
     * instance before the region list is requested.
     */
    HttpRequestVollery request;
    private View popupWindow;
    private PopupWindow popWindow;
    private LayoutInflater layoutInflater;
    private TextView photograph;
    private TextView albums;
    private LinearLayout cancel;
    /**
     * PHOTOZOOM (gallery), PHOTOTAKE (camera), IMAGE_COMPLETE (crop) and REQUEST_NICKNAME (1) are
     * the request codes onActivityResult switches on, so all four must stay distinct.
     */
    public static final int PHOTOZOOM = 0;
    public static final int PHOTOTAKE = 3;
    public static final int IMAGE_COMPLETE = 2;

    // 保存图片的文件夹
    private String photoSavePath;
    /**
     * Set once in init from the current milliseconds, so every capture made by this activity
     * instance writes to the same file name, and the PHOTOTAKE branch rebuilds that same path from
     * these two fields.
     */
    private String photoSaveName;
    /**
     * Written only in the camera branch of onActivityResult, just before the path is passed to
     * ClipActivity.
     */
    private String path;

    private ImageView mImgUser;
    private RelativeLayout mNickName, mUserName, mCardId, mUserImage, mViewComapny;
    private ImageButton mBtnBack;

    private LoginService service;

    private String userName;
    private String password;
    private String nickName;
    private String cardId;
    /**
     * Read from stored user info and only handed back unchanged when the new nickname is saved.
     */
    private String url;

    private final int REQUEST_NICKNAME = 1;
    /**
     * Holds the region shown on the company row; it is overwritten as soon as a dropdown entry is
     * picked, but the label and storage change only after the server replies with the success
     * text.
     */
    private String country;
    private TextView mTxtCardId, mTxtNickname,mTxtUserName,mTxtSetCompany,mTxtNickName;
    private ListView lstLocalSiteInfo;
    private PopupWindow infoPopupWindow;
    /**
     * Region names from the last parsed list reply; a dropdown position indexes straight into this
     * array.
     */
    private String[] data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        init();
    }

    private void init() {
        // 创建头像框布局
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        request = new HttpRequestVollery(mContext);
        // The photo folder is created before any capture, because the camera intent is told to
        // write its output file into it.
        FileUtils.createFile();
        photoSavePath = Environment.getExternalStorageDirectory() + "/西安公共自行车/Rank/";
        File file = new File(photoSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        photoSaveName = System.currentTimeMillis() + ".png";
        service = new LoginService(mContext);
        // Back button
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mImgUser = (ImageView) findViewById(R.id.menu_user_ico);
        mUserImage = (RelativeLayout) findViewById(R.id.menu_header);
        mNickName = (RelativeLayout) findViewById(R.id.nickname);
        mTxtNickName = (TextView) findViewById(R.id.txt_login);
        mUserName = (RelativeLayout) findViewById(R.id.username);
        mCardId = (RelativeLayout) findViewById(R.id.cardid);
        // Nick name TextView
        mTxtNickname = (TextView) findViewById(R.id.txt_nickname);
        // User mobile phone TextView
        mTxtUserName = (TextView) findViewById(R.id.txt_username);
        //Card id
        mTxtCardId = (TextView) findViewById(R.id.txt_cardid);
        mTxtSetCompany = (TextView) findViewById(R.id.txt_setting_company);
        country = service.initCountry();
        mViewComapny = (RelativeLayout) findViewById(R.id.view_line_company);
        // With no stored region, the label keeps the text from the layout.
        if (country != null) {
            mTxtSetCompany.setText(country);
        }
        String imagePath = service.initSearchImagePath();
        // With no stored image path, the view keeps the layout's image; with a stored path whose
        // file is gone, the default avatar is shown.
        if (imagePath != null) {
            if (new File(imagePath).exists())
                mImgUser.setImageBitmap(getLoacalBitmap(imagePath));
            else
                mImgUser.setImageResource(R.drawable.default_useravatar);
        }
        /* 获取本地用户信息数据*/
        Map<String, String> userInfo = service.initUserInfo();

        /*定义变量保存本地用户信息*/
        userName = userInfo.get("username");
        password = userInfo.get("password");
        nickName = userInfo.get("nickname");
        mTxtNickName.setText(nickName);
        // The stored values are kept in fields because saving a changed nickname rewrites the
        // whole login record.
        cardId = userInfo.get("cardId");
        url = userInfo.get("url");
        mTxtNickname.setText(nickName);
        mTxtUserName.setText(userName);
        mTxtCardId.setText(cardId);
        mNickName.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mCardId.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mUserImage.setOnClickListener(this);
        mImgUser.setOnClickListener(this);
        mViewComapny.setOnClickListener(this);
    }

    /**
     * 加载本地图片
     *
     * @param url 图片路径
     * @return 图片，文件不存在时为null
     */
    public static Bitmap getLoacalBitmap(String url) {
        // A missing file raises FileNotFoundException, an IOException, so the method returns null;
        // decodeStream also returns null for data it cannot decode, and setImageBitmap(null)
        // leaves the view empty.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Branches that return early also skip the super call at the end of this method.
        switch (requestCode) {
            case PHOTOZOOM:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (intent == null) {
                    return;
                }
                // Any failure in the lookup below, such as a missing column, ends in the toast
                // rather than a crash.
                try {
                    // 读取相册缩放图片
                    Uri selectedImage = intent.getData(); // 获取系统返回的照片的Uri
                    // The gallery returns a content Uri, so its "_data" column is queried to get a
                    // file path, which is what ClipActivity takes.
                    Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                    cursor.moveToFirst();// 将光标移动到第一个从光标路径选择图像的地方。

                    String path = cursor.getString(cursor.getColumnIndex("_data"));// 获取照片路径
                    cursor.close();
                    if (path != null) {
                        Intent imageIntent = new Intent(MeInfoActivity.this, ClipActivity.class);
                        imageIntent.putExtra("path", path);
                        imageIntent.putExtra("username", userName);
                        startActivityForResult(imageIntent, IMAGE_COMPLETE);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "相册出现故障，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTOTAKE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // 通过拍摄的图片获取图片
                try {
                    // The camera wrote to the file named in the capture intent, so the path is
                    // rebuilt from the same fields; the returned intent is not used here.
                    path = photoSavePath + photoSaveName;
                    Intent imageIntent = new Intent(mContext, ClipActivity.class);
                    imageIntent.putExtra("path", path);
                    imageIntent.putExtra("username", userName);
                    startActivityForResult(imageIntent, IMAGE_COMPLETE);
                } catch (Exception e) {
                    Toast.makeText(mContext, "相机出现故障，请重试", Toast.LENGTH_SHORT).show();
                }

                break;
            // The result code is not checked; ModifyNickNameActivity returns code 1 with a
            // "nickName" extra, and leaving it with no result gives a null intent and an early
            // return.
            case REQUEST_NICKNAME:
                if (intent == null) {
                    return;
                } else {
                    String newNickName = intent.getStringExtra("nickName");
                    if (newNickName != null) {
                        mTxtNickname.setText(newNickName);
                        // The full stored record is rewritten with only the nickname changed; the
                        // last argument is null.
                        service.saveLoginMsg(userName, password, url, cardId, newNickName, null);

                    } else
                        mTxtNickname.setText(newNickName);
                }

                break;
            case IMAGE_COMPLETE:
                // 显示拍摄到剪切后的图片
                if (intent == null) {
                    return;
                }
                // The cropped file's path is stored so init shows this avatar the next time the
                // screen opens.
                String imagePath = intent.getStringExtra("path");
                service.saveImagePath(imagePath);
                mImgUser.setImageBitmap(getLoacalBitmap(imagePath));
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * 初始化popwindow中的控件
     */
    public void initPop(View v) {
        // 个人中心头像拍照选择
        photograph = (TextView) v.findViewById(R.id.photograph);
        albums = (TextView) v.findViewById(R.id.albums);
        cancel = (LinearLayout) v.findViewById(R.id.cancel);
        // Called only once, when showPhotoPop first builds the popup, so these listeners are bound
        // to that single popWindow.
        photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The capture is directed to photoSavePath plus photoSaveName, the same file the
                // PHOTOTAKE branch reads back.
                Uri uri = Uri.fromFile(new File(photoSavePath, photoSaveName));//指定保存路径
                intent.putExtra("orientation", 0);//横屏还是竖屏，0为横屏
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//指定输出；
                startActivityForResult(intent, PHOTOTAKE);
            }
        });
        /** 从相册选择图片 */
        albums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                /* 开启Pictures画面Type设定为image */
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, PHOTOZOOM);
            }
        });
        /** 取消：撤销后退出按钮 */
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Message 1 is posted by ResponseListener once the region list has been parsed into data.
        switch (msg.what) {
            case 1:
                showPopupWindow();
                break;
        }
    }

    /**
     * 弹出照片修改框
     *
     * @param view 弹出框所依附的控件
     */
    private void showPhotoPop(View view) {

        // The photo popup is inflated and wired only on first use and reused afterwards.
        if (popWindow == null) {
            View v = layoutInflater.inflate(R.layout.pop_select_photo, null);
            popWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            initPop(v);
        }
        // 点击空白区域窗口消失
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a tap outside the
        // popup dismisses it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a new dropdown on each call, as wide as the company row so the list lines up under
     * it.
     */
    private void showPopupWindow() {
        popupWindow = LayoutInflater.from(mContext).inflate(
                R.layout.list_item_search, null);
        int width = mViewComapny.getWidth();

        infoPopupWindow = new PopupWindow(popupWindow, width,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        lstLocalSiteInfo = (ListView) popupWindow
                .findViewById(R.id.list_search);
        lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        lstLocalSiteInfo.setDividerHeight(1);
        // Closes the dialog opened by getBikeDatas for the list request, because the list branch
        // of ResponseListener does not close it.
        bikeDialog.dismiss();
        // A null or empty list still opens the dropdown, with no adapter and a toast.
        if (data != null && data.length != 0) {
            LocalInfoAdapter localInfoAdapter = new LocalInfoAdapter(mContext,
                    null, data);
            lstLocalSiteInfo.setAdapter(localInfoAdapter);
        } else {
            Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_SHORT).show();
        }
        infoPopupWindow.showAsDropDown(mViewComapny, 0, 1);
        lstLocalSiteInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                infoPopupWindow.dismiss();
                // The picked region is kept in country before the request, so the flag 2 reply can
                // show and store it on success.
                country = data[position];
                // Region and password are URL-encoded, while the phone number is appended as it
                // is.
                String changeCountry = "http://203.0.113.10:16420/sxtd.bike2.01/changeMeminfo.do?region=" + URLEncoder.encode(data[position]) + "&uphone=" + userName + "&password=" + URLEncoder.encode(password);
                getBikeDatas(changeCountry, 2);
            }
        });
    }

    /**
     * flg picks the ResponseListener branch: 1 parses the region list, 2 handles the region
     * change; the dialog shown here is closed by one of those paths or by the error listener.
     */
    private void getBikeDatas(String URL, int flg) {
        bikeDialog.show();
        request.request(URL, new ResponseListener(flg), new LoginErrorListener());
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch acts on the ids it knows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // 头像
            case R.id.menu_user_ico:
            case R.id.menu_header:
                showPhotoPop(mImgUser);
                break;
            // 昵称列表项
            case R.id.nickname:
                Intent it = new Intent(this, ModifyNickNameActivity.class);
                it.putExtra("nickname", mTxtNickname.getText());
                it.putExtra("username", userName);
                it.putExtra("password", password);
                startActivityForResult(it, REQUEST_NICKNAME);
                break;
            // The region list is requested with a new HttpRequestVollery and flag 1.
            case R.id.view_line_company:
                request = new HttpRequestVollery(this);
                String sxURL = "http://203.0.113.10:16420/sxtd.bike2.01/getregions.do?";
                getBikeDatas(sxURL, 1);
                break;

        }
    }

    /**
     * Reply handler for both region requests, branching on the flag given to getBikeDatas.
     */
    class ResponseListener implements Response.Listener<JSONObject> {
        private int flg;

        private ResponseListener(int flg) {
            this.flg = flg;
        }

        @Override
        public void onResponse(JSONObject response) {
            switch (flg) {
                case 1:
                    CountryData countryData = PaseJsonForGson.paseJson(response.toString(), CountryData.class);
                    // A reply that cannot be parsed goes through the server-error path, which
                    // closes the dialog and shows a toast.
                    if (countryData != null) {
                        data = countryData.getData();
                        mHander.sendEmptyMessage(flg);
                    } else {
                        // 无法解析的回复按服务器故障处理
                        new LoginErrorListener().onErrorResponse(new ServerError());
                    }
                    break;
                // The dialog is closed first; if the reply cannot be parsed, nothing else happens.
                case 2:
                    bikeDialog.dismiss();
                    LoginResult result = PaseJsonForGson.paseJson(response.toString(), LoginResult.class);
                    if (result != null) {
                        String info = result.getInfo();
                        // Only an exact match with the success text updates the label and stored
                        // region; any other info text is shown to the user.
                        if (info.equals("修改成功")) {
                            mTxtSetCompany.setText(country);
                            service.saveUserCountry(country);
                        } else {
                            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    }


    /**
     * Every branch closes the progress dialog; only the toast text depends on the Volley error
     * type.
     */
    class LoginErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof ServerError) {
                bikeDialog.dismiss();
                Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                bikeDialog.dismiss();
                Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                bikeDialog.dismiss();
                Toast.makeText(mContext, "连接服务器超时,请重新登录或者稍后再试", Toast.LENGTH_LONG).show();
            } else {
                bikeDialog.dismiss();
                Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_LONG).show();
            }

        }
    }
}
