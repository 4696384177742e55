/*
 * Screen geometry helpers: a view's bottom edge in screen coordinates, which is its top from
 * getLocationOnScreen plus its height, and the display height in pixels.
 */
package com.daltatra.citybike.util;

import android.content.Context;
import android.view.View;

public class ScreenUtil {

	// 控件底边在屏幕上的纵坐标
	public static int getScreenViewBottomHeight(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1] + view.getHeight();
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

}
