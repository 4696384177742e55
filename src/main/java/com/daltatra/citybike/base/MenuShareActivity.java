/*
 * Screen with a back button and a share button; the share button opens the share library's one-key
 * share panel with a fixed title, fixed text and the link in URLConstant.GRADE_PATH. Both buttons
 * report to this activity's onClick, which passes each click to the base class before switching on
 * the view id.
 */
package com.daltatra.citybike.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.daltatra.citybike.R;
import com.daltatra.citybike.constant.URLConstant;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享应用：分享链接
 */
public class MenuShareActivity extends BaseActivity {
    private ImageButton mBtnBack;
    private Button mBtnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the lookups below, because findViewById only searches the
        // content view that is already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menushare);
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mBtnShare = (Button) findViewById(R.id.btn_share);
        mBtnBack.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs for every click, before this switch handles the two ids it
        // knows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_share:
                showShare();
                break;
            default:
                break;
        }
    }

    // 分享应用的下载页面
    private void showShare() {
        // The SDK is initialised on each tap, just before the panel is built and shown over this
        // activity.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("西安公共自行车");
        oks.setText("扫码或点击链接下载西安公共自行车客户端");
        oks.setUrl(URLConstant.GRADE_PATH);
        oks.show(this);
    }
}
