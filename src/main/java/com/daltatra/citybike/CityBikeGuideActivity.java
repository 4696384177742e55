/*
 * Hosts the route guidance view that the navigation SDK's guide manager builds. It stays listed in
 * GpsActivity.activityList from creation until destruction, and the SDK's onCreate and onDestroy
 * are paired with this activity's own.
 */
package com.daltatra.citybike;

import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.daltatra.citybike.base.BaseActivity;

/**
 * 导航界面：显示 GpsActivity 规划好的路线。
 * 打开期间记在 GpsActivity.activityList 中，再次规划路线时不再重复打开
 */
public class CityBikeGuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GpsActivity.activityList.add(this);
		setContentView(BNRouteGuideManager.getInstance().onCreate(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BNRouteGuideManager.getInstance().onDestroy();
		// The SDK is torn down first, and then this screen is unlisted, so the list holds only
		// guide screens that are still alive.
		GpsActivity.activityList.remove(this);
	}
}
