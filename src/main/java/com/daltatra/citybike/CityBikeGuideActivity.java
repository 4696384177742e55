package com.daltatra.citybike;

import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.daltatra.citybike.base.BaseActivity;

/**
 * 导航界面：显示 GpsActivity 规划好的路线。While open it is listed in GpsActivity.activityList, so
 * a second route plan does not start another one.
 */
public class CityBikeGuideActivity extends BaseActivity {
	/** Start node of the route, passed by GpsActivity under ROUTE_PLAN_NODE. */
	private BNRoutePlanNode mBNRoutePlanNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GpsActivity.activityList.add(this);
		mBNRoutePlanNode = (BNRoutePlanNode) getIntent().getSerializableExtra(
				GpsActivity.ROUTE_PLAN_NODE);
		setContentView(BNRouteGuideManager.getInstance().onCreate(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BNRouteGuideManager.getInstance().onDestroy();
		GpsActivity.activityList.remove(this);
	}
}
