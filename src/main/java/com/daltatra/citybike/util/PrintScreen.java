/*
 * Screenshot sharing helpers. One checks external storage and shows a toast when it is
 * unavailable; the other saves a bitmap as a timestamped PNG in a folder on external storage and
 * opens a share chooser for that file.
 */
package com.daltatra.citybike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class PrintScreen {

	public static boolean getAvailableSDcard(Context context) {
		if (ImageTools.checkSDCardAvailable()) {
			return true;
		}
		Toast.makeText(context, "SD卡不可用，无法截图分享", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static void takeScreenShotToShare(Bitmap bitmap, Activity activity) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/西安公共自行车/Rank/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A millisecond timestamp keeps file names distinct between shares, in the form
		// rank_<millis>.png.
		String name = "rank_" + System.currentTimeMillis() + ".png";
		ImageTools.savePhotoToSDCard(bitmap, dir.getPath(), name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The URI is built from the same folder and name that were passed to the save, so callers
		// should check getAvailableSDcard first.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir, name)));
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

}
