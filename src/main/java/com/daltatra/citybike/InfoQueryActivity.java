/*
 * Lets the user look up transaction records for the logged-in card by solving a server-issued
 * verification code. Setup requests a code, and its reply supplies a session id (mSsid) that names
 * the code image, which is then shown through an image loader. The query button fills mMaps with
 * card id, session id, typed code and page index, and query sends it. A successful reply appends
 * records to mResultData and posts message 1 to the handler, while a failure reply stores its
 * description and posts message 2. Pulling up on the list reuses mMaps with the next index the
 * server returned, so mSsid must be set before any query can run.
 */
package com.daltatra.citybike;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.daltatra.citybike.adapter.CardInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.AuthUrl;
import com.daltatra.citybike.entity.CardInfo;
import com.daltatra.citybike.entity.QueryCardData;
import com.daltatra.citybike.util.AppendUrl;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpErrorListener;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.view.XPullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡信息查询.
 */
public class InfoQueryActivity extends BaseActivity {

    private TextView mTxtCard;
    private EditText mEdtAuth;
    private NetworkImageView mImgChange;
    private ImageButton mBtnQuery, mBtnBack;
    private XPullListView mXlstCardInfo;
    private CardInfoAdapter mAdapter;

    /**
     * Session id from the last successful code reply; it stays null until one arrives, and onClick
     * refuses to query without it.
     */
    private String mSsid;
    /**
     * Paging cursor: "0" means a fresh search, and afterwards it holds the index the server
     * returned; onLoadMore treats "-1" as no further pages.
     */
    private String mIdx = "0";
    private String mCode;
    private String cardId;
    private LoginService loginService;
    /**
     * Query parameters shared by the first search and later page loads, so loading more only swaps
     * the "idx" entry.
     */
    private Map<String, String> mMaps;
    private HttpRequestVollery quest;
    /**
     * Records gathered across all pages of the current search; handleMessages compares its size
     * with 5 to tell a first page from an appended one.
     */
    private ArrayList<CardInfo> mResultData;
    /**
     * Failure text from the last GETTRADEFAIL reply, shown when message 2 is handled.
     */
    private String DESCRIPT;
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_query);
        // setContentView has already run onContentChanged, which starts the code request; this
        // dialog closes once the reply arrives and the image is set.
        if (!isFinishing()) {
            bikeDialog.show();
            bikeDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 取验证码图片.
     */
    private void setAuthCodeImage() {
        // Flag "0" makes ResponseListener parse the reply as a code reply; errors go to the shared
        // HttpErrorListener rather than InfoQueryHttpErrorListener.
        quest.request("http://203.0.113.10:16420/citybike/vcode.do?", new ResponseListener("0"), new HttpErrorListener(bikeDialog, this));
    }

    /**
     * 显示图片.
     */
    private void showImageByNetworkImageView(String imgUrl) {
        // 获取RequestQueue实例  
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        // Each call builds a fresh 20-entry cache and loader, so bitmaps are not shared between
        // calls; each new session id gives a new image URL anyway.
        final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String key, Bitmap value) {
                lruCache.put(key, value);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return lruCache.get(key);
            }
        };
        ImageLoader imageLoader = new ImageLoader(queue, imageCache);
        mImgChange.setTag("url");
        mImgChange.setImageUrl(imgUrl, imageLoader);
        // The dialog closes as soon as the image request is handed to the loader, not when the
        // bitmap finishes downloading.
        if (!isFinishing() && bikeDialog.isShowing()) {
            bikeDialog.dismiss();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMaps != null)
            mMaps.clear();
        if (queue != null)
            queue.stop();
        if (bikeDialog != null && bikeDialog.isShowing()) {
            bikeDialog.dismiss();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        loginService = new LoginService(this);
        // The card id comes from saved login info; it is shown in the header and sent as "cid"
        // with every query.
        cardId = loginService.initUserInfo().get("cardId");
        quest = new HttpRequestVollery(this);
        mEdtAuth = (EditText) findViewById(R.id.edt_auth_code);
        // Sizes the code field to two fifths of mWidth, the width value supplied by BaseActivity.
        mEdtAuth.setWidth(mWidth * 2 / 5);
        mEdtAuth.setHeight(50);
        mImgChange = (NetworkImageView) findViewById(R.id.img_change_auth_code);
        mBtnQuery = (ImageButton) findViewById(R.id.btn_query);
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mTxtCard = (TextView) findViewById(R.id.txt_card_number);
        mTxtCard.setText(cardId);
        mXlstCardInfo = (XPullListView) findViewById(R.id.xlst_card_info);
        mXlstCardInfo.setPullLoadEnable(true);
        mMaps = new HashMap<String, String>();
        mResultData = new ArrayList<CardInfo>();
        // A code is requested as soon as the views exist, so the image is ready by the time the
        // user can type.
        setAuthCodeImage();
        mImgChange.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
        mEdtAuth.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_change_auth_code://换验证码
                setAuthCodeImage();
                break;
            case R.id.btn_query://验证码查询
                HideInputMethod.hideMethod(mContext, mEdtAuth);
                // Without a session id the server cannot match the typed code, so no request is
                // sent and the list's pull states are just stopped.
                if (mSsid != null) {
                    if (mMaps.size() != 0)
                        mMaps.clear();
                    mCode = mEdtAuth.getText().toString().trim();
                    mMaps.put("cid", cardId);
                    mMaps.put("ssid", mSsid);
                    // An empty or blank code stops here with a toast; the cid and ssid already put
                    // are harmless because the next press clears the map.
                    if (mCode != null && !mCode.equals("")) {
                        mMaps.put("code", mCode);
                    } else {
                        Toast.makeText(this, "您输入内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A new search after earlier results starts over: the old records are dropped
                    // and the cursor goes back to "0", so the first page is requested again.
                    if (mResultData != null && mResultData.size() != 0) {
                        mResultData.clear();
                        mIdx = "0";
                    }
                    mMaps.put("idx", mIdx);
                    query("1");
                } else {
                    onLoad();
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edt_auth_code:
                mEdtAuth.setCursorVisible(true);
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查询.
     */
    private void query(String flag) {
        // Only a first-page query shows the blocking dialog; page loads rely on the list's own
        // load-more footer.
        if ("0".equals(mIdx)) {
            if (!isFinishing() && !isFinishing())
                bikeDialog.show();

        }
        // The request URL is built from the trade endpoint plus every entry in mMaps.
        String url = AppendUrl.getUrl("http://203.0.113.10:16420/citybike/trade.do", mMaps);
        quest.request(url, new ResponseListener(flag), new InfoQueryHttpErrorListener());
    }

    /**
     * 处理消息.
     */
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        switch (msg.what) {
            case 1:
                if (!isFinishing() && bikeDialog.isShowing()) {
                    bikeDialog.dismiss();
                }
                // The size decides between a first page and an appended one: with 5 or fewer
                // records a new adapter and the pull listener are attached and the code field is
                // cleared; with, say, 8 records after a second page, the existing adapter is
                // refreshed instead.
                if (mResultData != null && mResultData.size() <= 5) {
                    mEdtAuth.setText("");
                    mAdapter = new CardInfoAdapter(this, mResultData);
                    mXlstCardInfo.setAdapter(mAdapter);
                    mXlstCardInfo.setXListViewListener(new CardInfoIXListViewListener());
                } else if (mResultData != null && mResultData.size() > 5 && mAdapter != null) {
                    mAdapter.resetAdapter(mResultData);
                } else {
                    Toast.makeText(this, "验证码错误,请重新输入验证码", Toast.LENGTH_SHORT).show();
                    mEdtAuth.setText("");
                    setAuthCodeImage();
                    if (mResultData.size() != 0)
                        mAdapter.resetAdapter(mResultData);
                }
                // Ends both pull states, whichever branch above ran.
                onLoad();
                break;
            // The server rejected the query, so its description is shown and a fresh code is
            // requested with the input cleared for another try.
            case 2:
                if (!isFinishing() && bikeDialog.isShowing()) {
                    bikeDialog.dismiss();
                }
                Toast.makeText(mContext, DESCRIPT, Toast.LENGTH_SHORT).show();
                setAuthCodeImage();
                mEdtAuth.setText("");
                break;

        }
    }

    /**
     * 接口回调处理响应.
     */
    class ResponseListener implements Response.Listener<JSONObject> {
        /**
         * Routes parsing: "0" for code replies, "1" for trade queries; any other value makes
         * onResponse do nothing.
         */
        private String flg;

        protected ResponseListener(String flg) {
            this.flg = flg;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (flg.equals("0")) {
                AuthUrl authUrl = PaseJsonForGson.paseJson(response.toString(), AuthUrl.class);
                // Only a GETVCODESUCC reply replaces the session id; any other reply keeps the
                // previous id and image.
                if (authUrl != null && authUrl.getCMD().equals("GETVCODESUCC")) {
                    mSsid = authUrl.getSSID();
                    showImageByNetworkImageView("http://203.0.113.10:16420/citybike/imgs/" + mSsid + ".png");
                }
            } else if (flg.equals("1")) {
                QueryCardData queryCardData = PaseJsonForGson.paseJson(response.toString(), QueryCardData.class);
                if (queryCardData != null) {
                    String cmd = queryCardData.getCMD();
                    // On success the server's next-page index replaces mIdx before the records are
                    // appended; a command other than the two handled here is ignored without
                    // feedback.
                    if (cmd.equals("GETTRADESUCC")) {
                        mIdx = queryCardData.getIdx();
                        mResultData.addAll(queryCardData.getData());
                        mHander.sendEmptyMessage(1);
                    } else if (cmd.equals("GETTRADEFAIL")) {
                        DESCRIPT = queryCardData.getDESCRIPT();
                        mHander.sendEmptyMessage(2);
                    }

                }
            }

        }

    }

    /**
     * 错误处理.
     */
    class InfoQueryHttpErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Stops both pull states and the dialog first; errors other than the three types
            // checked below end without any message.
            onLoad();
            if (!isFinishing() && bikeDialog.isShowing()) {
                bikeDialog.dismiss();
            }
            if (error instanceof ServerError) {
                Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                Toast.makeText(mContext, "连接服务器超时,请检查网络设置或者稍后再试", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Ends both the refresh and load-more animations of the list; called on every path that
     * finishes or skips a request.
     */
    private void onLoad() {
        mXlstCardInfo.stopRefresh();
        mXlstCardInfo.stopLoadMore();
    }

    /**
     * 滑动处理.
     */
    class CardInfoIXListViewListener implements XPullListView.IXListViewListener {

        // 下拉刷新
        @Override
        public void onRefresh() {
            // Pull-down sends no request; it only ends the refresh animation.
            onLoad();
        }

        // 上拉加载更多
        @Override
        public void onLoadMore() {
            // The old cursor is removed first so a stale index is never sent; for example, if the
            // server returned "10", the next page is requested with idx=10 and the same cid, ssid
            // and code.
            mMaps.remove("idx");
            if (mIdx != null && !mIdx.equals("-1") && !mIdx.equals("0")) {
                mMaps.put("idx", mIdx);
                query("1");
            } else if (mIdx != null && mIdx.equals("0")) {
                onLoad();
                Toast.makeText(InfoQueryActivity.this, "请重新输入验证码查询", Toast.LENGTH_SHORT).show();
            } else {
                onLoad();
                Toast.makeText(InfoQueryActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
