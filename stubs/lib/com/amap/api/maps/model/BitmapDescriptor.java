package com.amap.api.maps.model;

/**
 * Stand-in for AMap's BitmapDescriptor (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on
 * this host): an icon, here the drawable resource the map view draws.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
