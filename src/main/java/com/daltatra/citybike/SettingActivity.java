/*
 * Shows the settings screen, whose rows open the about, push, share and card-change screens, and
 * whose last row either logs the user out or starts login. onResume reloads the stored credentials
 * from LoginService each time the screen appears. Whether a password is stored decides the login
 * state and sets the last row's label, and onClick later reads that label to choose the action.
 * Several onClick cases only fill the shared intent field, which is started at the end. Cases that
 * launch or finish on their own are excluded from that final start.
 */
package com.daltatra.citybike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.base.MenuAboutActivity;
import com.daltatra.citybike.base.MenuModifyCardActivity;
import com.daltatra.citybike.base.MenuPushActivity;
import com.daltatra.citybike.base.MenuShareActivity;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.SysApplication;
import com.daltatra.citybike.util.UserAlertDialogUtils;

import java.util.Map;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mTxtPush, mTxtAbout, mTxtShare, mTxtExit;
    private ImageButton mBtnBack;
    private RelativeLayout mRelAbout;
    /**
     * Holds the screen picked by the last click and keeps that value between clicks, so the final
     * check in onClick filters by view id rather than relying on null alone.
     */
    private Intent intent;
    /**
     * Refreshed in onResume; a null password marks a logged-out user.
     */
    private String password,name,url;
    private LoginService service;
    private UserAlertDialogUtils userAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        inIt();
    }

    private void inIt()
    {
        service=new LoginService(this);
        userAlertDialog=new UserAlertDialogUtils(this);
        mTxtPush = (TextView) findViewById(R.id.txt_push);
        mTxtAbout = (TextView) findViewById(R.id.txt_about);
        mRelAbout=(RelativeLayout)findViewById(R.id.relat_about);
        mTxtShare = (TextView) findViewById(R.id.txt_share);
        mTxtExit = (TextView) findViewById(R.id.txt_exit);
        mBtnBack = (ImageButton) findViewById(R.id.img_back);

        mTxtPush.setOnClickListener(this);
        mTxtAbout.setOnClickListener(this);
        mRelAbout.setOnClickListener(this);
        mTxtShare.setOnClickListener(this);
        mTxtExit.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Done in onResume rather than onCreate so that a login or logout made on another screen
        // shows when the user returns here.
        Map<String, String> map = service.initUserInfo();
        password = map.get("password");
        name=map.get("username");
        url=map.get("url");
        // The label doubles as state: onClick compares it with "安全退出" to choose between logging
        // out and opening login.
        if(password==null){
            mTxtExit.setText("一键登录");
        }else{
            mTxtExit.setText("安全退出");
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_about:
                intent = new Intent(SettingActivity.this,MenuAboutActivity.class);
                break;
            case R.id.relat_about:
                // Changing the card needs a logged-in user; without a stored password a prompt
                // naming the feature is shown instead.
                if(password==null){
                    userAlertDialog.creatAlertDialog("变更一卡通功能");
                }else {
                    intent = new Intent(this, MenuModifyCardActivity.class);
                    intent.putExtra("userName",name);
                    intent.putExtra("url",url);
                    // Started here directly, which is why relat_about is excluded from the generic
                    // start at the end of onClick, so the screen does not open twice.
                    startActivity(intent);
                }
                break;
            case R.id.txt_share:
                intent = new Intent(SettingActivity.this,MenuShareActivity.class);
                break;
            case R.id.txt_push:
                intent=new Intent(this, MenuPushActivity.class);
                break;
            case R.id.txt_exit:
                // Trimmed so stray whitespace in the label does not break the comparison.
                String exitLabel = mTxtExit.getText().toString().trim();
                if (exitLabel.equals("安全退出"))
                {

                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
                    aBuilder.setMessage("你确定要退出当前账户？");
                    aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Keeps the username and image url but stores null for the password
                            // and the remaining fields, so the next onResume sees a logged-out
                            // user; the saved image path is cleared too.
                            service.saveLoginMsg(name, null, url, null, null,null);
                            service.saveImagePath(null);
                            // Login is started before exit is called on the application singleton.
                            Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
                            SettingActivity.this.startActivity(intent);
                            SysApplication.getInstance().exit();
                            SysApplication.getInstance().onLowMemory();
                        }
                    });
                    aBuilder.setNegativeButton("取消", null);
                    aBuilder.show();
                } else
                {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    // Passes flag "0" to LoginActivity on the logged-out path; the logout path
                    // above passes no extra.
                    intent.putExtra("flg", "0");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        if (intent != null)
        {
            // Only about, share and push reach this start. Exit, back and card-change are excluded
            // because they launch or finish on their own. Because intent keeps the previous
            // click's value, tapping about and then back would otherwise reopen about.
            if (id != R.id.txt_exit && id != R.id.img_back && id != R.id.txt_modify_carid&&id!=R.id.relat_about)
            {
                startActivity(intent);
            }
        }

    }

}
