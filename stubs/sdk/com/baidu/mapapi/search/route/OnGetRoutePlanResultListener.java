// Stand-in for the Baidu route search's result listener.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);

    void onGetBikingRouteResult(BikingRouteResult result);

    void onGetMassTransitRouteResult(MassTransitRouteResult result);

    void onGetIndoorRouteResult(IndoorRouteResult result);
}
