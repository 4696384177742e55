// Stand-in for the Baidu location SDK's location fix: a position with a fixed accuracy of 30 m and
// no address (there is no reverse geocoding here).
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 30;
    }

    public String getAddrStr() {
        return null;
    }
}
