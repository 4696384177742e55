/*
 * Sets up shared state for the app's activities. On creation it registers the activity with
 * SysApplication and records the screen size in static fields shared by every activity. It also
 * builds a non-cancelable loading dialog and a Handler whose messages go to the overridable
 * handleMessages hook. Permission requests are sent through requestPermission. Results come back
 * in onRequestPermissionsResult and are routed by request code to empty doPermisson* hooks that
 * subclasses override.
 */
package com.daltatra.citybike.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.util.LogUtils;
import com.daltatra.citybike.constant.Constants;
import com.daltatra.citybike.util.SysApplication;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the runtime class name, so each subclass gets its own tag.
     */
    public final String TAG = this.getClass().getName();
    public Context mContext;
    public ProgressDialog bikeDialog;
    public CityBikeHander mHander;
    /**
     * The width and height are static and rewritten by every onCreate, so they hold the metrics
     * read by the most recently created activity.
     */
    public static int mWidth;
    public static int mHeight;
    public FragmentManager fm;
    public String cpu1;
    public String cpu2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity is registered on creation; how it is removed is left to SysApplication.
        SysApplication.getInstance().addActivity(this);
        cpu1 = Build.CPU_ABI;
        cpu2 = Build.CPU_ABI2;
        mContext = this;
        // The handler is made on the thread running onCreate, the main thread, so handleMessages
        // runs there and may touch views.
        mHander = new CityBikeHander();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        fm = getSupportFragmentManager();
        // The dialog is built here but not shown; subclasses call show and dismiss. Back presses
        // and outside touches cannot close it, so every path that shows it must dismiss it.
        bikeDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        bikeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bikeDialog.setMessage("加载中，请稍等...");
        bikeDialog.setCancelable(false);
        bikeDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Makes the bar visible and posts message 1 to mHander after 1000 ms; hiding the bar is left
     * to a subclass's handleMessages.
     */
    protected void showDialog(ProgressBar mProgressBar) {
        mProgressBar.setVisibility(View.VISIBLE);
        mHander.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Offers to open the system settings when the network is unreachable; cancelling finishes this
     * activity.
     */
    protected void selectPermission() {
        new AlertDialog.Builder(BaseActivity.this).setMessage("网络无法访问，请检查网络连接")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent;
                        // Above API level 10 the public settings action is used; on older releases
                        // the settings app is targeted by an explicit component with a VIEW
                        // action.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings",
                                    "");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        // NO_HISTORY keeps the settings screen off the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hook called on the main thread for every message sent to mHander; the base version does
     * nothing.
     */
    public void handleMessages(Message msg) {
    }

    public class CityBikeHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMessages(msg);
        }
    }

    public void requestPermission(int code, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    /**
     * Returns false at the first permission not granted and true only if all are granted; called
     * with no arguments it returns true.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            LogUtils.e("hasPermission " + permission + "==" + ContextCompat.checkSelfPermission(this, permission));
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.e("hasPermission " + ContextCompat.checkSelfPermission(this, permission));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The three codes come from Constants and must be distinct constants for the switch to
        // compile; any other code is ignored.
        switch (requestCode) {
            case Constants.STATE: {
                doPermissonStates(requestCode, permissions, grantResults);
            }
            break;
            case Constants.CAMERA: {
                doPermissonCameraStates(requestCode, permissions, grantResults);
            }
            break;
            case Constants.READ_EXTERNAL_STORAGE_REQUEST_CODE: {
                doPermissonReadStates(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    /**
     * Empty result hooks; a subclass must override the one matching the code it passed to
     * requestPermission.
     */
    public void doPermissonStates(int code, String[] permissions, int[] grantResults) {

    }

    public void doPermissonCameraStates(int code, String[] permissions, int[] grantResults) {

    }

    public void doPermissonReadStates(int code, String[] permissions, int[] grantResults) {

    }
}
