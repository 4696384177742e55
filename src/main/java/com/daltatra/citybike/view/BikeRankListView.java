/*
 * ListView that measures with an AT_MOST height of Integer.MAX_VALUE >> 2 so that it takes the
 * full height of all its rows. isOnMeasure is true only during that pass, so an adapter can tell a
 * measure pass from a real layout.
 */
package com.daltatra.citybike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 排行榜列表：放在ScrollView中，高度为全部行的高度；测量期间适配器可跳过数据绑定。
 */
public class BikeRankListView extends ListView {
	private boolean isOnMeasure;

	public BikeRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOnMeasure() {
		return isOnMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		// The shift by 2 keeps the size within MeasureSpec's size bits, since the top two bits
		// hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		isOnMeasure = false;
	}
}
