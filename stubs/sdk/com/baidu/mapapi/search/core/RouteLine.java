// Stand-in for the Baidu search SDK's route line: the straight line between the two given points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
    private final LatLng starting;
    private final LatLng terminal;

    protected RouteLine(LatLng starting, LatLng terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public LatLng getStarting() {
        return starting;
    }

    public LatLng getTerminal() {
        return terminal;
    }

    /** Great-circle distance from start to end, in metres. */
    public int getDistance() {
        double lat1 = Math.toRadians(starting.latitude);
        double lat2 = Math.toRadians(terminal.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(terminal.longitude - starting.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}
