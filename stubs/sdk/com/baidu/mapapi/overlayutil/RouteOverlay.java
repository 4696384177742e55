// Stand-in for the route overlay helper the app keeps beside the Baidu map SDK: draws a route
// line as one polyline and centres the map on it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;

abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    RouteLine routeLine;
    private Overlay line;

    RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void addToMap() {
        removeFromMap();
        if (routeLine != null) {
            line = baiduMap.addOverlay(new PolylineOptions().points(
                    Arrays.asList(routeLine.getStarting(), routeLine.getTerminal())));
        }
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }

    /** Centres the map on the middle of the route's bounds. */
    public void zoomToSpan() {
        if (routeLine != null) {
            LatLng s = routeLine.getStarting();
            LatLng t = routeLine.getTerminal();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                    new LatLng((s.latitude + t.latitude) / 2, (s.longitude + t.longitude) / 2)));
        }
    }

    /** The overlay draws no markers, so it consumes no marker click. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
