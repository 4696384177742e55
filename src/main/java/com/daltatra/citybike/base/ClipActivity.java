/*
 * Crops a chosen picture into an avatar and uploads it. onCreate reads the image path and user
 * name from the intent, decodes the image and hands it to ClipImageLayout. It closes with a
 * message if the file is missing or cannot be decoded. The clip button crops on a worker thread,
 * saves the crop and shrinks it in place, then posts it to the server. A successful upload returns
 * the saved path as RESULT_OK; a failure deletes the file and stays open.
 */
package com.daltatra.citybike.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.daltatra.citybike.R;
import com.daltatra.citybike.util.BikeUtil;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.ImageTools;
import com.daltatra.citybike.view.ClipImageLayout;

import java.io.File;

public class ClipActivity extends BaseActivity {
    public static final int PHOTOZOOM = 0;

    private TextView mTxtBack;
    private ClipImageLayout mClipImageLayout;
    private String path;
    private String userName;
    private String resultPath;
    private Bitmap smallBitmap;
    private Bitmap mSrcBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        userName = intent.getStringExtra("username");
        // The early return stops setup after finish; without it the layout code would run on an
        // activity already closing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Decodes with the bounds 400 and 400 given to ImageTools.convertToBitmap; a null result
        // is handled as a load failure just below.
        final Bitmap bitmap = ImageTools.convertToBitmap(path, 400, 400);
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setBitmap(bitmap);

        mTxtBack = (TextView) findViewById(R.id.txt_back);
        mTxtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Button mBtnPost = (Button) findViewById(R.id.id_action_clip);
        mBtnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the main thread before the worker starts and is dismissed
                // only in the upload callbacks.
                bikeDialog.setMessage("正在提交头像，请稍等");
                bikeDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Crops the visible region, writes it to a path built from the user name,
                        // then reloads it with the bounds 200 and 200. The smaller bitmap
                        // overwrites the same file, so only the reduced image is uploaded.
                        mSrcBitmap = mClipImageLayout.clip();
                        resultPath = FileUtils.getPhotoResultPath(userName);
                        FileUtils.createFile();
                        ImageTools.savePhotoToSDCard(mSrcBitmap, resultPath);
                        smallBitmap = ImageTools.convertToBitmap(resultPath, 200, 200);
                        ImageTools.savePhotoToSDCard(smallBitmap, resultPath);
                        upload(resultPath);
                    }
                }).start();
            }
        });
    }

    /**
     * Sends the file as a multipart POST with the user's phone field, a timestamp, a random number
     * and a code computed from a fixed prefix, the random number and the timestamp, so the server
     * can check the request.
     */
    protected void upload(final String path) {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        File file = new File(path);
        params.addBodyParameter("file", file);
        params.addBodyParameter("uphone", userName);
        String timestamp = BikeUtil.getTime();// 获取时间
        long randotime = BikeUtil.getRandom();// 获取随机数
        String totalstr = "KEY_PLACEHOLDER" + randotime + timestamp;
        String encrypt = BikeUtil.encrypt(totalstr);// 获取安全码
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("randomNum", String.valueOf(randotime));
        params.addBodyParameter("encrypt", encrypt);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:16420/citybike/uploadhead.do", params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mContext, "上传头像失败，请重试", Toast.LENGTH_SHORT).show();
                bikeDialog.dismiss();
                // On failure the saved crop is deleted, so no unsent avatar stays on disk; the
                // activity stays open for another try.
                new File(resultPath).delete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                bikeDialog.dismiss();
                Intent intent = new Intent();
                // Returns the local path of the uploaded file so the caller can show the new
                // avatar without downloading it.
                intent.putExtra("path", resultPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are set only by the clip worker, so either may be null when the user leaves
        // without clipping.
        if (mSrcBitmap != null) {
            mSrcBitmap.recycle();
            System.gc();
        }
        if (smallBitmap != null) {
            smallBitmap.recycle();
            System.gc();
        }
    }

}
