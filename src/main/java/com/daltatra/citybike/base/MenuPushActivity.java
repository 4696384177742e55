/*
 * Screen with a single image that toggles push delivery through JPushInterface. Each tap stops
 * push if it is running or resumes it if it is stopped, and then refreshes the icon.
 */
package com.daltatra.citybike.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.daltatra.citybike.R;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息推送开关
 */
public class MenuPushActivity extends BaseActivity {
    private ImageButton mBtnBack;
    private ImageView mImgSetPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menupush);
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        mImgSetPush = (ImageView) findViewById(R.id.img_set_push);
        mBtnBack.setOnClickListener(this);
        mImgSetPush.setOnClickListener(this);
        // Sets the initial icon from the library's current state before any tap.
        showPushState();
    }

    // 推送停止时显示关闭图标，否则显示打开图标
    private void showPushState() {
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            mImgSetPush.setImageResource(R.drawable.close_icon);
        } else {
            mImgSetPush.setImageResource(R.drawable.open_icon);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_set_push:
                // The application context is used for every push call, not the activity.
                if (JPushInterface.isPushStopped(getApplicationContext())) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                // The icon is re-read from isPushStopped after the toggle rather than assumed, so
                // it shows the state the library reports.
                showPushState();
                break;
            default:
                break;
        }
    }
}
