package com.amap.api.maps.model;

/**
 * Stand-in for AMap's BitmapDescriptorFactory (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run
 * on this host).
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
