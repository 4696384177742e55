// Stand-in for xUtils 2's LogUtils: error lines go to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("xUtils", msg);
    }
}
