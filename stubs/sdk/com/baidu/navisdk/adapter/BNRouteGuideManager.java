// Stand-in for the Baidu navigation SDK's guidance screen: a plain view listing the start and end
// of the route kept by BaiduNaviManager.launchNavigator.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private BNRouteGuideManager() {
    }

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public View onCreate(Activity activity) {
        TextView view = new TextView(activity);
        List<BNRoutePlanNode> nodes = BaiduNaviManager.getInstance().getRoutePlanNodes();
        if (nodes != null) {
            view.setText("起点：" + describe(nodes.get(0)) + "\n终点：" + describe(nodes.get(nodes.size() - 1)));
        }
        return view;
    }

    /** No guidance engine runs behind the view, so there is nothing to end. */
    public void onDestroy() {
    }

    /** An unnamed node (the app names only the end) is given by its coordinates alone. */
    private static String describe(BNRoutePlanNode node) {
        return (node.getName() == null ? "" : node.getName() + " ")
                + String.format(Locale.US, "(%.6f, %.6f)", node.getLatitude(), node.getLongitude());
    }
}
