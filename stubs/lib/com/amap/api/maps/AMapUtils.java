package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's AMapUtils (com.amap.api.maps, served jar 3dmap 6.0.0 cannot run on this host).
 */
public class AMapUtils {

    /**
     * Distance in metres along the earth's surface, handed on to Android's Location.
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
