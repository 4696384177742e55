/*
 * Builds three light-themed prompt dialogs on the given context: a login prompt that names a
 * feature, a prompt that opens MeInfoActivity, and a question prompt that opens
 * ServerInfoItemActivity or hands its neutral button to DialListener. Each dialog is shown at
 * once, and its negative button only closes it. The context must be able to host dialogs, such as
 * an Activity.
 */
package com.daltatra.citybike.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.daltatra.citybike.DialListener;
import com.daltatra.citybike.LoginActivity;
import com.daltatra.citybike.MeInfoActivity;
import com.daltatra.citybike.serve.ServerInfoItemActivity;

public class UserAlertDialogUtils {
	private Context mContext;

	public UserAlertDialogUtils(Context context) {
		this.mContext = context;
	}

	// flg 为 "0"：登录后只关闭登录界面，回到原界面
	public void creatAlertDialog(String featureName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("使用" + featureName + "需要先登录，是否立即登录？");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				// The extra is a String, so the receiver must read it with getStringExtra.
				intent.putExtra("flg", "0");
				mContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	public void creatRankAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(mContext, MeInfoActivity.class));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * item is final so the click listener can capture it; it is forwarded as an int extra under
	 * the same name.
	 */
	public void creatQuestionAlertDialog(String message, final int item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("添加新问题", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, ServerInfoItemActivity.class);
				intent.putExtra("item", item);
				mContext.startActivity(intent);
			}
		});
		// DialListener is built with the same context and handles the neutral click itself.
		builder.setNeutralButton("联系客服", new DialListener(mContext));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
