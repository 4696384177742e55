// Stand-in for the Baidu route search (a Baidu server query): answers with one straight route
// between the two given nodes, delivered on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * No server query: the result is built at once and its error stays NO_ERROR, where the SDK
     * search can report failures.
     */
    public void walkingSearch(WalkingRoutePlanOption option) {
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        lines.add(new WalkingRouteLine(option.from.getLocation(), option.to.getLocation()));
        final WalkingRouteResult result = new WalkingRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public void transitSearch(TransitRoutePlanOption option) {
        List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
        lines.add(new TransitRouteLine(option.from.getLocation(), option.to.getLocation()));
        final TransitRouteResult result = new TransitRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
