// Stand-in for the Baidu map SDK's marker icon: keeps the drawable resource id it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** No bitmap is held, so there is nothing to free. */
    public void recycle() {
    }
}
