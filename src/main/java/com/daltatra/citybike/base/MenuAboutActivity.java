package com.daltatra.citybike.base;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.NewUpdateInfo;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.util.UpdateManager;

import org.json.JSONObject;

public class MenuAboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTxtGrade;
    private ImageButton mImgBack;
    private TextView mTxtUpdate;
    private TextView mTxtCopyright;
    private RelativeLayout relativeUpdate;
    private HttpRequestVollery request;
    private PopupWindow infoDateMangerWindow;
    private View popupWindow;
    private UpdateManager updateManager;
    private ProgressBar mPgbUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuabout);
        inIt();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 点击展开中间版权
     */
    private void showInfoWindowVersion() {
        // Each tap inflates a new popup; it is focusable, so it takes touches while open.
        popupWindow = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_version, null);
        infoDateMangerWindow = new PopupWindow(popupWindow, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable background is set so the popup can be dismissed by touching
        // outside it or pressing back.
        infoDateMangerWindow.setBackgroundDrawable(new BitmapDrawable());
        infoDateMangerWindow.showAsDropDown(mTxtCopyright, 0, 0);
    }

    /**
     * Finds the views and points all four clickable views at this activity's onClick.
     */
    private void inIt() {
        mImgBack = (ImageButton) findViewById(R.id.img_back);
        mTxtGrade = (TextView) findViewById(R.id.txt_grade);
        mTxtUpdate = (TextView) findViewById(R.id.txt_show_update);
        relativeUpdate = (RelativeLayout) findViewById(R.id.relative_update);
        mTxtCopyright = (TextView) findViewById(R.id.txt_copyright);
        mPgbUpdate = (ProgressBar) findViewById(R.id.pgb_show_update);
        request = new HttpRequestVollery(mContext);
        mImgBack.setOnClickListener(this);
        mTxtGrade.setOnClickListener(this);
        relativeUpdate.setOnClickListener(this);
        mTxtCopyright.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_grade:
                // Opens the app's page through a market URI; with no app to handle it,
                // startActivity throws and the catch shows a toast.
                try {
                    String marketUrl = "market://details?id=" + getPackageName();
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    localIntent.setData(Uri.parse(marketUrl));
                    startActivity(localIntent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "您未安装手机应用商店", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relative_update:
                // The progress bar shown in getBikeDatas is hidden again in the error listener and
                // in ResponseListener.
                getBikeDatas("http://203.0.113.10:16420/citybike/getandroid_verup.do?");
                break;
            case R.id.txt_copyright:
                showInfoWindowVersion();
                break;
        }
    }

    private void getBikeDatas(String url) {
        mPgbUpdate.setVisibility(View.VISIBLE);
        request.request(url, new ResponseListener(), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                mPgbUpdate.setVisibility(View.GONE);
                Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class ResponseListener implements com.android.volley.Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // A null parse result only hides the progress bar; the update label is left unchanged.
            NewUpdateInfo newInfo = PaseJsonForGson.paseJson(response.toString(), NewUpdateInfo.class);
            mPgbUpdate.setVisibility(View.GONE);
            if (newInfo != null) {
                updateManager = new UpdateManager(MenuAboutActivity.this, newInfo);
                if (updateManager.isUpdate()) {
                    mTxtUpdate.setText("发现新版本");
                    // Codes 1 and 2 both open the notice dialog and 0 opens the new update dialog;
                    // any other value shows nothing beyond the label.
                    switch (updateManager.isExistLocalApk()) {
                        case 0:
                            updateManager.showNewUpdateDialog();
                            break;
                        case 1:
                            updateManager.showNoticeDialog();
                            break;
                        case 2:
                            updateManager.showNoticeDialog();
                            break;
                        default:
                            break;
                    }
                } else {
                    mTxtUpdate.setText("已是最新版本");
                    // With no newer version, any downloaded APK is removed through UpdateManager.
                    updateManager.deleteApk();
                }
            }
        }
    }
}
