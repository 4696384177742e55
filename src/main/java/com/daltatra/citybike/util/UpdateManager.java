/*
 * Checks whether the server version is newer, shows the update dialogs, downloads the APK on a
 * background thread and launches the system installer. The download writes to a .tmp file and
 * renames it to the final APK only when it completes, so isExistLocalApk can tell a finished
 * download from a partial one. Progress, success and failure return to the UI thread through
 * mHandler, which is the only code that touches the dialog and progress bar. The object must be
 * created on a thread with a Looper, because the Handler binds to that thread.
 */
package com.daltatra.citybike.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.NewUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：比较版本、下载APK（下载中为 .tmp 文件）并调用系统安装。
 */
public class UpdateManager {
	private Context mContext;
	private NewUpdateInfo mInfo;
	private File mDir;
	private File mApk;// 下载完成的APK
	private File mTmp;// 正在下载或未下载完成
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * The dialog's cancel button sets this on the UI thread and the download thread reads it, so
	 * it is volatile.
	 */
	private volatile boolean mCancel;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes are 1 for progress with the percent in arg1, 2 for done and 3 for
			// failed, all sent by the download thread.
			switch (msg.what) {
			case 1:// 进度
				mProgress.setProgress(msg.arg1);
				break;
			case 2:// 下载完成
				mDownloadDialog.dismiss();
				installApk();
				break;
			case 3:// 下载失败
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, NewUpdateInfo info) {
		this.mContext = context;
		this.mInfo = info;
		mDir = new File(Environment.getExternalStorageDirectory() + "/西安公共自行车/");
		// File names carry the server version; for example, version 2.1 gives citybike_2.1.apk and
		// citybike_2.1.apk.tmp.
		mApk = new File(mDir, "citybike_" + info.getVersion() + ".apk");
		mTmp = new File(mDir, mApk.getName() + ".tmp");
	}

	/** 服务器版本号是否高于本应用的versionName（逐段按数字比较） */
	public boolean isUpdate() {
		String current;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Dot-separated parts are compared as integers, and the shorter version is padded with
		// zeros. Server 1.10 against local 1.9 compares 10 with 9 and is newer; 1.2 against 1.2.0
		// is equal and returns false. A non-numeric part throws NumberFormatException.
		String[] server = mInfo.getVersion().split("\\.");
		String[] local = current.split("\\.");
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
			int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	/** 0 未下载，1 已下载完成，2 下载未完成 */
	public int isExistLocalApk() {
		// A finished file wins over a leftover .tmp when both exist.
		if (mApk.exists()) {
			return 1;
		}
		if (mTmp.exists()) {
			return 2;
		}
		return 0;
	}

	public void showNewUpdateDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(mInfo.getDescription())
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	/** 已有下载文件：完整的直接安装，未完成的重新下载 */
	public void showNoticeDialog() {
		// complete is captured once, when the dialog is built, so the button acts on the file
		// state at that moment.
		final boolean complete = mApk.exists();
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(complete ? "新版本已下载，是否安装？" : "新版本上次未下载完成，是否重新下载？")
				.setPositiveButton(complete ? "安装" : "下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (complete) {
							installApk();
						} else {
							downloadApk();
						}
					}
				}).setNegativeButton(R.string.soft_update_cancel, null).show();
	}

	/** 删除下载过的APK */
	public void deleteApk() {
		// Deletes both finished and .tmp files of every version, because both names start with
		// citybike_.
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("citybike_")) {
					file.delete();
				}
			}
		}
	}

	private void downloadApk() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.progress_horizontal, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		// The flag is reset so that an earlier cancel does not stop this download.
		mCancel = false;
		// The dialog cannot be cancelled with the back key, so only its cancel button stops a
		// download; AlertDialog buttons also dismiss the dialog.
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(view)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancel = true;
					}
				}).show();
		new Thread() {
			@Override
			public void run() {
				try {
					mDir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// This is -1 when the server sends no length, and then no progress messages
					// are sent.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(mTmp);
					byte[] buf = new byte[4096];
					int len, count = 0, percent = 0;
					// Cancel is checked before each read, so a cancel stops within one 4096-byte
					// chunk and leaves the partial .tmp file.
					while (!mCancel && (len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						count += len;
						// A message goes out only when the whole percent changes; for example,
						// total 2,000,000 and count 1,234,567 give 61. The long math keeps
						// count*100 from overflowing an int.
						if (total > 0 && count * 100L / total != percent) {
							percent = (int) (count * 100L / total);
							mHandler.obtainMessage(1, percent, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// After a cancel no message is sent, because the button has already dismissed
					// the dialog.
					if (!mCancel) {
						// The rename makes the finished APK visible, and a failed rename is
						// reported as a download failure.
						mHandler.sendEmptyMessage(mTmp.renameTo(mApk) ? 2 : 3);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException during the transfer can leave the .tmp file behind, so
					// isExistLocalApk reports 2 on the next check.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApk), "application/vnd.android.package-archive");
		// NEW_TASK is needed whenever mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
