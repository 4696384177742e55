// Stand-in for the Baidu navigation SDK's engine (native engine, key check, Baidu's servers):
// init always succeeds, and a launched route is kept for BNRouteGuideManager's guidance view.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BNRoutePlanNode> routePlanNodes;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initSuccess();

        void initStart();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** ttsCallback stands for the SDK's speech callback; there is no speech here. */
    public void init(Activity activity, String sdcardPath, String appFolderName, NaviInitListener listener,
            Object ttsCallback) {
        listener.initStart();
        listener.onAuthResult(0, null);
        listener.initSuccess();
    }

    public void launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
            boolean isGps, final RoutePlanListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nodes == null || nodes.size() < 2) {
                    listener.onRoutePlanFailed();
                } else {
                    routePlanNodes = new ArrayList<BNRoutePlanNode>(nodes);
                    listener.onJumpToNavigator();
                }
            }
        });
    }

    /** The route of the last successful launchNavigator, start node first; null before one. */
    public List<BNRoutePlanNode> getRoutePlanNodes() {
        return routePlanNodes;
    }
}
