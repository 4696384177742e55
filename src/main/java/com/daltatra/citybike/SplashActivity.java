/*
 * Runs the splash screen: it initializes the SDKs, obtains runtime permissions, then runs a chain
 * of server calls before opening TabHostActivity. After permissions, initView fetches a new
 * request key (type 2) when the stored one has expired or is missing. Either path then posts
 * MESAGE_Key_WHAT, which requests yesterday's rental count (type 0) and, if no local avatar file
 * exists, the user photo (type 1). A successful count posts MESAGE_REQUEST_WHAT, which updates the
 * stored times and login info, enables the skip button and schedules message 3 to open the main
 * screen after five seconds. Every response returns through ResponseListener, keyed by its flg
 * value.
 */
package com.daltatra.citybike;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.constant.Constants;
import com.daltatra.citybike.constant.URLConstant;
import com.daltatra.citybike.entity.QuestKey;
import com.daltatra.citybike.entity.UserImagePath;
import com.daltatra.citybike.entity.YesterdayCount;
import com.daltatra.citybike.util.DateUtils;
import com.daltatra.citybike.util.DeviceFactoty;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.ImageTools;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final int MESAGE_Key_WHAT = 1;
    private static final int MESAGE_REQUEST_WHAT = 2;
    /**
     * Wait of 5 s before message 3 opens the main screen on its own.
     */
    private static final long DELAY_MILLIS = 5000;
    private ImageView mImgSplash;
    private TextView mTxtShowCount, mTxtJump;
    private Intent intent;
    /**
     * Filled from stored user info in initView and from the count response; time holds the
     * response's NEWSTM value.
     */
    private String iname, info, name, password, url, cardId, nickname, mUid, time, questTime;
    private int count, status;
    private HttpRequestVollery request;
    private LoginService service;
    /**
     * 60 s session-continuation interval passed to MobclickAgent.
     */
    private static final long DELAY_INTERVAL = 60 * 1000L;
    /**
     * Permissions checked at startup; all that are not yet granted are requested together in one
     * prompt.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private ArrayList<String> mPermissionList = new ArrayList<>();
    private boolean mShowRequestPermission = true;
    /**
     * Set by whichever comes first, the skip tap or message 3, so the main screen is started only
     * once.
     */
    private boolean isClick;

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // 权限对话框也会让本页暂停：initView 之前（request 为空）不结束，否则授权后无法继续
        if (request != null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == MESAGE_REQUEST_WHAT) {
            // On first run, with no stored value, both the new-info time and the update time take
            // the server's time. Later, only the new-info time changes, and only when it differs.
            String newTime = service.initNewInfoTime();
            if (newTime == null) {
                service.saveNewInfoTime(time);
                service.saveUpdateTime(time);
            } else {
                if (newTime != null && !newTime.equals(time)) {
                    service.saveNewInfoTime(time);
                }
            }
            mTxtJump.setText("快速进入");
            // A status of 1 shows the count; any other status hides the text.
            if (status == 1) {
                mTxtShowCount.setText("昨天租用量:" + count + " 人次");
            } else {
                mTxtShowCount.setVisibility(View.GONE);
            }
            // An empty iname stores the login info with a null image url. If the stored url is
            // "imageName", nothing is saved. Otherwise, a changed name evicts the old image from
            // both caches and then stores the new one. Example: stored "a.jpg" and iname "b.jpg"
            // evicts a.jpg and saves b.jpg, which the next launch's initView displays.
            if (!iname.equals("")) {
                if (url != null && url.equals("imageName")) {

                } else {
                    if (url != null && !url.equals(iname)) {
                        DiskCacheUtils.removeFromCache("http://203.0.113.82:16420/sxtd.bike2.01/img/" + url, ImageLoader.getInstance().getDiskCache());
                        MemoryCacheUtils.removeFromCache("http://203.0.113.82:16420/sxtd.bike2.01/img/" + url, ImageLoader.getInstance().getMemoryCache());
                    }
                    service.saveLoginMsg(name, password, iname, cardId, nickname, info);
                }
            } else {
                service.saveLoginMsg(name, password, null, cardId, nickname, info);
            }
            // The skip button gets its success behaviour only here, after the count has loaded;
            // the error listener sets its own handler.
            mTxtJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClick) {
                        mContext.startActivity(intent);
                        isClick = true;
                        finish();
                    }
                }
            });
            mHander.sendEmptyMessageDelayed(3, DELAY_MILLIS);
        } else if (msg.what == MESAGE_Key_WHAT) {
            // String.valueOf turns a null password into the text "null" instead of throwing, and
            // the one-argument encode uses the platform default charset.
            String url = "http://203.0.113.82:16420/sxtd.bike2.01/count.do?uphone=" + name + "&password=" + URLEncoder.encode(String.valueOf(password)) + "&did=" + mUid + "&is_source=Android";
            getBikeDatas(url, 0);
            // The photo is fetched only when no path is stored or the stored file no longer
            // exists; in the second case the stale path is cleared first.
            String path = service.initSearchImagePath();

            if (path != null) {
                boolean exits = FileUtils.isExists(path);
                if (!exits) {
                    service.saveImagePath(null);
                    String imagePath = "http://203.0.113.82:16420/sxtd.bike2.01/getphoto.do?uphone=" + name;
                    getBikeDatas(imagePath, 1);
                }
            } else {
                String imagePath = "http://203.0.113.82:16420/sxtd.bike2.01/getphoto.do?uphone=" + name;
                getBikeDatas(imagePath, 1);
            }
        } else if (msg.what == 3) {
            if (!isClick) {
                isClick = true;
                mContext.startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_splash);
            // The push and map SDKs are skipped only when cpu1 is "x86" and cpu2 is "x86" or
            // "unknown".
            if (!cpu1.equals("x86") || (!cpu2.equals("x86")&&!cpu2.equals("unknown"))) {
                JPushInterface.setDebugMode(true);
                JPushInterface.init(this);
                SDKInitializer.initialize(getApplicationContext());
            }
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            CrashReport.setUserId("demo_user");
            MobclickAgent.setSessionContinueMillis(DELAY_INTERVAL);
            requestReadPhonePermission();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void requestReadPhonePermission() {
        // Rebuilt on every call because this method runs again after a denial.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(permissions[i])) {
                mPermissionList.add(permissions[i]);
            }
        }
        // When everything is already granted, initView runs at once without a prompt.
        if (mPermissionList.isEmpty()) {
            initView();
        } else {
            requestPermission(Constants.STATE, mPermissionList.toArray(new String[mPermissionList.size()]));
        }
    }

    @Override
    public void doPermissonStates(int requestCode, String[] permissions, int[] grantResults) {
        super.doPermissonStates(requestCode, permissions, grantResults);

        // For a denied permission that still allows a rationale, every missing permission is
        // requested again and this pass stops. Permissions denied for good are only noted, and
        // initView still runs, so the app continues without them.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    requestReadPhonePermission();
                    return;
                }
                mShowRequestPermission = false;
            }
        }
        initView();
    }

    public void initView() {
        // The image loader is initialized here, before any display or load call in this class.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        // Must exist before the key check below, since both of its branches call getBikeDatas.
        request = new HttpRequestVollery(this);
        ImageLoader.getInstance().init(config);
        service = new LoginService(this);
        //  判断请求更新的时间是否过期
        questTime = service.initQuestKey().get("time");
        if(questTime != null) {
            if (questTime != null) {
                boolean keyExpired = DateUtils.isAfter(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"), questTime);
                if (!keyExpired) {
                    mHander.sendEmptyMessage(MESAGE_Key_WHAT);
                }else{
                    getBikeDatas(URLConstant.GET_QEQUEST_KEY,2);
                }
            }
        }else{
            getBikeDatas(URLConstant.GET_QEQUEST_KEY,2);
        }
        mImgSplash = (ImageView) findViewById(R.id.img_splash);
        Map<String, String> map = service.initUserInfo();
        name = map.get("username");
        password = map.get("password");
        url = map.get("url");
        cardId = map.get("cardId");
        nickname = map.get("nickname");
            if (url != null) {
                // Shows the welcome drawable while loading and on failure. The image is cached in
                // memory and on disk, which is why handleMessages evicts entries when the name
                // changes.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.welcome)
                        .showImageOnFail(R.drawable.welcome)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage("http://203.0.113.82:16420/sxtd.bike2.01/img/" + url, mImgSplash, options);
            }
        // Shared by the skip button and the timed message 3.
        intent = new Intent(this, TabHostActivity.class);
        mTxtShowCount = (TextView) findViewById(R.id.txt_show_count);
        mTxtJump = (TextView) findViewById(R.id.txt_jump);
        // Assigned last, but the handler message sent above is handled only after initView
        // returns, so the count URL already sees this value.
        mUid = DeviceFactoty.currentDeviceMark(this);
    }

    /**
     * 请求服务器
     *
     * @param url 请求地址
     * @param flg 请求类型
     */
    private void getBikeDatas(String url, int flg) {
        // Each call gets its own listener carrying the request type, so one callback class can
        // tell which response it is parsing; all calls share one error listener.
        request.request(url, new ResponseListener(flg), new HttpErrorListener());
    }

    /**
     * 处理服务器返回的数据
     */
    class ResponseListener implements Response.Listener<JSONObject> {
        /**
         * 0 is the rental count, 1 is the photo path and 2 is the request key.
         */
        private int flg;

        private ResponseListener(int flg) {
            this.flg = flg;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (flg == 0) {
                YesterdayCount count = PaseJsonForGson.paseJson(response.toString(), YesterdayCount.class);
                if (count != null) {
                    String state = count.getCMD();
                    // On success the response fields are copied onto the activity and the handler
                    // is notified. On failure the server's description is shown, and the timed
                    // jump is still scheduled.
                    if (state.equals("GETCOUNTSUCC")) {
                        SplashActivity.this.count = count.getCOUNT();
                        SplashActivity.this.info = count.getInfo();
                        SplashActivity.this.iname = count.getIname();
                        SplashActivity.this.time = count.getNEWSTM();
                        SplashActivity.this.status = count.getSTSTUS();
                        mHander.sendEmptyMessage(MESAGE_REQUEST_WHAT);
                    } else if (state.equals("GETCOUNTFAIL")) {
                        mTxtShowCount.setText(count.getDESCRIPT());
                        mHander.sendEmptyMessageDelayed(3, DELAY_MILLIS);
                    }
                }
            } else if (flg == 1) {
                UserImagePath path = PaseJsonForGson.paseJson(response.toString(), UserImagePath.class);
                if (path != null) {
                    String pathName = path.getData();
                    if (pathName != null) {
                        // The returned data is a file name, appended to the upload folder path.
                        String root = "http://203.0.113.82:16420/sxtd.bike2.01/upload/";
                        showImageByNetworkImageView(root + pathName);
                    }
                }
            } else if (flg == 2) {
                QuestKey key = PaseJsonForGson.paseJson(response.toString(), QuestKey.class);
               if(key!=null) {
                   String questKey = key.getKey();
                   if (questKey != null) {
                       // Only the key is saved, with null passed as the first argument.
                       service.saveQequestKey(null, questKey);
                   }
                   // Continues even when the response carries no key field.
                   mHander.sendEmptyMessage(MESAGE_Key_WHAT);
               }else{
                   // 没有可用的新 key 时沿用已存的 key 继续，如 initView 中 key 未过期时
                   mHander.sendEmptyMessage(MESAGE_Key_WHAT);
               }
            }
        }
    }

    /**
     * 请求服务器失败的回调
     */
    class HttpErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On any failure the skip button opens the main screen without the isClick check and
            // no timer is set, so the user must tap it. The label changes only for connection and
            // timeout errors.
            mTxtJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(intent);
                    finish();
                }
            });
            if (error instanceof ServerError) {
                Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
                mTxtJump.setText("离线操作");
            } else if (error instanceof TimeoutError) {
                mTxtJump.setText("快速进入");
            }
        }
    }

    /**
     * 显示图片
     */
    private void showImageByNetworkImageView(String imageUrl) {
        // Loaded at 480×600 with caching off, because the bitmap is written to a file.
        // MESAGE_Key_WHAT checks for that file on later launches.
        ImageSize targetSize = new ImageSize(480, 600);
        DisplayImageOptions oDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(imageUrl, targetSize, oDisplayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The file path is derived from the username.
                String path = FileUtils.getPhotoResultPath(name);
                FileUtils.createFile();
                ImageTools.savePhotoToSDCard(loadedImage, path);
                service.saveImagePath(path);

            }
        });
    }

}
