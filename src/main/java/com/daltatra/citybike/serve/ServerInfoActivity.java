/*
 * Service menu screen. It shows the user's nickname and avatar (or a login prompt) and a grid of
 * service entries with unread counts kept by LoginService. onCreate calls inIt, which binds views
 * and calls setImage. setImage creates service, so it must run before the unread counts are read.
 * onResume rebuilds the grid adapter and click handler each time. Position 7 offers a
 * customer-service call, position 8 shows a toast, and any other position clears and saves that
 * entry's unread count, then opens ServerListActivity with the position and user name. The answer
 * text opens WebActivity on a help page.
 */
package com.daltatra.citybike.serve;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatra.citybike.R;
import com.daltatra.citybike.WebActivity;
import com.daltatra.citybike.adapter.ServerGridAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.LoginService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class ServerInfoActivity extends BaseActivity {

	private ImageButton mBtnBack;
	private TextView mTxtLogin;
	private TextView mTxtAnswer;
	private ImageView mImageUser;
	private GridView mGridView;
	/**
	 * Unread counts indexed by grid position. An entry is set to 0 and saved when its list is
	 * opened.
	 */
	private int[] num;

	private LoginService service;
	// 设置头像
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);

		inIt();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the file-decoded bitmap is recycled; images set from resources are not held here.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	// 初始化
	private void setImage() {
		// The service created here is reused by inIt and the grid click handler, so this method
		// must run before either uses it.
		service = new LoginService(mContext);
		Map<String, String> userData = service.initUserInfo();
		nickName = userData.get("nickname");
		userName = userData.get("username");
		// A null nickname is treated as not logged in.
		if (nickName != null) {
			mTxtLogin.setText(nickName);
			// 读取文件
			String path = service.initSearchImagePath();
			// A null path leaves the avatar as the layout defines it.
			if (path != null) {
				if (FileUtils.isExists(path)) {
					mBitmap = getLoacalBitmap(path);
					mImageUser.setImageBitmap(mBitmap); // 设置Bitmap
				} else {
					mImageUser.setImageResource(R.drawable.default_useravatar);
				}
			}
		} else {
			mTxtLogin.setText("立即登录");
			mImageUser.setImageResource(R.drawable.default_useravatar);
		}
	}

	public static Bitmap getLoacalBitmap(String url) {
		// Try-with-resources closes the stream. The method returns null both when the file cannot
		// be opened and when BitmapFactory cannot decode it.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private String nickName, userName;

	@Override
	protected void onResume() {
		super.onResume();

		// A new adapter on each resume means counts cleared while a list was open show as 0 on
		// return.
		ServerGridAdapter adapter = new ServerGridAdapter(mContext, num);
		mGridView.setAdapter(adapter);
		mGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 7) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("客服电话");
					builder.setMessage("确定拨打客服电话？");
					builder.setPositiveButton("拨打555010", new DialogInterface.OnClickListener() {

						@SuppressLint("MissingPermission")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 启动打客服电话
							Intent dial = new Intent(Intent.ACTION_CALL);
							dial.setData(Uri.parse("tel:555010"));

							mContext.startActivity(dial);
						}

					});

					builder.setNegativeButton("取消", null);
					builder.show();
				} else if (position == 8) {
					Toast toast = Toast.makeText(mContext, "还没有更多", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent intent = new Intent(mContext, ServerListActivity.class);
					intent.putExtra("item", position);
					// 设置未读为0
					num[position] = 0;
					// 保存到本地
					service.saveUnReadNum(num);
					intent.putExtra("userName", userName);

					mContext.startActivity(intent);
				}

			}

		});

	}

	private void inIt() {
		mTxtLogin = (TextView) findViewById(R.id.txt_login);
		mTxtAnswer = (TextView) findViewById(R.id.txt_answer);

		mImageUser = (ImageView) findViewById(R.id.menu_user_ico);
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		// Both views route to the onClick override below, which calls super first.
		mBtnBack.setOnClickListener(this);
		mTxtAnswer.setOnClickListener(this);
		setImage();

		// 获取
		num = service.initUnReadNum();
		mGridView = (GridView) findViewById(R.id.grd_show_serve);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.txt_answer:
			Intent intent = new Intent(mContext, WebActivity.class);
			// The URL, page name and title are passed as extras for WebActivity to read.
			intent.putExtra("path", "http://192.168.0.130:8080/html5");
			intent.putExtra("cname", "西安公共自行车软件常见问题");
			intent.putExtra("title", "西安公共自行车软件常见问题");
			startActivity(intent);
			break;

		}

	}

}
